package shark;

import android.content.Context;

/** Stand-in for a phone vendor's push SDK (Xiaomi): base of its periodic tasks, giving their interval. */
public abstract class IntervalScheduler {
    protected final Context context;

    public IntervalScheduler(Context context) {
        this.context = context;
    }

    abstract long getInterval();
}
