/*
 * Mounts a video render view in one of three hosts and moves or resizes it there: a container from
 * the player control for full screen, the activity's window manager for the floating lite window
 * (or as a full-screen fallback), or the application window manager. Three flags record the
 * current host, and getWindowManager picks the manager from them. reqAttachToWindow detaches from
 * the current host and then posts enterWmPlayMode to the main thread. In lite mode the shared
 * mWmParams holds the window's position and size: gesture callbacks move and zoom it and then snap
 * it back inside bounds through the gesture dispatcher. Each layout update in lite mode is copied
 * to mLastLiteWmParams for reuse.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;

/**
 * Lite-window sizes always include mLiteWindowBoarderDimen of padding on every side, so the
 * content area is each dimension minus twice that value.
 */
public class H5VideoViewMounter implements ILiteWndGestureEventHandler {
    private final static String LOGTAG = "H5VideoViewMounter";
    public WindowManager.LayoutParams mWmParams = null;
    /**
     * Last lite-window rectangle. A fresh WindowManager.LayoutParams starts at MATCH_PARENT (-1)
     * width and height, so isLastLiteWmParamsCached reports nothing cached until a real size is
     * saved.
     */
    public WindowManager.LayoutParams mLastLiteWmParams = new WindowManager.LayoutParams();
    WindowManager mWindowManager = null;
    private WindowManager mActivityWindowManager;
    private FrameLayout mDecorView;
    /**
     * Padding on each side of the lite window; the constructor replaces this initial value with a
     * resource size.
     */
    private int mLiteWindowBoarderDimen = 20;
    IPlayerControl mPlayerControl = null;
    public VideoGestureDispatcher mVideoGestureDispatcher;
    /**
     * Subtracted from the half-of-smaller-screen-side floor that zoomLiteWindow applies to small
     * windows.
     */
    public int mZoomExceedDimen = 0;
    public View bgView;
    public static final double X_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN = 0.4;
    public static final double Y_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN = 0.4;

    public static final double X_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN = 0.5;
    public static final double Y_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN = 0.5;
    /**
     * Set when a lite size was computed without a known video size, so updateLiteWindowIfNeed can
     * recompute it once the video size is known.
     */
    boolean mIsTmpLiteWindowSize;
    private Handler mHandler;
    /**
     * Default top offset for a lite window when no rectangle is cached.
     */
    private int mDefaultPosY;
    /**
     * At most one of these three host flags is set by the attach paths below; each is cleared by
     * detachFromWm.
     */
    private boolean mVideoViewInDecorView = false;
    boolean mVideoViewInWm;
    boolean mVideoViewInAtivityWm;
    View mVideoView;

    public H5VideoViewMounter(IPlayerControl videoPlayer) {
        mPlayerControl = videoPlayer;
        mWindowManager = (WindowManager) VideoManager.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mWmParams = new WindowManager.LayoutParams();
        // Top-left gravity makes x and y absolute offsets from the top-left corner, which all the
        // position arithmetic below relies on.
        mWmParams.format = PixelFormat.TRANSLUCENT;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWmParams.alpha = 1;
        mWmParams.dimAmount = 1.0f;
        mLiteWindowBoarderDimen = VideoResources.getDimensionPixelSize("video_dp_9");
        // Bound to the main looper so posted attach work runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mDefaultPosY = VideoResources.getDimensionPixelSize("video_dp_50") - mLiteWindowBoarderDimen;
    }

    public boolean isVideoViewInMounter() {
        // True when the view sits in any of the three hosts.
        return mVideoViewInDecorView || isViewInWm();
    }

    public boolean isVideoViewInActivityDecorView() {
        return mVideoViewInDecorView;
    }

