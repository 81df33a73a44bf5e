package com.tencent.mtt.video.internal.media;

import com.evlabex.tencent.common.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Static bridge to a WonderPlayer. Every call expects ownerObject to be a WeakReference to a
 * WonderPlayer; a cleared reference or another type throws inside the try, is logged, and produces
 * the method's error value instead of propagating.
 */
public class WonderCacheManager
{

	private static final String TAG = "WonderCacheManager_media";
	private static WonderCacheManager instance = new WonderCacheManager();
	private static boolean hasInited = false;

	/** try to init WonderCacheManager */
	public static void init()
	{
		// hasInited is set only after the native call returns, so if registration throws, a later
		// init() tries again.
		if (!hasInited)
		{
			WonderCacheManagerInit();
			hasInited = true;
		}
	}

	/**
	 * get a instance of WonderCacheManager
	 * 
	 * @return a instance of WonderCacheManager
	 */
	public static WonderCacheManager getInstance()
	{
		return instance;
	}

	/**
	 * try to start background download task
	 * 
	 * @param url media url
	 * @param fn filename of the media to be download
	 * @param path local folder path to store the media
	 * @param isM3u8
	 * @param ownerObject weak reference to the WonderPlayer obj 
	 * @return 0, if start background download task successfully; -1 otherwise
	 */
	public static int startDownload(String url, String fn, String path, int isM3u8, Object ownerObject, int fromDownload)
	{
		LogUtils.d(TAG, "startDownload fn=" + fn + ",path=" + path + ",isM3u8=" + isM3u8 + ",url=" + url);
		// 0 means the call reached the player without throwing; the player's own start result is
		// not checked.
		int result = 0;
		try
		{

			WeakReference wr = (WeakReference) ownerObject;
			WonderPlayer wp = (WonderPlayer) wr.get();
			wp.startDownload(url, fn, path, isM3u8);

		} catch (Throwable e)
		{
			LogUtils.e(TAG, e);
			result = -1;
		}
		return result;
	}

	public static void stop(String url, int fromDownload, Object ownerObject)
	{
		LogUtils.d(TAG, "stop:" + url + ",fromDownload:" + fromDownload);
		// Failures are only logged; the caller gets no signal. The weak reference itself, not the
		// player, is handed on.
		try
		{
			WeakReference wr = (WeakReference) ownerObject;
			WonderPlayer wp = (WonderPlayer) wr.get();
			wp.reqStopCacheTask(url, fromDownload, ownerObject);
		} catch (Throwable e)
		{
			LogUtils.e(TAG, e);
		}
	}

	/**
	 * overwrite the seek method of WonderCacheManager<br>
	 * 
	 * @see java.io.RandomAccessFile#seek(long)
	 */
	private static long seek(String url, int numOfSegment, long offset, int mode, Object ownerObject)
	{

		// Stays -1 when the player is gone or its seek throws.
		long ret = -1;
		try
		{

			WeakReference wr = (WeakReference) ownerObject;
			WonderPlayer wp = (WonderPlayer) wr.get();

			ret = wp.seek(numOfSegment, offset, mode);

			LogUtils.d(TAG, "seek url=" + url + ",segNum=" + numOfSegment + ",segPos=" + offset + ",whence=" + mode + ", ret=" + ret);

		} catch (Throwable e)
		{
			LogUtils.e(TAG, e);
		}

		return ret;
	}

	/**
	 * read bytes
	 * 
	 * @param url media url
	 * @param buffer fill the buffer with datas
	 * @param len expect to read bytes length
	 * @param ownerObject weak reference to the WonderPlayer obj 
	 * @return real read bytes length, -1 on error
	 */
	private static int fillBuffer(String url, byte[] buffer, final int len, Object ownerObject)
	{
		int ret = -1;

		try
		{
			WeakReference wr = (WeakReference) ownerObject;
			WonderPlayer wp = (WonderPlayer) wr.get();
			ret = wp.fillBuffer(buffer, len);
			// Zero and negative counts are returned unchanged; they are only logged.
			if (ret <= 0)
			{
				LogUtils.d(TAG, "fillBuffer return error, ret=" + ret);
			}
		} catch (Throwable e)
		{
			LogUtils.e(TAG, e);
		}

		return ret;
	}


	/**
	 * overwrite the seek method of WonderCacheManager<br>
	 * seek for pic
	 * 
	 * @param ownerObject weak reference to the WonderPlayer obj
	 */
	private static long seekForPic(String url, int numOfSegment, long offset, int mode, Object ownerObject)
	{
		// Stays -1 when the player is gone or its seek throws.
		long ret = -1;

		try
		{
			LogUtils.d(TAG, "seekForPic url=" + url + ",segNum=" + numOfSegment + ",segPos=" + offset + ",whence=" + mode + ",ownerObject=" + ownerObject);
			WeakReference wr = (WeakReference) ownerObject;
			WonderPlayer wp = (WonderPlayer) wr.get();
			ret = wp.seekForPic(numOfSegment, offset, mode);
		} catch (Throwable e)
		{
			LogUtils.e(TAG, e);
		}

		return ret;
	}


	private static int fillBufferForPic(String url, byte[] buffer, final int len, Object ownerObject) {
		// Stays -1 when the player is gone or its read throws.
		int ret = -1;

		try
		{
			LogUtils.d(TAG, "fillBufferForPic url="+url+",bufferLen="+len+",ownerObject="+ownerObject);
			WeakReference wr = (WeakReference) ownerObject;
			WonderPlayer wp = (WonderPlayer) wr.get();
			ret = wp.fillBufferForPic(buffer, len);
		} catch (Throwable e)
		{
			LogUtils.e(TAG, e);
		}

		return ret;
	}

	/**
	 * get the download info of this media
	 * 
	 * @param url media url
	 * @param dur info type
	 * @param ownerObject weak reference to the WonderPlayer obj
	 * @return the info, or an empty string on error
	 */
	private static String getInfo(String url, int dur, Object ownerObject)
	{
		String ret = "";
		try
		{
			LogUtils.d(TAG, "getInfo() url=" + url + ",type=" + dur);
			WeakReference wr = (WeakReference) ownerObject;
			WonderPlayer wp = (WonderPlayer) wr.get();
			ret = wp.getInfo(url, dur);
		} catch (Throwable e)
		{
			LogUtils.e(TAG, e);
		}
		return ret;
	}
	
	/**
	 * register the overwrite methods to WonderCacheManager in the module of wonder
	 */
	public static native void WonderCacheManagerInit();

}
