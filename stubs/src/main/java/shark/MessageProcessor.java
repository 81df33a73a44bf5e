package shark;

import android.content.Context;

/** Stand-in for a phone vendor's push SDK (Xiaomi): handling of its messages, which never arrive here. */
public final class MessageProcessor {
    public static void process(Context context, PushMessage message) {
    }
}
