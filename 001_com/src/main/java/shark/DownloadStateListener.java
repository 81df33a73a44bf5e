package shark;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listener for the start, end and download info of a task.
 */
public interface DownloadStateListener {
    void taskStart(DownloadTask2 task);

    void taskEnd(DownloadTask2 task, EndCause cause, @Nullable Exception exception);

    void onDownloadInfo(@NonNull DownloadTask2 task, @NonNull DownloadInfo2 info);

    void onDownloadInfoWithCause(@NonNull DownloadTask2 task, @NonNull DownloadInfo2 info,
                                 @Nullable ResumeFailure cause);
}
