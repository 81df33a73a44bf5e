/*
 * Downloads a remote picture fully into memory as a Task and reports its state to the observers
 * through mStatus. The constructors set up the shared request (URL, method byte, referer) and
 * register one observer. doRun then runs one request per loop pass, retrying network failures and
 * following redirects by rewriting the request URL, and reads a 200 body into mRspData. Observers
 * get status 2 as throttled progress, 3 on success, 5 on failure and 6 from cancel, and can then
 * read getResponseData and getProgress.
 */
package com.tencent.mtt.miniqb.base.ui.widget;

import com.evlabex.tencent.common.http.MttInputStream;
import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.http.RequesterFactory;
import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class PictureTask extends Task {
	private static final String TAG = "PictureTask";
	public static final int TASK_UI = 1;
	public static final int TASK_OFFLINE_DOWNLOAD = 2;
	public static final int TASK_OFFLINE_DOWNLOAD_HEADICON = 3;

	/**
	 * Retry limits for doRun: MAX_TRYING_TIME is in milliseconds, measured from the start of
	 * doRun, so it also counts earlier attempts and the 500 ms sleeps between them.
	 */
	private static int MAX_REDIRECT_TIMES = 6;
	private static int MAX_TRYING_TIMES = 2;
	private static int MAX_TRYING_TIME = 30000;

	private String mOriginalUrl;
	private byte[] mRspData;

	private long mFileSize = 0;
	private long mDownloadedSize = 0;

	private int mRequesterType = 1;

	public static final int BUFFER_SIZE = 4096;

	/** 异常类型标识 : 无异常 */
	public static final int ERR_NON = 0;
	/** 异常类型标识 : APN异常 */
	public static final int ERR_APN_EXCEPTION = 1;
	/** 异常类型标识 : 网络连接异常 */
	public static final int ERR_NETWORK_EXCEPTION = 2;
	/** 异常类型标识 : HttpHost异常 */
	public static final int ERR_UNKNOWN_HOST = 3;
	/** 异常类型标识 : Socket超时异常 */
	public static final int ERR_SOCKET_TIMEOUT = 4;
	/** 异常类型标识 : 超出重定向上限 */
	public static final int ERR_REDIRECT_TOOMUCH = 5;
	/** 异常类型标识 : 文件超大 */
	public static final int ERR_TOOLARGE_FILE = 6;
	/** 异常类型标识 : 文件未找到 */
	public static final int ERR_FILE_NOTFOUND = 7;
	/** 其他未知错误 */
	public static final int ERR_UNKNOWN = 8;
	public Object mBindObject;

	/**
	 * Minimum gap in milliseconds between two progress events while reading the body.
	 */
	public static final int FIRE_THREHOLD = 1000;
	private long mLastFireTime;

	/**
	 * Every public constructor ends here with method byte 0 unless given one, and with a null
	 * referer unless pRepUrl is passed. The referer is set only when it is not forced off.
	 */
	private PictureTask(String aUrl, TaskObserver aOb, boolean aForceNoReferer, String pRepUrl, byte aMethod) {
		mTaskType = -1;
		mOriginalUrl = aUrl;
		mMttRequest = RequesterFactory.getMttRequestBase();
		mMttRequest.setUrl(aUrl);
		mMttRequest.setMethod(aMethod);
		mMttRequest.mForceNoReferer = aForceNoReferer;
		if (!aForceNoReferer) {
			mMttRequest.setReferer(pRepUrl);
		}
		this.addObserver(aOb);
	}

	public PictureTask(String aUrl, TaskObserver aOb, boolean aForceNoReferer) {
		this(aUrl, aOb, aForceNoReferer, null, (byte) 0);
	}

	private PictureTask(String aUrl, TaskObserver aOb, boolean aForceNoReferer, byte aMethod) {
		this(aUrl, aOb, aForceNoReferer, null, aMethod);
	}

	/**
	 * @param pForceNoReferer
	 *            是否强制不使用referer
	 * */
	public PictureTask(String aUrl, TaskObserver aOb, boolean pForceNoReferer, String pRepUrl) {
		this(aUrl, aOb, pForceNoReferer, pRepUrl, (byte) 0);
	}

	public PictureTask(String aUrl, TaskObserver aOb) {
		this(aUrl, aOb, false);
	}

	public PictureTask(String aUrl, TaskObserver aOb, byte aMethod) {
		this(aUrl, aOb, false, aMethod);
	}

	public byte[] getResponseData() {
		return mRspData;
	}

	public void setRequesterType(int aType) {
		mRequesterType = aType;
	}

	public int getRequesterType() {
		return mRequesterType;
	}

	@Override
	public void doRun() {
		LogUtils.d(TAG, "Picture task run url " + getTaskUrl());
		// Each loop pass is one request attempt. A retry or a redirect sets tRunAgain and
		// continues, and every other path ends the loop.
		boolean tRunAgain = true;
		int tRedirectCount = 0;

		long tTimeBegin = System.currentTimeMillis();
		int tRetryTimes = 0;
		while (tRunAgain) {
			tRunAgain = false;
			// Releases the previous attempt's response before a new request is sent.
			closeQuietly();

			String tUrl = mMttRequest.getUrl();
			// A URL that is not remote fails at once with status 5 and is never retried.
			if (QBUrlUtils.isRemoteUrl(tUrl)) {
				mRequester = RequesterFactory.getRequester(1, 0);

				removeTaskAttr(4);

				LogUtils.d(TAG, "   ");
				LogUtils.d(TAG, "New Task : " + this);
				LogUtils.d(TAG, "MttRequest : [" + mMttRequest.getUrl() + "]");

				MttResponse tMttReponse = null;
				int tNetworkStatus = ERR_NON;
				try {
					tMttReponse = mRequester.execute(mMttRequest);
					setMttResponse(tMttReponse);
					mFileSize = tMttReponse.getContentLength();
				} catch (UnknownHostException e) {
					LogUtils.d(TAG, "UnknownHostException =========== ");
					tNetworkStatus = ERR_UNKNOWN_HOST;
				} catch (SocketTimeoutException e) {
					LogUtils.d(TAG, "SocketTimeoutException =========== ");
					tNetworkStatus = ERR_SOCKET_TIMEOUT;
				} catch (FileNotFoundException e) {
					LogUtils.d(TAG, "FileNotFoundException =========== ");
					tNetworkStatus = ERR_FILE_NOTFOUND;
				} catch (IOException ioe) {
					LogUtils.d(TAG, "IOException =========== ");
					tNetworkStatus = ERR_NETWORK_EXCEPTION;
					ioe.printStackTrace();
				} catch (Throwable th) {
					tNetworkStatus = ERR_UNKNOWN;
					th.printStackTrace();
				} finally {
					// Any caught error aborts the requester, so a half-open connection is not left
					// behind.
					if (tNetworkStatus != ERR_NON && mRequester != null) {
						mRequester.abort();
					}
				}

				// 如果此时断网了的话，tMttReponse是为空的
				Integer tHttpStatus = (tMttReponse == null) ? null : tMttReponse.getStatusCode();
				// A request that threw nothing but gave no response is counted as an unknown
				// error, so it goes down the retry path.
				if (tNetworkStatus == ERR_NON && tHttpStatus == null) {
					tNetworkStatus = ERR_UNKNOWN;
				}

				LogUtils.d(TAG, "errorNo : " + tNetworkStatus);
				LogUtils.d(TAG, "statusCode : " + tHttpStatus);

				if (mCanceled) {
					closeQuietly();
					mStatus = 5;
					fireObserverEvent();
				} else {
					// Any error other than APN, or a missing status or a status of -1, is retried
					// unless the file was not found. For example, a timeout after 2000 ms gives
					// tRetryTimes 0 < 2 and 2000 < 30000, so the task sleeps 500 ms and tries
					// again. After two retries it falls through with no input and ends with status
					// 5.
					if (tNetworkStatus != ERR_APN_EXCEPTION && (tNetworkStatus != ERR_NON || tHttpStatus == null || tHttpStatus == -1)) {
						long tTimeCurrent = System.currentTimeMillis();
						if (tNetworkStatus != ERR_FILE_NOTFOUND && tRetryTimes < MAX_TRYING_TIMES && (int) (tTimeCurrent - tTimeBegin) < MAX_TRYING_TIME) {
							tRunAgain = true;
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							tRetryTimes++;
							LogUtils.d(TAG, "Retry " + tRetryTimes);
							continue;
						}
					}

					MttInputStream tInput = null;
					if (tHttpStatus != null && tHttpStatus == 200) {
						tInput = tMttReponse.getInputStream();
					} else if (tHttpStatus != null && tHttpStatus >= 300 && tHttpStatus <= 307) {
						String tLocation = tMttReponse.getLocation();
						LogUtils.d(TAG, "Location : " + tLocation);
						if (tLocation == null) {
							closeQuietly();
							mStatus = 5;
							fireObserverEvent();
							return;
						}
						if (tRedirectCount < MAX_REDIRECT_TIMES) {
							String tNewUrl = QBUrlUtils.resolveBase(mMttRequest.getUrl(), tLocation);

							mMttRequest.setUrl(tNewUrl);
							mMttRequest.setMethod((byte) 0);
							tRedirectCount++;
							tRunAgain = true;
							continue;
						}
					}

					// Marks the task as running before the body is read. Any non-200 reply that
					// was not redirected reaches this point with tInput null.
					mStatus = 1;
					boolean tRspFinished = false;
					if (!mCanceled) {
						if (tInput != null) {

							ByteArrayOutputStream tByteArray = new ByteArrayOutputStream();
							try {
								byte[] tBuffer = new byte[BUFFER_SIZE];

								int rc = 0;
								while ((rc = tInput.read(tBuffer, 0, tBuffer.length)) > 0) {
									tByteArray.write(tBuffer, 0, rc);
									mDownloadedSize += rc;

									long tTimeNow = System.currentTimeMillis();
									// mLastFireTime starts at 0, so the first chunk fires an event
									// at once. After that, events come at most once every 1000 ms.
									if (mCanceled == false && (tTimeNow - mLastFireTime) > FIRE_THREHOLD) {
										mLastFireTime = tTimeNow;
										mStatus = 2;
										fireObserverEvent();
									}
								}
								LogUtils.d(TAG, "Normal image : " + mOriginalUrl);
								tByteArray.flush();
								mRspData = tByteArray.toByteArray();
								tByteArray.close();
								tRspFinished = true;
							} catch (Exception e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								// image too large to buffer: reported as a failed task below
							} finally {
								closeQuietly();
							}
						}
						// The elapsed time includes all retries, redirects and sleeps since doRun
						// began.
						mWasteTime = (int) (System.currentTimeMillis() - tTimeBegin);
						if (tRspFinished) {
							mStatus = 3;
						} else {
							mStatus = 5;
						}
						fireObserverEvent();
					} else {
						closeQuietly();
						mStatus = 5;
						fireObserverEvent();
					}
				}
			} else {
				LogUtils.d(TAG, "Picture error");
				mStatus = 5;
				fireObserverEvent();
			}
		}
	}

	@Override
	public void cancel() {
		LogUtils.d(TAG, "cancel");
		// Sets the flag that doRun checks after the request and while reading, and tells the
		// observers status 6 right away.
		mCanceled = true;
		this.setMttResponse(null);
		mStatus = 6;
		fireObserverEvent();
	}

	@Override
	public String getTaskUrl() {
		return mOriginalUrl;
	}

	public int getProgress() {
		if (mFileSize > 0) {
			// The percentage comes from the response content length, for example 1500 of 6000
			// bytes gives 150000 / 6000 = 25. When the length is zero or negative, -1 is returned
			// instead.
			return (int) ((mDownloadedSize * 100) / mFileSize);
		} else {
			return -1;
		}
	}
}
