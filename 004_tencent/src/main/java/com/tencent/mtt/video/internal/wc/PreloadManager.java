/*
 * Process-wide registry of preloads keyed by URL, each run by a PreloadStat. preloadVideo runs
 * admission checks, then returns an existing PreloadStat, starts a new one, or returns null.
 * Stopping goes through stopPreloadVideo, which removes the entry and asks the cache manager to
 * stop the task. Check-then-put steps also lock the map itself, on top of its concurrent
 * implementation.
 */
package com.tencent.mtt.video.internal.wc;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreloadManager {
	private Map<String, PreloadStat> preloadVideoStat = new ConcurrentHashMap<String, PreloadStat>();
	private static PreloadManager sInstance = null;
	
	private String TAG = "PreloadManager";
	
	public synchronized static PreloadManager getInstance() {
		if(sInstance == null) 
			sInstance = new PreloadManager();
		return sInstance;
	}
	
	public PreloadStat preloadVideo(final String url, final Map<String, String> mHeaders) {
		LogUtils.d(TAG, "preloadVideo url = " + url);
		PreloadStat preloadStat = null;
		if(url == null) return null;
		if(getPreloadSize() > 20)
			return null;
		
		// Beyond the count limit, a preload also needs 20 MiB free on the download storage and no
		// existing cache task for the URL.
		if(VideoManager.getInstance().getWonderCacheManager().getDownloadSdcardFreeSpace() < 20 * 1024 * 1024L) {
			LogUtils.d(TAG, "preloadVideo no free space!");
			return null;
		}
		IWonderCacheTaskInter mTask = VideoManager.getInstance().getWonderCacheManager().findWonderCacheTask(url);
		if(mTask != null) {
			LogUtils.d(TAG, "preloadVideo cacheTask exist");
			return null;
		}
		synchronized(preloadVideoStat) {
			// An existing preload for the URL is returned rather than duplicated; the lookup and
			// the put share one hold of the lock.
			preloadStat = getPreloadStat(url);
			if(preloadStat != null) {
				LogUtils.d(TAG, "preloadVideo2 cacheTask exist");
				return preloadStat;
			}
			int videoType = VideoManager.getInstance().getWonderCacheManager().getVideoType(url);
			boolean isVideoType = false;
			// A type of 0 or 1 is taken as an existing cache directory, and no preload starts.
			if(videoType == 0 || videoType == 1)
				isVideoType = true;
			if(isVideoType) {
				LogUtils.d(TAG, "PreloadVideo cache dir existed, don't start preload task");
				return null;
			}
			preloadStat = new PreloadStat();
			preloadStat.setUrl(url);
			// The entry is registered before detection starts, so a stop posted from its callbacks
			// can find and remove it.
			addPreloadUrl(url, preloadStat);
			preloadStat.start(url, mHeaders);
			}
		return preloadStat;
	}
	
	private void cleanPreloadStat(PreloadStat preloadStat) {
		synchronized(preloadVideoStat) {
			// Removes the entry only if it is still this instance, so a newer PreloadStat for the
			// same URL is left in place.
			if(getPreloadStat(preloadStat.getUrl()) == preloadStat){
				preloadStat.stop();
				removePreloadUrl(preloadStat.getUrl());
			}
		}
	}
	
	private PreloadStat removePreloadUrl(String url) {
		synchronized(preloadVideoStat) {
			return preloadVideoStat.remove(url);
		}
	}

	private void addPreloadUrl(String url, PreloadStat preLoadStat) {
		synchronized(preloadVideoStat) {
			preloadVideoStat.put(url, preLoadStat);
		}
	}
	
	public PreloadStat getPreloadStat(String url) {
		synchronized(preloadVideoStat) {
			return preloadVideoStat.get(url);
		}
	}
	
	private int getPreloadSize() {
		synchronized(preloadVideoStat) {
			return preloadVideoStat.size();
		}
	}
	
	public void stopPreloadVideo(String url) {
		
		if(url != null) {
			PreloadStat preLoadStat = getPreloadStat(url);
			IWonderCacheTaskInter mTask = VideoManager.getInstance().getWonderCacheManager().findWonderCacheTask(url);
			// When no PreloadStat is registered, null is passed through and nothing is stopped.
			stopPreloadVideo(mTask, preLoadStat);
		}
	}
	
	/**
	 * Returns true only when a PreloadStat is given. Its entry is cleaned before the cache manager
	 * is asked to stop the task.
	 */
	boolean stopPreloadVideo(IWonderCacheTask mTask, PreloadStat preloadStat) {
		boolean stopped = false;
		if (preloadStat != null) {
			LogUtils.d(TAG, "preloadVideo stopPreloadVideo url:"
					+ preloadStat.getUrl());
			cleanPreloadStat(preloadStat);
			VideoManager.getInstance().getWonderCacheManager()
					.stopCacheTask(mTask, preloadStat);
			stopped = true;
		}
		return stopped;
	}
}
