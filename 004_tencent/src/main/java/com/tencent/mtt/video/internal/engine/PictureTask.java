/*
 * Downloads one remote resource into memory as a task, following redirects and retrying failed
 * requests before reporting to its observers. The constructors build an MttRequest from the URL,
 * method and referer choice. On each pass, doRun sends the current request, turns the outcome into
 * an error code, and then retries, follows a 3xx Location, or reads the body. Reading goes through
 * the onResponse hook first, so a subclass can consume the stream itself; otherwise the body is
 * buffered into mRspData. Status changes go out through fireObserverEvent, and cancel sets
 * mCanceled, which doRun checks before it reads the body.
 */
package com.tencent.mtt.video.internal.engine;

import com.evlabex.tencent.common.http.MttInputStream;
import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.http.RequesterFactory;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.tbs.common.http.MttRequest;
import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class PictureTask extends Task {
    private static final String TAG = "PictureTask";
    /**
     * Free slot for a caller to attach its own object; this class never reads it.
     */
    public Object mBindObject;
    /**
     * Whole response body, set only after a complete buffered read; stays null on failure or when
     * onResponse consumed the stream.
     */
    private byte[] mRspData;
    /**
     * Status code of the latest response, or null when the request threw; overwritten on every
     * pass, including retries and redirects.
     */
    public Integer mStatusCode;
    public Throwable mThrowable;
    /**
     * Limits used by doRun: at most 6 followed redirects, at most 2 retries after the first
     * attempt, and retries only while less than 30000 ms have passed since doRun started.
     */
    private static int MAX_REDIRECT_TIMES = 6;
    private static int MAX_TRYING_TIMES = 2;
    private static int MAX_TRYING_TIME = 30000;
    /**
     * Content length reported by the latest response; getProgress treats zero or less as unknown.
     */
    private long mFileSize = 0;
    private long mDownloadedSize = 0;
    /**
     * URL given at construction, kept apart from the request URL, which redirects overwrite.
     */
    private String mOriginalUrl = null;
    /**
     * Time of the last progress event; because it starts at 0, the first chunk read fires an event
     * at once.
     */
    private long mLastFireTime = 0;

    /**
     * Shared by all constructors: the referer is set only when noReferer is false, and
     * mForceNoReferer records that choice on the request.
     */
    private PictureTask(String url, TaskObserver observer, boolean noReferer, String referer, byte method) {
        setTaskType((byte) -1);
        this.mOriginalUrl = url;
        this.mMttRequest = new MttRequest();
        this.mMttRequest.setUrl(url);
        this.mMttRequest.setMethod(method);
        this.mMttRequest.mForceNoReferer = noReferer;
        if (!noReferer) {
            this.mMttRequest.setReferer(referer);
        }
        addObserver(observer);
    }

    /**
     * Uses request method 0 and a null referer; doRun also resets the method to 0 on every
     * redirect.
     */
    public PictureTask(String url, TaskObserver observer, boolean noReferer) {
        this(url, observer, noReferer, null, (byte) 0);
    }

    private PictureTask(String url, TaskObserver observer, boolean noReferer, byte method) {
        this(url, observer, noReferer, null, method);
    }

    public PictureTask(String url, TaskObserver observer, boolean noReferer, String referer) {
        this(url, observer, noReferer, referer, (byte) 0);
    }

    public PictureTask(String url, TaskObserver observer) {
        this(url, observer, false);
    }

    public PictureTask(String url, TaskObserver observer, byte method) {
        this(url, observer, false, method);
    }

    public byte[] getResponseData() {
        return this.mRspData;
    }

    public void doRun() {
        LogUtils.d(TAG, "Picture task run url " + getTaskUrl());
        boolean redirectEnabled = true;
        int redirectTimes = 0;
        long startTime = System.currentTimeMillis();
        int tryingTimes = 0;
        // The loop repeats only through continue, for a retry or a redirect; the final pass
        // reports its result and then clears redirectEnabled.
        while (redirectEnabled) {
            closeQuietly();
            String url = this.mMttRequest.getUrl();
            // A redirect may point to a non-remote URL, so the check runs on every pass and not
            // only the first.
            if (!isRemoteUrl(url)) {
                LogUtils.d(TAG, "Picture error");
                setStatus((byte) 5);
                fireObserverEvent();
                return;
            }
            this.mRequester = RequesterFactory.getRequester(1);
            removeTaskAttr(4);
            LogUtils.d(TAG, "   ");
            LogUtils.d(TAG, "New Task : " + this);
            LogUtils.d(TAG, "MttRequest : [" + this.mMttRequest.getUrl() + "]");
            MttResponse mttResponse = null;
            int errorNo = 0;
            // Each exception type maps to its own errorNo: 3 unknown host, 4 timeout, 7 file not
            // found, 2 other IO errors, 8 anything else; 0 means execute returned normally.
            try {
                mttResponse = this.mRequester.execute(this.mMttRequest);
                setMttResponse(mttResponse);
                this.mFileSize = mttResponse.getContentLength();
            } catch (UnknownHostException e) {
                this.mThrowable = e;
                LogUtils.d(TAG, "UnknownHostException =========== ");
                errorNo = 3;
            } catch (SocketTimeoutException e) {
                this.mThrowable = e;
                LogUtils.d(TAG, "SocketTimeoutException =========== ");
                errorNo = 4;
            } catch (FileNotFoundException e) {
                this.mThrowable = e;
                LogUtils.d(TAG, "FileNotFoundException =========== ");
                errorNo = 7;
            } catch (IOException e) {
                this.mThrowable = e;
                LogUtils.d(TAG, "IOException =========== ");
                errorNo = 2;
                e.printStackTrace();
            } catch (Throwable e) {
                this.mThrowable = e;
                errorNo = 8;
                e.printStackTrace();
            } finally {
                // a failed request is aborted before its result is examined
                if (errorNo != 0 && this.mRequester != null) {
                    this.mRequester.abort();
                }
            }
            Integer statusCode;
            if (mttResponse == null) {
                statusCode = null;
            } else {
                statusCode = mttResponse.getStatusCode();
            }
            this.mStatusCode = statusCode;
            // A response without a status code is handled like an unexpected failure (8), so it
            // goes through the retry check below.
            if (errorNo == 0 && statusCode == null) {
                errorNo = 8;
            }
            LogUtils.d(TAG, "errorNo : " + errorNo);
            LogUtils.d(TAG, "statusCode : " + statusCode);
            this.mErrorCode = errorNo;
            // cancel may have run while execute was blocking, so this check stops the task before
            // any retry or read.
            if (this.mCanceled) {
                closeQuietly();
                setStatus((byte) 5);
                fireObserverEvent();
                return;
            }
            // Retries when the call failed or the status code was -1. tryingTimes and startTime
            // are not reset by redirects, so the limits cover the whole chain. Example: a timeout
            // (4) is retried after 500 ms, which makes tryingTimes 1; a second failure gives
            // tryingTimes 2; a third falls through with no stream and ends with status 5.
            if (errorNo != 1 && (errorNo != 0 || statusCode == null || statusCode.intValue() == -1)) {
                long nowTime = System.currentTimeMillis();
                // retry a limited number of times within the time budget, except for missing files
                if (errorNo != 7 && tryingTimes < MAX_TRYING_TIMES && (int) (nowTime - startTime) < MAX_TRYING_TIME) {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tryingTimes++;
                    LogUtils.d(TAG, "Retry " + tryingTimes);
                    continue;
                }
            }
            MttInputStream inputStream = null;
            // Only 200 yields a body. Any other code, including a 3xx once the redirect limit is
            // reached, leaves inputStream null, and the task ends with status 5.
            if (statusCode != null && statusCode.intValue() == 200) {
                inputStream = mttResponse.getInputStream();
            } else if (statusCode != null && statusCode.intValue() >= 300 && statusCode.intValue() <= 307) {
                // Covers 300 through 307; a redirect without a Location header ends the task here
                // with status 5.
                String location = mttResponse.getLocation();
                LogUtils.d(TAG, "Location : " + location);
                if (location == null) {
                    closeQuietly();
                    this.mStatus = 5;
                    fireObserverEvent();
                    return;
                }
                if (redirectTimes < MAX_REDIRECT_TIMES) {
                    // A relative Location is resolved against the current request URL, and the
                    // method is reset to 0 for the next request.
                    this.mMttRequest.setUrl(UrlUtils.resolveBase(this.mMttRequest.getUrl(), location));
                    this.mMttRequest.setMethod((byte) 0);
                    redirectTimes++;
                    continue;
                }
            }
            this.mStatus = 1;
            // Last cancel check before the body is read; once the read loop has started, cancel
            // only suppresses progress events.
            if (this.mCanceled) {
                closeQuietly();
                this.mStatus = 5;
                fireObserverEvent();
                return;
            }
            boolean dataReceived = false;
            if (inputStream != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    // When a subclass's onResponse returns true, it has consumed the stream
                    // itself: mRspData stays null, but the task still counts as received.
                    if (!onResponse(inputStream.getImpl())) {
                        byte[] buffer = new byte[4096];
                        while (true) {
                            // Reads in 4096-byte chunks until read returns 0 or less.
                            int n = inputStream.read(buffer, 0, buffer.length);
                            if (n <= 0) {
                                break;
                            }
                            bos.write(buffer, 0, n);
                            // Running byte count used by getProgress.
                            this.mDownloadedSize += (long) n;
                            long now = System.currentTimeMillis();
                            // report progress at most once per second
                            if (!this.mCanceled && now - this.mLastFireTime > 1000L) {
                                this.mLastFireTime = now;
                                this.mStatus = 2;
                                fireObserverEvent();
                            }
                        }
                        LogUtils.d(TAG, "Normal image : " + this.mOriginalUrl);
                        bos.flush();
                        this.mRspData = bos.toByteArray();
                        bos.close();
                        dataReceived = true;
                    } else {
                        dataReceived = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    LogUtils.d(TAG, "OutOfMemoryError occured! ");
                } finally {
                    closeQuietly();
                }
            }
            // mWasteTime spans the whole run, including retries, sleeps and redirects.
            this.mWasteTime = (int) (System.currentTimeMillis() - startTime);
            redirectEnabled = false;
            if (dataReceived) {
                this.mStatus = 3;
            } else {
                this.mStatus = 5;
            }
            fireObserverEvent();
        }
    }

    /**
     * Hook for subclasses: return true after consuming the raw stream to skip the built-in
     * buffering; the default returns false.
     */
    protected boolean onResponse(InputStream inputstream) throws Exception {
        return false;
    }

    /**
     * Marks the task canceled, drops the response and reports status 6 at once; doRun acts on
     * mCanceled at its next check.
     */
    public void cancel() {
        LogUtils.d(TAG, "cancel");
        this.mCanceled = true;
        setMttResponse(null);
        this.mStatus = 6;
        fireObserverEvent();
    }

    public String getTaskUrl() {
        return this.mOriginalUrl;
    }

    /**
     * Integer percentage of mFileSize: for example, 1500 of 6000 bytes gives 150000 / 6000 = 25.
     * Returns -1 when the content length is 0 or less.
     */
    public int getProgress() {
        return this.mFileSize > 0 ? (int) ((this.mDownloadedSize * 100) / this.mFileSize) : -1;
    }

    /**
     * Null or empty URLs are rejected; otherwise any of the five schemes checked through UrlUtils
     * counts as remote.
     */
    public boolean isRemoteUrl(String url) {
        return url != null && url.length() != 0 && (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url) || UrlUtils.isBrokerUrl(url) || UrlUtils.isSmsUrl(url) || UrlUtils.isRtspUrl(url));
    }
}
