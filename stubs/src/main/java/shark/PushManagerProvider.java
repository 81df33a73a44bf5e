package shark;

import android.content.Context;

/**
 * Stand-in for a phone vendor's push SDK (Xiaomi): the registry of assembled push channel
 * clients. No other maker's push service is on this device, so no channel has a client.
 */
public final class PushManagerProvider {
    private static PushManagerProvider instance;

    public static synchronized PushManagerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PushManagerProvider();
        }
        return instance;
    }

    public IPushClient getClient(PushChannelType type) {
        return null;
    }
}
