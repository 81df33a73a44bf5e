package com.tencent.tbs.video.export;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

import java.util.Map;

/**
 * The web core's side of one page video: the player reports its events here, and asks it to play,
 * pause or seek the page's media element. Without a page behind it the requests go straight back
 * to the player, as the core does once its element has changed state.
 */
public abstract class VideoProxyDefault {

    public enum NetworkState {
        Idle, Loading, Loaded
    }

    protected IH5VideoPlayer mPlayer;
    protected H5VideoInfo mVideoInfo;
    protected Context mContext;
    protected int mScreenMode;

    public VideoProxyDefault() {
    }

    public VideoProxyDefault(Context context) {
        mContext = context;
    }

    /** 1 page video, 2 sniffed video, 3 native, 6 internal player view. */
    public abstract int getProxyType();

    public Context getContext() {
        return mContext;
    }

    public void setVideoPlayer(IH5VideoPlayer player) {
        mPlayer = player;
    }

    public void setVideoInfo(H5VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public void setScreenMode(int screenMode) {
        mScreenMode = screenMode;
    }

    /** Plays in the player's current screen mode, unless that is 0 or 100. */
    public void dispatchPlay(int actionFrom) {
        if (mPlayer != null && mVideoInfo != null) {
            if (mPlayer.getScreenMode() != 0 && mPlayer.getScreenMode() != 100)
                mVideoInfo.mScreenMode = mPlayer.getScreenMode();
            mPlayer.play(mVideoInfo, actionFrom);
        }
    }

    public void dispatchPause(int actionFrom) {
        if (mPlayer != null) {
            mPlayer.pause(actionFrom);
        }
    }

    public void dispatchSeek(int position, int duration) {
        if (mPlayer != null) {
            mPlayer.seek(position);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean canPagePlay() {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isInPrefetchPage() {
        return false;
    }

    public int videoCountOnThePage() {
        return 1;
    }

    public Object getActualQProxy() {
        return null;
    }

    public int getSniffVideoID() {
        return -1;
    }

    public String getSniffVideoRefer() {
        return null;
    }

    public IVideoWebViewProxy getH5VideoWebViewProxy() {
        return null;
    }

    public void loadUrl(String url, Map<String, String> headers) {
    }

    public Object invokeWebViewClientMiscCallBackMethod(String method, Bundle args) {
        return null;
    }

    public SurfaceTexture createSurfaceTexture() {
        return null;
    }

    public void releaseSurfaceTexture() {
    }

    /** True when the page takes the switch over itself (the player then leaves its mode as it is). */
    public boolean onScreenModeChangeBefore(int fromScreenMode, int toScreenMode) {
        return false;
    }

    public void onScreenModeChanged(int fromScreenMode, int toScreenMode) {
        mScreenMode = toScreenMode;
    }

    public void onAttachVideoView(View view, int toScreenMode, int fromScreenMode) {
    }

    public void onPrepared(int duration, int width, int height) {
    }

    public void onPlayed() {
    }

    public void onPaused() {
    }

    public void onCompletion() {
    }

    public void onError(int what, int extra) {
    }

    public void onError2(int what, int extra, Throwable e) {
    }

    public void onInfo(int what, int extra) {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onSeekComplete(int position) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onVideoStartShowing() {
    }

    public void onTimedText(String text) {
    }

    public void onNetworkStateChanged(NetworkState state) {
    }

    public void onPlayerDestroyed(IH5VideoPlayer player) {
    }

    public void onPanelShow() {
    }

    public void onPanelHide() {
    }
}
