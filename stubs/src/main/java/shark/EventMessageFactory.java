package shark;

import android.content.Context;

/**
 * Stand-in for a phone vendor's push SDK (Xiaomi): its message source. That vendor's push is not
 * on this device, so no message ever reaches a listener.
 */
public final class EventMessageFactory {
    public interface Listener {
        void onMessage(Context context, PushMessage message);
    }

    public static void init(Context context) {
    }
}
