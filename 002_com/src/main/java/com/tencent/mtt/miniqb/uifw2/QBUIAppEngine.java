/*
 * Keeps process-wide UI state in one singleton: the application Context and an image helper,
 * stored through either setApplicationContext overload, plus static flags for day mode, skin
 * support and a prefix. getWidth, getHeight and isLandscape read the default display through that
 * Context, so setApplicationContext must run first or they throw NullPointerException.
 */
package com.tencent.mtt.miniqb.uifw2;

import android.content.Context;
import android.view.WindowManager;

import com.tencent.mtt.miniqb.uifw2.base.resource.LibWebPInterface;
import com.tencent.mtt.miniqb.uifw2.base.resource.LibWrapper;

public class QBUIAppEngine {
    public static int SCROLL_MIN_STEP;

    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    static QBUIAppEngine mInstance = new QBUIAppEngine();
    Context mApplicationContext;
    private LibWebPInterface mLibWebPInterface;
    private LibWrapper mLibWrapper;

    public static boolean sIsDayMode = true;//是否白天模式
    public static boolean sSupportSkin = true;
    static public String prefix = null;

    public static QBUIAppEngine getInstance() {
        return mInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public void setApplicationContext(Context context, LibWebPInterface libWebPInterface) {
        mApplicationContext = context;
        mLibWebPInterface = libWebPInterface;
    }

    /**
     * Sets the Context and only the LibWrapper; a LibWebPInterface stored by the other overload is
     * kept, so calling both leaves both helpers set.
     */
    public void setApplicationContext(Context context, LibWrapper libWrapper) {
        mApplicationContext = context;
        mLibWrapper = libWrapper;
    }

    public LibWebPInterface getLibWebPInterface() {
        return mLibWebPInterface;
    }

    public LibWrapper getLibWrapper() {
        return mLibWrapper;
    }

    public void onOutOfMemoryError(final String aErrMsg) {
    }

    public int getWidth() {
        WindowManager wm = (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public int getHeight() {
        WindowManager wm = (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Strict comparison: a 1920x1080 display gives true, 1080x1920 gives false, and a square one
     * gives false.
     */
    public boolean isLandscape() {
        return getWidth() > getHeight();
    }
}
