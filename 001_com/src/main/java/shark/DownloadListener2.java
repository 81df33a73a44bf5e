package shark;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Callbacks for the stages of a download task.
 */
public interface DownloadListener2 {

    /**
     * Called when the task starts.
     *
     * @param task the download task
     */
    void taskStart(@NonNull final DownloadTask2 task);

    /**
     * Called when the trial connection ends.
     *
     * @param task    the download task
     * @param code    the response code
     * @param headers the response headers
     */
    void connectTrialEnd(@NonNull final DownloadTask2 task,
                         int code, @NonNull Map<String, List<String>> headers);

    /**
     * Called when the trial connection starts.
     *
     * @param task    the download task
     * @param headers the request headers
     */
    void connectTrialStart(@NonNull final DownloadTask2 task,
                           @NonNull Map<String, List<String>> headers);

    /**
     * Called when the download starts from the beginning.
     *
     * @param task  the download task
     * @param info  the download info
     * @param cause the cause
     */
    void downloadFromBeginning(@NonNull final DownloadTask2 task,
                               @NonNull DownloadInfo2 info, @NonNull ResumeFailure cause);

    /**
     * Called when the download continues from a breakpoint.
     *
     * @param task the download task
     * @param info the download info
     */
    void downloadFromBreakpoint(@NonNull final DownloadTask2 task,
                                @NonNull DownloadInfo2 info);

    /**
     * Called when the connection of a block starts.
     *
     * @param task       the download task
     * @param blockIndex the block index
     * @param headers    the request headers
     */
    void connectStart(@NonNull final DownloadTask2 task, @IntRange(from = 0) int blockIndex,
                      @NonNull Map<String, List<String>> headers);

    /**
     * Called when the connection of a block ends.
     *
     * @param task       the download task
     * @param blockIndex the block index
     * @param code       the response code
     * @param headers    the response headers
     */
    void connectEnd(@NonNull final DownloadTask2 task,
                    @IntRange(from = 0) int blockIndex, int code,
                    @NonNull Map<String, List<String>> headers);

    /**
     * Called when fetching a block starts.
     *
     * @param task          the download task
     * @param blockIndex    the block index
     * @param contentLength the content length
     */
    void fetchStart(@NonNull final DownloadTask2 task,
                    @IntRange(from = 0) int blockIndex,
                    @IntRange(from = 0) long contentLength);

    /**
     * Called while a block is being fetched.
     *
     * @param task          the download task
     * @param blockIndex    the block index
     * @param increaseBytes the newly fetched bytes
     */
    void fetchProgress(@NonNull final DownloadTask2 task,
                       @IntRange(from = 0) int blockIndex,
                       @IntRange(from = 0) long increaseBytes);

    /**
     * Called when fetching a block ends.
     *
     * @param task          the download task
     * @param blockIndex    the block index
     * @param contentLength the content length
     */
    void fetchEnd(@NonNull final DownloadTask2 task,
                  @IntRange(from = 0) int blockIndex,
                  @IntRange(from = 0) long contentLength);

    /**
     * Called when the task ends.
     *
     * @param task      the download task
     * @param cause     the end cause
     * @param realCause the exception, or null
     */
    void taskEnd(@NonNull final DownloadTask2 task, @NonNull EndCause cause,
                 @Nullable Exception realCause);
}
