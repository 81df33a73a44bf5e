package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The page font size of the mini browser: 1 small, 2 normal, 3 large, 4 extra large, kept in the
 * mini browser's settings and applied to its web views as a text zoom.
 */
public class FontSettingManager {
    private static final String PREFS = "tbs_mid_page_setting";
    private static final String KEY = "font_size";
    private static final byte DEFAULT_SIZE = 2;
    private static final int[] ZOOM = {85, 100, 115, 130};
    private static final FontSettingManager sInstance = new FontSettingManager();

    private byte mSize = -1;
    private final List<WeakReference<MidPageWebView>> mViews = new ArrayList<WeakReference<MidPageWebView>>();

    public static FontSettingManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        Context ctx = MidPageController.sContext;
        return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized byte getFontSize() {
        if (mSize < 0) {
            SharedPreferences sp = prefs();
            mSize = sp == null ? DEFAULT_SIZE : (byte) sp.getInt(KEY, DEFAULT_SIZE);
        }
        return mSize;
    }

    /** Stores the size and applies it to the web views seen so far. */
    public synchronized void setFontSize(byte size) {
        if (size < 1 || size > ZOOM.length) {
            return;
        }
        mSize = size;
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putInt(KEY, size).apply();
        }
        for (Iterator<WeakReference<MidPageWebView>> it = mViews.iterator(); it.hasNext(); ) {
            MidPageWebView view = it.next().get();
            if (view == null) {
                it.remove();
            } else {
                apply(view);
            }
        }
    }

    /** Applies the stored size to the web view (and follows it for later changes). */
    public synchronized void refreshFontSize(MidPageWebView view) {
        if (view == null) {
            return;
        }
        boolean known = false;
        for (WeakReference<MidPageWebView> ref : mViews) {
            known |= ref.get() == view;
        }
        if (!known) {
            mViews.add(new WeakReference<MidPageWebView>(view));
        }
        apply(view);
    }

    private void apply(MidPageWebView view) {
        IX5WebSettings settings = view.getSettings();
        if (settings != null) {
            settings.setTextZoom(ZOOM[getFontSize() - 1]);
        }
    }

    /** Back to the normal size. */
    public synchronized void reset() {
        setFontSize(DEFAULT_SIZE);
    }
}