    /**
     * Detaching first is required: each addView path below only adds a view whose parent is null.
     */
    public void reqAttachToWindow(View renderWindowView, int fromScreenMode, final int screenMode) {
        mVideoView = renderWindowView;
        if (isVideoViewInMounter()) {
            mPlayerControl.beforeEnterLiteWnd();
            setNextWindowToken(fromScreenMode, screenMode);
            detachFromWm();
        }
        // Posted so the attach runs after the detach. The mode check drops the request if the
        // player was destroyed or switched to another mode before it ran; for example, a request
        // for mode 103 followed by a full-screen request only attaches for the latter.
        mHandler.post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                if (!mPlayerControl.isDestroyed() && mPlayerControl.getScreenMode() == screenMode) {
                    LogUtils.d(LOGTAG, "playInWm");
                    enterWmPlayMode(screenMode);
                }
            }
        });
    }

    private void setNextWindowToken(int fromScreenMode, int screenMode) {
        if (mVideoView != null) {
            // 103 is the lite window screen mode
            mPlayerControl.setNextWindowToken(screenMode == 103 || fromScreenMode == 103);
        }
    }

    public FrameLayout getMountedDecorView() {
        // Null whenever the view is not in the decor container, even if mDecorView still holds a
        // reference.
        return mVideoViewInDecorView ? mDecorView : null;
    }

    @SuppressWarnings("deprecation")
    public void enterWmPlayMode(int enterScreenMode) {
        // Passing 0 as the source mode means only the target mode decides the token flag.
        setNextWindowToken(0, enterScreenMode);
        attachViewToWm(enterScreenMode);
        if (enterScreenMode == 103) {
            enterLiteVideoState(false);
        }
        else if (H5VideoPlayer.isFullScreen(enterScreenMode)) {
            Display display = getDisplay();
            int screenW = display.getWidth();
            int screenH = display.getHeight();

            // The long side is used as width to get a landscape rect. With isFullScreen true,
            // updateVideoWindow sets width and height to -1 (MATCH_PARENT), so only the top-left
            // (0,0) of this rect takes effect.
            updateVideoWindow(new Rect(0, 0, Math.max(screenW, screenH), Math.min(screenW, screenH)), true);
        }
    }

    @SuppressWarnings("deprecation")
    public Display getDisplay() {
        // Looked up on each call rather than cached, so rotation changes are picked up by callers.
        WindowManager windowmanager = (WindowManager) VideoManager.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return windowmanager.getDefaultDisplay();
    }

    WindowManager getWindowManager() {
        // The activity manager takes precedence. Null when the view is in the decor container or
        // not mounted, which makes updateVideoWindow return without changes.
        return mVideoViewInAtivityWm ? mActivityWindowManager : (mVideoViewInWm ? mWindowManager : null);
    }

    public void attachViewToWm(int enterScreenMode) {
        if (enterScreenMode == 103) {
            addViewToActivityWm();
        }
        else if (H5VideoPlayer.isFullScreen(enterScreenMode)) {
            // Full screen prefers the container supplied by the player control and falls back to
            // the activity window manager when that container is null.
            mDecorView = (FrameLayout) mPlayerControl.getViewContainer();
            if (mDecorView != null) {
                if (mDecorView != null && mVideoView != null && mVideoView.getParent() == null) {
                    mVideoView.setLayoutParams(FULL_SCREEN_LP);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoViewInDecorView = true;
                    // When onViewAdded returns true, the player control has placed the view itself
                    // and this class does not add it.
                    if (!mPlayerControl.onViewAdded(mDecorView, mVideoView)) {
                        mDecorView.addView(mVideoView, FULL_SCREEN_LP);
                    }
                }
            }
            else {
                if (mPlayerControl.getActivity() != null) {
                    addViewToActivityWm();
                }
                else {
                    // With neither a container nor an activity, the view is not mounted and a long
                    // toast is shown instead.
                    MttToaster.show("切换全屏模式:当前初始化Context不是activity,请检查设置!", Toast.LENGTH_LONG);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void addViewToApplicationWm() {
        LogUtils.d(LOGTAG, "addViewToApplicationWm type : " + mWmParams.type);
        // A null token and the hardware-accelerated flag are set; the window type already held in
        // mWmParams is kept.
        mWmParams.token = null;
        mWmParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        if (mVideoView != null && mVideoView.getParent() == null) {
            mVideoViewInWm = true;
            LogUtils.d("TIME_TEST", "TIME_TEST, mWindowManager.addView begin");
            try {
                mWindowManager.addView(mVideoView, mWmParams);
            }
            catch (Exception e) { }
        }
    }

    private void addViewToActivityWm() {
        LogUtils.d(LOGTAG, "addViewToActivityWm");
        Activity activity = mPlayerControl.getActivity();
        if (activity != null) {
            if (mActivityWindowManager == null) {
                // Cached on first use; isVideoActivity later compares a context's window manager
                // with this instance.
                mActivityWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            }
            mWmParams.token = null;
            // An application-level window type, which attaches to the activity's window.
            mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mWmParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            if (mVideoView != null && mVideoView.getParent() == null) {
                mVideoViewInAtivityWm = true;
                try {
                    mActivityWindowManager.addView(mVideoView, mWmParams);
                }
                catch (Exception e) { }
            }
        }
    }

    void detachFromWm() {
        LogUtils.d(LOGTAG, "detachFromWm");
        // Each host is checked separately and its flag cleared before removal, so a repeated call
        // does nothing.
        if (mVideoView != null && mVideoViewInWm) {
            mWmParams.token = null;
            mVideoViewInWm = false;
            try {
                mWindowManager.removeViewImmediate(mVideoView);
            }
            catch (Exception e) { }
        }
        if (mVideoView != null && mVideoViewInDecorView && mDecorView != null) {
            mVideoViewInDecorView = false;
            // onViewRemoved returning true means the player control removed the view itself.
            if (!mPlayerControl.onViewRemoved(mDecorView, mVideoView)) {
                mDecorView.removeView(mVideoView);
            }
            mDecorView = null;
        }
        if (mVideoView != null && mVideoViewInAtivityWm) {
            mVideoViewInAtivityWm = false;
            try {
                mActivityWindowManager.removeViewImmediate(mVideoView);
            }
            catch (Exception e) { }
        }
    }

    /**
     * Picks the lite rectangle in this order: a cached rect, recomputed from the cached x, y and
     * width when isUpdate is set and reused exactly otherwise; with nothing cached, a default rect
     * at mDefaultPosY. It then sizes the window and corrects its size or position.
     */
    void enterLiteVideoState(boolean isUpdate) {
        if (mVideoView != null) {
            Rect liteRect = null;
            if (isLastLiteWmParamsCached()) {
                if (isUpdate) {
                    liteRect = calcLiteWndRect(mLastLiteWmParams.x, mLastLiteWmParams.y, mLastLiteWmParams.width);
                }
                else {
                    liteRect = new Rect(mLastLiteWmParams.x, mLastLiteWmParams.y,
                                        mLastLiteWmParams.x + mLastLiteWmParams.width,
                                        mLastLiteWmParams.y + mLastLiteWmParams.height);
                }
            }
            else {
                // computeRectWithNoBoarder ignores the x passed here and centres the window
                // horizontally.
                liteRect = calcLiteWndRect(mWmParams.x, mDefaultPosY, 0);
            }
            setNormalBackgound();
            updateVideoWindow(liteRect, false);
            // Runs after the layout update so any correction starts from the size just applied.
            revertLiteWndIfNeed();
            mPlayerControl.onEnterLiteWnd();
        }
    }

    public Rect calcLiteWndRect(int posx, int posy, int recommandWidth) {
        // Adds the border to both dimensions while keeping left and top. For example, a 810x455
        // content rect at left 108 with a 27 px border gives right 972 and a height of 509.
        Rect rect = computeRectWithNoBoarder(posx, posy, recommandWidth);
        rect.right = rect.left + rect.width() + mLiteWindowBoarderDimen * 2;
        rect.bottom = rect.top + rect.height() + mLiteWindowBoarderDimen * 2;

        return rect;
    }

    public boolean isLastLiteWmParamsCached() {
        // Requires both dimensions to be positive; the default -1 from MATCH_PARENT counts as not
        // cached.
        return mLastLiteWmParams.width > 0 && mLastLiteWmParams.height > 0;
    }

    private void updateVideoWindow(Rect r, boolean isFullScreen) {
        WindowManager wm = getWindowManager();
        // Needs a window-manager host and a parented view; a view in the decor container takes
        // this early return.
        if (wm == null || mVideoView == null || mVideoView.getParent() == null) {
            return;
        }
        if (!isFullScreen) {
            // Lite mode replaces the flags entirely rather than adding to them. Not-touch-modal
            // and not-focusable let touches outside the small window and key input reach the
            // windows behind it.
            mWmParams.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (SmallWindowFeature.isSupportMoveOut) {
                // No-limits lets the window be placed partly off-screen, which the move and snap
                // bounds below allow for.
                mWmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }
            mWmParams.width = r.width();
            mWmParams.height = r.height();
        }
        else {
            mWmParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                              WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                              WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                              WindowManager.LayoutParams.FLAG_FULLSCREEN |
                              WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            mWmParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            mWmParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            // -1 is MATCH_PARENT in both dimensions.
            mWmParams.width = -1;
            mWmParams.height = -1;
        }
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWmParams.x = r.left;
        mWmParams.y = r.top;

        updateViewLayout(wm); // mLastLiteWmParams set in this place
        LogUtils.d(LOGTAG, "updateVideoWindow left=" + r.left + ",top=" + r.top);
        LogUtils.d(LOGTAG, "updateVideoWindow w=" + mWmParams.width + ", h= " + mWmParams.height);
    }

    public void updateViewLayout(WindowManager wm) {
        wm.updateViewLayout(mVideoView, mWmParams);
        // Saving only in lite mode keeps full-screen sizes from overwriting the cached lite
        // rectangle.
        if (mPlayerControl.getScreenMode() == 103) {
            saveLastLiteWndParams();
        }
    }

    /**
     * Returns the content rect without the border, keeping the video aspect ratio. Example in
     * portrait 1080x1920 with 1920x1080 video and a 27 px border: maxH=768, w=810,
     * h=810*1080/1920=455. 455 is under 768, so the rect keeps left=(1080-810-54)/2=108.
     */
    private Rect computeRectWithNoBoarder(int left, int top, int recommendWidth) {
        Display display = getDisplay();
        int screenW = display.getWidth();
        int screenH = display.getHeight();
        int videoWidth = mPlayerControl.getVideoWidth();
        int videoHeight = mPlayerControl.getVideoHeight();
        LogUtils.d(LOGTAG, "videoHeight=" + videoHeight + ",videoWidth=" + videoWidth);
        LogUtils.d(LOGTAG, "recommendWidth=" + recommendWidth);
        int w;
        int h;
        // Without a known video size, a 3:2 placeholder based on the smaller screen side is used
        // and marked as temporary.
        if ((videoHeight == 0) || (videoWidth == 0)) {
            w = Math.min(screenW, screenH) * 3 / 4;
            h = Math.min(screenW, screenH) * 2 / 4;
            mIsTmpLiteWindowSize = true;
        }
        else {
            if (recommendWidth > 0) {
                // The recommended width wins and the height follows the aspect ratio, with integer
                // division truncating.
                w = recommendWidth;
                h = w * videoHeight / videoWidth;
            }
            else if (screenW < screenH) {
                //竖屏
                int maxH = screenH * 2 / 5;
                w = screenW * 3 / 4;
                h = w * videoHeight / videoWidth;
                // A tall video would exceed two fifths of the screen height, so the height is
                // capped and the width recomputed from it.
                if (h > maxH) {
                    h = maxH;
                    w = h * videoWidth / videoHeight;
                }
            }
            else {
                //横屏
                int maxW = screenW * 2 / 5;
                h = screenH * 3 / 4;
                w = h * videoWidth / videoHeight;
                // Landscape mirror of the portrait case: width is capped at two fifths of the
                // screen width.
                if (w > maxW) {
                    w = maxW;
                    h = w * videoHeight / videoWidth;
                }
            }
        }
        LogUtils.d("onMeasure", "onMeasure0 w = " + w + ",h = " + h);
        LogUtils.d("onMeasure", "onMeasure0 l = " + left + ",t = " + top);
        // Centred horizontally including both borders; the left argument is only logged. Clamped
        // at 0 when the window is wider than the screen.
        int i = (screenW - w - mLiteWindowBoarderDimen * 2) / 2;
        if (i < 0) {
            i = 0;
        }
        return new Rect(i, top, i + w,  top + h);
    }

    @Override
    public boolean moveLiteWnd(int distanceX, int distenceY, boolean touchOut) {
        LogUtils.d(LOGTAG, "onPressAndMove() distanceX = " + distanceX + ",distanceY=" + distenceY);
        if (mVideoView == null) {
            return false;
        }
        Rect displayRegionRect = getDisplayRect();
        Rect liteWndRect = getLiteWndRect();
        // The display rect extended by half the window's size on each side.
        Rect maxMoveRect = getMaxMoveRect(displayRegionRect, liteWndRect);

        if (mVideoView != null && isViewInWm()) {
            updateWmParams(distanceX, distenceY);
            LogUtils.d(LOGTAG, "onPressAndMove,lite wnd x=" + mWmParams.x
                       + ",y=" + mWmParams.y);
            updateViewLayout(getWindowManager());
        }
        return maxMoveRect.contains(liteWndRect);
    }

    private boolean isViewInWm() {
        return (mVideoViewInWm || mVideoViewInAtivityWm);
    }

    @Override
    public boolean revertLiteWndPostion(int distanceX, int distenceY) {
        LogUtils.d(LOGTAG, "onPressAndMove() distanceX = " + distanceX + ",distanceY=" + distenceY);
        // Applies the given absolute position without any bounds check and always returns false.
        if (mWmParams != null && mVideoView != null && isViewInWm()) {
            updateWmParams(distanceX, distenceY);
            LogUtils.d(LOGTAG, "onPressAndMove,lite wnd x=" + mWmParams.x
                       + ",y=" + mWmParams.y);
            updateViewLayout(getWindowManager());
        }

        return false;
    }

    public void updateWmParams(int l, int t) {
        mWmParams.x = l;
        mWmParams.y = t;
    }

    @Override
    public void zoomLiteWindow(int sqrt, int direction) {
        if (mVideoView != null && isViewInWm()) {
            // These maxima already include two borders, for example 1080+54=1134 on a 1080 px wide
            // display.
            int screenW = getMaxWidthForLiteWnd();
            int screenH = getMaxHeightForLiteWnd();
            int minScreen = Math.min(screenH, screenW);

            int width = mVideoView.getLayoutParams().width;
            int height = mVideoView.getLayoutParams().height;
            LogUtils.d(LOGTAG, "xxx,width = " + width + ",height =" + height + ",distance = " + sqrt);

            int videoWidth = mPlayerControl.getVideoWidth();
            int videoHeight = mPlayerControl.getVideoHeight();

            int finalWidth;
            int finalHeight;

            int l = mLiteWindowBoarderDimen * 2;
            // With an unknown video size a fixed placeholder is used and sqrt has no effect.
            if (videoHeight == 0 || videoWidth == 0) {
                finalWidth = minScreen * 3 / 4;
                finalHeight = minScreen * 2 / 4;
                mIsTmpLiteWindowSize = true;
            }
            else if ((videoWidth * screenH) > (videoHeight * screenW)) {
                width += sqrt;
                LogUtils.d(LOGTAG, "xxx,screenW = " + screenW);
                // Width is capped at the maximum, which includes the border.
                if (width >= screenW) {
                    width = screenW;
                    LogUtils.d(LOGTAG, "xxx,maxWidth = " + width);
                }
                // Below half the smaller side (less mZoomExceedDimen), the window is set to that
                // floor instead of following the finger.
                if (Math.max(width, height) < (minScreen / 2 - mZoomExceedDimen)) {
                    if (width > height) {
                        finalWidth = minScreen / 2 - mZoomExceedDimen - l;
                        finalHeight = finalWidth * videoHeight / videoWidth;
                    }
                    else {
                        finalHeight = minScreen / 2 - mZoomExceedDimen - l;
                        finalWidth = finalHeight * videoWidth / videoHeight;
                    }
                }
                else {
                    LogUtils.d(LOGTAG, "xxx,width - padding = " + (width - l));
                    // Example: width 864 plus sqrt 100 gives 964; content 910x511 (910*1080/1920
                    // truncated); plus borders 964x565.
                    finalWidth = width - l;
                    finalHeight = finalWidth * videoHeight / videoWidth;
                    LogUtils.d(LOGTAG, "xxx,finalHeight - padding = " + (finalHeight));
                }

                finalWidth = finalWidth + l;
                finalHeight = finalHeight + l;
            }
            else {
                // Height-driven mirror of the width branch.
                height += sqrt;
                if (height >= screenH) {
                    height = screenH;
                }
                if (Math.max(width, height) < (minScreen / 2 - mZoomExceedDimen)) {
                    if (width > height) {
                        finalWidth = minScreen / 2 - mZoomExceedDimen - l;
                        finalHeight = finalWidth * videoHeight / videoWidth;
                    }
                    else {
                        finalHeight = minScreen / 2 - mZoomExceedDimen - l;
                        finalWidth = finalHeight * videoWidth / videoHeight;
                    }
                }
                else {
                    finalHeight = height - l;
                    finalWidth = finalHeight * videoWidth / videoHeight;
                }

                finalWidth = finalWidth + l;
                finalHeight = finalHeight + l;
            }
            // Current window rect, from which one corner is kept fixed while the opposite edges
            // move.
            Rect rect = new Rect(mWmParams.x, mWmParams.y, mWmParams.x + mWmParams.width, mWmParams.y
                                 + mWmParams.height);
            LogUtils.d(LOGTAG, "updateRect before right = " + rect.right + ",bottom =" + rect.bottom);
            LogUtils.d(LOGTAG, "updateRect,before, left = " + rect.left + ",top =" + rect.top);
            LogUtils.d(LOGTAG, "xxx, finalWidth = " + finalWidth + ",finalHeight =" + finalHeight);
            // the touched corner decides which edges stay fixed
            switch (direction) {
                case 0:
                    // Keeps the right and bottom edges and moves left and top.
                    rect.left = rect.right - finalWidth;
                    rect.top = rect.bottom - finalHeight;
                    break;
                case 4:
                    // Keeps the left and bottom edges.
                    rect.right = rect.left + finalWidth;
                    rect.top = rect.bottom - finalHeight;
                    break;
                case 6:
                    // Keeps the right and top edges.
                    rect.left = rect.right - finalWidth;
                    rect.bottom = rect.top + finalHeight;
                    break;
                case 8:
                default:
                    // Any other direction value keeps left and top.
                    rect.right = rect.left + finalWidth;
                    rect.bottom = rect.top + finalHeight;
                    break;
            }
            updateVideoWindow(rect, false);
        }
    }

    void removeBoarder() {
        if (mVideoView != null) {
            // While a crossing player is pending, the border padding stays and the background is
            // not changed.
            if (mPlayerControl.isCrossingPlayerPending()) {
                mVideoView.setPadding(mLiteWindowBoarderDimen,
                                      mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
            }
            else {
                mVideoView.setBackgroundColor(Color.BLACK);
                mVideoView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void zoomLiteWindowFinish() {
        if (mVideoView != null) {
            // An out-of-range size is corrected first; otherwise only the position is snapped.
            if (needRevertSize()) {
                putWndToRightSize();
            }
            else {
                putWndToRightPostion(false, 0, 0);
            }
        }
    }

    @SuppressWarnings("deprecation")
    boolean needRevertSize() {
        // Reads the size from mWmParams, not from the view's layout params as zoomLiteWindow does.
        if (mVideoView == null || !isViewInWm()) {
            return false;
        }
        boolean needRevert = false;
        int screenW = getMaxWidthForLiteWnd();
        int screenH = getMaxHeightForLiteWnd();

        int width = mWmParams.width;
        int height = mWmParams.height;

        LogUtils.d(LOGTAG, "needRevert  width= " + width + ",height = " + height);
        // Example with max 1134x1974: 1200x675 exceeds; 500x281 is too small because 500 < 1134/2
        // = 567.
        if (exceedRevert(width, height, screenW, screenH)) {
            needRevert = true;
        }
        else if (tooSmallRevert(width, height, screenW, screenH)) {
            needRevert = true;
        }

        return needRevert;
    }

    @SuppressWarnings("deprecation")
    protected int getMaxWidthForLiteWnd() {
        Display display = getDisplay();
        // Includes both borders because lite-window sizes include the padding.
        return display.getWidth() + mLiteWindowBoarderDimen * 2;
    }

    @SuppressWarnings("deprecation")
    protected int getMaxHeightForLiteWnd() {
        Display display = getDisplay();
        return display.getHeight() + mLiteWindowBoarderDimen * 2;
    }

    @SuppressWarnings("deprecation")
    void putWndToRightSize() {
        if (isViewInWm() || mVideoView != null) {
            int screenW = getMaxWidthForLiteWnd();
            int screenH = getMaxHeightForLiteWnd();

            int width = mVideoView.getLayoutParams().width;
            int height = mVideoView.getLayoutParams().height;

            int videoWidth = mPlayerControl.getVideoWidth();
            int videoHeight = mPlayerControl.getVideoHeight();
            LogUtils.d(LOGTAG, "xxx,width = " + width);
            LogUtils.d(LOGTAG, "xxx,height = " + height);
            LogUtils.d(LOGTAG, "xxx,screenW = " + screenW);
            LogUtils.d(LOGTAG, "xxx,screenH = " + screenH);
            // The distance passed to the dispatcher is negative when the window is too big and
            // positive when it is too small. For example, width 1200 against 1134 gives -66, and a
            // longest side of 500 gives 567-500=67.
            if (exceedRevert(width, height, screenW, screenH)) {
                // Same aspect comparison as zoomLiteWindow, so the correction uses the axis that
                // zoom will grow or shrink.
                if ((videoWidth * screenH) > (videoHeight * screenW)) {
                    if (mVideoGestureDispatcher != null)
                        mVideoGestureDispatcher.revertWndSize(screenW - width);
                    LogUtils.d(LOGTAG, "xxx,1=> screenW - width = " + (screenW - width));
                }
                else {
                    if (mVideoGestureDispatcher != null)
                        mVideoGestureDispatcher.revertWndSize(screenH - height);
                    LogUtils.d(LOGTAG, "xxx,2=> screenW - width = " + (screenH - height));
                }
            }
            else if (tooSmallRevert(width, height, screenW, screenH)) {
                LogUtils.d(LOGTAG, "xxx,3=> screenW - width = " +
                           (Math.min(screenH, screenW) / 2 - Math.max(width, height)));
                if (mVideoGestureDispatcher != null) {
                    mVideoGestureDispatcher.revertWndSize((Math.min(screenH, screenW) / 2 - Math.max(width, height)));
                }
            }
        }
    }

    protected boolean tooSmallRevert(int width, int height, int maxScreenW, int maxScreenH) {
        // Too small when the longer side is under half the shorter maximum.
        return Math.max(width, height) < Math.min(maxScreenH, maxScreenW) / 2;
    }

    protected boolean exceedRevert(int width, int height, int maxScreenW, int maxScreenH) {
        return (width > maxScreenW) || (height > maxScreenH);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean revertLiteWndSize(int recoverDistance, int direction) {
        // While a revert is still needed, each step zooms by recoverDistance and returns true.
        // Once in range, it snaps the position and returns false.
        boolean needRevert = needRevertSize();
        LogUtils.d(LOGTAG, "needRevert = " + needRevert + ",revertLiteWndSize = " + recoverDistance);
        if (needRevert) {
            zoomLiteWindow(recoverDistance, direction);
            return true;
        }
        else {
            putWndToRightPostion(false, 0, 0);
            return false;
        }

    }

    @Override
    public void revertLiteWndEnd() {
        putWndToRightPostion(false, 0, 0);
    }

    void updateLiteWindowIfNeed() {
        if (mIsTmpLiteWindowSize) {
            LogUtils.d(LOGTAG, "updateLiteWindowIfNeed true");

            // enterLiteVideoState may set the flag again if the video size is still unknown, but
            // it is cleared here afterwards.
            enterLiteVideoState(true);
            mIsTmpLiteWindowSize = false;
        }
    }

    void revertLiteWndIfNeed() {
        // Only acts in lite mode with the view in a window manager.
        if (mPlayerControl.getScreenMode() == 103) {
            if (isViewInWm()) {
                if (needRevertSize()) {
                    putWndToRightSize();
                }
                else {
                    putWndToRightPostion(false, 0, 0);
                }
            }
        }
    }

    public void removeBackGroundIfNeed() {
        if (mVideoView != null) {
            // Transparent background while keeping the border padding, so the content does not
            // shift during a gesture.
            mVideoView.setBackgroundDrawable(VideoResources.getDrawable("video_transparent"));
            mVideoView.setPadding(mLiteWindowBoarderDimen,
                                  mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
        }
    }

    public Rect getMaxMoveRect(Rect displayRegionRect, Rect liteWndRect) {
        Rect maxDisplayRect = new Rect(displayRegionRect);
        int width = liteWndRect.right - liteWndRect.left;
        int height = liteWndRect.bottom - liteWndRect.top;

        // Half of each dimension may leave the screen during a move. Example: a 864x540 window
        // extends the bounds by 432 horizontally and 270 vertically.
        double insidePedestalW = (X_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN * width) ;
        double insidePedestalH = (Y_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN * height);
        maxDisplayRect.left -= (int)insidePedestalW;
        maxDisplayRect.top -= (int)insidePedestalH;
        maxDisplayRect.right += (int)insidePedestalW;
        maxDisplayRect.bottom += (int)insidePedestalH;

        return maxDisplayRect;

    }

    public Rect getMaxDisplayRect(Rect displayRegionRect, Rect liteWndRect, boolean touchOut) {
        Rect maxDisplayRect = new Rect(displayRegionRect);
        int width = liteWndRect.right - liteWndRect.left;
        int height = liteWndRect.bottom - liteWndRect.top;

        double insidePedestalW = 0.0;
        double insidePedestalH = 0.0;
        // Without touchOut the bounds are exactly the display rect; with it, 40% of each dimension
        // may stay outside.
        if (touchOut) {
            insidePedestalW = (X_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN * width);

            insidePedestalH = (Y_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN * height);
        }

        maxDisplayRect.left -= (int)insidePedestalW;
        maxDisplayRect.top -= (int)insidePedestalH;
        maxDisplayRect.right += (int)insidePedestalW;
        maxDisplayRect.bottom += (int)insidePedestalH;

        return maxDisplayRect;
    }

    @Override
    public void moveLiteWndEnd(boolean canStay, int vX, int vY) {
        if (mVideoView != null && isViewInWm()) {
            putWndToRightPostion(canStay, vX, vY);
        }
    }

    /**
     * Computes the vector that brings the window inside its allowed bounds. When that vector is
     * non-zero and canStay is false, a fling velocity on an axis with no correction adds a push
     * along that axis. The dispatcher then animates from the current position; a zero vector only
     * restores the normal look.
     */
    void putWndToRightPostion(boolean canStay, int vX, int vY) {
        if (mVideoView != null && isViewInWm()) {
            Rect displayRect = getDisplayRect();
            Rect liteWndRect = getLiteWndRect();
            Rectangle vector = calculateGoingInsideVector(displayRect,
                               liteWndRect, canStay);
            boolean isFakeHit = false;

            if (vector.x != 0 || vector.y != 0) {
                if (!canStay) {
                    float fakeHitRate;
                    // A push is added only on an axis that is already in bounds, and only when
                    // another axis is out. Example: vX=750 gives rate 1/4, so an 864 px wide
                    // window gets x=216 in the sign of vX.
                    if (vector.x == 0) {
                        int fakeVelocityX = Math.abs(vX);
                        fakeHitRate = getFakeHiteRate(fakeVelocityX);
                        if (fakeVelocityX > 0) {
                            if (vX > 0) {
                                vector.x = liteWndRect.width() * fakeHitRate;
                            }
                            else {
                                vector.x = -liteWndRect.width() * fakeHitRate;
                            }
                            isFakeHit = true;
                        }
                    }
                    if (vector.y == 0) {
                        int fakeVelocityY = Math.abs(vY);
                        if (fakeVelocityY > 0) {
                            fakeHitRate = getFakeHiteRate(fakeVelocityY);
                            if (vY > 0) {
                                vector.y = liteWndRect.height() * fakeHitRate;
                            }
                            else {
                                vector.y = -liteWndRect.height() * fakeHitRate;
                            }
                            isFakeHit = true;
                        }
                    }
                }
                if (mVideoView != null && mVideoGestureDispatcher != null) {
                    mVideoGestureDispatcher.revertWndPostion(isFakeHit, mWmParams.x,
                            mWmParams.y, (int) vector.x, (int) vector.y);
                }
            }
            else {
                restoreViewAfterChangeWnd();
            }
        }

    }

    @Override
    public void restoreViewAfterChangeWnd() {
        setNormalBackgound();
        if (mVideoGestureDispatcher != null) {
            mVideoGestureDispatcher.restoreControlView();
        }
    }

    private void setNormalBackgound() {
        if (mVideoView != null && !mPlayerControl.isCrossingPlayerPending()) {
            mVideoView.setBackgroundDrawable(VideoResources.getDrawable("video_small_window_bg"));
            mVideoView.setPadding(mLiteWindowBoarderDimen,
                                  mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
        }
    }

    /**
     * Maps fling speed to a fraction of the window size: under 300 gives 1/8, under 600 gives 1/6,
     * under 1000 gives 1/4, under 2000 gives 1/2, and anything else gives 2/3.
     */
    private float getFakeHiteRate(int velocityFake) {
        float hitRate;
        if (velocityFake < 300) {
            hitRate = 1f / 8f;
        }
        else if (velocityFake < 600) {
            hitRate = 1f / 6f;
        }
        else if (velocityFake < 1000) {
            hitRate = 1f / 4f;
        }
        else if (velocityFake < 2000) {
            hitRate = 1f / 2f;
        }
        else {
            hitRate = 2f / 3f;
        }
        return hitRate;
    }

    /**
     * 求liteWnd如何移动到会全部落在显示区域里面
     *
     * @return 一个Rectangle，x和y表示还是在屏幕外面，需要移动的位移。都为0证明已经全部在屏幕内
     */
    private Rectangle calculateGoingInsideVector(Rect displayRegionRect,
            Rect liteWndRect, boolean touchOut) {
        LogUtils.d("H5VideoViewMounter", "calculateGoingInsideVector liteWndRect.left = " + liteWndRect.left
                   + ",liteWndRect.top = "
                   + liteWndRect.top);
        // Allowed bounds: the display rect, widened by 40% of the window size when touchOut is
        // set.
        Rect maxDisplayRect = getMaxDisplayRect(displayRegionRect, liteWndRect, touchOut);
        LogUtils.d("H5VideoViewMounter", "jdoe,outsideDisplayRect.left = " + maxDisplayRect.left);
        LogUtils.d("H5VideoViewMounter", "jdoe,outsideDisplayRect.top = " + maxDisplayRect.top);
        LogUtils.d("H5VideoViewMounter", "jdoe,outsideDisplayRect.right = " + maxDisplayRect.right);
        LogUtils.d("H5VideoViewMounter", "jdoe,outsideDisplayRect.bottom = " + maxDisplayRect.bottom);
        Rectangle shortestEdge = new Rectangle(0, 0);
        if (!maxDisplayRect.contains(liteWndRect)) {
            // The union grows the bounds only on the sides the window overflows. Each bounds
            // corner minus the matching union corner is therefore non-zero only on those sides.
            Rect unionRect = new Rect(maxDisplayRect);
            unionRect.union(liteWndRect);
            LogUtils.d("H5VideoViewMounter", "jdoe,uninDisplayRect.left = " + unionRect.left);
            LogUtils.d("H5VideoViewMounter", "jdoe,uninDisplayRect.top = " + unionRect.top);
            LogUtils.d("H5VideoViewMounter", "jdoe,uninDisplayRect.right = " + unionRect.right);
            LogUtils.d("H5VideoViewMounter", "jdoe,uninDisplayRect.bottom = " + unionRect.bottom);
            Point insideDisplayRectPoint00 = new Point(maxDisplayRect.left, maxDisplayRect.top);
            Point insideDisplayRectPoint10 = new Point(maxDisplayRect.right, maxDisplayRect.top);
            Point insideDisplayRectPoint11 = new Point(maxDisplayRect.right, maxDisplayRect.bottom);
            Point insideDisplayRectPoint01 = new Point(maxDisplayRect.left, maxDisplayRect.bottom);
            Point unionRectPoint00 = new Point(unionRect.left, unionRect.top);
            Point unionRectPoint10 = new Point(unionRect.right, unionRect.top);
            Point unionRectPoint11 = new Point(unionRect.right, unionRect.bottom);
            Point unionRectPoint01 = new Point(unionRect.left, unionRect.bottom);
            Rectangle outVector[] = new Rectangle[4];
            outVector[0] = new Rectangle(insideDisplayRectPoint00, unionRectPoint00);
            outVector[1] = new Rectangle(insideDisplayRectPoint10, unionRectPoint10);
            outVector[2] = new Rectangle(insideDisplayRectPoint11, unionRectPoint11);
            outVector[3] = new Rectangle(insideDisplayRectPoint01, unionRectPoint01);

            // Keeps whichever of the four corner vectors has the greatest length. Example: bounds
            // (-27,-27,1107,1884) and window (-300,100,564,640) give union left -300; corner
            // vectors (273,0), (0,0), (0,0) and (273,0) produce (273,0), moving the window right
            // by 273.
            shortestEdge = outVector[0];
            for (int i = 1; i < outVector.length; i++) {
                if (shortestEdge.getLength() < outVector[i].getLength()) {
                    shortestEdge = outVector[i];
                }
            }
        }
        LogUtils.d("H5VideoViewMounter", "calculateGoingInsideVector outside x= " + shortestEdge.x
                   + ",y=" + shortestEdge.y + ",length = " + shortestEdge.getLength());
        return shortestEdge;

    }

    private Rect getDisplayRect() {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay().getMetrics(metrics);
        LogUtils.d(LOGTAG, "getDisplayRect 　widthPixels　= " + metrics.widthPixels);
        LogUtils.d(LOGTAG, "getDisplayRect 　heightPixels　= " + metrics.heightPixels);
        int exceedDimn = this.mLiteWindowBoarderDimen;
        // Display area grown by one border on each side and shortened by the status bar. Example:
        // 1080x1920, bar 63, border 27 gives (-27,-27,1107,1884).
        return new Rect(0 - exceedDimn, 0 - exceedDimn, metrics.widthPixels + exceedDimn,
                          (metrics.heightPixels - getStatusBarHeight()) + exceedDimn);
    }

    private Rect getLiteWndRect() {
        // The lite rectangle as held in mWmParams, border included.
        int left = mWmParams.x;
        int top = mWmParams.y;
        int width = mWmParams.width;
        int height = mWmParams.height;

        return new Rect(left, top, left + width, top + height);
    }

    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Activity activity = mPlayerControl.getActivity();
        if (activity != null) {
            Window toWindow = activity.getWindow();
            View decorView = toWindow.getDecorView();
            decorView.getWindowVisibleDisplayFrame(rectangle);
        }
        // The top of the activity's visible frame; without an activity the rect stays empty and
        // this is 0.
        int statusBarHeight = rectangle.top;
        LogUtils.d(LOGTAG, "getStatusBarHeight = " + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * Holds a 2D vector, not a rectangle; the Point constructor stores begin minus end.
     */
    static class Rectangle {
        float x = 0;
        float y = 0;
        private float length;

        public Rectangle(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public Rectangle(Point begin, Point end) {
            this.x = begin.x - end.x;
            this.y = begin.y - end.y;
        }

        public float getLength() {
            // Recomputed on every call, so changes to x or y are always reflected.
            this.length = (float) Math.sqrt(x * x + y * y);
            return length;
        }
    }

    /**
     * A single shared instance, full size and centred, used for every decor-container mount.
     */
    static final FrameLayout.LayoutParams FULL_SCREEN_LP = new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER);

    public void saveLastLiteWndParams() {
        // Copies only position and size; other layout fields are not cached.
        mLastLiteWmParams.x = mWmParams.x;
        mLastLiteWmParams.y = mWmParams.y;
        mLastLiteWmParams.width = mWmParams.width;
        mLastLiteWmParams.height = mWmParams.height;
    }

    public void setVideoView(WonderVideoView mWonderVideoView) {
        mVideoView = mWonderVideoView;
    }

    public void resetLiteWndParams() {
    }

    public void initLiteWndParams(int mLiteWndPosX, int mLiteWndPosY, int mLiteWndWidth, int mLiteWndHeight) {
        // Seeds the cache only when nothing is cached, so a saved lite rectangle takes precedence
        // over these values.
        if (!isLastLiteWmParamsCached()) {
            mLastLiteWmParams.x = mLiteWndPosX;
            mLastLiteWmParams.y = mLiteWndPosY;
            mLastLiteWmParams.width = mLiteWndWidth;
            mLastLiteWmParams.height = mLiteWndHeight;
        }
    }

    public boolean isVideoActivity(Context context) {
        if (mVideoViewInAtivityWm) {
            // For the activity window manager, the check is whether the context returns the same
            // manager instance that was cached at attach time.
            if (context.getSystemService(Context.WINDOW_SERVICE) == mActivityWindowManager) {
                return true;
            }
            return false;
        }
        else if (mVideoViewInDecorView) {
            if (context instanceof Activity) {
                try {
                    // For the decor container, the check is whether the mounted container is this
                    // activity's window decor view; any exception counts as false.
                    return getMountedDecorView() == ((Activity) context).getWindow().getDecorView();
                }
                catch (Exception e) { }
            }
            return false;
        }
        // Returns false for the application window manager or when the view is not mounted.
        return false;
    }

    @Override
    public void changeLiteWndBegin() {
        // Clears the background at the start of a lite gesture; restoreViewAfterChangeWnd puts it
        // back once snapping ends with no correction needed.
        if (mPlayerControl.getScreenMode() == 103) {
            removeBackGroundIfNeed();
        }
    }
}
