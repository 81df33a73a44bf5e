package com.tencent.tbs.common.resources;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The context of a resource plugin apk. The apk is read when the path names one the platform can
 * load; otherwise (no plugin installed) the host's own resources answer.
 */
public class PluginContextWrapper extends ContextWrapper {
    private final String mSourceDir;
    private Resources mResources;

    public PluginContextWrapper(Context base, String sourceDir) {
        super(base);
        mSourceDir = sourceDir;
        mResources = base.getResources();
        if (sourceDir != null && new java.io.File(sourceDir).isFile()) {
            try {
                AssetManager am = AssetManager.class.newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, sourceDir);
                Resources host = base.getResources();
                mResources = new Resources(am, host.getDisplayMetrics(), host.getConfiguration());
            } catch (Throwable t) {
                mResources = base.getResources();
            }
        }
    }

    public String getSourceDir() {
        return mSourceDir;
    }

    @Override
    public Resources getResources() {
        return mResources;
    }
}
