package com.tencent.mtt.video.internal.player;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoConcurrentMgr;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.GetVideoFrame;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import com.tencent.tbs.video.export.VideoProxyDefault;
import java.util.HashMap;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener,
    IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
    OnPlayConfirmListener,IPluginPrepareListener, IPlayerEnvListener,IMediaPlayerInter.OnDepInfoListener,IHWDecodeAvailableListenter,
    IMediaPlayerInter.ITvkAdvListener,IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.OnTimedTextListener{

    
    private boolean mNetWorkChanged;
    int mNetType;

    boolean mIsCompletioned = false;
    
    boolean mIsShowDlgToConfirm = true;                     // 是否需要弹出 2G3G 继续播放确认对话框

    protected boolean mShouldRetry;

    private int mPlayerState = 0;
    
    boolean mIsVideoFromMttProxy = false;
    IVideoScreenControl iScreenModeControl = null;

	private PreloadStat mPreloadStat = null;
	WonderPlayerSoSession mWonderPlayerSession = null;
	
    public boolean mIsActive;
    public H5VideoEpisoder mEpisoder = null;

    FeatureSupport mFeatureSupport = null;
    
    
    Handler mHandler;
    
    public H5VideoMediaController mMediaController;
    VideoStatData mVideoStatData;
    H5VideoInfo mVideoInfo;
    int mSniffVideoID = -1;
    int mRequestType = 1;    
    int mTiggerPlayMode = 0;


    public Long mCurrentLiveID = -1L;

    private SubtitleController mSubttileController = null;
    private int mTotalSubtitle = 0;
    /**
     * Starts at 1, and switchSubSource compares against it.
     */
    private int mCurSubtitle = 1;

    private boolean mIsCurrentFakeFullscreenMode;
    /**
     * Read by both getVideoShowingRatio and getVideoFrameMode.
     */
    private int mVideoFrameMode = 2;
    private boolean mX5VideoOrientationAttrLandscape = false;
    private boolean mX5VideoOrientationAttrPortrait = false;
    private boolean mMayDucAudioFocus;
    
    private float mCurrentPlaySpeed = 1;
    private PlayerEnv mPlayerEnv;
    
    private Bundle mVideoVRParams = null;

    public void onNetWorkChanged() {
        mNetWorkChanged = true;      
        
        
        mNetType = VideoNetworkStatus.getInstance().getNetWorkType();
        
        if(this.mWonderPlayerSession == null){
            this.mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
        }
        if(mNetType == 1){   
            // 提示流量风险
            if(this.shouldAskWhenMobileNetwork()){
                this.stopPreloadVideo();
            }            
        }else if(mNetType == 2 || mNetType == 6){   // 触发so库的自动加载
            // The so session is prepared ahead only when a preload URL exists, this player is
            // inactive and no controller has been created yet.
            if(!TextUtils.isEmpty(getPreloadUrl())  && !mIsActive && mMediaController ==null){
                try{
                    // The call sits in a try because the session class may lack this method at run
                    // time. Swallowing NoSuchMethodError lets the rest of the network handling
                    // run.
                    mWonderPlayerSession.prepareSoSessionIfNeed(null, false);
                }catch(NoSuchMethodError e){
                    
                }
            }            
        }
        if (mIsActive && !isLocalOrCachedFile(mVideoUrl)) {
            LogUtils.d("H5VideoPlayer", "mNetType:" + mNetType);
            if (mNetType == 1) {
                
                // 流量风险提示
                boolean isPaused = false;
                if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER || mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                    // 系统播放器或直播时弹出确认对话框
                    isPaused = pauseWithAskWhenMobielNet(mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER || isLiveStreaming());
                }
                // If nothing was paused above and playback is idle, the download is still held
                // back on the mobile network.
                if (!isPaused && !isPlaying()) {
                    pauseDownload(false);
                }
            
            } else if (mNetType == 2 && mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                resumeDownload(true);
            }
        }
        
        // 网络切换时更新状态栏
        if (mMediaController!=null) {
            mMediaController.updateSystemStatusBar();
        }
        


    }

    
    /**
     * Returns true only when the mobile network is blocked. The download is paused whenever it is
     * blocked, but the pause and dialog are dispatched only when isShowAskDlg is set.
     */
    public boolean pauseWithAskWhenMobielNet(boolean isShowAskDlg){
        boolean pause = false;
        
        // 流量风险提示
        if(isMobileNetBlocked()){
            pause = true;
            pauseDownload(true);
            if(isShowAskDlg){
                dispatchPause(1);
                showContinuePlayConfirmMttDlg();    // 补上网络检测提示功能
            }
        }        
        return pause;
    }
    
    public boolean isMobileNetBlocked(){
        if(!isLocalVideo()){
            // Local videos are never blocked. mIsShowDlgToConfirm is cleared once the user agrees
            // to continue, so later network changes stop asking until onContinuePlayCanceled sets
            // it back.
            return (mNetType == 1 || isMobileNetWork())&& shouldAskWhenMobileNetwork() && mIsShowDlgToConfirm;
        }       
        return false;
    }


    @Override
    public void beforeEnterLiteWnd() {
        
    }


    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }   

    boolean mIsDestroyed;

    @Override
    public void onEnterLiteWnd() {
        if (!mPlayerEnv.handleEnterLiteWnd()) {
            moveTaskBgIfFromBackGround();
            VideoConcurrentMgr.getIntance().active();
        }
    }

    @Override
    public void onTimedText(IMediaPlayerInter mp, String text) {
        if (mCurProxy != null) {
            mCurProxy.onTimedText(text);
        }
    }

    public void goToMyVideo() {
        boolean isPlayerInOfflineCenter = isPlayerInMyVideo();
        if (isPlayerInOfflineCenter) {
            hidePlayer();
        }
        VideoManager.getInstance().getVideoHost().goToMyVideo(isPlayerInOfflineCenter,getScreenMode());
    }

    public ViewGroup.LayoutParams getLiteWndParams() {
        return (mVideoView != null) ? mVideoView.getLayoutParams() : null;
    }

    public void changeLiteWndBegin() {
        // 重试中或播放器状态为 1 时不切换小窗
        if (!mShouldRetry && mPlayerState != 1) {
            iScreenModeControl.changeLiteWndBegin();
        }
    }
    
    public String getPreloadUrl(){
        
        // Returns an empty string when there is no preload stat, so callers can test it with
        // TextUtils.isEmpty.
        return (this.mPreloadStat != null)?mPreloadStat.getUrl():"";
    }
    
    public int getPlayerState() {
        return mPlayerState;
    }

    public void setTriggerMode(int mode) {
        this.mTiggerPlayMode = mode;
    }

    public int getRequestType() {
        return mRequestType;
    }

    boolean mPlayStarted; 
    
    public boolean isPlayStarted() {
        return mPlayStarted;
    }

    public boolean isCompletion() {
        return this.mIsCompletioned;
    }



    String mSniffSourceReferUrl;
    
    public String getSniffSourceReferUrl(){
        return mSniffSourceReferUrl;
    }
    
    public boolean isVideoFromMttProxy() {
        return mIsVideoFromMttProxy;
    }

    public void onDownloadSoConfirmed() {
        // Ignored until playback has started.
        if (mPlayStarted) {
            this.mIsShowDlgToConfirm = false;
            getWonderPlayerSoSession().reqPreparePlugin(this, false);
        }        
    }
    
    public WonderPlayerSoSession getWonderPlayerSoSession(){
        if(this.mWonderPlayerSession != null){
            return this.mWonderPlayerSession;
        }else{
            this.mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
            return this.mWonderPlayerSession;
        }
    }

    public void onDownloadSoCanceled() {
        this.mWonderPlayerSession.stopDownloadPlugin(this, true);
    }

    public void onContinuePlay(int actionfromId) {
        // 统计 2g3g 弹窗确认时间
        if (actionfromId == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }

        this.mIsShowDlgToConfirm = false;
        resumeDownload(true);
        reset2G3GPauseState();
        dispatchPlay(1);
    }

    public void onContinuePlayCanceled() {
        this.mIsShowDlgToConfirm = true;
        // A cancel that arrives before state 2 exits the player. From state 2 on it only pauses.
        if (mCurrentState < 2) {
            doExitPlay(false);
        } else {
            dispatchPause(1);
        }
    }

    public void onPlayConfirmed(int actionfromId) {
        restartPlay();

        // 统计 2g3g 弹窗确认时间
        if (actionfromId == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }
    }


    /**
     * The confirm flag is cleared first so isMobileNetBlocked returns false while playback
     * restarts.
     */
    protected void restartPlay() {
        this.mIsShowDlgToConfirm = false;
        startPlay();
        acquireWakeLock();
    }
    
    

    public void onPlayCanceled() {
        stopPlay(false);
        doTriggerPlayCanceled();        
    }

    public void onPrepareConfirmed(int actionfromId) {
        // 统计 2g3g 弹窗确认时间
        if (actionfromId == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }

        restartPlay();
    }

    public void onPrepareCanceled() {
        doTriggerPlayCanceled();
    }

    public void setSniffVideoId(int videoId) {
        mSniffVideoID = videoId;
    }


    public void setHasProxy(int hasProxy) {
        this.mVideoStatData.mHasProxy = hasProxy;
    }

    public boolean hasMoreDataConfirmed() {
        return this.mEpisoder.hasMoreDataConfirmed();
    }

    public long getCurrentLiveId() {
        return this.mCurrentLiveID;
    }


    public void onCustomViewHidden() {
        iScreenModeControl.onCustomViewHidden(getRenderWindowView());
    }


    @Override
    public boolean isSdkMode() {
        return mPlayerEnv.getPlayerEnvType() == 3 ;
    }
    
    @Override
    public boolean isStandardFullScreen() {
        // Either feature bit 2048 or the environment can turn standard full screen on.
        return mFeatureSupport.support(2048L)|| mPlayerEnv.isStandardFullScreen();
    }

    public void setVideoProxy(final VideoProxyDefault videoProxy) {
        mCurProxy = videoProxy;
    }

    public int getVideoShowingRatio() {
        return mVideoFrameMode;
    }

    public boolean isVideoActivity(Context ctx) {
        return iScreenModeControl.isVideoActivity(ctx);

    }

    public void onAppExit() {
        if(isSdkMode()){
            switchToServicePlayer();
        }
    }
    
    
    public void switchToServicePlayer() {
        Log.d("onAppExit", "switchToServicePlayer");
        if (!SmallWindowFeature.isQbDisableDeskLiteWnd(mAppContext)) {
            LogUtils.d("onAppExit", "switchToServicePlayer: cross");
            // Handover to the service player happens only in screen mode 103 with video info
            // present. destroy runs in every case.
            if (getScreenMode()== 103 && mVideoInfo != null) {
                H5VideoInfo videoInfo = H5VideoInfo.copy(mVideoInfo);
                fillVideoInfo(videoInfo);
                videoInfo.mVideoCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
                videoInfo.mScreenMode = 103;
                VideoConcurrentMgr.getIntance().switchServicePlay(videoInfo);
            }
        }
        destroy();
    }

    public void doDestory() {
            // The player is destroyed before the environment is told it exited.
            destroy();
            mPlayerEnv.onPlayerExited();        
        
    }
    
    public void fillVideoInfo(H5VideoInfo out) {
        if (out != null) {
            // Stays -1 when there is no player.
            long cacheReadPosition = -1;
            if (mPlayer != null) {
                cacheReadPosition = mPlayer.getCacheReadPosition();
            }


            LogUtils.d("H5VideoPlayer", "getCachePosition : " + cacheReadPosition);

            boolean isPause = false;
            // The position is reported as paused only in a played state with player state 4 or 6.
            // Every other case is reported as playing.
            if(isPlayedState() && (mPlayerState == 4||mPlayerState == 6 )){
                isPause = true;
            }

            out.mExtraData.putBoolean("isPlaying", !isPause);
            out.mExtraData.putBoolean("isCrossed", true);
            out.mExtraData.putBoolean("isTBS", true);
            out.mExtraData.putString("cookie", VideoManager.getInstance().getVideoHost().getCookie(mVideoUrl,false));
            out.mCacheFilePos = cacheReadPosition;
            out.mPostion = getCurrentPosition();        
            
             // backupUrl is read from the target's own extra data, and when it is non-empty it
             // replaces the URL.
             String backUpUrl = out.mExtraData.getString("backupUrl");

             if (!TextUtils.isEmpty(backUpUrl)) {
                 out.mVideoUrl = backUpUrl;
             }
                          

            // The lite window position is copied only when the view is laid out in a WindowManager
            // window. Otherwise those fields keep their old values.
            final ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wminfo = (WindowManager.LayoutParams) lp;
                if (wminfo != null) {
                    out.mLiteWndPosX = wminfo.x;
                    out.mLiteWndPosY = wminfo.y;
                    out.mLiteWndWidth = wminfo.width;
                    out.mLiteWndHeight = wminfo.height;
                }
            }
        }
    }

    public void onVideoSizeChanged(int width, int height) {
        mMediaController.onPageVideoSizeChanged(width, height);        
    }


    /**
     * Dispatches on the callback name. Only the frame and audio track queries return a value, and
     * every other branch returns null.
     */
    public Object onMiscCallBack(String p0, Bundle p1) {
        // 音视频播放器控制
        if ("updateVideoInfo".equals(p0)) { 
            mIsCurrentFakeFullscreenMode = p1.getBoolean("fakeFullScreen");
            mIsHardwareMode = p1.getBoolean("isHardwareAccelerated");
            mIsX5CoreVR = p1.getBoolean("isVR");            
        } else if ("setOrientation".equals(p0)) {
            mX5VideoOrientationAttrLandscape = p1.getBoolean("X5VideoOrientationAttrLandscape", false);
            mX5VideoOrientationAttrPortrait = p1.getBoolean("X5VideoOrientationAttrPortrait", false);
            if(getScreenMode() == 107){              
                requestRotateForFakeFullScreen();
            }
        } else if("getCurrentBitmapFrame".equals(p0)) {
            // 获取当前播放位置的bitmap
            try {                
                // Both Exception and Error are caught, so a failed frame grab falls through to the
                // null return.
                return GetVideoFrame.getFrameAtTime(VideoManager.getInstance().getApplicationContext(), mVideoUrl,p1.getInt("position"), null);                
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
        } else if ("fakeFullScreenOnOverScroll".equals(p0)) {
            // 沉浸模式下的视图滚动回调, 用于视图跟随滚动
            int deltaX = p1.getInt("deltaX");
            int deltaY = p1.getInt("deltaY");
            int scrollX = p1.getInt("scrollX");
            int scrollY = p1.getInt("scrollY");
            int scrollRangeX = p1.getInt("scrollRangeX");
            int scrollRangeY = p1.getInt("scrollRangeY");
            int maxOverScrollX = p1.getInt("maxOverScrollX");
            int maxOverScrollY = p1.getInt("maxOverScrollY");
            boolean isTouchEvent = p1.getBoolean("isTouchEvent");
            mMediaController.onWebViewOverScroll(deltaX, deltaY, scrollX, scrollY,scrollRangeX,scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        } else if ("setVideoAttr".equals(p0)) {
            String key = p1.getString("key");
            String value =  p1.getString("value");
            if(key != null){
                // Key and value are lowercased, so attribute names and the "true" check ignore
                // case.
                key = key.toLowerCase();
            }
            if(value != null){
                value = value.toLowerCase();
            }            
            if(key != null && key.startsWith("x5-video-vr-")){
                // The VR bundle is created on the first x5-video-vr- key, so the statistic is
                // recorded once per player. A null value is not stored.
                if(mVideoVRParams == null){
                    mVideoVRParams = new Bundle();
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTSP014");
                }
                if(value != null){
                    mVideoVRParams.putString(key, value);
                }
            }else if("x5-video-can-play-with-audio".equals(key)){
                // Any value other than "true" clears the flag, including a missing value.
                mMayDucAudioFocus = TextUtils.equals(value, "true");
            }            
        }else if("onPageInfoExtracted".equals(p0)){            
            String pageInfo = (p1 != null)?p1.getString("pageInfo"):"";
            
            HashMap<String, String> pageInfoMap = mMediaController.parsePageInfo(pageInfo);
            if(!pageInfoMap.isEmpty()){
                // Defaults to true when the page gives no isVideoRecommend. The key is removed
                // before the copy below, so neither map carries it.
                boolean isAttachedWhileRecommend =true;
                if(pageInfoMap.containsKey("isVideoRecommend")){
                    isAttachedWhileRecommend = Boolean.parseBoolean(pageInfoMap.get("isVideoRecommend"));
                    pageInfoMap.remove("isVideoRecommend");
                }
                HashMap<String, String> lastPageInfoMap = new HashMap<String, String>(pageInfoMap);
                LogUtils.i("H5VideoPlayer", "onPageInfoExtracted isVideoRecommend = "+isAttachedWhileRecommend);
                if(isAttachedWhileRecommend){
                    mMediaController.onGetPageInfo(pageInfoMap);
                }else{
                    // The "t" tag goes only into the uploaded copy, never into the map handed to
                    // the controller.
                    lastPageInfoMap.put("t", "vrank");
                    X5CoreBeaconUploader.getInstance(mAppContext).upLoadToBeacon("MTT_TBS_UPLOAD_INFO",lastPageInfoMap);
                    LogUtils.i("H5VideoPlayer", "onPageInfoExtracted "+lastPageInfoMap);
                }                
            }
        }else if ("updateSubtitle".equals(p0)) {
            int subtitle_index = p1.getInt("subtitle_index");
            // The index is passed straight to the player. mCurSubtitle is not updated here.
            mPlayer.setSwitchStream(3,subtitle_index);
 
        }else if("getAudioTrackTitles".equals(p0)){          
            String[] titles = getValidAudioTrackTitles();
            return titles;
        }else if("getAudioTrackIndex".equals(p0)){ 
            return getCurAudioTrackIdx();
        }else if("updateAudioTrack".equals(p0)){
            int audio_track_index = p1.getInt("audio_track_index");
            setAudioTrack(audio_track_index);
        }

        return null;
    }

    public void showSubtitle(String text) {
        if (mHandler != null) {
            // Any queued subtitle message is removed first, so only the newest text is pending.
            mHandler.removeMessages(128);
            Message msg = mHandler.obtainMessage(128);
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }

    public void setSubtitleCount(int totalSubtitle, int curSubtitle) {
        mTotalSubtitle = totalSubtitle;
        mCurSubtitle = curSubtitle;
        // Counts are stored every time, but the controller message is sent only when at least one
        // subtitle exists.
        if (mTotalSubtitle > 0) {
            if (mHandler != null) {
                mHandler.removeMessages(132);
                mHandler.sendEmptyMessage(132);
            }
        }
    }

    public int getTotalSubtitles() {
        return mTotalSubtitle;
    }

    public int getCurSubtitle() {
        return mCurSubtitle;
    }

    public int switchSubSource(int subtitle_index) {
        // Switching happens only for a new index with a controller present. The return value is
        // the current index, unchanged otherwise.
        if (mCurSubtitle != subtitle_index && mSubttileController != null) {
            mCurSubtitle = subtitle_index;
            mSubttileController.switchSubtitle(subtitle_index);
        }

        return mCurSubtitle;
    }

    public boolean canSubtitle() {
        return mTotalSubtitle > 0;
    }

    public void removeSubtitleView(){
        if (mSubttileController != null ) {
            mSubttileController.removeSubtitleView();
        }

    }

    public void sendMakeText(String text) {
        if (mHandler != null) {
            // A queued text message is dropped so only the latest one is delivered.
            mHandler.removeMessages(302);
            Message msg = mHandler.obtainMessage(302);
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }

    public boolean isSupportSpeedPlay() {
        // Needs a web URL, a domain that allows speed play, and player support.
        return !TextUtils.isEmpty(mWebUrl) && DomainUtils.isAllowShowSpeedPlay(mWebUrl) && isSupportSpeedPlayInternal();
    }

    private boolean isSupportSpeedPlayInternal() {
        // Requires the Wonder player at version 9304 or newer, and no live stream.
        return isWonderPlayer() && WonderPlayer.getVersion() >= 9304 && !isLiveStreaming();
    }

    public String getCurrentPlaySpeed() {
        return String.valueOf(mCurrentPlaySpeed);
    }

    //给用户使用的接口，有 toast 提示
    public boolean setSpeedPlay(float speed) {
        LogUtils.d("H5VideoPlayer", "setSpeedPlay speed = "+speed);
        return setPlaybackRateInternal(speed, true);
    }

    //原生接口适配用
    public double getPlaybackRate() {
        return mCurrentPlaySpeed;
    }

    //原生接口适配用
    public void setPlaybackRate(double speed) {
        LogUtils.d("H5VideoPlayer", "setPlaybackRate rate = "+speed);
        setPlaybackRateInternal((float)speed, false);
    }

    private boolean setPlaybackRateInternal(float speed, boolean showToast) {
        LogUtils.d("H5VideoPlayer", "setPlaybackRateInternal rate = "+speed);
        boolean result = false;
        // The accepted range is 0.125 to 8 inclusive, so 16 returns false and 1.5 passes. Asking
        // for the current speed also returns false without touching the player.
        if (speed < 0.125f || speed > 8f || mCurrentPlaySpeed == speed) {
            LogUtils.e("H5VideoPlayer", "setPlaybackRateInternal out of range or equals to old value");
            return result;
        }
        // The speed is stored even when speed play is unsupported, so getPlaybackRate reports the
        // requested value while the result is false. A later call with the same value is then
        // rejected as unchanged.
        mCurrentPlaySpeed = speed;
        if (isSupportSpeedPlayInternal()) {
            mMediaController.updateSpeedPlayText(String.valueOf(mCurrentPlaySpeed), showToast);
            if(mPlayer != null){
                mPlayer.setPlaySpeed(speed);
            }
            result = true;
        }

        return result;
    }

    public int getVideoFrameMode() {
        return mVideoFrameMode;
    }


    public int getFrameRate() {
        int v = 0;
        if(mPlayer != null){
            try{
                // A missing or non-numeric value is logged and yields 0.
                v = Integer.parseInt(mPlayer.getData(4));
            }catch(Exception e){
                e.printStackTrace();
            }                
        }        
        return v;
    }
    

}
