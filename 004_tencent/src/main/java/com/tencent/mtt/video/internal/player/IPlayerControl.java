/*
 * Declares what the player control exposes to its UI and screen code: view attach and removal
 * hooks, playback state and position queries, and video metadata such as title, URLs and
 * H5VideoInfo. It also covers episode playback, screen-mode and lite-window transitions, surface
 * lifecycle callbacks, error reporting to the UI and flags for SDK, live-stream and background
 * states.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.export.H5VideoInfo;

/**
 * PlayerControl's interface
 *
 */
public interface IPlayerControl {
    public boolean onViewAdded(View parent, View videoView);

    public boolean onViewRemoved(View parent, View videoView);

    public boolean isCrossedFromSdk();

    public void playEpisode(H5VideoEpisodeInfo episode, boolean bAutoNext);

    public boolean isPlaying();

    public void updateControlView();

    public View getInlinePanel();

    public void requestCreateSurface();

    public void setNextWindowToken(boolean isSmall);

    public void generateVideoTitleAndFrom();

    public void sendErrorToUI(int errorType, int what);

    public void beforeEnterLiteWnd();

    public boolean reqMoveTaskFg();

    public boolean beginSwtichScreen(int screenMode);

    public void sniffFailedAndJumpWebPage(String url);

    public void onEnterLiteWnd();

    public int getCurrentPosition();

    public int getDuration();

    public String getVideoTitle();

    public int getScreenMode();

    public Activity getActivity();

    public String getVideoUrl();

    public String getWebUrl();

    public H5VideoInfo getVideoInfo();

    public void onReqEpisodesCompleted();

    public int getProxyType();

    /**
     * Two surface-loss callbacks exist: onSurfaceDestroyed with no arguments and onSurfaceDetroy
     * below, which adds an isRegained flag.
     */
    public void onSurfaceCreated();

    public void onSurfaceDestroyed();

    public boolean isStandardFullScreen();

    public boolean isLiveStreaming();

    public int getVideoWidth();

    public int getVideoHeight();

    public boolean isActive();

    public int videoCountOnThePage();

    public boolean isSupportHardwareMode();

    public FrameLayout getFakeFullScreenPanel();

    public boolean isSdkMode();

    public boolean isDestroyed();

    /**
     * onScreenModeChangeBefore and onScreenModeChanged both receive the old mode and the new mode
     * as ints.
     */
    public void onScreenModeChanged(int fromMode, int toMode);

    public void onScreenModeChangeBefore(int fromMode, int newMode);

    public boolean isCompletioned();

    public ViewGroup getViewContainer();

    public void onSurfaceDetroy(boolean isRegained);

    public boolean isAppBackground();

    public boolean isCanAttachVideoToWebView();

    public boolean isSegsUrl();

    public int getCurrentHDClarity();

    public boolean isCrossingPlayerPending();
}
