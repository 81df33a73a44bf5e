/*
 * Tracks whether the app is in the foreground or the background by watching activity lifecycle
 * callbacks, and tells registered listeners when that state flips. A pause schedules a switch to
 * background after mDelay milliseconds, and any resume before then cancels it, so moving from one
 * activity to the next does not report background. The static currentActivity holds the last
 * activity created or resumed.
 */
package com.garrevio.feportal.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

/**
 * 应用前后台状态管理
 */
public final class BackgroundManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BackgroundManager";

    private final long mDelay;
    private boolean mBackground;
    private final ArrayList<BackgroundListener> mBackgroundListeners = new ArrayList<>();
    public static Activity currentActivity = null;

    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * manager.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mChangeToBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            setBackground(true);
        }
    };

    /**
     * 防抖机制 delay毫秒内，前后台切换检测
     */
    public BackgroundManager(long delay) {
        mDelay = delay;
    }

    /**
     * 增加状态监听接口
     */
    public final void registerBackgroundListener(BackgroundListener listener) {
        synchronized (mBackgroundListeners) { // 安全
            mBackgroundListeners.add(listener);
        }
    }

    /**
     * 取消状态监听
     */
    public final void unregisterBackgroundListener(BackgroundListener listener) {
        synchronized (mBackgroundListeners) { // 安全
            mBackgroundListeners.remove(listener);
        }
    }

    public final boolean isBackground() {
        return mBackground;
    }

    private void setBackground(boolean background) {
        Log.d(TAG, "setBackground: " + background);
        // Listeners hear only real changes; mBackground starts false, so the first resume notifies
        // nobody.
        if (mBackground != background) {
            mBackground = background;
            Log.d(TAG, "setBackground: state changed");
            for (BackgroundListener l : mBackgroundListeners) {
                l.onBackgroundStateChanged(mBackground);
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: " + activity);
        currentActivity = activity;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted: " + activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed: " + activity);
        currentActivity = activity;
        // removeCallbacks drops every pending post of the runnable. With a 500 ms delay, if A
        // pauses at 0 ms and B resumes at 100 ms, the switch is cancelled; with no resume by 500
        // ms, setBackground(true) runs.
        mHandler.removeCallbacks(mChangeToBackgroundRunnable);
        setBackground(false);
    }

    @Override
    public final void onActivityPaused(Activity activity) { // 非前台
        Log.d(TAG, "onActivityPaused: " + activity);
        // Each pause posts the runnable again, and the next resume cancels all of those posts.
        mHandler.postDelayed(mChangeToBackgroundRunnable, mDelay);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped: " + activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState: " + activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed: " + activity);
    }

    /**
     * 监听背景状态改变
     */
    public interface BackgroundListener {

        void onBackgroundStateChanged(boolean background);
    }
}
