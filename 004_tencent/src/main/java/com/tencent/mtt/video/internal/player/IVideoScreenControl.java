/*
 * Screen-mode and lite-window controller for a player. It owns the H5VideoViewMounter, switches
 * screen modes and reports whether the video view sits in the activity decor view or a window
 * manager. It also sizes, updates and restores the lite window, and hands out the
 * ILiteWndGestureEventHandler that gesture code drives.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;

/**
 *
 * Controls the video's screen mode and lite window.
 */
public interface IVideoScreenControl {
    public H5VideoViewMounter getViewMounter();

    public void setGestrueDispatcher(VideoGestureDispatcher dispatcher);

    public void initLiteWndParams(int x, int y, int width, int height);

    public void putLiteWndToRightSize();

    public View getVideoDecorView();

    public boolean isVideoViewInActivityDecorView();

    public boolean isVideoViewInWm();

    public boolean isVideoViewInActivityWm();

    public void switchScreen(int screenMode, boolean bHasCd);

    public void restoreViewAfterChangeWnd();

    public ILiteWndGestureEventHandler getLiteWndGestureEventHandler();

    public void updateLiteWindowIfNeed();

    public void changeLiteWndBegin();

    public void revertLiteWndIfNeed();

    public boolean isFullScreenFromBackground();

    public int getScreenMode();

    public void reset();

    public void setIsFullScreenFromBackground(boolean flag);

    public boolean isVideoActivity(Context activity);

    public void detachFromWm();

    public boolean isSwitchFullScreenPending();

    public void onCustomViewHidden(View view);
}
