/*
 * Builds a context backed by a separate APK: the constructor tries to load that file into its own
 * AssetManager and Resources, and getResources, getAssets and getPackageName then answer from
 * whichever source it settled on.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import java.io.File;
import java.lang.reflect.Method;

/**
 * A context whose resources come from the resource APK at resPath, looked up under that APK's package name. When
 * the APK is missing or cannot be loaded, the host context's own resources and package name stand in.
 */
public class PluginContextWrapper extends ContextWrapper {
    private static final String TAG = "PluginContextWrapper";

    private Resources mResources;
    private String mPackageName;

    public PluginContextWrapper(Context base, String resPath) {
        super(base);
        if (resPath != null && new File(resPath).isFile()) {
            try {
                // addAssetPath is not public API, so it is reached by reflection; a return of 0
                // means the path was not added, and the fallback below then applies.
                AssetManager assets = AssetManager.class.newInstance();
                Method add = AssetManager.class.getMethod("addAssetPath", String.class);
                if ((Integer) add.invoke(assets, resPath) != 0) {
                    Resources host = base.getResources();
                    // Display metrics and configuration come from the host, so the loaded
                    // resources pick the same density and locale qualifiers.
                    mResources = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
                    android.content.pm.PackageInfo info = base.getPackageManager().getPackageArchiveInfo(resPath, 0);
                    // A null package info leaves mPackageName null, which triggers the fallback
                    // below.
                    mPackageName = info == null ? null : info.packageName;
                }
            } catch (Throwable t) {
                Log.e(TAG, "cannot load " + resPath, t);
            }
        }
        // Both fields fall back together, so the resources and the package name always come from
        // the same source.
        if (mResources == null || mPackageName == null) {
            mResources = base.getResources();
            mPackageName = base.getPackageName();
        }
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public AssetManager getAssets() {
        return mResources.getAssets();
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(this);
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }
}
