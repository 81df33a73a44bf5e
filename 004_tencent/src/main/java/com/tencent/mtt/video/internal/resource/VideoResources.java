/*
 * Static access point to resources loaded from a separate source directory. init wraps the host
 * context in a PluginContextWrapper, takes its Resources, and builds one ResourcesImpl from them
 * together with the shared identifier map and drawable cache. Every accessor calls checkInit and
 * then forwards its string resource name to that ResourcesImpl. init must therefore run before any
 * other call, and because all state is static, calling it again replaces the delegate for every
 * caller in the process.
 */
package com.tencent.mtt.video.internal.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;

import com.tencent.mtt.miniqb.basemodule.resource.PluginContextWrapper;
import com.tencent.tbs.common.resources.ResourcesImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoResources {

    /**
     * Delegate that serves every name-based lookup; checkInit treats a null here as "not
     * initialized".
     */
    private static ResourcesImpl mTbsResource;

    /**
     * Lookup table handed to ResourcesImpl; being a static field, the same map instance is passed
     * again if init runs a second time.
     */
    private static Map<String, Integer> mIdentifiers = new HashMap<String, Integer>();
    /**
     * Drawable cache keyed by long, holding ConstantState through weak references so entries can
     * be garbage collected; like the identifier map, one instance is shared across init calls.
     */
    private static final LongSparseArray<WeakReference<Drawable.ConstantState>> mDrawableCache = new LongSparseArray<WeakReference<Drawable.ConstantState>>();

    private static Resources mResource;
    private static PluginContextWrapper mResourceContext;
    private static Context mHostContext;

    private VideoResources() {
    }

    /**
     * The steps run in dependency order: the wrapper supplies the Resources, and ResourcesImpl
     * needs both. mTbsResource is assigned last, so checkInit passes only after the other fields
     * are set.
     */
    public static void init(Context ctx, String sourceDir) {
        mHostContext = ctx;
        mResourceContext = new PluginContextWrapper(ctx, sourceDir);
        mResource = mResourceContext.getResources();
        mTbsResource = new ResourcesImpl(mResource, mResourceContext, mIdentifiers, mDrawableCache, mHostContext);
    }

    public static Resources getResources() {
        checkInit();
        return mResource;
    }

    public static Context getResourceContext() {
        checkInit();
        return mResourceContext;
    }

    /**
     * Only mTbsResource is checked, yet callers of getResources and getResourceContext rely on it
     * too, because init sets all four fields together. An uninitialized call fails with
     * NullPointerException instead of returning null.
     */
    public static void checkInit() {
        if (mTbsResource == null) {
            throw new NullPointerException("VideoResourceIsNotInit and u need call rice");
        }
    }

    public static int loadIdentifierResource(String type, String name) {
        checkInit();
        return mTbsResource.loadIdentifierResource(type, name);
    }

    public void updateContext(Context context) {
    }

    public static int getDimensionPixelSize(String id) {
        checkInit();
        return mTbsResource.getDimensionPixelSize(id);
    }

    public static CharSequence getText(String id, String type) {
        checkInit();
        return mTbsResource.getText(id, type);
    }

    @Deprecated
    public static LayoutInflater getLayoutInflater() {
        checkInit();
        return mTbsResource.getLayoutInflater();
    }

    public static CharSequence getText(String id) {
        checkInit();
        return mTbsResource.getText(id);
    }

    public static String getQuantityString(String id, int quantity) {
        checkInit();
        return mTbsResource.getQuantityString(id, quantity);
    }

    public static String getString(String id) {
        checkInit();
        return mTbsResource.getString(id);
    }

    public static String getString(String id, String type) {
        checkInit();
        return mTbsResource.getString(id, type);
    }

    /**
     * Java picks the (String, String) overload before this varargs one, so getString(id, "x") with
     * a single String argument is never treated as a format argument.
     */
    public static String getString(String id, Object... formatArgs) {
        checkInit();
        return mTbsResource.getString(id, formatArgs);
    }

    public static String[] getStringArray(String id, String type) {
        checkInit();
        return mTbsResource.getStringArray(id, type);
    }

    public static String[] getStringArray(String id) {
        checkInit();
        return mTbsResource.getStringArray(id);
    }

    public static int[] getIntArray(String id) {
        checkInit();
        return mTbsResource.getIntArray(id);
    }

    /**
     * Returns nothing; the result is written into the caller's outValue.
     */
    public static void getValue(String id, TypedValue outValue, boolean resolveRefs) {
        checkInit();
        mTbsResource.getValue(id, outValue, resolveRefs);
    }

    public static Bitmap decodeResource(String id, BitmapFactory.Options opts) {
        checkInit();
        return mTbsResource.decodeResource(id, opts);
    }

    public static int getColor(String id) {
        checkInit();
        return mTbsResource.getColor(id);
    }

    public static Bitmap getBitmap(String id) {
        checkInit();
        return mTbsResource.getBitmap(id);
    }

    public static Drawable getDrawable(String id) {
        checkInit();
        return mTbsResource.getDrawable(id);
    }

    public static Animation getAnimation(String id) {
        checkInit();
        return mTbsResource.getAnimation(id);
    }

    @Deprecated
    public static String getResourceName(int id) {
        checkInit();
        return mTbsResource.getResourceName(id);
    }
}
