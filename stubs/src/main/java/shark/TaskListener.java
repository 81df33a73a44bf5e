/* Stand-in for the repackaged download library: the callbacks of one download, in the order they come. */
package shark;

import java.util.List;
import java.util.Map;

public interface TaskListener {
    void taskStart(DownloadTask2 task);

    void connectStart(DownloadTask2 task, int blockIndex, Map<String, List<String>> requestHeaders);

    void connectEnd(DownloadTask2 task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaders);

    void infoReady(DownloadTask2 task, DownloadInfo2 info, boolean fromBreakpoint, ListenerHelper.Options model);

    void progressBlock(DownloadTask2 task, int blockIndex, long currentBlockOffset, TaskProgress progress);

    void progress(DownloadTask2 task, long currentOffset, TaskProgress progress);

    void blockEnd(DownloadTask2 task, int blockIndex, BlockInfo info, TaskProgress progress);

    void taskEnd(DownloadTask2 task, EndCause cause, Exception realCause, TaskProgress progress);
}
