/*
 * Downloads one byte range (a section) of a DownloadTask over HTTP on a thread of its own,
 * retrying on errors and redirects and reporting status back to the task. start() spawns a thread
 * that enters runDownload through doRun. runDownload loops: it builds a request with a Range
 * header, executes it and passes the response by status code to dealWithHttp20x, dealWithHttp30x
 * or dealWithOthers, or passes a thrown exception to dealWithHttpException. Each handler returns
 * true to end the run or false to loop again. Bytes read go into pooled buffers appended to the
 * section's data buffer, while retry counters, the doubling sleep time and the mRunPath trace are
 * shared across all handlers.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.http.MttInputStream;
import com.evlabex.tencent.common.http.MttRequestBase;
import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.http.RequesterFactory;
import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.evlabex.tencent.mtt.base.task.Task;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Implements recvFullyBack so that readFully in the read loop can report each received chunk back
 * through recvDataLen.
 */
public class HttpDownloader extends Task implements MttInputStream.recvFullyBack
{
    /**
     * Value of the section download length meaning nothing has been received yet; also used to
     * reset the section when starting over without a Range header.
     */
    static final long DEFAULT_LEN = 0;
    final DownloadTask mTask;

    DownloadSection mDownloadSection;

    String mLastUrl;

    /**
     * Number of single reads that took longer than SECOND_MAX_SPEND_TIME; statSpeed raises it and
     * isLowSpeed resets it to 0 once it reports a slow connection.
     */
    private int mAboveTimes = 0;

    /**
     * Counts URL reselections triggered by slow header responses or slow reads; both paths share
     * it, so together they allow at most MAX_LOW_SPEED_RETRY_TIMES (3) reselections per
     * downloader, as nothing in this class lowers it.
     */
    private int mLowSpeedRetryTimes = 0;

    /**
     * Millisecond thresholds: one read over MAX_SPEND_TIME counts as slow at once, and reads over
     * SECOND_MAX_SPEND_TIME are tallied in mAboveTimes.
     */
    private static final long MAX_SPEND_TIME = 3000;

    private static final long SECOND_MAX_SPEND_TIME = 1000;

    private static final int MAX_LOW_SPEED_RETRY_TIMES = 3;

    /**
     * A response header that takes longer than this many milliseconds leads to a URL reselection
     * when not on 2G.
     */
    private static final long MAX_GET_RESPONSE_TIME = 1000;

    private static final int MAX_ABOVE_TIMES = 3;

    /**
     * Refreshed from Apn.is2GMode() on each loop pass; while true, both low-speed reselection
     * checks are skipped.
     */
    private boolean mCurrentIs2G = false;

    /**
     * Counts a read as slow when it took more than one second; for example a 1500 ms read raises
     * mAboveTimes from 2 to 3.
     */
    private void statSpeed(long spendTime)
    {
        if (spendTime > SECOND_MAX_SPEND_TIME) {
            LogUtils.d("ZHTAG", "spendTime : " + spendTime + ", downloaderId : "
                    + getDownloaderId() + ", mAboveTimes : " + mAboveTimes);
            mAboveTimes++;
        }
    }

    /**
     * Reports a slow connection when more than MAX_ABOVE_TIMES (3) slow reads have been tallied or
     * the last read took more than MAX_SPEND_TIME (3000 ms). Example: mAboveTimes 4 with a 500 ms
     * read gives true and resets the tally to 0, while mAboveTimes 3 with a 2000 ms read gives
     * false.
     */
    private boolean isLowSpeed(long spendTime)
    {
        boolean ret = false;
        if (mAboveTimes <= MAX_ABOVE_TIMES && spendTime <= MAX_SPEND_TIME) {
            ret = false;
        } else {
            ret = true;
        }
        if (ret) {
            mAboveTimes = 0;
        }
        return ret;
    }

    /**
     * Retry cap for error paths, set again at the start of each run: 5 for tasks under 50 MiB,
     * otherwise 8.
     */
    int MAX_RETRY_TIMES = 5;

    static final String TAG = "HttpDownloader";

    int mDownloaderId = -1;

    boolean mDownloaderFinish = false;

    int mDownloadErrorCode = 0;

    int mRetryTimes = 0;

    /**
     * Read timeout of 30000 ms applied to every requester created in runDownload.
     */
    final int mReadTimeout = 1000 * 30;

    boolean mIsFirstSection = true;

    /**
     * Set once the detect downloader has reported error 44 in dealWithHttpException, so that path
     * is taken only once per downloader.
     */
    boolean mHasTryNoRange = false;

    int mHttpResponseCode = -1;

    /**
     * When true, runDownload sends no Range header and resets the section length, and the overall
     * retry cap in the loop stops applying.
     */
    boolean mTmpTryWithNoRange = false;

    String mErrorDes = "";

    /**
     * Set by cancel() while connected or receiving; it suppresses fireObserverEvent and makes the
     * read loop and handlers quit with RUN_FORCE_QUIT.
     */
    boolean mIsForcePause = false;

    /**
     * Counts the sleeps taken with no network; both exception paths allow only two of them before
     * failing.
     */
    int mRetryTimesNoNet = 0;

    /**
     * Counts redirects in this run; more than 8 ends the run with error 14. It is set back to 0
     * when the request falls back to the task's original URL.
     */
    int mRetryTimes302 = 0;

    /**
     * Backoff base in milliseconds; downloadExceptionSleepTime doubles it before every use.
     */
    public long mDownloadExceptionSleepTime = 100;

    /**
     * Sleep in milliseconds before retrying a read error when no network is connected.
     */
    public long mDownloadNoNetworkTryTime = 2000;
    
    public long mStartDownloadTime = 0;

    /**
     * Marks the downloader that handles the first response of a task; it hands the response to the
     * task and waits on mDetectDownloaderLock before reading the body.
     */
    public boolean mIsDetectDownloader = false;

    /**
     * Monitor the detect downloader waits on in dealWithHttp20x after firstSectionComeBack;
     * another thread must call notify on it to let that download go on or stop.
     */
    public Object mDetectDownloaderLock = new Object();

    /**
     * Read after the detect downloader wakes up: false makes it close the connection and end
     * without reading the body.
     */
    public boolean mNeedGoon = true;

    /**
     * Kept from the last loop pass so cancel() knows whether requester type 1 was chosen for this
     * host.
     */
    boolean mNeedHc = false;

    public DownloadSection downloadSection()
    {
        return mDownloadSection;
    }

    /**
     * Thread running this downloader, recorded by start() so refreshThreadPriority can change its
     * priority later.
     */
    Thread mThread = null;

    /**
     * Doubles the stored backoff and returns the new value, so successive calls give 200, 400,
     * 800, 1600 ms from the default 100; the value is never reset inside this class, so the delay
     * keeps growing across the whole life of the downloader.
     */
    public long downloadExceptionSleepTime()
    {
        mDownloadExceptionSleepTime *= 2;
        return mDownloadExceptionSleepTime;
    }

    public static HttpDownloader createDownloader(DownloadTask task, DownloadSection pos, int downloaderId)
    {
        return new HttpDownloader(task, pos, downloaderId);
    }

    /**
     * Last Range header value sent; dealWithOthers appends it to the run path when a 416 ends the
     * run.
     */
    String range;

