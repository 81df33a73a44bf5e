/*
 * Gesture-driven operations on the lite window: zoom by x/y deltas, move by distances then end
 * with velocities, revert size and position for a target orientation and screen mode, plus begin
 * and end hooks around window changes.
 */
package com.tencent.mtt.video.internal.player;

public interface ILiteWndGestureEventHandler {
    public void zoomLiteWindow(int detlaX, int detlaY);

    public void zoomLiteWindowFinish();

    public boolean moveLiteWnd(int distanceX, int distanceY, boolean isCancelAutoPinch);

    public void moveLiteWndEnd(boolean dimisionLiteWnd, int mVelocityX, int mVelocityY);

    public void restoreViewAfterChangeWnd();

    public boolean revertLiteWndSize(int gotoOrientation, int gotoScreenMode);

    public boolean revertLiteWndPostion(int gotoOrientation, int gotoScreenMode);

    public void revertLiteWndEnd();

    public void changeLiteWndBegin();
}
