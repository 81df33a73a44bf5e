/*
 * Callback contract for reporting that a download ended, with its URL and an error code.
 */
package shark;

public interface Downloader {
    interface FinishListener {
        void onFinish(String url, int errcode);
    }
}
