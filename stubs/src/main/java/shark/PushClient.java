package shark;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for a phone vendor's push client (OPPO): this is not such a phone, so push is not
 * supported and every command fails at checkInit.
 */
public class PushClient {
    private static PushClient sInstance;
    /** The app context the vendor's other push client (Xiaomi) keeps; set by nothing here. */
    public static Context appContext;
    public String appKey;
    public String appSecret;
    public Context mContext;
    public PushResultListener resultListener;

    public static synchronized PushClient getInstance() {
        if (sInstance == null) {
            sInstance = new PushClient();
        }
        return sInstance;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    /** Throws: the vendor's push service is not on this device. */
    public void checkInit() {
        throw new IllegalStateException("vendor push service not available");
    }

    public void sendCommand(int command, JSONObject extra) {
        checkInit();
    }

    /** The other vendor's (Xiaomi) command entry: its push is not on this device, so it is dropped. */
    public static void handleCommand(Context context, String command, String arg, Object extra) {
    }
}
