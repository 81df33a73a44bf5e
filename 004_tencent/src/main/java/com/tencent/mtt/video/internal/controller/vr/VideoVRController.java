package com.tencent.mtt.video.internal.controller.vr;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

/**
 * VR playing of a player. Its renderer comes from the VR plugin, which is not available here, so
 * the controller keeps the requested type and mode but never enters VR and offers no surface.
 */
public class VideoVRController {
    private final Context mContext;
    private final H5VideoPlayer mPlayer;
    private int mVRType;
    private int mVRMode;

    public VideoVRController(Context context, H5VideoPlayer player) {
        mContext = context;
        mPlayer = player;
    }

    public void setVideoVRType(int type) {
        mVRType = type;
    }

    public int getVideoVRType() {
        return mVRType;
    }

    public void setVideoVRMode(int mode) {
        mVRMode = mode;
    }

    public boolean isVRMode() {
        return false;
    }

    public int getPlayingVRMode() {
        return 0;
    }

    public boolean switchVRPlayerMode(int mode) {
        return false;
    }

    public VideoSurfaceCreatorBase getSurfaceCreator() {
        return null;
    }

    public void requestShowVRPanel(Activity activity, ViewGroup target) {
    }

    public void exitVRMode() {
    }

    public void onScreenModeChanged(int screenMode) {
    }

    public void onVideoStartShowing() {
    }

    public void notifyActivityPause(Activity activity) {
    }

    public void notifyActivityResume() {
    }

    public void reset() {
        mVRMode = 0;
    }

    public void destory() {
        reset();
    }
}
