/*
 * Shows a web-content dialog of type 2 that fills the whole player panel but only lets touches
 * through inside a computed rectangle. setDialogSize takes the panel size. setWebContainerSize
 * runs the base sizing, then works out the touchable bounds from the orientation and pushes them
 * into the container. initWebContainer creates that container with whatever touchable bounds exist
 * at that moment, and updateArea refreshes them later. No close button is added.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

public class FullScreenRecommandOptDlg extends VideoProductOperationDialog {

    public FullScreenRecommandOptDlg(H5VideoMediaController mediaControllerInstance,
                  H5VideoProductOperationController controllerInstance, Context context,
                  IVideoWebViewProxy webViewProxy, String hippyPageName) {
        super(mediaControllerInstance, controllerInstance, context, webViewProxy,
                2, hippyPageName);
    }

    @Override
    protected void preLayout() {
        updateDialogSize();
    }

    @Override
    protected void setDialogSize() {
        //use the whole panel
        mWidth = getPanelWidth();
        mHeight = getPanelHeight();
    }

    @Override
    protected void setWebContainerSize() {
        super.setWebContainerSize();
        // Portrait: the band spans the full width, and its height is the width scaled by 576/640
        // and then by 1.56, centred vertically. For 1080x1920, deltaY = 972 * 1.56 = 1516, so y0 =
        // 202 and y1 = 1718. If deltaY exceeds mHeight, y0 goes negative and the band covers the
        // full height.
        if (mWidth < mHeight) {
            touchableX0 = 0;
            touchableX1 = mWidth;
            int deltaY = (int) (mWidth / 640.0 * 576.0);
            deltaY = (int) (deltaY * 1.56);
            touchableY0 = (mHeight - deltaY) / 2;
            touchableY1 = touchableY0 + deltaY;
        } else {
            // Landscape: the band spans the full width and the height between the top and bottom
            // bars.
            touchableY0 = mMediaControllerInstance.getTopBarHeight();
            touchableY1 = mHeight - mMediaControllerInstance.getBottomBarHeight();
            int deltaX = (int) (mHeight / 640.0 * 700.0);
            int scaledDeltaX = (int) (deltaX * 1.2);
            touchableX0 = 0;
            touchableX1 = mWidth;
        }
        // instanceof is false while mWebContainer is null, so nothing is pushed until
        // initWebContainer has created the container.
        if (mWebContainer instanceof PartAreaTouchableFrameLayout) {
            ((PartAreaTouchableFrameLayout) mWebContainer)
                    .updateArea(touchableX0, touchableY0, touchableX1, touchableY1);
        }
    }

    @Override
    protected void addCloseBotton() {
        //no close button for this dialog
    }

    @Override
    protected FrameLayout.LayoutParams initWebContainer() {
        final FrameLayout.LayoutParams webContainerlayoutParams =
                new FrameLayout.LayoutParams(mWidth, mHeight);

        // Starts with the current touchable fields; setWebContainerSize may replace them later
        // through updateArea.
        mWebContainer = new PartAreaTouchableFrameLayout(mContext,
                touchableX0, touchableY0, touchableX1, touchableY1);
        return webContainerlayoutParams;
    }

    /**
     * Only dispatches touch events that fall inside the rectangle (x0,y0)-(x1,y1);
     * events outside this rectangle are not dispatched.
     *
     * The rectangle is given relative to the web container.
     * */
    private class PartAreaTouchableFrameLayout extends FrameLayout {
        /**
         * Bounds in container coordinates; inArea treats every edge as outside.
         */
        private int x0, y0, x1, y1;

        public PartAreaTouchableFrameLayout(Context context,
                int touchableRawX0, int touchableRawY0, int touchableRawX1, int touchableRawY1) {
            super(context);
            x0 = touchableRawX0;
            y0 = touchableRawY0;
            x1 = touchableRawX1;
            y1 = touchableRawY1;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Logs the raw screen coordinates of every touch, inside the area or not.
            LogUtils.d("VideoProductOperationDialog", "husky - Touch On: " + ev.getRawX() + " - " + ev.getRawY());
            if (inArea(ev.getRawX(), ev.getRawY())) {
                LogUtils.d("VideoProductOperationDialog", "husky - In Area");
                return super.dispatchTouchEvent(ev);
            } else {
                LogUtils.d("VideoProductOperationDialog", "husky - Out of Area");
                // Returning false reports the event as unhandled, so neither this layout nor its
                // children receive it.
                return false;
            }
        }

        public void updateArea(int touchableRawX0, int touchableRawY0,
                               int touchableRawX1, int touchableRawY1) {
            //update the size of touchable area
            x0 = touchableRawX0;
            y0 = touchableRawY0;
            x1 = touchableRawX1;
            y1 = touchableRawY1;
        }

        private boolean inArea(float rawX, float rawY) {
            //transform from on-screen coordinates to web container coordinates
            if (mWebContainer != null) {
                // Subtracting the container's position in its window turns the raw point into
                // container coordinates; without a container the raw values are compared directly.
                int[] location = new int[2];
                mWebContainer.getLocationInWindow(location);
                rawX -= location[0];
                rawY -= location[1];
            }

            // Comparisons are strict, so with x0 = 0 a touch at exactly x = 0 is rejected.
            if (x0 < rawX && y0 < rawY && x1 > rawX && y1 > rawY) {
                return true;
            }
            return false;
        }
    }
}
