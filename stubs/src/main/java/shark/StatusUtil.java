/* Stand-in for the repackaged download library's status helper (okdownload's StatusUtil). */
package shark;

public class StatusUtil {
    /** The status of a task. */
    public enum Status {
        PENDING, RUNNING, COMPLETED, IDLE, UNKNOWN
    }

    /** The status known without the dispatcher: COMPLETED when the file is in place, IDLE when part of it is, else UNKNOWN. */
    public static Status isCompletedOrUnknown(DownloadTask2 task) {
        if (task.getFile().exists()) {
            return Status.COMPLETED;
        }
        return task.getPartFile().exists() ? Status.IDLE : Status.UNKNOWN;
    }
}
