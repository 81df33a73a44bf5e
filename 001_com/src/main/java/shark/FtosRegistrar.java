/*
 * On a network change, it asks the FTOS client to register, but only while ftosEnabled is set and
 * at most once per five minutes.
 */
package shark;

import android.content.Context;
import android.os.SystemClock;

/**
 * 处理 网络状态变化时，在FTOS channel注册
 */
public final class FtosRegistrar {
    // 5分钟内只允许注册一次
    private static final int MAX_INTERVAL_REGISTER_FTOS_MS = 1000 * 60 * 5;
    private static volatile boolean ftosEnabled = false;
    private static long lastRegisterTime;

    public static void registerFtosOnNetworkChange(Context context) {
        long current = SystemClock.elapsedRealtime();
        if (ftosEnabled) {
            // If the last attempt was at 1,000,000 ms, the next one is allowed at 1,300,000 ms or
            // later; zero means never attempted.
            if (lastRegisterTime <= 0 || lastRegisterTime + MAX_INTERVAL_REGISTER_FTOS_MS <= current) {
                // The time is recorded before the client lookup, so a null client still uses up
                // the window.
                lastRegisterTime = current;
                IPushClient client = PushManagerProvider.getInstance(context).getClient(PushChannelType.ASSEMBLE_PUSH_FTOS);
                if (client != null) {
                    ExceptionLogger.log("ASSEMBLE_PUSH :  register fun touch os when network change!");
                    client.register();
                }
            }
        }
    }
}
