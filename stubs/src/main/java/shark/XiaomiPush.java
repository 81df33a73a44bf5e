package shark;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a phone vendor's push SDK entry (Xiaomi): registering with app id and key. The
 * vendor service is not on this device, so registration does nothing.
 */
public final class XiaomiPush {
    public static void register(Context context, String appId, String appKey) {
        Log.w("mipush", "vendor push service not available, not registered");
    }
}
