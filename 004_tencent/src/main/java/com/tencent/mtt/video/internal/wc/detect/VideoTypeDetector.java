package com.tencent.mtt.video.internal.wc.detect;

import com.tencent.mtt.video.internal.wc.IHttpDownloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Finds the type of a video URL on a worker thread: follows redirects, then reads the content type
 * and the first bytes. 1 is an M3U8 list (#EXTM3U), 2 a live FLV stream (FLV without a length),
 * 0 any other file; -1 until known. Once known, the cache manager starts the URL's cache task for
 * the owner's task owner. Failures go to the owner's onDetectTypeError.
 */
public class VideoTypeDetector implements Runnable {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_FILE = 0;
    public static final int TYPE_M3U8 = 1;
    public static final int TYPE_FLV_LIVE = 2;

    private final String mUrl;
    private final Map<String, String> mHeaders;
    volatile IVideoTypeDetectTaskOwner mOwner;
    private volatile int mVideoType = TYPE_UNKNOWN;
    private volatile String mJumpUrl;
    private volatile long mConnectTime;
    private volatile boolean mCanceled;
    private Thread mThread;

    VideoTypeDetector(String url, IVideoTypeDetectTaskOwner owner, Map<String, String> headers) {
        mUrl = url;
        mOwner = owner;
        mHeaders = headers;
    }

    void start() {
        mThread = new Thread(this, "VideoTypeDetector");
        mThread.start();
    }

    void cancel() {
        mCanceled = true;
        mOwner = null;
    }

    public Thread getThread() {
        return mThread;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            long begin = System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (mHeaders != null) {
                for (Map.Entry<String, String> h : mHeaders.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            int code = conn.getResponseCode();
            mConnectTime = System.currentTimeMillis() - begin;
            mJumpUrl = conn.getURL().toString();
            if (code >= 400) throw new java.io.IOException("http " + code);
            byte[] head = new byte[7];
            InputStream in = conn.getInputStream();
            int n = 0, r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) n += r;
            String start = new String(head, 0, n, "ISO-8859-1");
            String type = conn.getContentType() != null ? conn.getContentType().toLowerCase() : "";
            if (start.startsWith("#EXTM3U") || type.contains("mpegurl")) {
                mVideoType = TYPE_M3U8;
            } else if (start.startsWith("FLV") && conn.getContentLength() < 0) {
                mVideoType = TYPE_FLV_LIVE;
            } else {
                mVideoType = TYPE_FILE;
            }
            IVideoTypeDetectTaskOwner owner = mOwner;
            VideoTypeDetectorManager.CacheTaskStarter starter = VideoTypeDetectorManager.getInstance().getCacheTaskStarter();
            if (!mCanceled && owner != null && starter != null) {
                starter.startCacheTask(this, mHeaders, owner.getTaskOwner());
            }
        } catch (Exception e) {
            IVideoTypeDetectTaskOwner owner = mOwner;
            if (!mCanceled && owner != null) owner.onDetectTypeError(-1, String.valueOf(e));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public long getConnectTime() {
        return mConnectTime;
    }

    public boolean isFlvLiving() {
        return mVideoType == TYPE_FLV_LIVE;
    }

    /** The detector reads only the head of the stream; it keeps no downloader for a task to reuse. */
    public IHttpDownloader getHttpDownloader() {
        return null;
    }
}
