package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import java.io.File;

/** The disk tier of an image cache: its directory, size limit and entry lifetime. */
public abstract class L2CacheBase {
    protected String name;
    protected long maxSize;
    protected long maxLifetime;
    protected File l2Dir;

    public File getDir() {
        return l2Dir;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getMaxLifetime() {
        return maxLifetime;
    }

    public abstract void remove(String key);

    /** Deletes every file of the directory. */
    public void clearL2Dir() {
        File[] files = l2Dir == null ? null : l2Dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
