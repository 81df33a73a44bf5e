/*
 * Moves the player's video view between screen modes, which are integer codes, and keeps the
 * current mode in mScreenMode. switchScreen is the entry point. It drops switches to the same mode
 * and switches the player refuses, and it may defer a switch to fullscreen while the app is in the
 * background. It then asks the proxy whether to go on; if so, it recreates the surface, reattaches
 * the view and notifies the player and then the proxy, in that order. attachVideoView picks how to
 * reattach by proxy type: through the web page via the proxy's onAttachVideoView, or through the
 * H5VideoViewMounter, which owns the floating window parameters.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.tbs.video.export.VideoProxyDefault;

public class VideoScreenControl implements IVideoScreenControl
{
    /**
     * Starts at 0 and is changed only in switchScreen; several lite window methods below act only
     * when it equals 103.
     */
    int mScreenMode = 0;
    /**
     * Set in switchScreen when a background switch out of mode 103 begins; only the setter clears
     * it.
     */
    private boolean mIsFullScreenFromBackground;
    /**
     * True while a fullscreen switch waits for the task to come to the foreground; cleared once a
     * later switch gets past the proxy check.
     */
    private boolean mIsSwitchFullScreenPending;
    
    H5VideoViewMounter mViewMounter = null;
    private VideoProxyDefault mCurProxy;
    H5VideoPlayer mPlayerControl;
    public static final int MSG_SDK_ATTACH_PAGE_VIDEO_MODE = 0;
    public static final int MSG_SDK_ATTACH_FULLSCREEN_MODE = 1;
    public static final int MSG_SDK_ATTACH_OTHER_MODE = 2;
    private static final String TAG = "VideoScreenControl";

    public VideoScreenControl(VideoProxyDefault proxy, H5VideoPlayer playercontrol)
    {
        mViewMounter = null;
        mPlayerControl = playercontrol;  
        mCurProxy = proxy;
        mViewMounter = new H5VideoViewMounter(mPlayerControl);
    }
    
    @Override
    public int getScreenMode() {
        return mScreenMode;
    }

    @Override
    public boolean isVideoViewInWm() {
        return mViewMounter.isVideoViewInMounter();
    }
    
    @Override
    public boolean isVideoViewInActivityDecorView() {
        return mViewMounter.isVideoViewInActivityDecorView();
    }
    
    @Override
    public void switchScreen(int toWhichScreen, boolean isSwitchfullScreenPending) {
        LogUtils.d(TAG, "switchScreen " + getScreenMode() + " to " + toWhichScreen + "; player:" + this);
        
        if (toWhichScreen == getScreenMode())
        {
            return;
        }
        
        // The player can veto the switch before any state here changes.
        if (!mPlayerControl.beginSwtichScreen(toWhichScreen))
            return;
        
        if (mPlayerControl.isAppBackground() && !isSwitchfullScreenPending)
        {
            boolean isToFullscreen = H5VideoPlayer.isFullScreen(toWhichScreen) || toWhichScreen == 107;
            if (mScreenMode == 103 && isToFullscreen) {
                // in background: bring the task to front and defer the switch if needed
                mIsFullScreenFromBackground = true;
                mIsSwitchFullScreenPending = !(mPlayerControl.reqMoveTaskFg() && toWhichScreen != 107);
                LogUtils.d(TAG, "switchScreen moveTaskToFront mIsSwitchFullScreenPending");
                if (mIsSwitchFullScreenPending)
                    return;
            }
        }
        
        // The switch goes ahead only when the proxy returns false; on true nothing changes and the
        // pending flag keeps its value.
        if (!mCurProxy.onScreenModeChangeBefore(mScreenMode, toWhichScreen))
        {
            mIsSwitchFullScreenPending = false;            
            int oldScreenMode = mScreenMode;
            // The mode is stored before the player callbacks run, so getScreenMode already reports
            // the new mode inside them.
            mScreenMode = toWhichScreen;
      
            mPlayerControl.onScreenModeChangeBefore(oldScreenMode, toWhichScreen);
            
            switchSurface(toWhichScreen,oldScreenMode);
   
            // Between two fullscreen modes the surface and the view both stay where they are, and
            // only the callbacks run.
            if (!H5VideoPlayer.isFullScreen(toWhichScreen) || !H5VideoPlayer.isFullScreen(oldScreenMode))
                attachVideoView(toWhichScreen, oldScreenMode);
            
            mPlayerControl.onScreenModeChanged(oldScreenMode, toWhichScreen);
            mCurProxy.onScreenModeChanged(oldScreenMode, toWhichScreen);
        }
    }
    
    /**
     * Asks the player for a new surface when at least one side of the switch is not fullscreen,
     * the same test that guards attachVideoView.
     */
    private void switchSurface(int toMode ,int fromSreenMode)
    {
        if (!H5VideoPlayer.isFullScreen(toMode) || !H5VideoPlayer.isFullScreen(fromSreenMode))
        {        
            mPlayerControl.requestCreateSurface();
        }
    }

    public void attachVideoView(int toMode, int fromSreenMode)
    {
        // Leaving mode 103 removes the mounter's border first.
        if( fromSreenMode == 103)
            mViewMounter.removeBoarder();
        // Proxy types 1 and 6 go through the web page, types 2 and 3 always go to the window
        // mounter, and any other type leaves the view alone.
        switch (mPlayerControl.getProxyType()) {
            case 1: 
            case 6:
                if(mPlayerControl.isSdkMode())
                {
                    // In SDK mode with standard fullscreen, and unless both modes are fullscreen,
                    // only fullscreen, 101 and 103 targets are handled here, and the break skips
                    // doQbAttachView; any other target does nothing.
                    if(mPlayerControl.isStandardFullScreen() && (!H5VideoPlayer.isFullScreen(toMode) || !H5VideoPlayer.isFullScreen(fromSreenMode)))
                    {
                        if(H5VideoPlayer.isFullScreen(toMode) || toMode == 101)
                        {
                            attachToWebView(mPlayerControl.getRenderWindowView(),toMode , fromSreenMode);
                        }
                        else if (toMode == 103)
                        {
                            detachFromWebView(mPlayerControl.getRenderWindowView(), toMode, fromSreenMode);
                            if( fromSreenMode == 101 )
                            {
                                // Going from 101 to 103, the view is also handed to the mounter
                                // after the proxy has been told.
                                mViewMounter.reqAttachToWindow(mPlayerControl.getRenderWindowView(), fromSreenMode, toMode);
                            }
                        }
                        break;
                    }
                    doQbAttachView(mPlayerControl.getRenderWindowView(),toMode, fromSreenMode);
                }
                else 
                {
                    doQbAttachView(mPlayerControl.getRenderWindowView(),toMode, fromSreenMode);
                }
                break;
            case 2:
            case 3:
                mViewMounter.reqAttachToWindow(mPlayerControl.getRenderWindowView(), fromSreenMode, toMode);
                break;
        }
    }
    
    /**
     * Chooses page or window attachment from the target mode. Page modes are tested first, so 107
     * goes to the web page even though switchScreen treats 107 like fullscreen.
     */
    public void doQbAttachView(View videoView, int toMode, int fromSreenMode)
    {
        if (isPageMode(toMode)) {
            attachToWebView(videoView,toMode, fromSreenMode);
        
        } else if (toMode == 103) {
            // 从全屏->窗口，从横屏切换到窗口
            int[] location = new int[2];
            // The position on screen is read before the view leaves the page, so the floating
            // window opens where the view was.
            videoView.getLocationOnScreen(location);
            mViewMounter.mWmParams.x = location[0];
            mViewMounter.mWmParams.y = location[1];
            
            // The window takes no focus and does not block touches outside its bounds; with
            // move-out support it may also extend past the screen edges.
            mViewMounter.mWmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_NOT_FOCUSABLE;
            if (SmallWindowFeature.isSupportMoveOut) {
                mViewMounter.mWmParams.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }
            // LEFT|TOP gravity makes x and y offsets from the top-left corner, which matches
            // getLocationOnScreen.
            mViewMounter.mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
            detachFromWebView(videoView, toMode, fromSreenMode);
            mViewMounter.reqAttachToWindow(videoView, fromSreenMode, toMode);
            
        } else if (H5VideoPlayer.isFullScreen(toMode)) {
            
            // From 103 the view is only reattached to the window; from a page mode it must first
            // leave the page.
            if (fromSreenMode == 103) {
                // 1) 从窗口->全屏，切换横屏
                mViewMounter.reqAttachToWindow(videoView, fromSreenMode, toMode);
                
            }else if (isPageMode(fromSreenMode)) {
                // 2) 从页面全屏，切换到横屏全屏
                detachFromWebView(videoView, toMode, fromSreenMode);
                mViewMounter.reqAttachToWindow(videoView, fromSreenMode, toMode);
                
            }else {
                mViewMounter.reqAttachToWindow(videoView, fromSreenMode, toMode);

            }
        }
    }
    
    /**
     * Detaching is left to the proxy: it gets the view and the target mode through
     * onAttachVideoView.
     */
    public void detachFromWebView(View videoView, int toMode, int fromSreenMode) {
        mCurProxy.onAttachVideoView(videoView, toMode, fromSreenMode);
    }

    /**
     * Picks what the page receives: the fake fullscreen panel for 107, the inline panel for
     * hardware page mode, otherwise the given view. The window-manager copy is removed before the
     * proxy attaches anything.
     */
    public void attachToWebView(View viewView, int toMode, int fromSreenMode)  {
        
        mPlayerControl.setNextWindowToken(fromSreenMode == 103 
                || isToPageHardwareMode(toMode));

        // 把之前附加到wmparams的窗口移除
        detachFromWm();
        
        if (toMode == 107) {
            mCurProxy.onAttachVideoView(mPlayerControl.getFakeFullScreenPanel(), toMode, fromSreenMode);
            
        } else if (isToPageHardwareMode(toMode)) {
            mCurProxy.onAttachVideoView(mPlayerControl.getInlinePanel(), toMode, fromSreenMode);
            
        } else {
            // Overrides the token flag set above, so in this branch only a target of 103 sets it.
            mPlayerControl.setNextWindowToken(toMode == 103);
            mCurProxy.onAttachVideoView(viewView, toMode, fromSreenMode);
        }
    }
    
    private boolean isPageMode(int toMode)
    {
        return (toMode == 101
                || toMode == 107
                || toMode == 106);
    }
    
    /**
     * True only for 101, and only when the player supports hardware mode.
     */
    private boolean isToPageHardwareMode(int toMode)
    {
        return mPlayerControl.isSupportHardwareMode() && toMode == 101;
    }
    
    @Override
    public void detachFromWm() {
        mViewMounter.detachFromWm();
    }
    
    @Override
    public void reset() {
        // Marks the size as temporary before resetting the lite window parameters.
        mViewMounter.mIsTmpLiteWindowSize = true;
        mViewMounter.resetLiteWndParams();
    }
    
    @Override
    public void updateLiteWindowIfNeed() {
        if (mScreenMode == 103) {
            mViewMounter.updateLiteWindowIfNeed();
        }
    }
    
    @Override
    public View getVideoDecorView() {
        return mViewMounter.getMountedDecorView();
    }
    
    @Override
    public void restoreViewAfterChangeWnd() {
        // Restores the view only in modes 103 and 106.
        if ((getScreenMode() == 103 || getScreenMode() == 106)) {
            mViewMounter.restoreViewAfterChangeWnd();
        }
    }
    
    @Override
    public void putLiteWndToRightSize() {
        if (getScreenMode() == 103) {
            mViewMounter.putWndToRightSize();
        }
    }
    
    @Override
    public void revertLiteWndIfNeed() {
        mViewMounter.revertLiteWndIfNeed();
    }
    
    @Override
    public boolean isFullScreenFromBackground() { 
       return mIsFullScreenFromBackground; 
    }
    
    @Override
    public void setIsFullScreenFromBackground(boolean b) {
        mIsFullScreenFromBackground = b;
     }
    
    @Override
    public boolean isSwitchFullScreenPending() {
        return mIsSwitchFullScreenPending;
    }
    
    @Override
    public void onCustomViewHidden(View view) {
        // In mode 103, a hidden custom view is put back into the floating window, with 0 passed as
        // the source mode.
        if (mScreenMode == 103 ) {
            mViewMounter.reqAttachToWindow(view, 0, 103);
        }
    }

    @Override
    public H5VideoViewMounter getViewMounter() {
        return mViewMounter;
    }

    @Override
    public void initLiteWndParams(int mLiteWndPosX, int mLiteWndPosY,
            int mLiteWndWidth, int mLiteWndHeight) {
        mViewMounter.initLiteWndParams(mLiteWndPosX, mLiteWndPosY, mLiteWndWidth, mLiteWndHeight);
    }

    @Override
    public boolean isVideoActivity(Context context) {
        return mViewMounter.isVideoActivity(context);
    }

    @Override
    public boolean isVideoViewInActivityWm()
    {
        return mViewMounter.mVideoViewInAtivityWm;
    }

    @Override
    public void setGestrueDispatcher(VideoGestureDispatcher videoGestureDispatcher) {
        mViewMounter.mVideoGestureDispatcher = videoGestureDispatcher;
    }

    @Override
    public ILiteWndGestureEventHandler getLiteWndGestureEventHandler() {
       return mViewMounter;
    }
    
    @Override
    public void changeLiteWndBegin() {
        mViewMounter.changeLiteWndBegin();
    }
    
}
