/*
 * Holds engine-wide defaults in one instance: a timeout of 20000 for both reading and connecting,
 * a fixed user agent, and a debug flag that Downloader.init sets.
 */
package com.tencent.tmf.base.core.download.engine;

/** The engine's defaults that a task takes unless its builder set its own. */
public final class DownloadConfig2 {

    private static final DownloadConfig2 INSTANCE = new DownloadConfig2();

    /**
     * Volatile, so a value written on one thread is seen by the download threads without locking.
     */
    private volatile int readTimeout = 20000;
    private volatile int connectTimeout = 20000;
    private volatile String userAgent = "TMFDownloader";
    private volatile boolean debug;

    private DownloadConfig2() {
    }

    public static DownloadConfig2 getInstance() {
        return INSTANCE;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Called by Downloader.init; a null config there writes false.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
