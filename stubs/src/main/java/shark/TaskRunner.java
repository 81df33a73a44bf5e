package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): a named task with a priority. */
public class TaskRunner {
    public abstract static class Task {
        public final int priority;
        public final String name;

        public Task(int priority, String name) {
            this.priority = priority;
            this.name = name;
        }

        public abstract void execute();
    }
}
