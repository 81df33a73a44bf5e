/*
 * Fetches a byte range of an HTTP resource on a worker thread and pushes each 8 KB chunk to an
 * IHttpDownloaderListener, retrying through redirects, error statuses and network exceptions.
 * startDownload or download(int, int, int) starts a thread that either reports a cache hit through
 * the optional IDownloaderCacheChecker or runs connectionDownload. That loop builds a requester
 * with createHttpRequester, sets the Range header from mStartPos and mDownloadedLen, executes,
 * then streams through onFillBuffer, ending in exactly one onError or onCompletion unless stop()
 * cut it short. Both counters advance as chunks are accepted, so a retry resumes where delivery
 * stopped. stop() sets mStopCommand, which the loop polls between steps. Static helpers derive
 * cache file names from a URL or a Content-Disposition header.
 */
package com.tencent.mtt.video.internal.wc;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.http.ContentType;
import com.evlabex.tencent.common.http.HttpClientRequesterBase;
import com.evlabex.tencent.common.http.HttpRequesterBase;
import com.evlabex.tencent.common.http.MttInputStream;
import com.evlabex.tencent.common.http.MttRequestBase;
import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.http.Requester;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.evlabex.tencent.common.utils.Md5Utils;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class VideoCacheHttpDownloader implements IHttpDownloader {

	private static final String TAG = "VideoCacheHttpDownloader";

	private static final String USER_AGENT = "User-Agent";

	// 控制无网络环境情况下的重试
	private static final int NO_NETWORK_TRY_TIMES = 5;
	/**
	 * Retry budget used when download() gets a negative tryTimes; connectionDownload replaces it
	 * with 8 as soon as any response arrives.
	 */
	protected static final int MAX_RETRY_TIMES_TMP = 10;
	/**
	 * Cap on redirect responses followed in one connectionDownload run; the loop calls onError
	 * once more than 20 have been counted, independently of tryTimes.
	 */
	protected static final int TryTimesFor302 = 20;
	/**
	 * Milliseconds: 20 s to connect and 30 s per read; download() falls back to these for zero or
	 * negative arguments.
	 */
	protected static final int DEFAULT_ConnectionTimeout = 20 * 1000;
	protected static final int DEFAULT_SoTimeout = 30 * 1000;

	public static final String DOWNLOADED = "downloaded";

	/**
	 * Upper bound for the per-run tryTimes counter; the loop ends with onError once tryTimes
	 * exceeds it.
	 */
	private int mRetryTimes = 0;
	protected String mUrl;
	/**
	 * Length from the last response, -1 before any; mFileConentLen is the full resource size
	 * parsed from Content-Range, also -1 until one is seen.
	 */
	private long mContentLen = -1;
	private long mFileConentLen = -1;
	/**
	 * Absolute offset of the next byte to request; it grows by each accepted chunk and is reset to
	 * 0 when Range requests are given up.
	 */
	private long mStartPos;
	/**
	 * Requested byte count, or -1 for an open-ended range to the end of the resource.
	 */
	private long mLen;
	/**
	 * Bytes accepted by the listener so far; also reported in status bundles under DOWNLOADED.
	 */
	private long mDownloadedLen = 0;

	/**
	 * Written by stop() on the caller's thread and polled by the worker between steps, hence
	 * volatile.
	 */
	protected volatile boolean mStopCommand = false;

	/**
	 * Cleared by stop(), so each use checks for null first, and the read loop ends as soon as it
	 * becomes null.
	 */
	protected volatile IHttpDownloaderListener mDownloadListener;

	protected volatile DownloaderState mState = DownloaderState.BEGIN_START;

	protected boolean mFileCached = false;

	/**
	 * Three states: 0 unknown, 1 the server answered a Range request with Content-Range, -1 ranges
	 * unusable. At -1, setRangeHeader drops the header and restarts from byte 0, and the loop
	 * aborts if a nonzero offset would have to be kept.
	 */
	private int mRangeSupport = 0;

	private MttRequestBase mMttRequest;

	private String mErrorDes = "";
	private int mErrorCode = 0;
	private int mConnectionTimeout = DEFAULT_ConnectionTimeout;
	private int mSoTimeout = DEFAULT_SoTimeout;

	protected String mOriginalUrl;
	protected String mJumpUrl;

	private int mRetryTimes302 = 0;
	private int mRetryTimesNoNet = 0;

	private MttResponse mMttResponse;
	private Requester mRequester;

	public static final int BUFFER_SIZE = 8192;

	private Map<String, String> mHeaders = new HashMap<String, String>();

	private int mHttpStatus;

	/**
	 * -1 lets createHttpRequester choose a client by heuristics; once switchRequestType has run,
	 * the chosen REQ_TYPE value overrides them for every later attempt.
	 */
	private int mRequesterTpe = -1;
	private static final int REQ_TYPE_HttpRequesterBase = 1;
	private static final int REQ_TYPE_HttpClientRequesterBase = 2;

	/**
	 * Worker started by download(); stop() interrupts it to cut short sleeps and blocking reads,
	 * and the worker clears it when run ends.
	 */
	private Thread mThread;

	/**
	 * When a jump URL is given it is what gets requested, and the original url is kept as the
	 * fallback several error branches return to. A negative offset is clamped to 0, while len is
	 * stored as given.
	 */
	public VideoCacheHttpDownloader(String url, String jumpUrl, long offset, long len) {
		LogUtils.d(TAG, "VideoCacheHttpDownloader() url=" + url
				+ ",jumpUrl=" + jumpUrl
				+ ",offset=" + offset
				+ ",len=" + len);
		mUrl = jumpUrl != null ? jumpUrl : url;
		mJumpUrl = jumpUrl;
		mOriginalUrl = url;
		mStartPos = offset;
		if(mStartPos < 0){
			mStartPos = 0;
		}
		mLen = len;
	}

	@Override
	public void setListener(IHttpDownloaderListener listener) {
		mDownloadListener = listener;
	}

	/**
	 * Merged headers go out with every request, and User-Agent is read back from this map in
	 * connectionDownload; the two removed keys are never forwarded.
	 */
	@Override
	public void setHttpHeaders(Map<String, String> heasders) {
		mHeaders.putAll(heasders);
		mHeaders.remove("forceRefer");
		mHeaders.remove("WebUrl");
	}

	@Override
	public void setDownloadLength(long length) {
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public String getJumpUrl() {
		return mJumpUrl;
	}

	@Override
	public int getHttpCode() {
		return mHttpStatus;
	}

	@Override
	public long getConentLength() {
		return mContentLen;
	}

	@Override
	public boolean isFileCached() {
		return mFileCached;
	}

	/**
	 * The offset-plus-length fallback applies only when no Content-Range total was parsed and the
	 * range is open-ended: mStartPos 1000 with a 5000-byte response and mLen -1 gives 6000.
	 */
	@Override
	public long getFileContentLength() {
		return mFileConentLen == -1 && mContentLen > 0 && mLen == -1 ? mStartPos
				+ mContentLen
				: mFileConentLen;
	}

	/**
	 * Reads the last response, so call it only after a connection was made.
	 */
	@Override
	public String getConentType() {
		return mMttResponse.getContentType() != null ? mMttResponse
				.getContentType().toString() : "";
	}

	/**
	 * Only Accept-Ranges is exposed; any other header name yields null.
	 */
	@Override
	public String getHttpHeader(String headerName) {
		return "Accept-Ranges".equals(headerName) ? mMttResponse
				.getAcceptRanges() : null;
	}

	@Override
	public DownloaderState getDownloadState() {
		return mState;
	}

	/**
	 * Uses the default timeouts and retry budget through download().
	 */
	@Override
	public void startDownload() {
		mState = DownloaderState.BEGIN_START;
		download();
	}

	/**
	 * State and flag are set before the interrupt so the woken worker sees them. Clearing the
	 * listener stops further callbacks, and the interrupt breaks handleSleep waits and blocking
	 * reads.
	 */
	@Override
	public void stop() {
		LogUtils.d(TAG, "stop:" + this);
		mState = DownloaderState.STOPPED;
		mStopCommand = true;
		mDownloadListener = null;
		if (mThread != null) {
			try {
				mThread.interrupt();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * If onPreProcessData claims a positive count, that count is returned as consumed. Otherwise
	 * onDownloadProgress is offered the unconsumed tail repeatedly, 200 ms apart, until the whole
	 * chunk is taken (returns bufferLen), the listener returns a negative value (passed through)
	 * or the listener is cleared (returns -1). Example: 8192 bytes taken as 5000 then 3192 returns
	 * 8192 after one sleep. A listener that keeps returning 0 keeps this loop waiting.
	 */
	private int onFillBuffer(VideoCacheHttpDownloader pd, byte[] buffer, int bufferLen) throws Exception {
		int offset = 0;
		if (mDownloadListener != null) {
			int ret = mDownloadListener.onPreProcessData(this, buffer, 0, bufferLen, mStartPos);
			if (ret > 0) {
				LogUtils.d(TAG, "onPreProcessData done");
				return ret;
			}
			while (mDownloadListener != null) {
				ret =  mDownloadListener.onDownloadProgress(this, buffer, offset, bufferLen - offset, mStartPos);
				if (ret < 0) {
					return ret;
				}
				offset += ret;
				if (offset == bufferLen) {
					return bufferLen;
				}
				try {
					Thread.sleep(200); //wait buffer to be filled
				} catch (Exception e) {
				}
			}
		}
		return -1;

	}

	/**
	 * Stores the code, replacing it with -21010 whenever the network is down, and reports it
	 * through onCacheStatusInfo. It returns whether the listener wants retries stopped, but
	 * abortRetry is asked only for codes above -21000. That covers the HTTP codes built as -20000
	 * minus status (503 gives -20503) and not the -21xxx exception codes.
	 */
	private boolean saveErrorInfo(int errorCode, String errorDes){
		LogUtils.d(TAG, "saveErrorInfo url=" + mOriginalUrl
				+ ",errorCode=" + errorCode);
		boolean abortRetry = false;
		if(!Apn.isNetworkConnected()){
			mErrorCode = -21010;
		}
		else{
			mErrorCode = errorCode;
		}
		IHttpDownloaderListener listener = mDownloadListener;
		if(errorCode > -21000 && listener != null){
			abortRetry = listener.abortRetry();
		}
		mErrorDes = errorDes;
		try {
			if(mDownloadListener != null){
				mDownloadListener.onCacheStatusInfo(mErrorCode, errorDes, null);
			}
		} catch (Exception e) {
		}
		return abortRetry;
	}

	/**
	 * Progress report carrying only the downloaded byte count; tryTimes is not forwarded, and
	 * listener exceptions are swallowed.
	 */
	private void notifyStausInfo(int errorCode, int tryTimes){
		try {
			if(mDownloadListener != null){
				Bundle extraData = null;
				extraData = new Bundle();
				extraData.putLong(DOWNLOADED, mDownloadedLen);
				mDownloadListener.onCacheStatusInfo(errorCode, null, extraData);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Terminal step that reports whatever code and description saveErrorInfo stored last, so
	 * callers save the error first, then release the requester.
	 */
	private void onError(){
		mState = DownloaderState.DOWNLOAD_ERROR;
		if (mDownloadListener != null) {
			mDownloadListener.onError(this, mErrorCode, mErrorDes);
		}
		closeQuietly();
	}

	/**
	 * Terminal success step; the sizes are only logged, and the listener receives just this
	 * downloader.
	 */
	private void onCompletion(VideoCacheHttpDownloader pd, long downloadedSize, long totalSize){
		LogUtils.d(TAG, "onCompletion url=" + pd.mOriginalUrl
				+ ",downloadedSize=" + downloadedSize
				+ ",totalSize=" + totalSize);
		mState = DownloaderState.DOWNLOAED;
		if (mDownloadListener != null) {
			mDownloadListener.onDownloadCompleted(this);
		}
		closeQuietly();
	}

	private IDownloaderCacheChecker checker;
	/**
	 * Without a checker set through setDownloaderCacheChecker this is false, and the network path
	 * runs.
	 */
	public boolean checkCached() {
		if (checker != null) {
			return checker.checkCached();
		}
		return false;
	}

	protected void download() {
		download(0, 0, -1);
	}

	/**
	 * Normalises the timeouts and retry budget, then does all work on a new thread, so it returns
	 * 0 at once. It returns -1 only when creating or starting the thread runs out of memory, and
	 * that error is reported synchronously on the caller's thread.
	 */
	public int download(final int connectionTimeout, final int soTimeout, final int tryTimes) {
		int result = 0;
		if (connectionTimeout <= 0) {
			mConnectionTimeout = DEFAULT_ConnectionTimeout;
		} else {
			mConnectionTimeout = connectionTimeout;
		}
		if (soTimeout <= 0) {
			mSoTimeout = DEFAULT_SoTimeout;
		} else {
			mSoTimeout = soTimeout;
		}
		if (tryTimes < 0) {
			mRetryTimes = VideoCacheHttpDownloader.MAX_RETRY_TIMES_TMP;
		} else {
			mRetryTimes = tryTimes;
		}
		mStopCommand = false;
		try {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						// A cache hit completes without any request and marks the file as cached.
						if (checkCached()) {
							mFileCached = true;
							if (mDownloadListener != null) {
								mDownloadListener.onDownloadCompleted(VideoCacheHttpDownloader.this);
							}
						} else {
							connectionDownload();
						}
					} catch (Throwable e) {
						// Any throwable escaping the loop becomes error -21052 and a single
						// onError.
						saveErrorInfo(-21052, CommonUtils.getErrorDes(e));
						onError();
						LogUtils.e(TAG, e);
					}
					mThread = null;
				}
			};
			mThread.setName("WonderPlayer:SmttCacheDownloader");
			mThread.start();
		} catch (OutOfMemoryError e) {
			result = -1;
			saveErrorInfo(-21050, CommonUtils.getErrorDes(e));
			onError();
			LogUtils.e(TAG, e);
		}
		return result;
	}

	/**
	 * Clears a stop flag left over from an earlier run before the loop starts polling it.
	 */
	private void init() {
		mStopCommand = false;
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
	}

	private void handleSleep(long time) {
		// Wait for a bit
		try {
			Thread.sleep(time);
		} catch (InterruptedException ie) {
			LogUtils.d(TAG, "handleSleep while sleeping to retry - " + ie);
		}
	}

	/**
	 * needHc starts true on API 19 and 20 and is inverted for https URLs, so https is true on API
	 * 21 and false on API 19. A host containing an underscore forces it true. A type forced by
	 * switchRequestType wins; otherwise HttpClientRequesterBase is used only when needHc holds and
	 * the APN uses no proxy. Timeouts are read from the fields on each call, so changes made in
	 * the loop apply to the next attempt.
	 */
	private Requester createHttpRequester() {
		boolean needHc = false;
		if ((Build.VERSION.SDK_INT == 19) || (Build.VERSION.SDK_INT == 20)) {
			needHc = true;
		}
		String srcUrl = mMttRequest.getUrl();
		if (!TextUtils.isEmpty(srcUrl) && srcUrl.toLowerCase().startsWith("https")) {
			needHc = !needHc;
		}
		try {
			URL aryURL = new URL(mMttRequest.getUrl());
			String host = aryURL.getHost();
			if (!TextUtils.isEmpty(host) && host.contains("_")) {
				needHc = true;
			}
		} catch (Exception e1) {
			LogUtils.e(TAG, e1);
		}
		Apn.ApnProxyInfo info = Apn.getApnProxyInfo();

		Requester requester = null;

		if(mRequesterTpe != -1){
			if(mRequesterTpe == REQ_TYPE_HttpClientRequesterBase){
				requester = new HttpClientRequesterBase();
			}
			else{
				requester = new HttpRequesterBase();
			}
		}
		else{
			if(!info.apnUseProxy && needHc){
				LogUtils.d(TAG, "HttpClientRequesterBase - ");
				requester = new HttpClientRequesterBase();
			}else{
				LogUtils.d(TAG, "HttpRequesterBase - ");
				requester = new HttpRequesterBase();
			}
		}
		requester.setReadTimeout(mSoTimeout);
		requester.setConnectTimeout(mConnectionTimeout);
		requester.setCookieEnable(true);
		if(Apn.is4GMode()){
			// 4G网络下禁用代理
			requester.setDisableProxy(true);
		}
		return requester;
	}

	/**
	 * Each pass builds a requester, sets Range, executes, then either retries with continue, ends
	 * after onError or onCompletion, or streams the body. tryTimes counts failed attempts and is
	 * reset to 0 whenever a chunk is accepted, so long transfers with scattered failures keep
	 * their budget. The no-network and redirect counters start at 0 for each run.
	 */
	protected void connectionDownload() {
		init();
		LogUtils.d(TAG, "Start Thread:" + Thread.currentThread().getName());

		// A URL that URI.create rejects, such as one with spaces, is percent-encoded once with
		// encodeSpacialChar before use.
		try {
			URI.create(mUrl);
		}
		catch (IllegalArgumentException ex) {
			final String encodeUrl = encodeSpacialChar(mUrl);
			LogUtils.d(TAG, "Error:" + ex.getMessage());
			LogUtils.d(TAG, "encodeUrl:" + encodeUrl + ", orgUrl:" +
					mOriginalUrl);
			mUrl = encodeUrl;
		}

		// One request object serves every retry; its URL and Range header are rewritten in place
		// between attempts.
		mMttRequest = new MttRequestBase();
		mMttRequest.setRequestType((byte) 104);
		mMttRequest.setUrl(mUrl);

		mMttRequest.setUserAgent(mHeaders.get(USER_AGENT));
		LogUtils.d(TAG, USER_AGENT + " = " + mHeaders.get(USER_AGENT));
		mMttRequest.addHeaders(mHeaders);
		mMttRequest.addHeader("Accept", "*/*");

		int tryTimes = 0;
		mRetryTimesNoNet = 0;
		mRetryTimes302 = 0;
		while (true) {
			// Checked before each attempt so a stop, an exhausted budget or an unkeepable offset
			// ends the run without another request.
			if (mStopCommand) {
				LogUtils.d(TAG, "mStopCommand = true, return");
				break;
			}
			LogUtils.d(TAG, "tryTimes=" + tryTimes);
			if (tryTimes > mRetryTimes) {
				LogUtils.d(TAG, "after tryTimes=" + tryTimes
						+ ", errorCode= ERRORCODE_NETWORK_ERROR");
				onError();
				break;
			} else if (mRetryTimes302 > TryTimesFor302) {
				LogUtils.d(TAG, "after mRetryTimes302=" + mRetryTimes302
						+ ", errorCode= ERRORCODE_MORE_302");
				onError();
				break;
			} else if (mRangeSupport == -1 && mStartPos > 0) {
				LogUtils.d(TAG, "not support range and has offset, can not retry"
								+ "errorCode=" + mErrorCode);
				onError();
				break;
			}
			mRequester = createHttpRequester();

			LogUtils.d(TAG, "startdownload:" + mMttRequest.getUrl()
					+ ", mStartPos=" + mStartPos);

			// Recomputed each pass from the current counters, so a retry asks only for what the
			// listener has not taken yet.
			setRangeHeader();

			mMttRequest.setMethod((byte) 0);
			LogUtils.d(TAG,
					"startDownload Cookie:" + mMttRequest.getCookie());
			long startTime = System.currentTimeMillis();
			try {
				boolean needRetry = false;
				LogUtils.d(TAG, "connectionDownload() before execute ");
				notifyStausInfo(-21022, tryTimes);
				mMttResponse = mRequester.execute(mMttRequest);
				LogUtils.d(TAG, "connectionDownload() after execute ");
				mContentLen = mMttResponse.getContentLength();

				// Set Cookie
				if (mMttResponse.getCookies() != null) {
					try {
						URL tmpUrl = new URL(mMttRequest.getUrl());
						VideoManager.getInstance().getVideoHost().setCookie(tmpUrl, mMttResponse.getCookies(), false);
					} catch (Exception e) {
						LogUtils.e(TAG, e);
					}
				}

				// Parses the full size from Content-Range before the status is examined, so it is
				// known even for responses that are then retried.
				setFillContentLength();

				// Once any response arrives the budget becomes 8, whatever the caller passed to
				// download().
				mRetryTimes = 8;
				mHttpStatus = mMttResponse.getStatusCode();

				LogUtils.d(TAG, "connectionDownload() mHttpStatus="
						+ mHttpStatus + ", mContentLen=" + mContentLen);
				if (mStopCommand) {
					LogUtils.d(TAG, "mStopCommand = true, return");
					break;
				}
				// Only 200 and 206 reach the streaming code; every other status either retries
				// with continue or ends the run.
				if (mHttpStatus != 200 && mHttpStatus != 206) {
					// The Location value is resolved against the current URL. If the result
					// differs from it, the result is used; otherwise the raw Location is used. The
					// new URL is exposed as mJumpUrl. A redirect counts toward TryTimesFor302 but
					// not tryTimes, and a missing Location still counts and retries the same URL.
					if (mHttpStatus >= 300 && mHttpStatus <= 307) {
						String location = mMttResponse.getLocation();
						if (!TextUtils.isEmpty(location)) {
							String originalUrl = mMttRequest.getUrl();
							LogUtils.d(TAG, "connectionDownload() request old url:" + originalUrl);

							String resolve_newurl = UrlUtils.prepareUrl(UrlUtils.resolveBase(originalUrl, location));
							String resolve_orgurl = UrlUtils.prepareUrl(originalUrl);

							if (!TextUtils.isEmpty(resolve_newurl) && !resolve_newurl.equalsIgnoreCase(resolve_orgurl)) {
								mMttRequest.setUrl(resolve_newurl);
							} else {
								mMttRequest.setUrl(location);
							}
							mJumpUrl = mMttRequest.getUrl();

							LogUtils.d(TAG, "connectionDownload() 302,location:" + location);
							LogUtils.d(TAG, "connectionDownload() request new url:" + mMttRequest.getUrl());
						}
						mRetryTimes302++;
						needRetry = saveErrorInfo((-20000 - mHttpStatus),"");
						continue;
					}
					else {
						// When the request has moved away from the original URL through a redirect
						// or a jump URL, it goes back to the original. An https failure then
						// switches client and retries at once. A 403 on plain http waits 5 s
						// unless the listener aborts. Other statuses fall through to the checks
						// below with the URL already reset.
						String newUrl = mMttRequest.getUrl();
						if (!TextUtils.isEmpty(mOriginalUrl) && !mOriginalUrl.equalsIgnoreCase(newUrl)) {
							mMttRequest.setUrl(mOriginalUrl);
							if (!TextUtils.isEmpty(newUrl)
									&& newUrl.toLowerCase().startsWith("https")) {
								switchRequestType();
								tryTimes++;
								continue;
							} else {
								if (mHttpStatus == 403) {
									needRetry = saveErrorInfo((-20000 - mHttpStatus),"pos1");
									if (needRetry) {
										onError();
										break;
									} else {
										handleSleep(5 * 1000);
										tryTimes++;
										continue;
									}
								}
							}
						}

						// Each status failure restores the default read timeout unless the
						// 408/502/504 branch raises it again below.
						mSoTimeout = DEFAULT_SoTimeout;
						// 针对416 文件已经下载完了的情况
						if (mHttpStatus == 416 && mDownloadedLen == mContentLen && mContentLen > 0) {
							onCompletion(this, mDownloadedLen, mContentLen);
							LogUtils.d(TAG, "has downloaded this stream");
							break;
						} else if ((mHttpStatus == 403
								|| mHttpStatus == 416
								|| mHttpStatus == 406)
								&& mLen == -1) {
							LogUtils.d(TAG, "SC_FORBIDDEN mLen:" + mLen + ", mStartPos"
									+ mStartPos + " tryTimes = " + tryTimes);
							// At offset 0 a 416 means even bytes=0- is refused, so ranges are
							// dropped for later attempts. This branch ignores the budget and
							// relies on the loop-top test to end it.
							if (mStartPos == 0 && mHttpStatus == 416) {
								mRangeSupport = -1;
							}
							// For https the first such failure only switches client silently; the
							// error is reported when no switch happened or on later tries.
							boolean switchedRequestType = false;
							if(!TextUtils.isEmpty(mUrl) && mUrl.toLowerCase().startsWith("https")){
								switchRequestType();
								switchedRequestType  = true;
							}
							if(!switchedRequestType || tryTimes >= 1){
								saveErrorInfo((-20000 - mHttpStatus),"pos2");
							}
							tryTimes++;
							continue;
						} else if (mHttpStatus == 202) {
							// A 202 retries every second and spends a try.
							saveErrorInfo((-20000 - mHttpStatus),"");
							handleSleep(1 * 1000);
							tryTimes++;
							continue;
						} else if (tryTimes < mRetryTimes && mHttpStatus == 503) {
							// Waits for the response's Retry-After value, or 5 s when it is absent
							// or not positive.
							needRetry = saveErrorInfo((-20000 - mHttpStatus),"");
							if (needRetry) {
								onError();
								break;
							}
							long retryDelay = mMttResponse.getRetryAfter();
							if (retryDelay <= 0) {
								retryDelay = 5 * 1000;
							}
							if (mStopCommand) {
								LogUtils.d(TAG, "mStopCommand = true, return");
								break;
							}
							handleSleep(retryDelay);
							tryTimes++;
							continue;
						} else if (tryTimes < mRetryTimes
								&& (mHttpStatus == 408
								|| mHttpStatus == 504
								|| mHttpStatus == 502)) {//408  504 502
							// Gateway and timeout statuses wait 5 s, then give the next attempt a
							// 100 s read timeout.
							if (mStopCommand) {
								LogUtils.d(TAG, "mStopCommand = true, return");
								break;
							}
							needRetry = saveErrorInfo((-20000 - mHttpStatus),"");
							if (needRetry) {
								onError();
								break;
							} else {
								handleSleep(5 * 1000);
								tryTimes++;
							}
							LogUtils.d(TAG, "reset read timeout to 300000");
							mSoTimeout = DEFAULT_SoTimeout + 70 * 1000;
							continue;
						} else if (tryTimes < mRetryTimes) {//未知错误，1秒重试
							// Any other status within budget switches client at once for https;
							// otherwise it waits 1 s.
							if (mStopCommand) {
								LogUtils.d(TAG, "mStopCommand = true, return");
								break;
							}
							if (!TextUtils.isEmpty(mUrl) && mUrl.toLowerCase().startsWith("https")) {
								switchRequestType();
								tryTimes++;
								continue;
							}
							needRetry = saveErrorInfo((-20000 - mHttpStatus),"");
							if (needRetry) {
								onError();
								break;
							} else {
								handleSleep(1 * 1000);
								tryTimes++;
								continue;
							}
						} else if (mRangeSupport == 0 && mHttpStatus != 410) {
							// With the budget spent and range support still unknown, one last
							// attempt is made without a Range header unless the status is 410.
							// Because mRangeSupport becomes -1, this runs once, and the loop-top
							// check aborts it if mStartPos is above 0.
							saveErrorInfo((-20000 - mHttpStatus),"");
							mRangeSupport = -1;
							continue;
						} else {
							// Everything else ends the run with the status as the description.
							LogUtils.d(TAG, "status code:" + mHttpStatus);
							needRetry = saveErrorInfo((-20000 - mHttpStatus),"" + mHttpStatus);
							onError();
							break;
						}
					}
				}

				// Reached only with 200 or 206.
				LogUtils.d(TAG, "content-type: " + mMttResponse.getContentType().mType + "/" + mMttResponse.getContentType().mTypeValue);
				LogUtils.d(TAG, "content-disposition: " + mMttResponse.getContentDisposition());

				mState = DownloaderState.CONNECTED;
				if (mDownloadListener != null) {
					// The elapsed time covers only this attempt, measured from its own start time.
					mDownloadListener.onConnected(this, System.currentTimeMillis() - startTime, getType());
				}

				// Decided after connecting: a Range request answered with Content-Range marks
				// ranges supported. One answered without it, and with no known total, marks them
				// unusable.
				setRangeSupport();

				MttInputStream inputStream =  mMttResponse.getInputStream();

				try {
					if (inputStream != null) {
						byte[] buffer = new byte[BUFFER_SIZE];
						notifyStausInfo(-21023, tryTimes);
						// The first read is handled separately so that an empty body can be told
						// apart from a stream that ends partway.
						int len = inputStream.read(buffer, 0, buffer.length);
						LogUtils.d("jdoe", "VideoCacheHttpDownloader inputStream read len" + len);
						// A bounded range that got nothing yet retries after 100 ms while budget
						// remains. An open-ended or already satisfied range treats the empty body
						// as completion.
						if (len < 0 && !mStopCommand) {
							if( mLen != -1 &&  mDownloadedLen < mLen){
								LogUtils.d(TAG, "read first ret -1 may continue tryTimes = " + tryTimes + ", mRetryTimes =" + mRetryTimes);
							    if(tryTimes < mRetryTimes) {
							    	handleSleep(100);
							    	tryTimes++;
							    	continue;
							    }
								LogUtils.d(TAG, "connectionDownload() len<= 0 errorCode= ERRORCODE_RESPONSE_ERROR");
								saveErrorInfo(-21031, mHttpStatus + "," + len);
								onError();
								break;
							}
							onCompletion(this, mDownloadedLen, mContentLen);
							break;
						}
						// End of stream after a stop reaches here and is reported as -21003.
						if (len < 0) {
							LogUtils.d(TAG, "connectionDownload() len<= 0 errorCode= ERRORCODE_RESPONSE_ERROR");
							saveErrorInfo(-21003, mHttpStatus + "," + len);
							onError();
							break;
						}
						boolean flag = false;
						// Runs until the bounded range is full, the listener is cleared, the
						// stream ends or the listener refuses a chunk; flag marks the refusal.
						while (len >= 0 && mDownloadListener != null) {
							if( mLen != -1 && mDownloadedLen >= mLen){
								break;
							}
							int writeBytes = onFillBuffer(this, buffer, len);
							if(writeBytes > 0){
									// Any accepted chunk resets tryTimes and advances both
									// counters by the full chunk length, whatever count
									// onFillBuffer returned.
									tryTimes = 0;
									mStartPos += len;
									mDownloadedLen += len;
							}
							else{
								flag = true;
								break;
							}
							if(mStopCommand){
								LogUtils.d(TAG, "mStopCommand = true, return");
								// Returning from the method skips onError and onCompletion; the
								// finally block still releases the requester.
								return;
							}
							else {
								notifyStausInfo(-21023, tryTimes);
								len = inputStream.read(buffer, 0, buffer.length);
							}
						}
						// A bounded range that ends short retries after 100 ms while budget
						// remains; the next Range header starts at the updated mStartPos.
						if (len < 0 && !flag && !mStopCommand
								&& mLen != -1 && mDownloadedLen < mLen) {
							LogUtils.d(TAG, "read first ret -1 may continue tryTimes = " + tryTimes + ", mRetryTimes =" + mRetryTimes);
							if(tryTimes < mRetryTimes) {
								handleSleep(100);
								tryTimes++;
								continue;
							}
							LogUtils.d(TAG, "connectionDownload() len<= 0 errorCode= ERRORCODE_RESPONSE_ERROR");
							saveErrorInfo(-21031, mHttpStatus + "," + len);
							onError();
							break;
						}
						// Also reached after a listener refusal, a cleared listener or a full
						// bounded range, all of which are reported as completion.
						onCompletion(this, mDownloadedLen, mContentLen);
						break;
					} else {
						LogUtils.d(TAG, "connectionDownload() mSmttInputStream==null errorCode= NETWORK_ERROR");
						saveErrorInfo(-21004, "");
						onError();
						break;
					}
				} catch (Exception e) {
					// Read-phase exceptions are mapped to codes; SocketTimeoutException and
					// SocketException are tested before their parent IOException.
					setErrorDes(e);
					int newErrorCode = -21007;
					if( e instanceof SocketTimeoutException){
						newErrorCode = -21024;
					}
				    else if( e instanceof SocketException){
						newErrorCode = -21025;
					}
					else if(e instanceof IOException){
						newErrorCode = -21026;
					}
					else if(e instanceof ProtocolException){
						newErrorCode = -21029;
					}
					saveErrorInfo(newErrorCode, mErrorDes);
					if(mStopCommand){
						LogUtils.d(TAG, "mStopCommand = true, return in readException");
						break;
					}
					// onConnected receives -2 in place of an elapsed time after a failed read.
					if (mDownloadListener != null) {
						mDownloadListener.onConnected(this, -2, getType());
					}
					// With no network, up to five one-second waits are made without spending
					// tries; after that the run ends with onError.
					if(!Apn.isNetworkConnected()){
						if(mRetryTimesNoNet < NO_NETWORK_TRY_TIMES){
							mRetryTimesNoNet++;
							handleSleep(1000);
							continue;
						}
					}
					else {
						// Socket errors retry at once with a 100 s read timeout, spending a try.
						if((e instanceof SocketTimeoutException || e instanceof SocketException)
								&& tryTimes < mRetryTimes){
							mSoTimeout = DEFAULT_SoTimeout + 70 * 1000;
							tryTimes++;
							continue;
						}
						// Other read errors within budget wait 5 s and spend a try.
						if(tryTimes < mRetryTimes){
							handleSleep(5 * 1000);
							tryTimes++;
							continue;
						}
						// Past the budget, an IOException whose description contains "unexpected"
						// keeps retrying every 5 s without spending tries.
						if (e instanceof IOException && mErrorDes.contains("unexpected")) {
							handleSleep(5 * 1000);
							continue;
						}
					}
					onError();
					break;
				} finally {
					// Releases the requester after each read phase; closeQuietly nulls it, so the
					// outer finally calling it again is harmless.
					closeQuietly();
				}
			} catch (NoClassDefFoundError e) {
				// A missing class is treated as unrecoverable.
				setErrorDes(e);
				LogUtils.d(TAG, "connectionDownload() ERRORCODE_SYSTEM");
				saveErrorInfo(-21006, mErrorDes);
				onError();
				break;
			}
			catch (IncompatibleClassChangeError e) {
				// A class-shape mismatch in one client library switches to the other and spends a
				// try.
				setErrorDes(e);
				saveErrorInfo(-21059, mErrorDes);
				switchRequestType();
				tryTimes++;
				continue;
			}
			catch (Exception e) {
				// Connection-phase exceptions are mapped to codes, with subclasses tested before
				// parents: SocketTimeoutException before InterruptedIOException, EOFException
				// before IOException.
				setErrorDes(e);
				int errorCode = -21009;
				if (tryTimes >= 8) { //连续8次出错，切换请求库
					switchRequestType();
				}
				if (e instanceof SSLHandshakeException ) {
					//ssl验证出错，切换请求库再尝试
					errorCode = -21034;
					switchRequestType();
				} else if (e instanceof UnknownHostException) {
					errorCode = -21028;
				} else if (e instanceof FileNotFoundException) {
					// 404 error
					errorCode = -21008;
				} else if( e instanceof ConnectTimeoutException){
					errorCode = -21019;
				}
				else if (e instanceof HttpHostConnectException) {
					errorCode = -21002;
				}
				else if(e instanceof ConnectException){
					errorCode = -21020;
				}
				else if(e instanceof SocketException) {
					errorCode = -21037;
					String errorMessage = e.getMessage();
					if(!TextUtils.isEmpty(errorMessage) && errorMessage.contains("ECONNRESET")) {
						errorCode = -21038;
					}
				}
				else if(e instanceof SocketTimeoutException) {
					errorCode = -21039;
				}
				else if( e instanceof InterruptedIOException){
					errorCode = -21030;
				}
				else if(e instanceof EOFException){
					errorCode = -21040;
				}
				else if(e instanceof IOException){
					errorCode = -21027;
				}
				if (mDownloadListener != null) {
					mDownloadListener.onConnected(this, -2, getType());
				}
				if(mStopCommand){
					LogUtils.d(TAG, "mStopCommand = true, return");
					break;
				}
				LogUtils.d(TAG, "connectionDownload() tryTimes=" + tryTimes);
				// Within budget and online, waits 1 s and first returns to the original URL if the
				// request has moved away from it. The 100 s read timeout applies only to the first
				// retry after a read timeout when ranges are unusable; otherwise the default is
				// restored.
				if (tryTimes < mRetryTimes) {
					tryTimes++;
					if (Apn.isNetworkConnected()) {
						handleSleep(1000);
						String newUrl = mMttRequest.getUrl();
						if (!TextUtils.isEmpty(mOriginalUrl) && !mOriginalUrl.equalsIgnoreCase(newUrl)) {
							saveErrorInfo(errorCode, mErrorDes);
							mMttRequest.setUrl(mOriginalUrl);
							continue;
						}
						if (mRangeSupport == -1 && tryTimes == 1
								&& e instanceof SocketTimeoutException) {
							LogUtils.d(TAG, "reset read timeout to 100000");
							mSoTimeout = DEFAULT_SoTimeout + 70 * 1000;
						} else {
							mSoTimeout = DEFAULT_SoTimeout;
						}
						saveErrorInfo(errorCode, mErrorDes);
						continue;
					} else if(mRetryTimesNoNet < NO_NETWORK_TRY_TIMES){
						handleSleep(1000);
						mRetryTimesNoNet++;
						saveErrorInfo(errorCode, mErrorDes);
						continue;
					}
					else {
						LogUtils.d(TAG, "Connect error, no network connection");
						saveErrorInfo(errorCode, mErrorDes);
						onError();
						break;
					}
				} else {
					// Past the budget, only "unexpected" IOExceptions while online and offline
					// waits under the no-network cap get another attempt.
					if (e instanceof IOException && Apn.isNetworkConnected()
							&& mErrorDes.contains("unexpected")) {
						// try one more time if the exception message is
						// "unexpected end of stream"
						handleSleep(5 * 1000);
						saveErrorInfo(errorCode, mErrorDes);
						continue;
					} else if (!Apn.isNetworkConnected() && mRetryTimesNoNet < NO_NETWORK_TRY_TIMES) {
						saveErrorInfo(-21010, mErrorDes);
						handleSleep(1000);
						mRetryTimesNoNet++;
						continue;
					}
					LogUtils.d(TAG, "connectionDownload() ERRORCODE_NETWORK_ERROR");
				    saveErrorInfo(errorCode, mErrorDes);
					onError();
					break;
				}
			}
			finally {
				closeQuietly();
			}
		}
	}

	/**
	 * Chooses the other client than the requester of the current attempt, so it must run before
	 * closeQuietly clears mRequester; with none it picks HttpClientRequesterBase. The choice
	 * applies at the next createHttpRequester call.
	 */
	private void switchRequestType(){
		if(mRequester instanceof HttpClientRequesterBase){
			mRequesterTpe = REQ_TYPE_HttpRequesterBase;
		}
		else{
			mRequesterTpe = REQ_TYPE_HttpClientRequesterBase;
		}
		LogUtils.d(TAG, "switchRequestType to " + mRequesterTpe);
	}


	/**
	 * Returns the main content type of the last response, or an empty string when there is none.
	 */
	private String getType(){
		if(mMttResponse != null){
			ContentType content = mMttResponse.getContentType();
			if(content != null){
				return content.mType;
			}
		}
		return "";
	}

	/**
	 * The stored description is what saveErrorInfo and the unexpected-end checks later read.
	 */
	private void setErrorDes(Throwable e) {
		e.printStackTrace();
		mErrorDes = CommonUtils.getErrorDes(e);
	}

	/**
	 * Only runs when a Range header was sent; a 200 answer with a known total leaves the state
	 * unchanged.
	 */
	private void setRangeSupport() {
		LogUtils.d(TAG, "setRangeSupport 1");
		if (mMttRequest.getHeader("Range") != null) {
			LogUtils.d(TAG, "setRangeSupport 2");
			if (mMttResponse.getContentRange() != null) { //206
				mRangeSupport = 1;
				LogUtils.d(TAG, "setRangeSupport 3");
			} else { //200
				if (mFileConentLen <= 0) {
					mRangeSupport = -1;
				}
			}
			LogUtils.d(TAG, "setRangeSupport 4 " + "mFileContentLength = " + mFileConentLen);
		}
	}

	/**
	 * 从content-range中获取真实的长度
	 */
	private void setFillContentLength() {
		// Takes everything after the slash: "bytes 0-99/1000" gives 1000. A total that does not
		// parse, such as "*", is logged and leaves the previous value.
		if (mMttResponse.getContentRange() != null) {
			try {
				String src = mMttResponse.getContentRange();
				int off = src.indexOf("/");
				mFileConentLen = Long.parseLong(src.substring(off + 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With mStartPos 1000, mLen 500 and nothing downloaded this asks for bytes=1000-1499. After
	 * 200 bytes are accepted, mStartPos is 1200 and mDownloadedLen 200, giving 1200+500-200-1 =
	 * 1499, so the end stays fixed.
	 */
	private void setRangeHeader() {
		if (mRangeSupport != -1) {
			if (mLen < 0) {
				mMttRequest.addHeader("Range", "bytes=" + mStartPos + "-");
				LogUtils.d(TAG, "connectionDownload range1  bytes=" + mStartPos + "-");
			} else {
				long end =  mStartPos + mLen - mDownloadedLen - 1;
				mMttRequest.addHeader("Range", "bytes=" + mStartPos + "-" + end);
				LogUtils.d(TAG, "connectionDownload range2  bytes=" + mStartPos + "-" + end);
			}
		} else {
			// Without ranges the transfer restarts at byte 0 and both counters reset, so the
			// listener receives the resource from its start again.
			mMttRequest.removeHeader("Range");
			mStartPos = 0;
			mDownloadedLen = 0;
			LogUtils.d(TAG, "start no range request");
		}
	}



	/**
	 * Safe to call repeatedly because the requester is nulled after closing.
	 */
	protected void closeQuietly() {
		if (mRequester != null) {
			LogUtils.d(TAG, "CloseQuietly begin");
			mRequester.close();
			LogUtils.d(TAG, "CloseQuietly end");
			mRequester = null;
		}
	}

	/**
	 * Letters, digits and ":/=?&%." are kept; every other char goes through URLEncoder with UTF-8,
	 * with "+" turned into "%20": a space becomes "%20" and "é" becomes "%C3%A9".
	 */
	public static  String encodeSpacialChar(String orgUrl){
		String excluedChars = ":/=?&%.";
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < orgUrl.length(); i++){
			char ch = orgUrl.charAt(i);
			if((ch>= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z')
					|| (ch >= 'A' && ch <= 'Z') || excluedChars.indexOf(ch) >= 0){
				sb.append(ch);
				continue;
			}
			try {
				String urlEncoded = URLEncoder.encode(ch + "", "utf-8");
				sb.append(urlEncoded.replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				// Java platforms must support UTF-8, so this fallback is not reached in practice.
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Opaque value held for callers; this class never reads it.
	 */
	private Object attachObject;
	@Override
	public Object getAttachObject() {
		return attachObject;
	}
	@Override
	public void setAttachObject(Object obj) {
		attachObject = obj;
	}

	@Override
	public void setDownloaderCacheChecker(IDownloaderCacheChecker checker) {
		this.checker = checker;
	}

	/**
	 * 取得Content-Disposition头中的filename。
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
			Pattern.CASE_INSENSITIVE);

	public static final String getFileNameByMD5Value(String url, String contentDisposition) {
		String tmpfilename = null;
		String value = url;
		value = Uri.decode(value);
		if (value != null) {
			int pos = value.indexOf('?');
			if (pos > 0) {
				value = value.substring(0, pos);
			}
			if (!value.endsWith("/")) {
				pos = value.lastIndexOf('/') + 1;
				if (pos > 0) {
					tmpfilename = value.substring(pos);
				}
			}
		}
		if (tmpfilename == null && contentDisposition != null) {
			tmpfilename = parseContentDisposition(contentDisposition);
			if (tmpfilename != null) {
				int index = tmpfilename.lastIndexOf('/') + 1;
				if (index > 0) {
					tmpfilename = tmpfilename.substring(index);
				}
			}
		}

		String result = null;
		if (tmpfilename != null) {
			String filetype = null;
			int index = tmpfilename.lastIndexOf('.');
			if (index > 0) {
				filetype = tmpfilename.substring(index);
			}
			String filename= Md5Utils.getMD5(url);
			result = filename + filetype;
		}
		return result;
	}

	/**
	 * Matches headers like attachment; filename="clip.mp4" and returns clip.mp4; quotes are
	 * optional but must pair, and null means no match.
	 */
	static String parseContentDisposition(String contentDisposition) {
		try {
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			if (m.find()) {
				return m.group(2);
			}
		} catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse
			// the header
		}
		return null;
	}

	public static String getFileNameFromUrl(String url) {
		String defaultFileName = "";
		try {
			if (defaultFileName.trim().equals("") && (url != null) && (url.length() > 0)) {
				int start = url.lastIndexOf('/');
				if (start < 0) {
					start = 0;
				}

				int end = url.lastIndexOf('?');
				if (end < 0) {
					end = url.lastIndexOf('#');
					if (end < 0) {
						end = url.length();
					}
				}
				defaultFileName = url.substring(start + 1, end);
			}
			if (url != null) {
				if (defaultFileName.toLowerCase().endsWith(".mp4")
						|| defaultFileName.toLowerCase().endsWith(".3gp")
						|| defaultFileName.toLowerCase().endsWith(".m3u8")) {
					return defaultFileName;
				} else {
					defaultFileName = Md5Utils.getMD5(url);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return defaultFileName;
	}
}
