package com.tencent.mtt.video.internal.player;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import com.tencent.tbs.video.export.VideoProxyDefault;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, 
		IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
		OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,IHWDecodeAvailableListenter,
		IMediaPlayerInter.ITvkAdvListener,IMediaPlayerInter.IOnCacheStatusInfoListener,IMediaPlayerInter.OnTimedTextListener
{

    private boolean isSurfaceDestroyFromSwithing;
    public boolean mIsActive;
    private boolean mIsMiniQb;
    private int mMiniQBSourcePosID;
    private String mNextVideoUrl;
    H5VideoInfo mVideoInfo;
    
    WonderPlayerSoSession mWonderPlayerSession = null;
    public H5VideoEpisoder mEpisoder = null;
    FeatureSupport mFeatureSupport = null;
    int mRequestType = 1;
    protected boolean mShouldRetry = false;
    public int mActivityState = 1;
    int mWebCorePlayerStatus = -1;
    int mErrorCodeBeforeSwitchSys = 0;
    boolean mNotTryUseSystemPlayer = false;
    private boolean mDataDirNoSpace = false;
    private int mPlayerState = 0;
    boolean mIsDestroyed = false;
    boolean mIsWebViewActive = true;
    IVideoScreenControl iScreenModeControl = null;
    public int mCurrentClassifyId = -1;
	public Long mCurrentLiveID = -1L;
	public boolean mLivePlay = false;
    private SubtitleController mSubttileController = null;
    private long mPrepareStartTime = 0L;
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;
    private Bundle mVideoVRParams = null;
    private VideoVRController mVideoVRController = null;
    

    private PlayerEnv mPlayerEnv;
    private H5VideoSurfaceCreator mH5SurfaceCreator;
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;
    private VideoWindowManager mRenderWindowMgr;
    public H5VideoMediaController mMediaController;
    Handler mHandler;


	public H5VideoPlayer(Context ctx, VideoProxyDefault proxy, PlayerEnv playerEnv, FeatureSupport featureSupport) throws Exception {
        super(ctx, proxy);
        // The player must be created on the main thread; otherwise report the caller's stack and fail
        if (Looper.getMainLooper() != Looper.myLooper()) {
          Map<String, String> params = new HashMap<String, String>();
          StringBuffer buffer = new StringBuffer();

          // Scans all threads to capture only the calling thread's stack for the upload.
          for (Map.Entry<Thread,StackTraceElement[]> stackTrace : Thread.getAllStackTraces().entrySet()) {
            Thread thread = stackTrace.getKey();
            StackTraceElement[] stack = stackTrace.getValue();

            if ((stack != null) && (thread.equals(Thread.currentThread()))) {
              params.put("threadname", thread.getName());
              System.out.println("线程："+ thread.getName());

              for (StackTraceElement stackTraceElement : stack) {
                System.out.println(stackTraceElement);
                buffer.append(stackTraceElement.toString());
              }
              // Stops at the first match; a null stack leaves callstack empty.
              break;
            }
          }

          params.put("callstack", buffer.toString());

          X5CoreBeaconUploader.getInstance(mAppContext).upLoadToBeacon("tbs_video_create_h5videoplayer_no_mainthread", params);
          
          throw new Exception("h5videoPlayer not main thread error");
        }
        
        mPlayerEnv = playerEnv;
        // Registered before any other setup so env callbacks reach this player.
        mPlayerEnv.setPlayerEnvLisenter(this);
        mCurProxy = proxy;
        
        // The surface creator exists only for proxy type 1; otherwise it stays null.
        if(mCurProxy.getProxyType() == 1) {
        	mH5SurfaceCreator = new H5VideoSurfaceCreator(mCurProxy,this);
        }
        
        mFeatureSupport = featureSupport;
        mVideoStatData = new VideoStatData(mAppContext);
        mVideoLiveStatData  = new VideoLiveStatData(mAppContext,this);
        // 1 when the proxy has an actual QProxy, else 0.
        mVideoStatData.mHasProxy = mCurProxy.getActualQProxy() != null ? 1 : 0;
        mEpisoder = new H5VideoEpisoder(this, mFeatureSupport);
        mSurfaceManager = new VideoSurfaceManager(this, mCurProxy);
        mRenderWindowMgr = new VideoWindowManager(ctx,this);
        iScreenModeControl = new VideoScreenControl(mCurProxy,this);
        mMediaController = new H5VideoMediaController(ctx, this);
        mPlayerCallbacks = new ArrayList<IPlayer.IPlayerCallback>();
        // Bound to the main looper, so every message below runs on the UI thread whatever thread
        // posts it.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
            	
            	// Runs before the destroyed check, so the episode update still happens after the
            	// player is destroyed.
            	if(msg.what  == 130)
            	{
            		mEpisoder.updateEpisodeToCurrent();
            	}
                // Every other message is dropped once the player is destroyed.
                if (H5VideoPlayer.this.mIsDestroyed) {
                	return;
                }
                switch (msg.what)
                {
               
                case 213:
                {
                	LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(SHOWPLAYERERROR)");
                    // Env type 6 always rules out the system-player fallback for this error.
                    if (mPlayerEnv.getPlayerEnvType() == 6) {
                        mNotTryUseSystemPlayer = true;
                      }
                    int errorType = msg.arg1;
                    int errorCode = msg.arg2;
                    // Falls back to the system player only with a video view, request type 1 and
                    // fallback not ruled out; otherwise the error goes to the UI and a retry is
                    // allowed.
                    if ((mVideoView == null) || (mRequestType != 1) || (H5VideoPlayer.this.mNotTryUseSystemPlayer))
                    {
                      mShouldRetry = true;
                      // Applied once: the flag is cleared so a later 3014 error keeps its own
                      // code.
                      if ((mDataDirNoSpace) && (errorCode == 3014))
                      {
                        mDataDirNoSpace = false;
                        mErrorCodeBeforeSwitchSys = -10117;
                      }

                      sendErrorToUI(errorType,errorCode);
                      
                      break;
                    }

                    // Player error: fall back to the system player
                    mErrorCodeBeforeSwitchSys = -10300;
                    // Codes 1..16 are folded into the base, e.g. errorCode 5 gives -10305; -10299
                    // is kept as is; any other code leaves -10300.
                    if ((errorCode >= 1) && (errorCode <= 16)) {
                      mErrorCodeBeforeSwitchSys -= errorCode;
                    }
                    if (errorCode == -10299)
                    {
                      mErrorCodeBeforeSwitchSys = -10299;
                    }
                    // Offline with a remote URL, switching players cannot help, so the error is
                    // reported as 3012 and no fallback is tried.
                    if ((!VideoNetworkStatus.getInstance().isNetworkConnected()) && (!isLocalOrCachedFile(mVideoUrl))) {
                      mShouldRetry = true;
                      mErrorCodeBeforeSwitchSys = -10110;
                      sendErrorToUI(msg.arg1, 3012);
                      
                      H5VideoPlayer.super.onError(null, -22003, 3012, null);
                    }
                    else
                    {
                      mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
                      startStat();
                      showVideo(IMediaPlayer.DecodeType.UNKNOW, true);
                      // Keeps the last digit and adds 10, e.g. 3 becomes 13 and 27 becomes 17;
                      // repeating it leaves 13 as 13.
                      mVideoStatData.mErrorResult = (mVideoStatData.mErrorResult % 10 + 10);
                    }
                    break;
                }
                case 133:
                	if(isPlaying()){
                		 mMediaController.showNoDataTips();
                        if (isMobileNetWork()) {
                          TBSStatManager.getInstance().userBehaviorStatistics("ADNT72");
                        }
                	}
                	LogUtils.d("H5VideoPlayer","MSG_SHOW_NO_DATA_TIPS");
                	// The no-data timer is re-armed with 10000 whether or not the tips were shown.
                	firedNoDataTimerInstance(10000);
                	break;
                case 302:
                      makeText((String)msg.obj);
                      break;
                case 125:
                	if(msg.obj != null && (msg.obj instanceof String))
                	{
                		mEpisoder.updateEpisodeInfoIfNeed((String)msg.obj);
                	}
                	break;
                case 109:
                {
                	LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(MSG_DOWNLOAD_SO_START): MaxSize="+ msg.arg1);
                	mPlayerState = 1;
                	mVideoStatData.putJavaLog("PlayerState",1);
                	updateControlView();
                      mMediaController.updateSoPercent(0);
                  
                	break;
                }
                case 110:
                	// Progress can arrive without the start message; the state is set and logged
                	// only on the first such update.
                	if (mPlayerState != 1)
                	{
                		mPlayerState = 1;
                		mVideoStatData.putJavaLog("PlayerState",1);
                		updateControlView();
                	}
           	
                	mMediaController.updateSoPercent(msg.arg1);
                	break;
                case 111:
                {
                    mPlayerState = 7;
                    mVideoStatData.putJavaLog("PlayerState",7);
                    // elapsedRealtime is monotonic, so the prepare time is not skewed by
                    // wall-clock changes.
                    mPrepareStartTime = SystemClock.elapsedRealtime();
                    updateControlView();
                	break;
                }
                case 113:
                {
                    mPlayerState = 9;
                    mVideoStatData.putJavaLog("PlayerState",9);
                    updateControlView();
                	break;
                }
                case 117:
                {
                	// Playback is exited before the page opens; webUrl stays null when obj is not
                	// a String.
                	doExitPlay(true);
                	String webUrl = null;
                	if (msg.obj != null && msg.obj instanceof String) {
                		webUrl = (String) msg.obj;
                	}
                	// A background task is moved to the foreground before the URL opens.
                	if (isAppBackground()) {
                		mPlayerEnv.reqMoveTaskForeground();
                	}
                	VideoManager.getInstance().getVideoHost().openUrl(webUrl, false);
                	break;
                }
                case 114:
                	VideoManager.getInstance().requestActive(H5VideoPlayer.this);
                	break;
                case 124:
                	updateUIState(msg.arg1);
                	break;
                case 128:
                	if (mSubttileController != null && msg.obj != null && msg.obj instanceof String) {
                		mSubttileController.showTextSubtitle((String) msg.obj);
                	}
                	break;
                case 129:
                	if (mMediaController != null) {
                	}
                	break;
                case 132:
                	if (mSubttileController != null) {
                		mSubttileController.addSubtitleView();
                	}
                	break;
                case 211:
                {
                	startStat();
                	IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.UNKNOW;
                	if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                		decodeType = MediaPlayerImpl.getPlayerDecodeType(mAppContext);
                	}
                	showVideo(decodeType, true);
                	break;
                }
                case 216:
                	if (mVideoView != null) {
                		mVideoView.hideRenderWindowView();
                	}
                	sendErrorToUI(201, 1);
                	mShouldRetry = true;
                	break;
                case 217:
                	// obj is expected to be the URL String.
                	playInternal((String) msg.obj);
                	break;
                case 218:
                	H5VideoEpisodeInfo vInfo = getEpisodeInfo();
                	if(vInfo != null)
                	{
                		Integer nVideoHd = (Integer )msg.obj;
                		// A null quality leaves playback unchanged.
                		if(nVideoHd != null)
                		{
	                		VideoManager.getInstance().getH5VideoDataManager().updateVieoHD(vInfo.mVideoId, nVideoHd);
	                		// Replaces any previous extra data, so only the switchHD flag reaches
	                		// playEpisode.
	                		vInfo.mExtraData = new Bundle();
	                		vInfo.mExtraData.putBoolean("switchHD", true);
	                		playEpisode(vInfo,false);
                		}
                	}
                	break;
                case 135:
                  	try {
          				android.os.Process.setThreadPriority(-4);
          			} catch (Exception e) {
          				e.printStackTrace();
          			}
                  	break;
                case 300:
                	// IP results count only while stats are active.
                	if(mVideoStatData.mIsActive) {
                		Bundle b =  msg.getData();
                		String curIpUrl = b.getString("key_get_ip_url");
                		String ipUrl = b.getString("key_url_ip");
                		// A result for a URL other than the current request is stale and ignored.
                		if(TextUtils.equals(curIpUrl, getReqIpUrl())) {
                			mVideoStatData.mIp = ipUrl;
                			
                			mVideoLiveStatData.sCdnNode = ipUrl;
                			
                		}else {
                			LogUtils.d("H5VideoPlayer","ip is too old,do not stat");
                		}
                	}
                	break;
                case 126:{
                	int errorType = msg.arg1;
                    int errorCode = msg.arg2;
                    // A full data dir, or a supported CPU whose so failed to load while the system
                    // player plays a local or cached file, shows error type 207 and rules out the
                    // system-player fallback.
                    if (mDataDirNoSpace || 
                    		(CpuInfoUtils.isSupportedCPU() 
                    			&& mWonderPlayerSession != null 
                    			&& !mWonderPlayerSession.checkSoLoadOK() 
                    			&& mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER
                    			&& isLocalOrCachedFile(mVideoUrl)))
                    {
                        errorType = 207;
                        mNotTryUseSystemPlayer = true;
                      }
                    mMediaController.showErrorInfo(errorType, errorCode, H5VideoPlayer.canNotRetry(errorCode));
                    break;
                }
                default:
                	break;
                }
            }
        };
    	// Saved on creation so the brightness can be restored later.
    	ScreenBrightnessManager.saveScreenStatus();
    	if (Looper.getMainLooper() == Looper.myLooper()) {
			try {
				// setThreadPriority applies to the calling thread; a failure is only logged.
				android.os.Process.setThreadPriority(-4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Message msg = mHandler.obtainMessage(135);
			mHandler.sendMessage(msg);
		}
        LogUtils.d("H5VideoPlayer", "h5videoplayer create");
    }

    /**
     * Idempotent: does nothing when destroyed or already active.
     */
    public void active()
    {
    	if (mIsDestroyed || mIsWebViewActive) {
    		return;
    	}
    	mIsWebViewActive = true;
    	LogUtils.d("H5VideoPlayer", "active");
        // While a retry is pending, neither hardware resume nor autoplay happens.
        if(!mShouldRetry) {
            resumeWhenHardwareModeAndHwDecode();
            
        	if (isActive())
        	{
    	        // Screen mode 103 never autoplays on activation.
    	        if (iScreenModeControl.getScreenMode() != 103)
    	        {
    	        	autoPlayIfNeed();
    	        }
        	}
        }
    }

    /**
     * Idempotent counterpart of active(); hardware decode is released before the auto pause.
     */
    public void deactive()
    {
    	if (mIsDestroyed || !mIsWebViewActive) {
    		return;
    	}
    	mIsWebViewActive = false;
    	LogUtils.d("H5VideoPlayer", "deactive");
        releaseWhenHardwareModeAndHwDecode();
    	autoPauseIfNeed();
    }

  
    /**
     * A null videoInfo leaves every field unchanged. mExtraData must be non-null.
     */
    public void initParams(H5VideoInfo videoInfo)
    {
        if (videoInfo != null) {
        	mVideoInfo = videoInfo;
          	mCurrentClassifyId = mVideoInfo.mCurrentClassifyId;
        	mCurrentLiveID = mVideoInfo.mCurrentLiveID;
        	mLivePlay = mVideoInfo.mLivePlay;
            mWebUrl = videoInfo.mWebUrl;
            mUserAgent = (videoInfo.mUA != null ? videoInfo.mUA : VideoManager.getInstance().getVideoHost().getUa());
            mPrivateBrowsingEnabled = videoInfo.mPrivateBrowsingEnabled;
            
            mNextVideoUrl = videoInfo.mExtraData.getString("nextUrl");
            if (isCrossedFromSdk()) {
            	// 0 when the web core was playing, 1 otherwise; outside the crossed-from-SDK case
            	// it stays -1.
            	mWebCorePlayerStatus = (videoInfo.mExtraData.getBoolean("isPlaying")
            			? 0 : 1);
            }
            mIsMiniQb = videoInfo.mExtraData.getBoolean("isMiniQB");
            LogUtils.d("H5VideoPlayer", "mIsMiniQb = " + mIsMiniQb);
            mMiniQBSourcePosID = videoInfo.mExtraData.getInt("mMiniQBSourcePosID");
            // VR is set up only outside hardware mode and mini QB.
            if (!mIsHardwareMode && !mIsMiniQb) {
                // Writes vrType and vrMode into the same bundle, so the reads below see the mapped
                // values.
                collectVRParamsFromX5(videoInfo.mExtraData);
                int vrType = videoInfo.mExtraData.getInt("vrType", 0);
                int vrMode = videoInfo.mExtraData.getInt("vrMode", 0);
                if (vrType != 0 || vrMode != 0) {
                	// Below SDK 16 the VR settings are ignored and no controller is created.
                	if (Build.VERSION.SDK_INT >= 16) {
                		// A VR type without an explicit mode uses the automatic mode
                		if ((vrType < 0 || vrType > 0) && vrMode == 0) {
                			vrMode = -1;
                		}
                		mVideoVRController = new VideoVRController(mAppContext, this);
                        mVideoVRController.setVideoVRType(vrType);
                        mVideoVRController.setVideoVRMode(vrMode);
                        // Synced with the current screen mode right after creation.
                        mVideoVRController.onScreenModeChanged(iScreenModeControl.getScreenMode());
                	    
                	}
                }
            }    
        }
    }

    /**
     * Does nothing when no VR params are set. Matching ignores case, e.g. "FullScope-H3D" gives
     * vrType 3; a missing key or unknown string gives 0 for both type and mode.
     */
    public void collectVRParamsFromX5(Bundle data) {
        if (mVideoVRParams != null) {
            String vrTypeKey = mVideoVRParams.getString("x5-video-vr-type", "normal");
            String vrModeKey = mVideoVRParams.getString("x5-video-vr-mode", "normal");
            if ("unknown".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", -1);
            } else if ("normal".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 0);
            } else if ("fullscope".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 1);
            } else if ("fullscope-v3d".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 2);
            } else if ("fullscope-h3d".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 3);
            } else if ("normal-v3d".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 4);
            } else if ("normal-h3d".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 5);
            } else if ("cubebox".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 6);
            } else {
                data.putInt("vrType", 0);
            }

            if ("auto".equalsIgnoreCase(vrModeKey)) {
                data.putInt("vrMode", -1);
            } else if ("normal".equalsIgnoreCase(vrModeKey)) {
                data.putInt("vrMode", 0);
            } else if ("mono".equalsIgnoreCase(vrModeKey)) {
                data.putInt("vrMode", 1);
            } else if ("stereo".equalsIgnoreCase(vrModeKey)) {
                data.putInt("vrMode", 2);
            } else {
                data.putInt("vrMode", 0);
            }
        }
    }
    
	public int getMiniQBSourcePosID()
	{
		return mMiniQBSourcePosID;
	}
	  

    @Override
	public void onSurfaceCreated()
    {
      LogUtils.d("H5VideoPlayer", "important time onSurfaceCreated,mPlayerState:" + mPlayerState);
      // Cleared before the early return, so a surface callback always clears a pending retry.
      mShouldRetry = false;
      if ((this.mDecodeType == null) || (this.mIsDestroyed)) {
        return;
      }
      // Hardware mode proceeds even without a valid surface.
      if ((isCurrentHardwareMode()) || (this.mSurfaceManager.isSurfaceValid()))
      {
        // In any state other than 2 the media player is rebuilt; in state 2 only the display mode
        // and play or pause are decided.
        if (mCurrentState != 2)
        {
          initMediaPlayer();
        }
        else
        {
          decideDisplayMode();
          // A surface recreated by a switch resumes with doStart unless player state is 4 or 6;
          // this check comes before the inactive-webview pause.
          if (((this.isSurfaceDestroyFromSwithing) && (this.mPlayerState != 4) && (this.mPlayerState != 6))) {
            doStart();
          }
          else if (!this.mIsWebViewActive)
          {
            dispatchPause(1);
          } else if (   ((this.mPlayerState != 4) && (this.mPlayerState != 6)) && 
        		   ((this.getScreenMode() != 101) || (mCurProxy.isVisible())) && 
        		   ((mActivityState == 3) || (isSdkMode())) && 
        			isActive())
          {
            dispatchPlay(1);
          }
        }

        updateControlView();
        // Reset only on the valid-surface path; an invalid surface keeps the switch flag for the
        // next callback.
        this.isSurfaceDestroyFromSwithing = false;
      }
      else
      {
        LogUtils.d("H5VideoPlayer", "surface is not valid return!");
      }
    }

}
