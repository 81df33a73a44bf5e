package com.tencent.tbs.video.export;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * Where a player lives: its context and the activity it is mounted in. The host subclasses it and
 * names the environment type (0 plain, 1..7 the host's setups).
 */
public abstract class PlayerEnv {
    protected Context mContext;
    protected IPlayerEnvListener mListener;

    public PlayerEnv(Context context) {
        mContext = context;
    }

    public abstract int getPlayerEnvType();

    public Context getContext() {
        return mContext;
    }

    public void setPlayerEnvLisenter(IPlayerEnvListener listener) {
        mListener = listener;
    }

    public Activity getVideoMountedActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    /**
     * Orientation 1 portrait, 2 landscape, 3 sensor landscape, else unspecified; returns the
     * request code the caller hands back later.
     */
    public int requestScreen(Activity activity, int orientation, int requestCode) {
        if (activity == null) return -1;
        int o = orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : orientation == 3 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        activity.setRequestedOrientation(o);
        return requestCode;
    }

    public void reqStatusBar(Activity activity, int mode) {
    }

    public boolean isAppBackground() {
        return false;
    }

    public boolean isStandardFullScreen() {
        return false;
    }

    public boolean handleBackPress() {
        return false;
    }

    public boolean handleEnterLiteWnd() {
        return false;
    }

    public void onPlayScreenModeChangeBefore(int beforeMode, int toMode) {
    }

    public void onPlayerExited() {
    }

    public void reqMoveTaskBackground() {
    }

    public boolean reqMoveTaskForeground() {
        return false;
    }

    public void resumePlayerRotateStatus() {
    }
}