    /**
     * Builds the request with type 104 and starts with the task's download data URL when one is
     * set (for example a URL stored by an earlier redirect), otherwise with the task URL. The task
     * is registered as observer so status events reach it.
     */
    protected HttpDownloader(DownloadTask task, DownloadSection pos, int downloaderId)
    {
        setNeedNotfiyCanceled(true);
        mTask = task;
        mDownloaderId = downloaderId;
        mDownloadSection = pos;
        mHttpResponseCode = -1;
        mMttRequest = RequesterFactory.getMttRequestBase();
        new MttRequestBase();
        mMttRequest.setRequestType((byte) 104);
        String newUrl = task.getDownloaderDownloadDataUrl();
        if (!TextUtils.isEmpty(newUrl))
        {
            mMttRequest.setUrl(newUrl);
        }
        else
        {
            mMttRequest.setUrl(task.getTaskUrl());
        }
        addObserver(mTask);
    }

    public DownloadDataBuffer getDataBuffer()
    {
        return downloadSection().dataBuffer();
    }

    /**
     * True once any byte has been counted for this section, that is once its download length is no
     * longer DEFAULT_LEN.
     */
    public boolean hasGetData()
    {
        return mDownloadSection.getSectionDownloadLen() != DEFAULT_LEN;
    }

    public boolean hasTmpTryRange()
    {
        return mTmpTryWithNoRange;
    }

    public void setHasTryNoRange(boolean hasTry)
    {
        mHasTryNoRange = hasTry;
    }

    public void setIsFirstSection(boolean first)
    {
        mIsFirstSection = first;
    }

    public int getDownloaderErrorCode()
    {
        return mDownloadErrorCode;
    }

    /**
     * True for exactly the error codes set from network exceptions in dealWithHttp20x and
     * dealWithHttpException: 3 and 42 as generic values, and 34 to 40 as mapped from specific
     * exception types.
     */
    public boolean isNetWorkError()
    {
        return mDownloadErrorCode == 3
                || mDownloadErrorCode == 42
                || mDownloadErrorCode == 39
                || mDownloadErrorCode == 36
                || mDownloadErrorCode == 37
                || mDownloadErrorCode == 40
                || mDownloadErrorCode == 34
                || mDownloadErrorCode == 35;
    }

    public int getDownloaderId()
    {
        return mDownloaderId;
    }

    public int getResponseCode()
    {
        return mHttpResponseCode;
    }

    /**
     * Inclusive byte count still missing from the section; for example an end position of 1999
     * with the next position at 1500 gives 500.
     */
    public long getRemainingLen()
    {
        return mDownloadSection.getCurrentSectionEndPos() - mDownloadSection.getSectionNextDownloadPos() + 1;
    }

    public void setDownloaderFinished(boolean finished)
    {
        mDownloaderFinish = finished;
    }

    public int getRetryTimes()
    {
        return mRetryTimes;
    }

    @Override
    public String getTaskUrl()
    {
        return mMttRequest.getUrl();
    }

    public String getDownloaderErrorDes()
    {
        return mErrorDes;
    }

    /**
     * Runs the download on a new thread named "downloader:" plus the id. mThread is only set once
     * that thread runs, so refreshThreadPriority called before then does nothing.
     */
    public void start()
    {
        new Thread(){
            @Override
            public void run(){
                mThread = Thread.currentThread();
                mThread.setName("downloader:" + mDownloaderId);
                doRun();
            }
        }.start();
    }

    /**
     * Applies priority 5 while the task is in the foreground and the minimum priority otherwise;
     * it returns at once without a task or a started thread.
     */
    public void refreshThreadPriority()
    {
        if (mTask == null || mThread == null)
        {
            return;
        }
        if (mTask.isForground())
        {
            mThread.setPriority(5);
        }
        else
        {
            mThread.setPriority(Thread.MIN_PRIORITY);
        }
    }

    public String getLastUrl()
    {
        return mLastUrl;
    }

    /**
     * Prepares a run on the current thread: priority by foreground state, as in
     * refreshThreadPriority, then the finish flag, error code and cancel flag are cleared.
     */
    protected void init()
    {
        if (mTask.isForground())
        {
            Thread.currentThread().setPriority(5);
        }
        else
        {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        }
        setDownloaderFinished(false);
        mDownloadErrorCode = 0;
        mCanceled = false;
    }

    /**
     * Synchronized on this downloader, so a second doRun call on the same object waits until the
     * current run has ended.
     */
    @Override
    public synchronized void doRun()
    {
        runDownload();
    }

    /**
     * Reports status 3 with error code 0; called on success and when the section was already
     * finished at start.
     */
    void downloaderCompleteNofity()
    {
        setStatus((byte) 3);
        mDownloadErrorCode = 0;
        fireObserverEvent();
    }

    void downloaderStartNofity()
    {
        setStatus((byte) 1);
        mDownloadErrorCode = 0;
        fireObserverEvent();
    }

    /**
     * Stores the error code before setting status 5 so the task sees the code when the event
     * reaches it.
     */
    void downloaderFaildNotify(int errno)
    {
        mDownloadErrorCode = errno;
        setStatus((byte) 5);
        fireObserverEvent();
    }

    /**
     * Trace of the run: runDownload starts it with the downloader id and "/", and addRunStep
     * appends the RUN_* codes below. Example: downloader 3 asking for the original URL, getting a
     * 200 and finishing gives "3/-41-21-3".
     */
    String mRunPath = "";

    String RUN_START = "-1";

    String RUN_302_DIRECT = "-21";

    String RUN_REQUEST_ORG_URL = "-41";

    String RUN_REQUEST_NEW_URL = "-42";

    String RUN_RECV_200 = "-21";

    String RUN_RECV_302 = "-22";

    String RUN_SLEEP_0 = "-52";

    String RUN_SLEEP_1 = "-53";

    String RUN_SLEEP_2 = "-54";

    String RUN_SLEEP_3 = "-54";

    String RUN_SLEEP_4 = "-55";

    String RUN_SLEEP_5 = "-56";

    String RUN_FINISH_ON_START = "-30";

    String RUN_RECV_200_QUIT_IOEX = "-31";

    String RUN_RECV_200_QUIT_NOFILE = "-32";

    String RUN_RECV_200_QUIT_SUCC = "-3";

    String RUN_FINISH_WITH_CANCLE_BY_USER = "-33";

    String RUN_RECV_OTHER_QUIT_2 = "-34";

    String RUN_RECV_OTHER_QUIT_3 = "-35";

    String RUN_RECV_ERROR_QUIT = "-36";

    String RUN_RECV_EXCEPTION_QUIT_1 = "-37";

    String RUN_RECV_EXCEPTION_QUIT_2 = "-38";

    String RUN_RECV_HEADER_QUIT_1 = "-39";

    String RUN_RECV_HEADER_QUIT_2 = "-3a";

    String RUN_FINISH_MORE_RETRY = "-3b";

    String RUN_FINISH_MORE_302 = "-3c";

    String RUN_RECV_OTHER_QUIT_1 = "-3d";

    String RUN_FINISH_WITH_CANCLE_SELF = "-3f";

    String RUN_RECV_200_CONTINUE_1 = "-60";

    String RUN_RECV_200_CONTINUE_2 = "-61";

    String RUN_RECV_403_CONTINUE_FIRST_DOWNLOADER = "-62";

    String RUN_RECV_OTHER_CONTINUE_1 = "-63";

