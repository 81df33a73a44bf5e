package com.tencent.mtt.video.internal.wc;

import android.os.StatFs;

import com.evlabex.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTask;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskOwner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the cache tasks of the video URLs being played or preloaded, and the cache folder of each
 * URL: "<host video cache dir>/.<md5(url)>", holding a "video" file or an M3U8 list ("index.m3u8")
 * with its segments.
 */
public class WonderCacheManager implements IWonderCacheTaskMgr {
    public static final int VIDEO_TYPE_FILE = 0;
    public static final int VIDEO_TYPE_M3U8 = 1;

    private final Map<String, IWonderCacheTaskInter> mTasks = new HashMap<String, IWonderCacheTaskInter>();

    public String getMediaDirPath() {
        return VideoManager.getInstance().getVideoHost().getVideoCacheDir();
    }

    public File getCacheDir(String url) {
        return new File(getMediaDirPath(), "." + Md5Utils.getMD5(url));
    }

    public long getDownloadSdcardFreeSpace() {
        try {
            StatFs fs = new StatFs(getMediaDirPath());
            return fs.getAvailableBytes();
        } catch (Throwable t) {
            return 0;
        }
    }

    /** 0 a cached file, 1 a cached M3U8 list, -1 nothing cached for the URL. */
    public int getVideoType(String url) {
        File dir = getCacheDir(url);
        if (new File(dir, "index.m3u8").isFile()) return VIDEO_TYPE_M3U8;
        if (new File(dir, "video").isFile()) return VIDEO_TYPE_FILE;
        return -1;
    }

    public synchronized void addTask(IWonderCacheTaskInter task) {
        mTasks.put(task.getUrl(), task);
    }

    public synchronized IWonderCacheTaskInter findWonderCacheTask(String url) {
        return url != null ? mTasks.get(url) : null;
    }

    public synchronized void stopCacheTask(IWonderCacheTask task, IWonderCacheTaskOwner owner) {
        if (task == null) return;
        mTasks.remove(task.getUrl());
        if (task instanceof IWonderCacheTaskInter) ((IWonderCacheTaskInter) task).stop();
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
