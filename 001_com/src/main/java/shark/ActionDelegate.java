/*
 * Receives each pushed message through the listener callback and passes it with its context to
 * MessageProcessor.process.
 */
package shark;

import android.content.Context;

/**
 * Forwards received messages for processing.
 */
final class ActionDelegate implements EventMessageFactory.Listener {
    @Override
    public final void onMessage(Context context, PushMessage miAppsInstMessage) {
        MessageProcessor.process(context, miAppsInstMessage);
    }
}
