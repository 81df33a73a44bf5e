package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): the shape of its wake-up schedulers. */
public class ScheduleManager {
    public interface Scheduler {
        void cancel();

        void schedule(boolean force);

        boolean isScheduled();
    }
}
