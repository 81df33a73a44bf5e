package com.tencent.mtt.video.internal.wc;

import android.os.StatFs;

import com.evlabex.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetector;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetectorManager;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTask;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskOwner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the cache tasks of the video URLs being played or preloaded, and the cache folder of each
 * URL: "<host video cache dir>/.<md5(url)>", holding an M3U8 list ("<md5(url)>.m3u8") with its
 * segments. A file video is cached in memory, its first 2 MiB. It is also the tasks' context: their downloaders
 * and the free space of the cache.
 */
public class WonderCacheManager implements IWonderCacheTaskMgr, IQQBrowserContext, VideoTypeDetectorManager.CacheTaskStarter {
    public static final int VIDEO_TYPE_M3U8 = 1;
    private static final int MEMORY_CACHE_SIZE = 2 * 1024 * 1024;

    private final Map<String, IWonderCacheTaskInter> mTasks = new HashMap<String, IWonderCacheTaskInter>();

    public WonderCacheManager() {
        VideoTypeDetectorManager.getInstance().setCacheTaskStarter(this);
    }

    public String getMediaDirPath() {
        return VideoManager.getInstance().getVideoHost().getVideoCacheDir();
    }

    public File getCacheDir(String url) {
        return new File(getMediaDirPath(), "." + Md5Utils.getMD5(url));
    }

    public long getDownloadSdcardFreeSpace() {
        return getDownloadSdcardFreeSpace(getMediaDirPath());
    }

    @Override
    public long getDownloadSdcardFreeSpace(String path) {
        try {
            StatFs fs = new StatFs(path);
            return fs.getAvailableBytes();
        } catch (Throwable t) {
            return 0;
        }
    }

    /** 1 when an M3U8 list of the URL is in the cache, else -1. */
    public int getVideoType(String url) {
        File dir = getCacheDir(url);
        if (new File(dir, dir.getName().substring(1) + ".m3u8").isFile()) return VIDEO_TYPE_M3U8;
        return -1;
    }

    @Override
    public IHttpDownloader createDownloader(String url, String jumpUrl, long startPos, int length) {
        return new VideoCacheHttpDownloader(url, jumpUrl, startPos, length);
    }

    /**
     * The cache task of a URL whose type the detector found (an M3U8 list in the cache folder, any
     * other video in memory), with the owner as its master; a task of the URL already running gets
     * the owner added instead.
     */
    @Override
    public IWonderCacheTaskInter startCacheTask(VideoTypeDetector detector, Map<String, String> headers,
                                                IWonderCacheTaskOwner owner) {
        String url = detector.getUrl();
        WonderCacheTaskBase task;
        synchronized (this) {
            IWonderCacheTaskInter running = findWonderCacheTask(url);
            if (running != null) {
                running.setAsMaster(owner);
                return running;
            }
            if (detector.getVideoType() == VideoTypeDetector.TYPE_M3U8) {
                task = new M3U8WonderCacheTask(this, url, null, getMediaDirPath());
            } else {
                task = new MemoryWonderCacheTask(this, url, MEMORY_CACHE_SIZE);
                task.setVideoTypeDetector(detector);
                if (!url.equals(detector.getJumpUrl())) task.setJumpUrl(detector.getJumpUrl());
            }
            task.setHeader(headers);
            addTask(task);
        }
        task.setAsMaster(owner);
        task.onCacheTaskReady();
        task.start();
        return task;
    }

    public synchronized void addTask(IWonderCacheTaskInter task) {
        mTasks.put(task.getUrl(), task);
    }

    public synchronized IWonderCacheTaskInter findWonderCacheTask(String url) {
        return url != null ? mTasks.get(url) : null;
    }

    public synchronized void stopCacheTask(IWonderCacheTask task, IWonderCacheTaskOwner owner) {
        if (task instanceof IWonderCacheTaskInter && ((IWonderCacheTaskInter) task).stop(owner)) {
            mTasks.remove(task.getUrl());
        }
    }

    public void networkChanged() {
        ArrayList<IWonderCacheTaskInter> tasks;
        synchronized (this) {
            tasks = new ArrayList<IWonderCacheTaskInter>(mTasks.values());
        }
        for (IWonderCacheTaskInter t : tasks) t.pause(true);
    }

    public void clear() {
        ArrayList<IWonderCacheTaskInter> tasks;
        synchronized (this) {
            tasks = new ArrayList<IWonderCacheTaskInter>(mTasks.values());
            mTasks.clear();
        }
        for (IWonderCacheTaskInter t : tasks) t.stop();
    }

    public void shutdown() {
        clear();
    }

    /** Moves the URL's cache folder from an older cache dir into the current one. */
    public boolean transferCache(String url, String fromDir, String toDir, long cachedPos) {
        String name = "." + Md5Utils.getMD5(url);
        File from = new File(fromDir, name);
        File to = new File(toDir, name);
        if (!from.isDirectory() || to.exists()) return false;
        to.getParentFile().mkdirs();
        return from.renameTo(to);
    }
}
