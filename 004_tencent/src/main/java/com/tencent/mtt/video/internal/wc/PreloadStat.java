/*
 * Tracks and limits one URL's preload. start launches video type detection with this object as
 * owner of both the detection and the cache task it leads to. Progress callbacks compare the
 * downloaded amount with a cap that depends on video type. Completion, errors, detection failure
 * or reaching the cap all post PreloadManager.stopPreloadVideo to VideoAsyncExecutor, which
 * deregisters this object, destroys its detector and stops the cache task. The getters and stop
 * lock on this.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.wc.detect.IVideoTypeDetectTaskOwner;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetector;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetectorManager;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTask;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskOwner;

import java.util.Map;

public class PreloadStat implements IVideoTypeDetectTaskOwner, IWonderCacheTaskOwner{
	public long preloadSize;
	public String url;
	private static final String TAG = "PreloadStat";
	public VideoTypeDetector mVideoTypeDetector;
	public int viodeType;
	public PreloadStat() {
	}
	public synchronized void setUrl(String url) {
		this.url = url;
	}
	public synchronized String getUrl() {
		return url;
	}
	public synchronized void setPreloadSize(long size) {
		preloadSize = size;
	}
	public synchronized long getPreloadSize() {
		return preloadSize;
	}
	public synchronized String getJumpUrl() {
		return mVideoTypeDetector != null ? mVideoTypeDetector.getJumpUrl() : null;
	}
	
	public synchronized int getVideoType(){
		// Returns -1 before detection starts or after stop.
		return mVideoTypeDetector != null ? mVideoTypeDetector.getVideoType() : -1;
	}

	public synchronized void stop() {
		if(mVideoTypeDetector != null) {
			// Clearing the field makes a second stop do nothing.
			VideoTypeDetectorManager.getInstance().reqDestroyVideoTypeDetector(mVideoTypeDetector, this);
			mVideoTypeDetector = null;
		}
	}

	@Override
	public void onDetectTypeError(int errorCode, String msg) {
		stopPreloadVideo(null);
		
	}

	@Override
	public IWonderCacheTaskOwner getTaskOwner() {
		return this;
	}

	@Override
	public void onDataReceived(int size) {
	}
	@Override
	public void onCacheProgress(IWonderCacheTask mTask, int percent, long loadSize, int bufferPercent) {
		LogUtils.d(TAG, "preloadVideo onCacheProgress, download size=" + loadSize + ", percent=" + percent);
		setPreloadSize(mTask.getDownloadedSize());
		// Type 1 stops once more than 1 MiB (1,048,576 bytes) has arrived.
		if(((IWonderCacheTaskInter) mTask).getVideoType() == 1 && loadSize > 1024*1024) {
			stopPreloadVideo(mTask);				
		} else if (((IWonderCacheTaskInter) mTask).getVideoType() == 0) {
			// Type 0 is capped by total size: 1 MiB up to 80 MiB (83,886,080 bytes) or when the
			// size is unknown, 1.5% above that, and 5 MiB above 320 MiB (335,544,320 bytes).
			// Example: 100 MiB gives 104,857,600 * 15 / 1000 = 1,572,864 bytes, so the 1.5% band
			// runs from about 1.2 MiB to 4.8 MiB.
			long maxPreloadSize = 1024 * 1024;
			long totalSize = mTask.getContentLength();
			if (totalSize > 335544320L) {
				maxPreloadSize = 5 * 1024 * 1024;
			} else if(totalSize > 83886080L) {
				maxPreloadSize = (totalSize * 15) / 1000;
			}
			if (loadSize >= maxPreloadSize) {
				stopPreloadVideo(mTask);
			}
		}
	}
	
	public void stopPreloadVideo(final IWonderCacheTask mTask) {
		// The stop is posted to VideoAsyncExecutor, so teardown runs on the executor's thread
		// rather than inside the cache or detector callback.
		VideoAsyncExecutor.getIntance().postRunnale(new Runnable(){
				public void run() {
					PreloadManager.getInstance().stopPreloadVideo(mTask, PreloadStat.this);
				}});
	}
	@Override
	public void onCacheCompletion(IWonderCacheTask mTask, long loadSize, long totalSize, boolean success) {
		LogUtils.d(TAG, "preload onCacheCompletion");
		stopPreloadVideo(mTask);
	}
	@Override
	public void onCacheError(IWonderCacheTask mTask, int errorCode, String msg) {
		LogUtils.d(TAG, "preload onCacheError");
		LogUtils.d(TAG, "preloadVideo done");
		stopPreloadVideo(mTask);
	}
	@Override
	public int getOwnType() {
		return 1;
	}
	@Override
	public void onCacheInfo(IWonderCacheTask task) {
		LogUtils.d(TAG, "preload onCacheInfo");
	}
	@Override
	public void onWonderCacheTaskCreated(IWonderCacheTask mTask) {
	}
	@Override
	public boolean canMemoryCache() {
		return false;
	}
	@Override
	public int getPriority() {
		return 0;
	}
	@Override
	public boolean supportParallelDownload() {
		return false;
	}
	@Override
	public void onCacheStatusInfo(int what, String url, Bundle extraInfo) {
		
	}
	@Override
	public String getJumpUrl(String orgUrl) {
		return getJumpUrl();
	}
	public void start(String url, Map<String, String> mHeaders) {
		// The detector is kept so stop, getJumpUrl and getVideoType can reach it.
		mVideoTypeDetector = VideoTypeDetectorManager.getInstance().startDetectVideoType(url, this, mHeaders, null, null);		
	}
}
