/*
 * Starts a service with the stored intent. Any exception from startService is logged by its
 * message and not rethrown, so the running thread carries on.
 */
package shark;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter implements Runnable {
    final Context context;
    final Intent intent;

    public ServiceStarter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            context.startService(intent);
        } catch (Exception e) {
            ExceptionLogger.log(e.getMessage());
        }
    }
}
