/*
 * Runs on the download pool, one instance per submitted task. It checks for cancellation before
 * starting, after every chunk and after the stream ends, and each of these checks returns without
 * a callback. Failures split three ways: a non-2xx status reports that status, an IOException
 * before any response reports CODE_CONNECTION, and any later IOException or a failed rename
 * reports CODE_IO.
 */
package com.tencent.tmf.base.core.download.engine;

import com.tencent.tmf.base.core.download.DownloadError2;
import com.tencent.tmf.base.core.download.DownloadProgress;
import com.tencent.tmf.base.core.download.DownloadProgressListener;
import com.tencent.tmf.base.core.download.DownloadState;
import com.tencent.tmf.base.core.download.dispatch.AppRuntime;
import com.tencent.tmf.base.core.download.util.DownloadIds;
import com.tencent.tmf.base.download.request.DownloadTask2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Fetches one task's url into "name.temp" in its folder and renames it to the name when complete; reports start,
 * progress, completion or the error through the task.
 */
class DownloadRunnable implements Runnable {
    private static final int BUFFER_SIZE = 8192;

    private final DownloadTask2 task;

    DownloadRunnable(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A task cancelled while it was queued opens no connection and fires no start.
        if (task.getState() == DownloadState.CANCELLED) {
            return;
        }
        task.setState(DownloadState.RUNNING);
        task.dispatchStart();
        File temp = new File(DownloadIds.getTempPath(task.getSaveDirectory(), task.getFileName()));
        File target = new File(DownloadIds.getFilePath(task.getSaveDirectory(), task.getFileName()));
        HttpURLConnection connection = null;
        boolean responded = false;
        try {
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(task.getConnectTimeout());
            connection.setReadTimeout(task.getReadTimeout());
            connection.setRequestProperty("User-Agent", task.getUserAgent());
            if (task.getHeaders() != null) {
                for (Map.Entry<String, List<String>> header : task.getHeaders().entrySet()) {
                    // Each value is added rather than set, so a header with several values is sent
                    // as repeated entries.
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            int status = connection.getResponseCode();
            responded = true;
            // Any 2xx status passes; a 404, for example, fails with DownloadError2(404, "http
            // status 404").
            if (status / 100 != 2) {
                fail(new DownloadError2(status, "http status " + status));
                return;
            }
            // getContentLengthLong returns -1 when there is no Content-Length header, and progress
            // reports then carry that -1.
            task.setTotalBytes(connection.getContentLengthLong());
            File dir = temp.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long done = 0;
            // FileOutputStream truncates an existing temp file, so each run writes from byte 0.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Returning here leaves the partial temp file in place; the streams close and
                    // the connection disconnects on the way out.
                    if (task.getState() == DownloadState.CANCELLED || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    task.setDownloadedBytes(done);
                    // One report per read: a 20000-byte body gives at least three reports, at
                    // 8192, 16384 and 20000 bytes, and more if reads return fewer bytes.
                    progress(done);
                }
            }
            // When no length was given, the total becomes the byte count once the stream ends.
            if (task.getTotalBytes() < 0) {
                task.setTotalBytes(done);
            }
            if (task.getState() == DownloadState.CANCELLED) {
                return;
            }
            // renameTo does not reliably replace an existing file, so the old target is deleted
            // first.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                fail(new DownloadError2(DownloadError2.CODE_IO, "cannot rename " + temp));
                return;
            }
            task.complete();
        } catch (IOException e) {
            fail(new DownloadError2(!responded ? DownloadError2.CODE_CONNECTION : DownloadError2.CODE_IO, String.valueOf(e)));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The state becomes FAILED before the error is handed on, so code reacting to the error
     * already sees FAILED.
     */
    private void fail(DownloadError2 error) {
        task.setState(DownloadState.FAILED);
        task.notifyError(error);
    }

    private void progress(final long done) {
        final DownloadProgressListener listener = task.getProgressListener();
        if (listener == null) {
            return;
        }
        // Values are captured now because the callback runs later on the main thread, while the
        // download keeps counting.
        final DownloadProgress progress = new DownloadProgress(task.getDownloadId(), done, task.getTotalBytes());
        AppRuntime.getInstance().getExecutorProvider().getCallbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }
}
