package com.tencent.mtt.video.internal.player;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.NotchUtil;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.VideoTestView;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.utils.UIUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;
import com.tencent.tbs.common.config.Configuration;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener,
        IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
        OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
        IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener, IMediaPlayerInter.IOnCacheStatusInfoListener,
        IMediaPlayerInter.OnTimedTextListener {
    FeatureSupport mFeatureSupport = null;
    private boolean mCanViewUseHardware = false;
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;
    private VideoVRController mVideoVRController = null;
    private FrameLayout mRootLayout = null;
    private WindowManager mWindowManager = null;
    private OrientationEventListener mOrientationEventListener = null;
    int mLastRotation = 0;
    VideoTestView mTestView = null;

    private boolean mHasDownloadClicked;

    private PlayerEnv mPlayerEnv;

    private H5VideoSurfaceCreator mH5SurfaceCreator;
    private VideoWindowManager mRenderWindowMgr;
    public H5VideoMediaController mMediaController;
    Handler mHandler;

    @Override
    public void setNextWindowToken(boolean reuse) {
        if (mVideoView != null) {
            mVideoView.setNextWindowToken(reuse);
        }
    }

    public IRenderWindow getNormalWindowRenderView() {
        // Makes sure mVideoView exists before it is returned.
        initViews();
        return mVideoView;
    }

    public void registWindowSurfaceListener(IWindowSurfaceListener l) {
        mRenderWindowMgr.registWindowSurfaceListener(l);
    }

    /**
     * Hardware mode renders through the H5 surface creator; every other mode uses the native one.
     */
    public VideoSurfaceCreatorBase getVideoSurfaceCreator() {
        VideoSurfaceCreatorBase newSurfaceCreator;
        if (isCurrentHardwareMode()) {
            newSurfaceCreator = mH5SurfaceCreator;
        } else {
            newSurfaceCreator = getNatvieSurfaceCreator();
        }
        return newSurfaceCreator;
    }

    public void onSurfaceCreateFailed() {
        // Resets the surface state before asking again, so the retry does not reuse the failed
        // surface.
        mSurfaceManager.reset();
        requestCreateSurface();
    }

    public boolean canViewUseHardware() {
        return mCanViewUseHardware;
    }

    @Override
    public void onTvkAdvEvent(int eventType, Bundle arg1) {
        LogUtils.d("H5VideoPlayer", "onAdvEvent=" + eventType);
        // event 3: the advertisement has finished, continue with the prepared video
        if (eventType == 3) {
            // Playback resumes here before the control view is refreshed, so the controls show the
            // resumed state.
            doOnPrepared(mPlayer);
        }
        updateControlView();
        mMediaController.onTvkAdvEvent(eventType, arg1);
    }

    public void markDownloadClicked() {
        this.mHasDownloadClicked = true;
    }

    public void addPlayerCallbacks(IPlayer.IPlayerCallback playerCallback) {
        this.mPlayerCallbacks.add(playerCallback);
    }

    public boolean isX5CoreVR() {
        return mIsX5CoreVR;
    }

    public boolean isVRType() {
        // A VR type above 0 marks VR content. A missing controller means no VR.
        return mVideoVRController != null && mVideoVRController.getVideoVRType() > 0;
    }

    public boolean isVRMode() {
        return mVideoVRController == null ? false : mVideoVRController.isVRMode();
    }

    public boolean switchVRMode(int playingMode) {
        return mVideoVRController == null ? false : mVideoVRController.switchVRPlayerMode(playingMode);
    }

    public int getCurrentVRMode() {
        // Without a VR controller the mode is reported as 0.
        return mVideoVRController == null ? 0 : mVideoVRController.getPlayingVRMode();
    }

    public VideoSurfaceCreatorBase getVRSurfaceCreator() {
        return mVideoVRController != null ? mVideoVRController.getSurfaceCreator() : null;
    }

    public void requestShowVRPanel(ViewGroup targetView) {
        if (mVideoVRController != null) {
            mVideoVRController.requestShowVRPanel(this.getActivity(), targetView);
        }
    }

    public void exitVRMode() {
        if (mVideoVRController != null) {
            mVideoVRController.exitVRMode();
        }
    }

    public boolean isDebugEnv() {
        return Configuration.getInstance(mAppContext).isDebugMiniQB() || CommonUtils.isDebugEnv();
    }

    /**
     * Returns true only when the device has a notch and the activity window draws into the cutout.
     * Any Throwable from the check is swallowed and gives false.
     */
    public boolean isNotchDevice() {
        boolean isfullscreen = false;

        if (NotchUtil.isNotchDevice(mAppContext)) {
            try {
                if (getActivity() != null) {
                    isfullscreen = NotchUtil.isFullScreenWindowLayoutInDisplayCutout(mAppContext, getActivity().getWindow());
                }
            } catch (Throwable e) {

            }
        }
        return isfullscreen;
    }

    /**
     * Finds the inset to keep content clear of the notch, trying in turn the cutout's safe left
     * inset, the stable left inset, the stable top inset, the HW notch size and the navigation bar
     * height. Any null reflection result leaves the value at 0, so the next fallback is tried.
     * Non-notch devices always get 0.
     */
    public int getMarginLeft() {
        LogUtils.d("H5VideoPlayer", "getMarginLeft start");
        int left = 0;
        if (isNotchDevice()) {
            LogUtils.d("H5VideoPlayer", "getMarginLeft:1");
            // Called by reflection so the code still builds and runs where window insets or
            // display cutouts are not part of the platform API.
            Object insets = ReflectionUtils.invokeInstance(this.getViewContainer(), "getRootWindowInsets");
            if (insets != null) {
                Object cutOut = ReflectionUtils.invokeInstance(insets, "getDisplayCutout");
                if (cutOut != null) {
                    Object ret = ReflectionUtils.invokeInstance(cutOut, "getSafeInsetLeft");
                    if (ret != null) {
                        left = (int) ret;
                    }
                } else {
                    Object ret = ReflectionUtils.invokeInstance(insets, "getStableInsetLeft");
                    if (ret != null) {
                        left = (int) ret;
                    }
                    if (left == 0) {
                        Object ret1 = ReflectionUtils.invokeInstance(insets, "getStableInsetTop");
                        if (ret1 != null) {
                            left = (int) ret1;
                        }
                    }
                }
            }

            if (left == 0 && NotchUtil.isHWNotchDevice(mAppContext)) {
                left = NotchUtil.getHWNotchSize(mAppContext)[1];
            }
            if (left == 0) {
                left = UIUtils.getNavigationBarHeight(mAppContext);
            }
        }
        LogUtils.d("H5VideoPlayer", "getMarginLeft:left=" + left);
        return left;
    }

    public int getMarginRight() {
        int ret = 0;
        if (isNotchDevice()) {
            ret = VideoResources.getDimensionPixelSize("video_dp_5");
        }
        return ret;
    }

    public int getMarginX() {
        int margin = 0;
        if (mRootLayout != null) {
            View child = mRootLayout.getChildAt(0);
            if (child != null) {
                // Sum of the wrapped view's horizontal padding, for example left 80 plus right 15
                // gives 95. It is 0 when there is no wrapper or child.
                margin = child.getPaddingLeft() + child.getPaddingRight();
            }
        }
        return margin;
    }

    public int getMarginY() {
        int margin = 0;
        if (mRootLayout != null) {
            View child = mRootLayout.getChildAt(0);
            if (child != null) {
                margin = child.getPaddingTop();
            }
        }
        return margin;
    }

    public int getMarginRightX() {
        int margin = 0;
        if (mRootLayout != null) {
            View child = mRootLayout.getChildAt(0);
            if (child != null) {
                margin = child.getPaddingRight();
            }
        }
        return margin;
    }

    public boolean isNotchRight() {
        // The notch counts as right-side only when the right padding equals the notch margin,
        // which happens after onRotationChanged swaps the paddings. The > 0 check stops two zero
        // margins from counting.
        return getMarginRightX() == getMarginLeft() && getMarginLeft() > 0;
    }

    public void setNotchView(View view, int screenMode) {
        if (isNotchDevice()) {
            // In screen mode 104 the notch margins go on top and bottom; in every other mode they
            // go on left and right.
            if (screenMode == 104) {
                view.setPadding(0, getMarginLeft(), 0, getMarginRight());
            } else {
                view.setPadding(getMarginLeft(), 0, getMarginRight(), 0);
            }
        }
    }

    @Override
    public boolean onViewAdded(View Parent, View view) {
        LogUtils.d("H5VideoPlayer", "onViewAdded:notch=" + isNotchDevice());
        // Only notch devices whose window lays out into the cutout, and that are not in standard
        // full screen, get the black wrapper; returning true means the view was already added
        // here, and false leaves adding it to the caller. Parent must be a FrameLayout.
        if (isNotchDevice() && !isStandardFullScreen()) {
            if (mRootLayout == null) {
                mRootLayout = new FrameLayout(getActivity());
                mRootLayout.setBackgroundColor(0xff000000);
            }

            if (getScreenMode() == 104) {
                view.setPadding(0, getMarginLeft(), 0, getMarginRight());
            } else {
                view.setPadding(getMarginLeft(), 0, getMarginRight(), 0);
            }
            initDisplay();
            mRootLayout.addView(view);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            mRootLayout.setLayoutParams(layoutParams);
            ((FrameLayout) Parent).addView(mRootLayout);
            return true;
        }
        return false;
    }

    @Override
    public boolean onViewRemoved(View Parent, View view) {
        if (mRootLayout != null) {
            // Stops rotation callbacks before the wrapper is removed, since onRotationChanged pads
            // the wrapper's first child.
            if (mOrientationEventListener != null) {
                mOrientationEventListener.disable();
                mOrientationEventListener = null;
            }
            // Clears the notch padding so the view can be reused outside the wrapper without
            // leftover margins.
            view.setPadding(0, 0, 0, 0);
            mRootLayout.removeAllViews();
            ((FrameLayout) Parent).removeView(mRootLayout);
            mRootLayout = null;
            return true;
        }
        return false;
    }

    public boolean onRotationChanged(int oldRotation, int newRotation) {
        if (mRootLayout != null) {
            View v = mRootLayout.getChildAt(0);
            if (v != null && getScreenMode() == 102) {
                // At ROTATION_270 the notch sits on the right, so the left and right paddings are
                // swapped compared with the other rotations.
                if (newRotation == Surface.ROTATION_270) {
                    v.setPadding(getMarginRight(), 0, getMarginLeft(), 0);
                } else {
                    v.setPadding(getMarginLeft(), 0, getMarginRight(), 0);
                }
            }
        }
        return false;
    }

    void initDisplay() {
        Context context = VideoManager.getInstance().getApplicationContext();
        // Rotation tracking only starts on SDK 24 and above. On older versions padding is set once
        // and never follows rotation.
        if (DeviceUtils.getSdkVersion() >= 24) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Records the current rotation first, so the first sensor callback does not report a
            // change that never happened.
            mLastRotation = mWindowManager.getDefaultDisplay().getRotation();
            OrientationEventListener orientationEventListener = new OrientationEventListener(context,
                    SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    // 获取屏幕方向
                    Display display = mWindowManager.getDefaultDisplay();
                    int rotation = display.getRotation();
                    // The sensor reports every small change in angle, so padding is only
                    // recalculated when the display rotation itself changes.
                    if (rotation != mLastRotation) {
                        onRotationChanged(mLastRotation, rotation);
                        mLastRotation = rotation;
                    }
                    LogUtils.d("rotate", "rotation=" + rotation);
                }

            };

            // The listener is stored even if it is not enabled, so onViewRemoved can always
            // disable it.
            if (orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
            }
            mOrientationEventListener = orientationEventListener;
        }
    }

    public void setTestDes(String info, String str) {
        // Creates the test view on first use, so text can be set without calling createTestView
        // first.
        if (isDebugEnv()) {
            createTestView();
            if (mTestView != null) {
                mTestView.setDesText(info, str);
            }
        }
    }

    public void onViewVisibility(View v, int visibility) {
        if (isDebugEnv()) {
            if (visibility != View.VISIBLE) {
                // Hiding only calls destroy() on the test view and keeps the reference, so
                // createTestView will not add a second one.
                destroyTestView(false);
            } else {
                createTestView();
                setTestDes("videoViewNull", String.valueOf(getRenderWindowView() == null));
                setTestDes("isNotchDevice", String.valueOf(isNotchDevice()));
                if (v instanceof WonderVideoView) {
                    setTestDes("VideoSameLayer", "false");
                    showtestVideo(true);
                } else {
                    setTestDes("VideoSameLayer", "true");
                }
            }
        }
    }

    void destroyTestView(boolean removeAll) {
        if (isDebugEnv() && getViewContainer() != null && mTestView != null) {
            mTestView.destroy();

            // Only a full removal detaches the view and clears the reference, which lets
            // createTestView build a new one.
            if (removeAll) {
                getViewContainer().removeView(mTestView);
                mTestView = null;
            }
        }
    }

    public void showtestVideo(boolean showLite) {
        if (isDebugEnv()) {
            if (showLite)
            {
                testLite();
            }
            createTestView();
            if (mTestView != null) {
                mTestView.showView();
                mTestView.bringToFront();
            }
        }
    }

    void testLite() {
        // Some flags are only written when true, so an absent row means false.
        if (isDebugEnv()) {
            setTestDes("flag_lite", String.valueOf(mFeatureSupport.support(256L)));
            setTestDes("isStandardFullScreen", String.valueOf(isStandardFullScreen()));
            if (DeviceUtils.isSmartisanOS()) {
                setTestDes("isSmartisanOS", String.valueOf(DeviceUtils.isSmartisanOS()));
            }
            if (isVRMode()) {
                setTestDes("isVRMode", String.valueOf(isVRMode()));
            }
            if (isMiniQb()) {
                setTestDes("isMiniQb", String.valueOf(isMiniQb()));
            }

            boolean isQbInstalled = PackageUtils.isQbAppInstalled(mAppContext);
            setTestDes("isQbInstalled", String.valueOf(isQbInstalled));
            setTestDes("ScreenMode", String.valueOf(getScreenMode()));
            setTestDes("isWebUrlDisablePageLiteWndBtn",
                    String.valueOf(DomainUtils.isWebUrlDisablePageLiteWndBtn(mWebUrl)));
            setTestDes("PlayerEnvType", String.valueOf(mPlayerEnv.getPlayerEnvType()));
            if (isSdkMode()) {
                if (!isQbInstalled) {
                    setTestDes("suportGuidetoDownloadQb", String.valueOf(suportGuidetoDownloadQb()));
                    setTestDes("canLiteWndDownloadQb", String.valueOf(VideoSettingManager.getInstance().canLiteWndDownloadQb()));
                }
            }

            // 插件版本号
            setTestDes("pluginVersion", WonderPlayerSoSession.getInstance(mAppContext).getCurrentVersion());
            setTestDes("pluginSize", String.valueOf(WonderPlayerSoSession.getInstance(mAppContext).getPluginSize()));
        }
    }

    void createTestView() {
        // Creates at most one test view, and only in a debug environment with both a container and
        // an activity.
        if (isDebugEnv() && getViewContainer() != null && getActivity() != null && mTestView == null) {
            mTestView = new VideoTestView(getActivity());
            mTestView.createView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getViewContainer().addView(mTestView, layoutParams);
        }
    }

    /**
     * Resolves the domain's IP off the main thread at minimum priority. The result goes back as
     * message 300, carrying both the URL and the IP so the handler can match it to its request.
     * mHandler must be set before start().
     */
    private class GetIpThread extends Thread {
        String mReqIpUrl = null;

        public GetIpThread(String url) {
            super("videoGetIpThread");
            mReqIpUrl = url;
            this.setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            String ip = UrlUtils.getDomainIp(mReqIpUrl);
            LogUtils.d("H5VideoPlayer", "ip = " + ip);
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("key_get_ip_url", mReqIpUrl);
            bundle.putString("key_url_ip", ip);
            msg.setData(bundle);
            msg.what = 300;
            mHandler.sendMessage(msg);
        }

    }

}
