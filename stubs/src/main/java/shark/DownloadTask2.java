/*
 * Stand-in for the repackaged download library's task: one url fetched over HTTP (okhttp) into a file of a
 * directory, reporting to its listener. A task that is cancelled keeps its partial file and resumes from it
 * (Range request) when enqueued again.
 */
package shark;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask2 {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    public final int id = IDS.incrementAndGet();
    public final String url;
    public final Uri uri;
    public final int priority;
    private final int readBufferSize;
    private final int minIntervalMillisCallbackProcess;
    private final boolean autoCallbackToUIThread;
    private final Map<String, List<String>> headers;
    private final String filename;
    public TaskListener listener;

    volatile boolean canceled;
    private volatile Call call;

    /** The builder's fields in the order of the builder (see {@link Builder}). */
    public DownloadTask2(String url, Uri uri, int priority, int readBufferSize, int flushBufferSize, int syncBufferSize,
                         int syncBufferIntervalMillis, boolean autoCallbackToUIThread, int minIntervalMillisCallbackProcess,
                         Map<String, List<String>> headers, String filename, boolean passIfAlreadyCompleted,
                         boolean wifiRequired, Boolean filenameFromResponse, Integer connectionCount,
                         Boolean preAllocateLength) {
        // The flush and sync buffer settings, passIfAlreadyCompleted, wifiRequired,
        // filenameFromResponse, connectionCount and preAllocateLength are accepted but ignored,
        // unlike the library, which acts on them; a read buffer of zero or less becomes 4096
        // bytes.
        this.url = url;
        this.uri = uri;
        this.priority = priority;
        this.readBufferSize = readBufferSize > 0 ? readBufferSize : 4096;
        this.autoCallbackToUIThread = autoCallbackToUIThread;
        this.minIntervalMillisCallbackProcess = minIntervalMillisCallbackProcess;
        this.headers = headers;
        this.filename = filename;
    }

    /** The target file: the given name in the uri's directory, else the last segment of the url's path. */
    public File getFile() {
        String name = filename;
        if (TextUtils.isEmpty(name)) {
            name = Uri.parse(url).getLastPathSegment();
        }
        return new File(uri.getPath(), name);
    }

    /**
     * Bytes go to this ".part" file beside the target, its length is the resume point, and it is
     * renamed to the target at the end, whereas the library writes into the target and keeps
     * breakpoints in its own store.
     */
    File getPartFile() {
        return new File(getFile().getPath() + ".part");
    }

    void cancelCall() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private void post(Runnable r) {
        if (autoCallbackToUIThread) {
            UI.post(r);
        } else {
            r.run();
        }
    }

    /** Runs on a worker of the dispatcher. */
    void execute() {
        final TaskListener l = listener;
        final TaskProgress progress = new TaskProgress();
        post(() -> l.taskStart(this));
        EndCause cause = EndCause.COMPLETED;
        Exception error = null;
        try {
            download(l, progress);
        } catch (Exception e) {
            // Only COMPLETED, CANCELED and ERROR come out of this code; the library's other end
            // causes, such as a busy file, the same task already running or a failed
            // pre-allocation, never do.
            cause = canceled ? EndCause.CANCELED : EndCause.ERROR;
            error = canceled ? null : e;
        }
        call = null;
        DownloadHub.getInstance().dispatcher.finished(this);
        final EndCause endCause = cause;
        final Exception realCause = error;
        post(() -> l.taskEnd(this, endCause, realCause, progress));
    }

    /** Ends a task that was cancelled before it ran. */
    void endCanceled() {
        final TaskListener l = listener;
        post(() -> l.taskEnd(this, EndCause.CANCELED, null, new TaskProgress()));
    }

    private void download(TaskListener l, TaskProgress progress) throws IOException {
        File target = getFile();
        File part = getPartFile();
        target.getParentFile().mkdirs();
        long offset = part.exists() ? part.length() : 0;
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                for (String v : e.getValue()) {
                    rb.addHeader(e.getKey(), v);
                }
            }
        }
        if (offset > 0) {
            rb.header("Range", "bytes=" + offset + "-");
        }
        Request request = rb.build();
        final Map<String, List<String>> requestHeaders = request.headers().toMultimap();
        // Every callback names block 0, because the whole download is one connection and one
        // block, unlike the library, which can split a download into several blocks.
        post(() -> l.connectStart(this, 0, requestHeaders));
        call = DownloadHub.getInstance().client.newCall(request);
        if (canceled) {
            throw new IOException("Canceled");
        }
        try (Response response = call.execute()) {
            final int code = response.code();
            final Map<String, List<String>> responseHeaders = response.headers().toMultimap();
            post(() -> l.connectEnd(this, 0, code, responseHeaders));
            if (!response.isSuccessful()) {
                throw new IOException("Response code " + code + " for " + url);
            }
            final boolean fromBreakpoint = code == 206;
            if (!fromBreakpoint) {
                offset = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            final DownloadInfo2 info = new DownloadInfo2(length < 0 ? -1 : offset + length, length < 0);
            post(() -> l.infoReady(this, info, fromBreakpoint, new ListenerHelper.Options()));
            final BlockInfo block = new BlockInfo(0, info.getTotalLength());
            block.currentOffset = offset;
            long lastReport = 0;
            byte[] buffer = new byte[readBufferSize];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part, fromBreakpoint)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (canceled) {
                        throw new IOException("Canceled");
                    }
                    out.write(buffer, 0, n);
                    progress.increase(n);
                    block.currentOffset += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= minIntervalMillisCallbackProcess) {
                        lastReport = now;
                        reportProgress(l, block.currentOffset, progress);
                    }
                }
            }
            reportProgress(l, block.currentOffset, progress);
            post(() -> l.blockEnd(this, 0, block, progress));
        }
        if (!part.renameTo(target)) {
            throw new IOException("Cannot move " + part + " to " + target);
        }
    }

    private void reportProgress(TaskListener l, final long offset, final TaskProgress progress) {
        progress.flush();
        post(() -> {
            l.progressBlock(this, 0, offset, progress);
            l.progress(this, offset, progress);
        });
    }

    /** Collects a task's settings; FeDownloadManager fills the fields and passes them to the constructor. */
    public static class Builder {
        public final String url;
        public final Uri uri;
        public String filename;
        public int priority;
        public int readBufferSize;
        public int flushBufferSize;
        public int syncBufferSize;
        public int syncBufferIntervalMillis;
        public boolean autoCallbackToUIThread;
        public int minIntervalMillisCallbackProcess;
        public Map<String, List<String>> headerMapFields;
        public boolean passIfAlreadyCompleted;
        public boolean isWifiRequired;
        public Boolean isFilenameFromResponse;
        public Integer connectionCount;
        public Boolean isPreAllocateLength;

        public Builder(String url, File parentFile) {
            this.url = url;
            this.uri = Uri.fromFile(parentFile);
        }
    }
}
