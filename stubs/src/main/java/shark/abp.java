/* Stand-in for the repackaged download library's status helper. */
package shark;

public class abp {
    /** The status of a task. */
    public enum a {
        PENDING, RUNNING, COMPLETED, IDLE, UNKNOWN
    }

    /** The status known without the dispatcher: COMPLETED when the file is in place, IDLE when part of it is, else UNKNOWN. */
    public static a c(DownloadTask2 task) {
        if (task.getFile().exists()) {
            return a.COMPLETED;
        }
        return task.getPartFile().exists() ? a.IDLE : a.UNKNOWN;
    }
}
