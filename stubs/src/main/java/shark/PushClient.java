package shark;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for a phone vendor's push client (OPPO): this is not such a phone, so push is not
 * supported and every command fails at checkInit.
 */
public class PushClient {
    private static PushClient sInstance;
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
}
