/*
 * Resolves resources by type and name instead of by id. loadIdentifierResource looks a name up
 * first in the resource context's package and then in the host's, and every getter goes through
 * id, which turns a 0 result into Resources.NotFoundException. The identifier map and drawable
 * cache are passed in, so several instances can share them, and each is locked while it is used.
 */
package com.tencent.tbs.common.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Looks resources up by type and name in a resource set (a plugin's, or the host's own). Ids
 * found are kept in the identifier map, drawables' constant states in the drawable cache.
 */
public class ResourcesImpl {
    private final Resources mResources;
    private final Context mResourceContext;
    private final Map<String, Integer> mIdentifiers;
    private final LongSparseArray<WeakReference<Drawable.ConstantState>> mDrawableCache;
    private final Context mHostContext;

    public ResourcesImpl(Resources resources, Context resourceContext, Map<String, Integer> identifiers,
                         LongSparseArray<WeakReference<Drawable.ConstantState>> drawableCache, Context hostContext) {
        mResources = resources;
        mResourceContext = resourceContext;
        mIdentifiers = identifiers;
        mDrawableCache = drawableCache;
        mHostContext = hostContext;
    }

    /** Returns the id of type/name, or 0 when the set has no such resource. */
    public int loadIdentifierResource(String type, String name) {
        String key = type + "/" + name;
        // The whole check-and-fill runs under the map's lock, so two threads asking for the same
        // key do not both query Resources, and instances that share the map see one result.
        synchronized (mIdentifiers) {
            Integer id = mIdentifiers.get(key);
            if (id != null) return id;
            int found = mResources.getIdentifier(name, type, mResourceContext.getPackageName());
            // Both lookups use this set's Resources; only the package name changes, which covers
            // names filed under the host's package.
            if (found == 0 && mHostContext != null) {
                found = mResources.getIdentifier(name, type, mHostContext.getPackageName());
            }
            // A miss is stored as 0 too, so later calls for a missing name skip both getIdentifier
            // lookups. A resource that becomes available later is still reported as 0 through this
            // map.
            mIdentifiers.put(key, found);
            return found;
        }
    }

    private int id(String type, String name) {
        int id = loadIdentifierResource(type, name);
        // Turning 0 into an exception here makes every getter fail with the type and name in the
        // message, for example drawable/icon, instead of passing id 0 on.
        if (id == 0) throw new Resources.NotFoundException(type + "/" + name);
        return id;
    }

    public int getDimensionPixelSize(String name) {
        return mResources.getDimensionPixelSize(id("dimen", name));
    }

    public CharSequence getText(String name) {
        return mResources.getText(id("string", name));
    }

    public CharSequence getText(String name, String type) {
        return mResources.getText(id(type, name));
    }

    public String getString(String name) {
        return mResources.getString(id("string", name));
    }

    public String getString(String name, String type) {
        return mResources.getString(id(type, name));
    }

    public String getString(String name, Object... formatArgs) {
        return mResources.getString(id("string", name), formatArgs);
    }

    public String getQuantityString(String name, int quantity) {
        return mResources.getQuantityString(id("plurals", name), quantity);
    }

    public String[] getStringArray(String name) {
        return mResources.getStringArray(id("array", name));
    }

    public String[] getStringArray(String name, String type) {
        return mResources.getStringArray(id(type, name));
    }

    public int[] getIntArray(String name) {
        return mResources.getIntArray(id("array", name));
    }

    public void getValue(String name, TypedValue outValue, boolean resolveRefs) {
        // The name is looked up only as a dimen, so a value of another type cannot be fetched
        // through this method.
        mResources.getValue(id("dimen", name), outValue, resolveRefs);
    }

    public int getColor(String name) {
        return mResources.getColor(id("color", name));
    }

    public Bitmap decodeResource(String name, BitmapFactory.Options opts) {
        return BitmapFactory.decodeResource(mResources, id("drawable", name), opts);
    }

    public Bitmap getBitmap(String name) {
        return decodeResource(name, null);
    }

    public Drawable getDrawable(String name) {
        int id = id("drawable", name);
        synchronized (mDrawableCache) {
            // States are cached by id behind weak references, so a state can be collected when
            // nothing else holds it; a collected entry is simply loaded again.
            WeakReference<Drawable.ConstantState> ref = mDrawableCache.get(id);
            Drawable.ConstantState state = ref != null ? ref.get() : null;
            // Each hit returns a new Drawable built from the shared state, so callers do not share
            // one mutable drawable instance.
            if (state != null) return state.newDrawable(mResources);
            Drawable d = mResources.getDrawable(id);
            // A drawable without a constant state is returned but not cached, so it is loaded
            // again on each call.
            if (d != null && d.getConstantState() != null) {
                mDrawableCache.put(id, new WeakReference<Drawable.ConstantState>(d.getConstantState()));
            }
            return d;
        }
    }

    public Animation getAnimation(String name) {
        // Animations and the inflater use the resource context, not the host context.
        return AnimationUtils.loadAnimation(mResourceContext, id("anim", name));
    }

    /**
     * Takes an id directly and skips the name lookup, so an unknown id throws from Resources
     * itself.
     */
    public String getResourceName(int id) {
        return mResources.getResourceName(id);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mResourceContext);
    }
}
