/*
 * A prioritised, named task that, when executed, initialises EventMessageFactory with the context
 * it captured.
 */
package shark;

import android.content.Context;

final class ServiceInitTask extends TaskRunner.Task {
    final Context context;

    ServiceInitTask(int priority, String taskName, Context context) {
        super(priority, taskName);
        this.context = context;
    }

    @Override
    public final void execute() {
        EventMessageFactory.init(context);
    }
}
