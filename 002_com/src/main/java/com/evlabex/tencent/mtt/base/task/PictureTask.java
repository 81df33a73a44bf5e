/*
 * Downloads a picture URL into a byte array and reports each stage to the task's observers through
 * status changes. doRun loops over request attempts: it closes the previous connection, takes a
 * fresh requester, maps any exception to an error code, and then either retries after a short
 * pause, follows a 3xx Location, or reads a 200 body. The body goes to the onResponse hook or is
 * buffered into mRspData, while mDownloadedSize grows for getProgress. cancel sets the mCanceled
 * flag that doRun checks between steps. The run ends with status 3 when data was obtained and 5
 * otherwise.
 */
package com.evlabex.tencent.mtt.base.task;

import com.evlabex.tencent.common.http.MttInputStream;
import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.http.RequesterFactory;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class PictureTask extends Task {

    private static final String TAG = "PictureTask";

    /**
     * Limit on redirect hops per run; the counter is checked before it is raised, so six hops are
     * followed and a seventh 3xx ends the task with status 5.
     */
    private static int MAX_REDIRECT_TIMES = 6;
    /**
     * Extra attempts after a failed request, so a run makes at most three requests; the counter is
     * shared across redirects and never reset.
     */
    private static int MAX_TRYING_TIMES = 2;
    /**
     * Milliseconds since doRun started within which retries are still allowed; redirects and retry
     * sleeps count against it.
     */
    private static int MAX_TRYING_TIME = 30000;

    /**
     * Content length of the last response, read by getProgress; zero or less means no percentage.
     */
    private long mFileSize = 0;
    private long mDownloadedSize = 0;
    private byte[] mRspData;
    /**
     * Time of the last progress event; because it starts at zero, the first chunk read fires an
     * event at once.
     */
    private long mLastFireTime;

    public Integer mStatusCode;
    public Throwable mThrowable;
    public Object mBindObject;
    private String mOriginalUrl;

    /**
     * Every public constructor ends here; a referer is applied only when hasReferer is false, and
     * constructors without xordUrl pass null for it.
     */
    private PictureTask(String url, TaskObserver observer, boolean hasReferer, String xordUrl, byte method) {
        setTaskType((byte) -1);
        mOriginalUrl = url;
        mMttRequest = RequesterFactory.getMttRequestBase();
        mMttRequest.setUrl(url);
        mMttRequest.setMethod(method);
        mMttRequest.mForceNoReferer = hasReferer;
        if (!hasReferer) {
            mMttRequest.setReferer(xordUrl);
        }
        addObserver(observer);
    }

    public PictureTask(String url, TaskObserver observer, boolean hasReferer) {
        this(url, observer, hasReferer, null, (byte) 0);
    }

    private PictureTask(String url, TaskObserver observer, boolean hasReferer, byte method) {
        this(url, observer, hasReferer, null, method);
    }

    public PictureTask(String url, TaskObserver observer, boolean hasReferer, String xordUrl) {
        this(url, observer, hasReferer, xordUrl, (byte) 0);
    }

    public PictureTask(String url, TaskObserver observer) {
        this(url, observer, false);
    }

    public PictureTask(String url, TaskObserver observer, byte method) {
        this(url, observer, false, method);
    }

    public byte[] getResponseData() {
        return mRspData;
    }

    @Override
    public void doRun() {
        LogUtils.d(TAG, "Picture task run url " + getTaskUrl());
        boolean bNeedLoop = true;
        int nRedirectTimes = 0;
        long fStartTime = System.currentTimeMillis();
        int nTryingTimes = 0;
        MttInputStream stream;
        while (bNeedLoop) {
            MttResponse response = null;
            /*
             * 清理上一个连接请求
             */
            closeQuietly();

            mMttRequest.getUrl();

            /*
             * 构建连接请求对象准备连接
             */
            mRequester = RequesterFactory.getRequester(0);

            removeTaskAttr(4);

            LogUtils.d(TAG, "   ");
            LogUtils.d(TAG, "New Task : " + this);
            LogUtils.d(TAG, "MttRequest : [" + mMttRequest.getUrl() + "]");
            int errorCode = 0;
            // Each failure kind gets its own error code; the IOException subclasses must be caught
            // before IOException itself or their handlers would be unreachable.
            try {
                response = mRequester.execute(mMttRequest);
                setMttResponse(response);
                mFileSize = response.getContentLength();
            } catch (UnknownHostException e) {
                // catch when no network.
                mThrowable = e;
                errorCode = 3;
                LogUtils.d(TAG, "UnknownHostException =========== ");
            } catch (SocketTimeoutException e) {
                mThrowable = e;
                errorCode = 4;
                LogUtils.d(TAG, "SocketTimeoutException =========== ");
            } catch (FileNotFoundException e) {
                mThrowable = e;
                errorCode = 7;
                LogUtils.d(TAG, "FileNotFoundException =========== ");
            } catch (IOException e) {
                mThrowable = e;
                errorCode = 2;
                LogUtils.d(TAG, "IOException =========== ");
                e.printStackTrace();
            } catch (Throwable e) {
                mThrowable = e;
                errorCode = 8;
                e.printStackTrace();
            } finally {
                // Abort the requester whenever an exception was caught, before the retry or final
                // handling below.
                if (errorCode != 0) {
                    if (mRequester != null) {
                        mRequester.abort();
                    }
                }
            }
            Integer statusCode = (response == null) ? null : response.getStatusCode();
            mStatusCode = statusCode;

			/* 处理连接请求的一些副作用的操作，例如进度、异常和重连 */

            // 严重异常
            if (errorCode == 0 && statusCode == null) {
                // A request that threw nothing but still gave no status code is treated as error
                // code 8.
                errorCode = 8;
            }

            LogUtils.d(TAG, "errorNo : " + errorCode + "");
            LogUtils.d(TAG, "statusCode : " + statusCode + "");

            // 用户已经取消
            mErrorCode = errorCode;
            // Cancellation is noticed only after a request returns and again before the body is
            // read.
            if (mCanceled) {
                closeQuietly();

                setStatus((byte) 5);
                fireObserverEvent();
                return;
            } else {
                // 请求失败或返回异常时尝试重连
                if (errorCode != 1
                        && (errorCode != 0
                        || (statusCode == null || statusCode == -1))) {
                    // Error code 7 is never retried. Example: three timeouts in a row each sleep
                    // 500 ms, the first two are retried, and the third falls through with no
                    // stream, ending with status 5.
                    long fCurrentTime = System.currentTimeMillis();
                    // 尝试重连
                    if (errorCode != 7
                            && nTryingTimes < MAX_TRYING_TIMES
                            && (int) (fCurrentTime - fStartTime) < MAX_TRYING_TIME) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        nTryingTimes++;
                        LogUtils.d(TAG, "Retry " + nTryingTimes);
                        continue;
                    }
                }

				/* 分析连接请求的结果，获取正文内容和重定向地址 */

                stream = null;
                // Only 200 yields a body; any other code, and any 3xx past the redirect limit,
                // leaves stream null.
                if (statusCode != null) {
                    if (statusCode == 200) {
                        stream = response.getInputStream();
                    } else if (statusCode >= 300
                            && statusCode <= 307) {
                        String location = response.getLocation();
                        LogUtils.d(TAG, "Location : " + location);

                        if (location == null) {
                            /*
                             * 对于某些网站出现301 或者302异常时候，location为空，此时不进行重定向，直接返回
                             */
                            closeQuietly();
                            mWasteTime = (int) (System.currentTimeMillis() - fStartTime);
                            mStatus = 5;
                            fireObserverEvent();
                            return;
                        }

                        if (nRedirectTimes < MAX_REDIRECT_TIMES) {
                            // Location may be relative, so it is resolved against the current URL,
                            // and the method is reset to 0 for the next hop.
                            mMttRequest.setUrl(UrlUtils.resolveBase(mMttRequest.getUrl(), location));
                            mMttRequest.setMethod((byte) 0);
                            nRedirectTimes++;
                            continue;
                        }
                    }
                }
                bNeedLoop = false;
				/* 处理连接响应的结果，保存图片数据 */
                mStatus = 1;

                if (mCanceled) {
                    closeQuietly();
                    mStatus = 5;
                    fireObserverEvent();
                    return;
                }

                boolean bHasData = false;
                if (stream != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // When onResponse returns true the subclass has consumed the stream, so
                    // mRspData is not filled here but the task still counts as having data.
                    try {
                        // 处理连接响应的正文
                        // 调用onResponse(InputStream)
                        if (onResponse(stream.getImpl())) {
                            bHasData = true;
                        } else {
                            // Buffer
                            byte[] buf = new byte[TaskSetting.BUFFER_SIZE];
                            int nLen;
                            // 存入Buffer
                            while ((nLen = stream.read(buf, 0, buf.length)) > 0) {
                                baos.write(buf, 0, nLen);
                                mDownloadedSize += nLen;
                                // 触发
                                long curTime = System.currentTimeMillis();
                                // Progress fires at most once per second and not after cancel;
                                // with the last event at 1000 ms, a chunk at 1800 ms fires nothing
                                // and one at 2100 ms fires.
                                if (!mCanceled && curTime - mLastFireTime > 1000) {
                                    mLastFireTime = curTime;
                                    mStatus = 2;
                                    fireObserverEvent();
                                }
                            }
                            LogUtils.d(TAG, "Normal image : " + mOriginalUrl);
                            baos.flush();
                            mRspData = baos.toByteArray();
                            baos.close();
                            bHasData = true;
                        }
                    } catch (Exception e) {
                        // Any read failure or OutOfMemoryError leaves bHasData false, so the task
                        // ends with status 5; finally closes the connection either way.
                        e.printStackTrace();
                    } catch (OutOfMemoryError oom) {
                        LogUtils.d(TAG, "OutOfMemoryError occured! ");
                    } finally {
                        closeQuietly();
                    }
                }
                mWasteTime = (int) (System.currentTimeMillis() - fStartTime);

                if (bHasData) {
                    mStatus = 3;
                } else {
                    mStatus = 5;
                }
                fireObserverEvent();
            }
        }
    }

    /**
     * Hook for subclasses to consume the body themselves; returning false makes doRun buffer the
     * whole body into mRspData.
     */
    protected boolean onResponse(InputStream is) throws Exception {
        return false;
    }

    @Override
    public void cancel() {
        LogUtils.d(TAG, "cancel");
        mCanceled = true;
        setMttResponse(null);
        mStatus = 6;
        fireObserverEvent();
    }

    @Override
    public String getTaskUrl() {
        return mOriginalUrl;
    }

    /**
     * Percentage of bytes read over content length, multiplied by 100 as a long before dividing;
     * 500 of 2000 bytes gives 25, and a length of zero or less gives -1.
     */
    public int getProgress() {
        if (mFileSize > 0) {
            return (int) (100L * mDownloadedSize / mFileSize);
        }
        return -1;
    }
}
