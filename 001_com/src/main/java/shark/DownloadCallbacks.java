package shark;

/**
 * Callbacks of the offline-package downloads.
 */
public interface DownloadCallbacks {
    /** A finished download: its url or file and 0 or the error code. */
    interface DownloadCallback2 {
        void onFinish(String info, int code);
    }
}