    String RUN_RECV_OTHER_CONTINUE_2 = "-64";

    String RUN_RECV_OTHER_CONTINUE_3 = "-65";

    String RUN_RECV_OTHER_CONTINUE_4 = "-66";

    String RUN_RECV_OTHER_CONTINUE_5 = "-67";

    String RUN_RECV_EXCEPTION_CONTINUE_1 = "-68";

    String RUN_RECV_EXCEPTION_CONTINUE_2 = "-69";

    String RUN_RECV_EXCEPTION_CONTINUE_3 = "-6a";

    String RUN_RECV_EXCEPTION_CONTINUE_4 = "-6b";

    String RUN_RECV_413 = "-8a";

    String RUN_FORCE_QUIT = "-7";

    /**
     * Runs a whole download attempt sequence for the section. Retry and redirect counters are
     * reset, then each loop pass picks a URL, encodes it if needed, sets Range, executes the
     * request and hands the result to a handler. A handler returning false starts another pass;
     * returning true ends the run, and the handler has already reported the outcome.
     */
    protected void runDownload()
    {
        LogUtils.d("ZHTAG", "downloader begin run, downloaderId is " + getDownloaderId());
        mStartDownloadTime = System.currentTimeMillis();
        if (mTask != null)
        {
            mRunPath = mDownloaderId + "/";
            // A section that is already finished skips the loop and goes straight to the
            // completion notice below.
            if (!mDownloadSection.isDownloadFinish())
            {
                init();
                downloaderStartNofity();
                String referer = mTask.getReferer();
                mMttRequest.setReferer(referer);
                // Without resume support the section restarts from zero, so the Range below begins
                // at the section start.
                if (!mTask.getIsSupportResume())
                {
                    mDownloadSection.setSectionDownloadLen(DEFAULT_LEN);
                }
                mRetryTimes = 0;
                mRetryTimesNoNet = 0;
                mRetryTimes302 = 0;
                if (mTask.getTotalSize() < 50 * 1024 * 1024)
                {
                    MAX_RETRY_TIMES = 5;
                }
                else
                {
                    MAX_RETRY_TIMES = 8;
                }
                // Each pass is one request; the limits below end the run before a new request is
                // built.
                while (true) {
                    mCurrentIs2G = Apn.is2GMode();
                    mDownloadErrorCode = 0;
                    // Retries come from handleSleep and socket errors; once over the cap the run
                    // fails with 17, except while a no-range attempt is pending.
                    if (mRetryTimes > MAX_RETRY_TIMES && !mTmpTryWithNoRange)
                    {
                        addRunStep(RUN_FINISH_MORE_RETRY);
                        downloaderFaildNotify(17);
                        return;
                    }
                    if (mRetryTimes302 > 8)
                    {
                        addRunStep(RUN_FINISH_MORE_302);
                        downloaderFaildNotify(14);
                        return;
                    }
                    // A download data URL set on the task, for example by a redirect, takes
                    // precedence over the task URL; handlers clear it to force a fall back to the
                    // task URL.
                    String newUrl = mTask.getDownloaderDownloadDataUrl();
                    if (!TextUtils.isEmpty(newUrl))
                    {
                        addRunStep(RUN_REQUEST_NEW_URL);
                        mMttRequest.setUrl(newUrl);
                        LogUtils.d(TAG, "fileName" + mTask.getFileName() + ",requestUrl=" + newUrl);
                    }
                    else
                    {
                        addRunStep(RUN_REQUEST_ORG_URL);
                        mMttRequest.setUrl(mTask.getTaskUrl());
                        LogUtils.d(TAG, "fileName" + mTask.getFileName() + ",requestUrl=" + mTask.getTaskUrl());
                    }
                    // needHc selects requester type 1; it is only set when the host holds both an
                    // underscore and a space.
                    boolean needHc = false;
                    try
                    {
                        URL url = new URL(mMttRequest.getUrl());
                        String host = url.getHost();
                        if (!TextUtils.isEmpty(host) && host.contains("_")
                                && host.contains(" "))
                        {
                            needHc = true;
                        }
                        String strUrl = mMttRequest.getUrl();
                        if (!TextUtils.isEmpty(strUrl) && strUrl.contains(" "))
                        {
                            strUrl = URLEncoder.encode(strUrl, "utf-8").replaceAll("\\+",
                                                                                      "%20");
                            strUrl = strUrl.replaceAll("%3A", ":").replaceAll("%2F", "/")
                                    .replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&");
                            mMttRequest.setUrl(strUrl);
                        }
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    mNeedHc = needHc;
                    // A fresh requester is fetched for each pass, using the host check of this
                    // pass.
                    mRequester = RequesterFactory.getRequester(1,
                                                               needHc ? 1 : 0);
                    mRequester.setReadTimeout(mReadTimeout);
                    try
                    {
                        LogUtils.d(TAG, getDownloaderId() + " HttpDownladRange: " + mDownloadSection.getSectionNextDownloadPos()
                                + " to - " + mDownloadSection.getSectionEndPos());
                        // With range support and no pending no-range attempt, the Range header
                        // starts at the next byte to fetch. An end position of -1 means the end is
                        // unknown, so an open range such as "bytes=1000-" is sent.
                        if (!isRangeNotSupported() && !mTmpTryWithNoRange)
                        {
                            if (mDownloadSection.getCurrentSectionEndPos() == -1)
                            {
                                range = "bytes="
                                        + mDownloadSection.getSectionNextDownloadPos()
                                        + "-";
                                LogUtils.d("ZHTAG", range);
                                mMttRequest.addHeader(
                                    "Range", range);
                            }
                            else
                            {
                                // Example: next position 1000 and end 1999 give "bytes=1000-1999",
                                // both bounds inclusive.
                                range = "bytes="
                                        + mDownloadSection.getSectionNextDownloadPos()
                                        + "-"
                                        + mDownloadSection.getCurrentSectionEndPos();
                                LogUtils.d("ZHTAG", range);
                                mMttRequest.addHeader(
                                                      "Range", range);
                            }
                        }
                        else
                        {
                            // Without a range the server sends the whole file, so the section
                            // length goes back to zero to match.
                            LogUtils.d("ZHTAG", "with no range");
                            mMttRequest.removeHeader("Range");
                            mDownloadSection.setSectionDownloadLen(DEFAULT_LEN);
                            LogUtils.d(TAG, "start no range request");
                        }
                        if (mTask.isPostTask())
                        {
                            mMttRequest.setMethod((byte) 1);
                            mMttRequest.setPostData(mTask.getPostData());
                        }
                        // From the second retry on, the task URL stands in as referer when the
                        // task gave none.
                        if (mRetryTimes > 1)
                        {
                            if (TextUtils.isEmpty(referer))
                            {
                                referer = mTask.getTaskUrl();
                            }
                            mMttRequest.setReferer(referer);
                        }
                        LogUtils.d("ZHTAG", "downloader try to connect to the server, downloaderId is " + getDownloaderId());
                        // The time to get the response headers is measured here; on a non-2G
                        // network a response slower than 1000 ms, while reselections remain,
                        // clears the task's data URL and starts a new pass. This does not count as
                        // a retry.
                        long getResponseTime = System.currentTimeMillis();
                        MttResponse mttResponse = mRequester.execute(mMttRequest);
                        long responseSpendTime = System.currentTimeMillis() - getResponseTime;
                        if (!mCurrentIs2G && responseSpendTime > MAX_GET_RESPONSE_TIME
                                && mLowSpeedRetryTimes < MAX_LOW_SPEED_RETRY_TIMES)
                        {
                            mLowSpeedRetryTimes++;
                            LogUtils.d("ZHTAG", "rechoose url when get header, responseSpendTime : " + responseSpendTime
                                    + ", downloaderId : " + getDownloaderId());
                            closeQuietly();
                            mTask.setDownloaderDownloadDataUrl(null);
                            continue;
                        }
                        // The response is stored on the task base before dispatch; the status is
                        // also kept in mHttpResponseCode for getResponseCode.
                        setMttResponse(mttResponse);
                        int statusCode = mttResponse.getStatusCode();
                        LogUtils.d("hijack", "url:" + mMttRequest.getUrl());
                        if (statusCode == 413)
                        {
                            addRunStep(RUN_RECV_413);
                        }
                        LogUtils.d("ZHTAG",  statusCode + ", responseTime : " + (System.currentTimeMillis() - getResponseTime) + "ms, " + mMttRequest.getUrl() + ", downloaderId is " + getDownloaderId());
                        mHttpResponseCode = statusCode;
                        // A cancel that came in while the request was running is honoured before
                        // any body is read.
                        if (mCanceled)
                        {
                            closeQuietly();
                            taskCanceled();
                            return;
                        }
                        // 200 and 206 both go to the body reader; a false result means a retry was
                        // chosen there.
                        if (statusCode == 200 || statusCode == 206)
                        {
                            if (!dealWithHttp20x(mttResponse))
                            {
                                continue;
                            }
                            return;
                        }
                        else if (statusCode >= 300 && statusCode <= 307)
                        {
                            // Any 300 to 307 status follows the redirect and loops; the 302
                            // counter checked at the top of the loop limits how often.
                            dealWithHttp30x(mttResponse);
                            continue;
                        }
                        else
                        {
                            // Every other status goes to dealWithOthers, which chooses between
                            // retrying and ending the run.
                            if (!dealWithOthers(mttResponse))
                            {
                                continue;
                            }
                            return;
                        }
                    }
                    catch (Error e)
                    {
                        try
                        {
                            // An Error ends the run with code 15; its text and every stack frame
                            // are joined into mErrorDes for getDownloaderErrorDes.
                            mErrorDes = e.toString();
                            StackTraceElement[] elements = e.getStackTrace();
                            for (StackTraceElement element : elements)
                            {
                                mErrorDes += element.toString();
                            }
                        }
                        catch (NullPointerException ex)
                        {
                        }
                        closeQuietly();
                        downloaderFaildNotify(15);
                        addRunStep(RUN_RECV_ERROR_QUIT);
                        return;
                    }
                    catch (Exception e)
                    {
                        // Exceptions from building or executing the request go to
                        // dealWithHttpException, which decides between retrying and ending.
                        if (!dealWithHttpException(e))
                        {
                            continue;
                        }
                        return;
                    }
                    finally
                    {
                        // Runs after every pass, including passes that continue the loop, so each
                        // new request begins with the previous connection closed.
                        LogUtils.d("ZHTAG", "rundownload closeQuietly");
                        closeQuietly();
                    }

                }
            }
            // Only reached when the section was already finished at start; every path out of the
            // loop returns.
            addRunStep(RUN_FINISH_ON_START);
            setDownloaderFinished(true);
            downloaderCompleteNofity();
        }
    }

    /**
     * Events go to the task's downloaderFireEvent instead of the Task base observers, and none are
     * sent once mIsForcePause is set.
     */
    @Override
    public void fireObserverEvent()
    {
        if (!mIsForcePause)
        {
            mTask.downloaderFireEvent(this);
        }
    }

    /**
     * Skips the override above and fires the Task base observer event directly, ignoring
     * mIsForcePause.
     */
    public void superFireObserverEvent()
    {
        super.fireObserverEvent();
    }

    /**
     * Resolves Location against the current URL. If that gives an empty URL or the same one, the
     * raw Location is used. The result is stored on the task so later attempts reuse it.
     * mRetryTimes302 grows on every call. Always returns false.
     */
    boolean dealWithHttp30x(MttResponse mttResponse)
    {
        addRunStep(RUN_RECV_302);
        String location = mttResponse.getLocation();
        if (!TextUtils.isEmpty(location))
        {
            String originalUrl = mMttRequest.getUrl();
            LogUtils.d(TAG, "Download Task request old url:" + originalUrl);
            String resolve_newurl = UrlUtils.prepareUrl(QBUrlUtils.resolveBase(originalUrl, location));
            String resolve_orgurl = UrlUtils.prepareUrl(originalUrl);
            if (!TextUtils.isEmpty(resolve_newurl) && !resolve_newurl.equalsIgnoreCase(resolve_orgurl))
            {
                mMttRequest.setUrl(resolve_newurl);
            }
            else
            {
                mMttRequest.setUrl(location);
            }
            LogUtils.d(TAG, "Download Task 302,location:" + location);
            LogUtils.d(TAG, "Download Task request new url:" + mMttRequest.getUrl());
            mLastUrl = mMttRequest.getUrl();
            mTask.setDownloaderDownloadDataUrl(mLastUrl);
        }
        mRetryTimes302++;
        return false;
    }

    /**
     * Handles statuses other than 2xx and 3xx. It returns false to make runDownload try again and
     * true after setting a final status, closing and firing an event. The first step falls back
     * from a redirected URL to the task's original URL; for 403 that is the only step, and for
     * other codes the checks below run with the URL already switched back.
     */
    boolean dealWithOthers(MttResponse mttResponse)
    {
        int statusCode = mttResponse.getStatusCode();
        String originalUrl = mTask.getOriginalUrl();// 使用最老的url
        String lastestUrl = mMttRequest.getUrl();
        if (!TextUtils.isEmpty(originalUrl) && !originalUrl.equalsIgnoreCase(lastestUrl))
        {
            addRunStep(RUN_RECV_403_CONTINUE_FIRST_DOWNLOADER);
            mMttRequest.setUrl(originalUrl);
            mTask.setDownloaderDownloadDataUrl(null);
            // A 403 from a redirected URL is retried at the original URL; for the detect
            // downloader the retry also drops the Range header.
            if (statusCode == HttpStatus.SC_FORBIDDEN)
            {
                if (mIsDetectDownloader && !mTmpTryWithNoRange)
                {
                    mTmpTryWithNoRange = true;
                }
                mRetryTimes302 = 0;
                return false;
            }
        }
        // A 416 outside the detect downloader: when the task holds a redirected data URL the
        // downloader cancels itself with code 18; otherwise the section end may be trimmed to the
        // known size.
        if (statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && !mIsDetectDownloader)
        {
            // 416 可能为redirect后的结果
            if (!TextUtils.isEmpty(mTask.getDownloaderDownloadDataUrl()))
            {
                closeQuietly();
                mTask.setDownloaderDownloadDataUrl(null);
                mDownloadErrorCode = 18;
                taskCanceled();
                return true;
            }
            // Example: a downloaded size of 5000 with a section end of 5999 moves the end to 4999
            // and retries with the smaller range.
            long fileSize = mTask.getDownloadedSize();
            if (fileSize > 0 && mDownloadSection.getCurrentSectionEndPos() >= fileSize)
            {

                mDownloadSection.changeCurrentSectionEndPos(fileSize - 1);
                addRunStep(RUN_RECV_OTHER_CONTINUE_1);
                return false;
            }
            // If the section already has all its bytes the 416 counts as success (status 3);
            // otherwise it fails with code 6 and the range sent is added to the run path.
            if (mDownloadSection.isDownloadFinish())
            {
                setStatus((byte) 3);
                mDownloadErrorCode = 0;
            }
            else
            {
                LogUtils.d(TAG, "status code:" + statusCode);
                mDownloadErrorCode = 6;
                setStatus((byte) 5);
            }
            addRunStep(RUN_RECV_OTHER_QUIT_1);
            addRunStep("-" + range);
        }
        else if ((statusCode == HttpStatus.SC_FORBIDDEN
                || statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE
                || statusCode == 406) && mIsDetectDownloader)
        {
            // For the detect downloader, 403, 416 and 406 end the run with code 10.
            mDownloadErrorCode = 10;
            setStatus((byte) 5);
            addRunStep(RUN_RECV_OTHER_QUIT_2);
        }
        else if (statusCode == HttpStatus.SC_ACCEPTED)
        {
            // 202 waits with the doubled backoff and tries again; handleSleep also uses up a
            // retry.
            handleSleep(downloadExceptionSleepTime());
            addRunStep(RUN_RECV_OTHER_CONTINUE_2);
            return false;
        }
        else if (mRetryTimes < MAX_RETRY_TIMES && statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE)
        {
            addRunStep(RUN_SLEEP_2);
            // 503 while retries remain: the server's Retry-After value is used when positive,
            // otherwise the doubled backoff.
            long sleepTime = mttResponse.getRetryAfter();
            if (sleepTime <= 0)
            {
                sleepTime = downloadExceptionSleepTime();
            }
            handleSleep(sleepTime);
            if (mCanceled)
            {
                closeQuietly();
                taskCanceled();
                return true;
            }
            addRunStep(RUN_RECV_OTHER_CONTINUE_3);
            return false;
        }
        else if (mRetryTimes < MAX_RETRY_TIMES && (statusCode == HttpStatus.SC_REQUEST_TIMEOUT
                || statusCode == HttpStatus.SC_GATEWAY_TIMEOUT
                || statusCode == HttpStatus.SC_BAD_GATEWAY
                || statusCode == 408))
        {
            // Gateway and timeout statuses while retries remain sleep with the doubled backoff and
            // retry unless cancelled meanwhile.
            addRunStep(RUN_SLEEP_3);
            handleSleep(downloadExceptionSleepTime());
            if (mCanceled)
            {
                closeQuietly();
                taskCanceled();
                return true;
            }
            LogUtils.d(TAG, "reset read timeout to 300000");
            addRunStep(RUN_RECV_OTHER_CONTINUE_4);
            return false;
        }
        else
        {
            // Any other code ends the run with 43 once data exists, a no-range attempt was already
            // made, or the status is 410; otherwise one more attempt without a Range header is
            // made.
            if (mTask.getDownloadedSize() > 0 || mTmpTryWithNoRange || statusCode == HttpStatus.SC_GONE)
            {
                LogUtils.d(TAG, "status code:" + statusCode);
                mDownloadErrorCode = 43;
                setStatus((byte) 5);
                addRunStep(RUN_RECV_OTHER_QUIT_3);
                addRunStep("(" + statusCode + ")");
            }
            else
            {
                mTmpTryWithNoRange = true;
                addRunStep(RUN_RECV_OTHER_CONTINUE_5);
                return false;
            }
        }
        // Final path for every terminal case above that did not return itself.
        closeQuietly();
        fireObserverEvent();
        return true;
    }

    /**
     * Sleeps the given time and then uses up one retry; an interrupt only logs and still counts
     * the retry.
     */
    void handleSleep(long time)
    {
        try
        {
            Thread.sleep(time);
        }
        catch (InterruptedException ie)
        {
            LogUtils.d(TAG, "Interrupted while sleeping to retry - " + ie);
        }
        mRetryTimes++;
    }

    /**
     * Per-response record built by makeSureSectionLength and sent to the task by uploadRunPath or
     * cancel, joined with mDivideRecvLen.
     */
    String mStrDividePos = "";

    long mRspStartPos = 0;

    long mRspEndPos = 0;

    long mRspContentLen = 0;

    /**
     * Bytes received for the current response, summed by recvDataLen and cleared when a new 2xx
     * response is parsed.
     */
    long mDivideRecvLen = 0;

    /**
     * Clears the per-response record and parses Content-Range with the task's pattern; unparsable
     * numbers become 0. Example: groups 0, 999 and 5000 with a task total of 5000 give
     * "0,999,5000,5000". A total that differs from the task's gets a marker prefix, while a header
     * that does not match gives "NC" and a missing header gives "ND".
     */
    protected void makeSureSectionLength(MttResponse mttResponse)
    {
        mStrDividePos = "";
        mRspContentLen = 0;
        mRspEndPos = mRspStartPos = 0;
        mDivideRecvLen = 0;
        String contentRange = mttResponse.getContentRange();
        if (contentRange != null)
        {
            Matcher m = DownloadTask.CONTENT_RANGE_PATTERN.matcher(contentRange);
            if (m.find())
            {
                mRspStartPos = StringUtils.parseLong(m.group(1), 0);
                mRspEndPos = StringUtils.parseLong(m.group(2), 0);
                mRspContentLen = StringUtils.parseLong(m.group(3), 0);
                if (mRspContentLen != 0 && mRspContentLen != mTask.getTotalSize())
                {
                    mStrDividePos = "FUCK";
                }
                mStrDividePos += mRspStartPos + "," + mRspEndPos + "," + mRspContentLen + "," + mTask.getTotalSize();
            }
            else
            {
                mStrDividePos = "NC";
            }
        }
        else
        {
            mStrDividePos = "ND";
        }
    }

    /**
     * Delegates to the task, so all downloaders of the task share one range-support flag.
     */
    protected boolean isRangeNotSupported()
    {
        return mTask.isRangeNotSupported();
    }

    public boolean getIsCancelled()
    {
        return mCanceled;
    }

    /**
     * Reports code 8 with status 5 after an ETag change, so the task can restart from the
     * beginning.
     */
    void notifyFileChanged()
    {
        mDownloadErrorCode = 8;
        setStatus((byte) 5);
        LogUtils.d(TAG, "etag has changed!downloading from beginning again...");
        fireObserverEvent();
    }

    /**
     * Records a user cancel with status 6 and code 0; when called from cancel() after
     * mIsForcePause is set, the event is not passed to the task.
     */
    void taskCanceledByUser()
    {
        addRunStep(RUN_FINISH_WITH_CANCLE_BY_USER);
        mErrorDes = "CancleByUser";
        mDownloadErrorCode = 0;
        setStatus((byte) 6);
        fireObserverEvent();
    }

    /**
     * Self cancel with status 6; the error code already stored is kept.
     */
    void taskCanceled()
    {
        addRunStep(RUN_FINISH_WITH_CANCLE_SELF);
        setStatus((byte) 6);
        fireObserverEvent();
    }

    public boolean isDownloaderFinish()
    {
        return mDownloaderFinish;
    }

    public boolean isPending()
    {
        return false;
    }

    /**
     * Marks the downloader cancelled once and reports the per-response record with a "C" suffix.
     * While the status is 1 or 2 it force-pauses and closes the connection: inline on SDK levels
     * below 19 when requester type 1 was not chosen, otherwise on a new thread, falling back to
     * inline if that thread cannot be created.
     */
    @Override
    public void cancel()
    {
        LogUtils.d(TAG, "Cancel task." + Log.getStackTraceString(new Throwable()));
        // Repeated calls after the first only log.
        if (!mCanceled)
        {
            LogUtils.d(TAG, "Cancel task implemented.");
            mCanceled = true;
            // isPending() returns false here, so this branch is taken on every first cancel.
            if (!isPending())
            {
                if (!TextUtils.isEmpty(mStrDividePos))
                {
                    mStrDividePos += "," + mDivideRecvLen + "C";
                    LogUtils.d(TAG, getDownloaderId() + " " + mStrDividePos);
                    mTask.addDivideRunPos(getDownloaderId(), mStrDividePos);
                    mStrDividePos = "";
                }
                // Force pause is set before taskCanceledByUser, so the running loop stops with
                // RUN_FORCE_QUIT and the cancel event is held back by fireObserverEvent.
                if (getStatus() == 1 || getStatus() == 2)
                {
                    mIsForcePause = true;
                    taskCanceledByUser();
                    if (DeviceUtils.getSdkVersion() < 19 && !mNeedHc)
                    {
                        closeQuietly();
                    }
                    else
                    {
                        try
                        {
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    closeQuietly();
                                };
                            }.start();
                        }
                        catch (OutOfMemoryError e)
                        {
                            closeQuietly();
                        }
                    }
                }
                else
                {
                    taskCanceledByUser();
                }
            }
        }
    }

    public String getRunPath()
    {
        return mRunPath;
    }

    /**
     * Handles a 200 or 206 response. The detect downloader hands the response to the task and
     * waits. Any other downloader compares ETags first. The body is then streamed into the section
     * until the section end, end of stream or cancellation. Returns false to retry (null stream,
     * low speed, retryable IO error) and true when the run has ended with a reported outcome.
     */
    boolean dealWithHttp20x(MttResponse mttResponse)
    {
        LogUtils.d(TAG, this + ":download data arrival");
        LogUtils.d(TAG, "Download Task 200");
        LogUtils.d(TAG, "content-type: " + mttResponse.getContentType().getType() + "/"
                + mttResponse.getContentType().getTypeValue());
        LogUtils.d(TAG, "content-disposition: " + mttResponse.getContentDisposition());
        // Must run before reading so the per-response record and receive counter start fresh.
        makeSureSectionLength(mttResponse);
        if (mIsDetectDownloader)
        {
            // A successful reply to a no-range attempt tells the task that ranges are not
            // supported.
            if (mTmpTryWithNoRange)
            {
                addRunStep(RUN_RECV_HEADER_QUIT_1);
                mTask.setRangeNotSupported(true);
            }
            if (mIsForcePause)
            {
                addRunStep(RUN_FORCE_QUIT);
                uploadRunPath();
                return true;
            }
            final MttResponse finalResponse = mttResponse;
            final String finalurl = getTaskUrl();
            mNeedGoon = true;
            // Hands the first response to the task, then blocks until another thread notifies the
            // lock; if notify comes before wait is reached, this thread keeps waiting.
            mTask.firstSectionComeBack(mTask.getDownloadTaskId(), finalurl, finalResponse);
            synchronized (mDetectDownloaderLock)
            {
                try {
                    mDetectDownloaderLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!mNeedGoon)
            {
                closeQuietly();
                uploadRunPath();
                return true;
            }
            LogUtils.d("ZHTAG", "recover to download.");
        }
        else
        {
            // When both ETags are known and differ, the remote file changed: the new ETag is
            // stored and code 8 is reported instead of mixing old and new bytes.
            String originalETag = mTask.getETag();
            String newETag = mttResponse.getETag();
            LogUtils.d(TAG, "original etag:" + originalETag + "new etag:" + newETag);
            if (!TextUtils.isEmpty(originalETag) && !TextUtils.isEmpty(newETag) && !originalETag.equals(newETag))
            {
                mTask.setETag(newETag, true);
                LogUtils.d("ZHTAG", "etag changed.");
                closeQuietly();
                notifyFileChanged();
                uploadRunPath();
                return true;
            }
        }
        try
        {
            MttInputStream inputStream = mttResponse.getInputStream();
            // No stream means retry; this path does not use up a retry.
            if (inputStream == null)
            {
                uploadRunPath();
                return false;
            }
            // Sets the task's own status to 2 once data starts flowing.
            mTask.setStatus((byte) 2);
            boolean isEnd = false;
            // Read size per pass; it shrinks near the section end so the last read does not go far
            // beyond it.
            int readLen = DownloadDataBuffer.Buffer.BUFFERLEN;
            DownloadDataBuffer.Buffer buffer = null;
            addRunStep(RUN_RECV_200);
            while (true)
            {
                if (mIsForcePause)
                {
                    addRunStep(RUN_FORCE_QUIT);
                    closeQuietly();
                    uploadRunPath();
                    return true;
                }
                if (mCanceled)
                {
                    closeQuietly();
                    break;
                }
                // Waits in a loop until a pooled buffer is free; only a cancel breaks this loop.
                buffer = DownloadDataBuffer.obtainBuffer();
                while (buffer == null)
                {
                    if (mCanceled)
                    {
                        closeQuietly();
                        break;
                    }
                    buffer = DownloadDataBuffer.obtainBuffer();
                }
                if (buffer == null)
                {
                    break;
                }
                // Tags the buffer with the section index so the data buffer can place it.
                buffer.mBufferSectionIndex = mDownloadSection.mCurrentIndex;
                if (mCanceled)
                {
                    closeQuietly();
                    DownloadDataBuffer.recyleBuffer(buffer);
                    break;
                }
                long cur = System.currentTimeMillis();
                // readFully fills the buffer after its current length and reports chunks to
                // recvDataLen through this; a negative result is treated as end of stream.
                int len = inputStream.readFully(buffer.data, buffer.len,
                                                readLen, this);
                long spend = System.currentTimeMillis() - cur;
                statSpeed(spend);
                // Slow reads on a non-2G network, while reselections remain, drop the data URL and
                // return false so runDownload picks a URL anew; the buffer goes back to the pool.
                if (!mCurrentIs2G && isLowSpeed(spend) && mLowSpeedRetryTimes < MAX_LOW_SPEED_RETRY_TIMES)
                {
                    mLowSpeedRetryTimes++;
                    LogUtils.d("ZHTAG", "rechoose url in downloading, downloaderId : " + getDownloaderId());
                    closeQuietly();
                    DownloadDataBuffer.recyleBuffer(buffer);
                    mTask.setDownloaderDownloadDataUrl(null);
                    return false;
                }
                // At end of stream while the section still expects bytes, the missing span is
                // noted in the record as "cry(next|end)".
                if (len < 0)
                {
                    if (mDownloadSection.getSectionNextDownloadPos() < mDownloadSection.getCurrentSectionEndPos()
                        && mDownloadSection.getCurrentSectionEndPos() != -1)
                    {
                        mStrDividePos += ",cry(" + mDownloadSection.getSectionNextDownloadPos() + "|"
                                + mDownloadSection.getSectionEndPos() + ")";
                    }
                    closeQuietly();
                    DownloadDataBuffer.recyleBuffer(buffer);
                    break;
                }
                buffer.len = len;
                // The buffer records the section's next position as read before this chunk's
                // length is added.
                buffer.initBuffer(mTask.getDownloadTaskId(), mDownloaderId,
                    mDownloadSection.getSectionNextDownloadPos());
                if (mCanceled)
                {
                    closeQuietly();
                    DownloadDataBuffer.recyleBuffer(buffer);
                    break;
                }
                // With a known end, a read past it is trimmed. Example: next 900, end 999, len
                // 150: 900+150 > 1000, so len -= 1050-999-1 = 50, leaving 100 counted bytes.
                // buffer.len keeps the full read count; only the section length uses the trimmed
                // value.
                if (mDownloadSection.getCurrentSectionEndPos() != -1)
                {
                    if (mDownloadSection.getSectionNextDownloadPos() + len >
                    mDownloadSection.getCurrentSectionEndPos() + 1)
                    {
                        isEnd = true;
                        len -= (mDownloadSection.getSectionNextDownloadPos() + len
                                - mDownloadSection.getCurrentSectionEndPos() - 1);
                    }
                    downloadSection().dataBuffer().appendItem(buffer);
                    mDownloadSection.addSectionDownloadLen(len);
                    // Example: next 950, end 999 gives trail 50, so the next read asks for only 50
                    // bytes.
                    long trail = mDownloadSection.getCurrentSectionEndPos() - mDownloadSection.getSectionNextDownloadPos() + 1;
                    if (trail > 0 && trail < DownloadDataBuffer.Buffer.BUFFERLEN)
                    {
                        readLen = (int)trail;
                    }
                }
                else
                {
                    // With an unknown end (-1) every read uses the full buffer length and the loop
                    // runs until end of stream.
                    readLen = DownloadDataBuffer.Buffer.BUFFERLEN;
                    downloadSection().dataBuffer().appendItem(buffer);
                    mDownloadSection.addSectionDownloadLen(len);
                }
                // Stops once the next position has passed a known end or the trimmed read reached
                // it.
                if (mDownloadSection.getSectionNextDownloadPos()
                        > mDownloadSection.getCurrentSectionEndPos() &&
                    mDownloadSection.getCurrentSectionEndPos() != -1)
                {
                    closeQuietly();
                    break;
                }
                else if (isEnd)
                {
                    closeQuietly();
                    break;
                }
                else if (mIsForcePause)
                {
                    addRunStep(RUN_FORCE_QUIT);
                }
            }
            LogUtils.d("ZHTAG", "downloader run finish, " +
                       getDownloaderId());
            // Reached after a break from the read loop; the cancel and file checks below decide
            // the outcome.
            inputStream.close();
        }
        catch (IOException e)
        {
            // An IO error caused by the force-pause close is not treated as a failure.
            if (mIsForcePause)
            {
                addRunStep(RUN_FORCE_QUIT);
                uploadRunPath();
                return true;
            }
            mErrorDes = e.toString();
            // Socket errors with a network present and retries left use up a retry and return for
            // another attempt. The "unexpected" sleep path below does not count.
            if ((e instanceof SocketTimeoutException
                    || e instanceof SocketException) &&
                Apn.isNetworkConnected() && mRetryTimes < MAX_RETRY_TIMES)
            {
                mRetryTimes++;
                addRunStep(RUN_RECV_200_CONTINUE_1);
                uploadRunPath();
                return false;
            }
            // Default code for read errors; the specific mapping below may replace it.
            mDownloadErrorCode = 3;
            if (e instanceof IOException && mDownloadErrorCode == 3
                    && Apn.isNetworkConnected() && mErrorDes.contains("unexpected"))
            {
                addRunStep(RUN_SLEEP_0);
                try
                {
                    Thread.sleep(downloadExceptionSleepTime());
                }
                catch (InterruptedException ie)
                {
                    LogUtils.d(TAG, "Interrupted while sleeping to retry - " + ie);
                }
                mErrorDes = "";
                if (mCanceled)
                {
                    closeQuietly();
                    taskCanceled();
                    uploadRunPath();
                    return true;
                }
                addRunStep(RUN_RECV_200_CONTINUE_2);
                uploadRunPath();
                return false;
            }
            // With no network, up to two sleeps of mDownloadNoNetworkTryTime are spent retrying
            // before failing.
            if (!Apn.isNetworkConnected() && mRetryTimesNoNet < 2)
            {
                addRunStep(RUN_SLEEP_1);
                mRetryTimesNoNet++;
                try
                {
                    Thread.sleep(mDownloadNoNetworkTryTime);
                }
                catch (InterruptedException ie)
                {
                    LogUtils.d(TAG, "Interrupted while sleeping to retry - " + ie);
                }
                if (mCanceled)
                {
                    closeQuietly();
                    taskCanceled();
                    uploadRunPath();
                    return true;
                }
                uploadRunPath();
                return false;
            }
            // Maps exception types to codes also recognised by isNetWorkError, then fails with
            // status 5.
            closeQuietly();
            if (e instanceof SocketTimeoutException)
            {
                mDownloadErrorCode = 39;
            }
            else if (e instanceof ConnectException)
            {
                mDownloadErrorCode = 36;
            }
            else if (e instanceof ConnectTimeoutException)
            {
                mDownloadErrorCode = 37;
            }
            else if (e instanceof PortUnreachableException || e instanceof NoRouteToHostException)
            {
                mDownloadErrorCode = 40;
            }
            else if (e instanceof UnknownHostException)
            {
                mDownloadErrorCode = 34;
            }
            else if (e instanceof MalformedURLException)
            {
                mDownloadErrorCode = 35;
            }
            setStatus((byte) 5);
            addRunStep(RUN_RECV_200_QUIT_IOEX);
            fireObserverEvent();
            uploadRunPath();
            return true;
        }
        // A cancel during reading ends as a self cancel even though the loop exited normally.
        if (mCanceled)
        {
            closeQuietly();
            taskCanceled();
            uploadRunPath();
            return true;
        }
        else if (!mTask.isFileExist())
        {
            // If the task's file no longer exists, the section count is reset so the bytes are
            // fetched again, and code 27 is reported.
            addRunStep(RUN_RECV_200_QUIT_NOFILE);
            closeQuietly();
            mDownloadSection.setSectionDownloadLen(DEFAULT_LEN);
            downloaderFaildNotify(27);
            uploadRunPath();
            return true;
        }
        // Success: the record goes to the task before the completion event.
        addRunStep(RUN_RECV_200_QUIT_SUCC);
        setDownloaderFinished(true);
        uploadRunPath();
        downloaderCompleteNofity();
        return true;
    }

    /**
     * Appends the received byte count to the per-response record and hands it to the task under
     * this downloader's id; it is not cleared here, so a second call adds to it.
     */
    void uploadRunPath()
    {
        mStrDividePos += "," + mDivideRecvLen;
        mTask.addDivideRunPos(getDownloaderId(), mStrDividePos);
        LogUtils.d(TAG, getDownloaderId() + " " + mStrDividePos);
    }

    /**
     * Decides what to do with an exception from one request. Returns false to retry and true when
     * the run ends; callers in runDownload return on true. Cancellation ends as a self cancel;
     * otherwise retries are spent with backoff, then fallbacks are tried, and finally an error
     * code is set and the task is either paused for no network or failed.
     */
    boolean dealWithHttpException(Exception e)
    {
        boolean result = true;
        // During a force pause the exception comes from the cancel close; the run ends without a
        // new status.
        if (mIsForcePause)
        {
            return true;
        }
        mErrorDes = e.toString();
        if (mCanceled)
        {
            closeQuietly();
            taskCanceled();
        }
        else
        {
            LogUtils.d(TAG, "Download task " + (mRetryTimes) + " failed - " + e);
            // Retries while the cap allows, except that socket timeouts on tasks allowing retry
            // skip straight to the final branch.
            if (mRetryTimes < MAX_RETRY_TIMES &&
                (!mTask.canRetry() || !(e instanceof SocketTimeoutException)))
            {
                addRunStep(RUN_SLEEP_4);
                handleSleep(downloadExceptionSleepTime());
                if (mCanceled)
                {
                    closeQuietly();
                    taskCanceled();
                }
                else
                {
                    // After the backoff, a connected device falls back to the task's original URL
                    // when the request had moved away from it.
                    if (Apn.isNetworkConnected())
                    {
                        String originalUrl = mTask.getOriginalUrl();// 使用最老的url
                        String lastestUrl = mMttRequest.getUrl();
                        if (!TextUtils.isEmpty(originalUrl) && !originalUrl.equalsIgnoreCase(lastestUrl))
                        {
                            addRunStep(RUN_RECV_EXCEPTION_CONTINUE_1);
                            mMttRequest.setUrl(originalUrl);
                            mTask.setDownloaderDownloadDataUrl(null);
                            mRetryTimes302 = 0;
                            return false;
                        }
                        else if (mTask.isRangeNotSupported())
                        {
                            if (mRetryTimes == 1
                                    && e instanceof SocketTimeoutException)
                            {
                                LogUtils.d(TAG, "reset read timeout to 100000");
                            }
                        }
                    }
                    addRunStep(RUN_RECV_EXCEPTION_CONTINUE_2);
                    result = false;
                }
            }
            else
            {
                // The detect downloader, on a network with ranges thought supported, reports code
                // 44 once; it then falls through to the final status below.
                if (mIsDetectDownloader && Apn.isNetworkConnected()
                        && !mTask.isRangeNotSupported() &&
                    !mHasTryNoRange)
                {
                    mDownloadErrorCode = 44;
                    mHasTryNoRange = true;
                    addRunStep(RUN_RECV_EXCEPTION_QUIT_1);
                }
                else
                {
                    // Errors whose text contains "unexpected" with a network present get one more
                    // try after the doubled backoff, without using up a retry.
                    if ((e instanceof IOException)
                            && Apn.isNetworkConnected()
                            && mErrorDes.contains("unexpected"))
                    {
                        addRunStep(RUN_SLEEP_5);
                        try
                        {
                            Thread.sleep(downloadExceptionSleepTime());
                        }
                        catch (InterruptedException ie)
                        {
                            LogUtils.d(TAG, "Interrupted while sleeping to retry - " + ie);
                        }
                        mErrorDes = "";
                        if (mCanceled)
                        {
                            closeQuietly();
                            taskCanceled();
                            return result;
                        }
                        addRunStep(RUN_RECV_EXCEPTION_CONTINUE_3);
                        return false;
                    }
                    // With no network, up to two 2000 ms sleeps are taken before giving up.
                    if (!Apn.isNetworkConnected() && mRetryTimesNoNet < 2)
                    {
                        mRetryTimesNoNet++;
                        try
                        {
                            Thread.sleep(2000);
                        }
                        catch (InterruptedException ie)
                        {
                            LogUtils.d(TAG, "Interrupted while sleeping to retry - " + ie);
                        }
                        if (mCanceled)
                        {
                            closeQuietly();
                            taskCanceled();
                            return result;
                        }
                        addRunStep(RUN_RECV_EXCEPTION_CONTINUE_4);
                        return false;
                    }
                    // Code 42 stays when none of the listed exception types match.
                    addRunStep(RUN_RECV_EXCEPTION_QUIT_2);
                    mDownloadErrorCode = 42;
                    if (e instanceof SocketTimeoutException)
                    {
                        mDownloadErrorCode = 39;
                    }
                    else if (e instanceof ConnectException)
                    {
                        mDownloadErrorCode = 36;
                    }
                    else if (e instanceof ConnectTimeoutException)
                    {
                        mDownloadErrorCode = 37;
                    }
                    else if (e instanceof PortUnreachableException ||
                             e instanceof NoRouteToHostException)
                    {
                        mDownloadErrorCode = 40;
                    }
                    else if (e instanceof UnknownHostException)
                    {
                        mDownloadErrorCode = 34;
                    }
                    else if (e instanceof MalformedURLException)
                    {
                        mDownloadErrorCode = 35;
                    }
                }
                // Without a network, a task that is not hidden is paused for no Wi-Fi through the
                // manager instead of being failed; otherwise status 5 is set.
                closeQuietly();
                if (!Apn.isNetworkConnected() && !mTask.isHidden())
                {
                    mTask.setPausedByNoWifi(true, true);
                    DownloadTask.sDownloadTaskManager.pauseTaskFromDownloader(mTask);
                }
                else {

                    setStatus((byte) 5);
                }
                fireObserverEvent();
            }
        }
        return result;
    }


    /**
     * Appends a RUN_* code to mRunPath; the codes are plain strings joined without separators,
     * since each starts with "-".
     */
    void addRunStep(String step)
    {
        mRunPath += step;
    }

    public interface GetMttRequesterInterface
    {
        MttRequestBase getMttRequestBase();
    }

    /**
     * Called by readFully for each chunk; the count goes both to this response's record and to the
     * task's downloaded size under its task id.
     */
    @Override
    public void recvDataLen(int readLen)
    {
        mDivideRecvLen += readLen;
        mTask.addDownloadedSize(mTask.getDownloadTaskId(),readLen);
    }

    public static final int FIRE_THREHOLD = 1000;

    /**
     * Calls a public no-argument static method by class and method name; any failure, including a
     * missing class or method, returns null.
     */
    public static Object invokeStatic(String className, String methodName)
    {
        Object value = null;
        try
        {
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod(methodName);
            value = method.invoke(null);
        }
        catch (Throwable e)
        {
        }

        return value;
    }

    /**
     * Reads a static field declared on the named class, including a private one, by making it
     * accessible; any failure returns null.
     */
    public static Object getStaticField(String className, String fieldName)
    {
        Object value = null;
        try
        {
            Class<?> cls = Class.forName(className);
            final Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(null);
        }
        catch (Throwable e)
        {
        }

        return value;
    }

    /**
     * Reads an instance field of obj, looked up on the named declaring class or, when that name is
     * null, on obj's runtime class; a null obj or any failure gives null.
     */
    public static Object getInstanceField(Object obj, String declareClassName, String fieldName)
    {
        Object value = null;
        if (obj != null)
        {
            try
            {
                Class<?> cls = null;
                if (declareClassName != null)
                {
                    cls = Class.forName(declareClassName);
                }
                else
                {
                    cls = obj.getClass();
                }
                final Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                value = field.get(obj);
            }
            catch (Throwable e)
            {
            }
        }

        return value;
    }
}
