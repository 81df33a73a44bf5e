/*
 * A FrameLayout that creates its own player through VideoManager and shows the player's video view
 * inside itself. InternalPlayerProxy sits between the two. Screen-mode callbacks arrive in
 * onAttachVideoView, which adds or removes the real video view, and player events pass on to an
 * optional IMediaListener. With loop play, each completion posts a restart on the main thread.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.UIUtils;
import com.tencent.tbs.video.export.IH5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;

public class VideoView extends FrameLayout implements IPlayerListener{
	public static final String TAG = "VideoView";
	
	public static final String KEY_VIDEOITYPE = "videoIType";
	public static final String KEY_VIDEOID = "videoid";
  public static final String KEY_NEXT_URL = "nextUrl";
  public static final String KEY_IS_FEEDS_VIDEOS_MODE = "isFeedsVideosMode";
  public static final String KEY_IS_FEEDS_VIDEO = "isFeedsVideo";
  public static final String KEY_VIDEO_CDNURL = "videoCdnUrl";
  public static final String KEY_VIDEO_PAGE_URL = "videoPageUrl";
  public static final String KEY_VIDEO_TITLE = "videoTitle";
  public static final String KEY_VIDEO_SNIFFTIME = "videoSniffTime";
  public static final String KEY_VIDEO_INNER_USER = "videoInnerUser";
  
  
	
	private IMediaListener mMediaListener = null;

	InternalPlayerProxy mPlayerProxy;
	IH5VideoPlayer mPlayer;
	/**
	 * Selects the player environment, so it must be set before initProxyIfNeeded runs, as the
	 * looping constructor does.
	 */
	private boolean mLoopPlay = false;
	private View mRealVideoView;
	
	public VideoView(Context context, boolean loopPlay) {
	  super(context);
    mLoopPlay = loopPlay;
    initProxyIfNeeded();
  }
	
	public VideoView(Context context) {
		super(context);
		initProxyIfNeeded();
	}
	
	/**
	 * The proxy is created first because the player factory needs it, and the new player is then
	 * handed back to the proxy so each holds the other. In loop mode the environment reports type
	 * 7; otherwise null is passed.
	 */
	private void initProxyIfNeeded() {
	  if (mPlayer == null) {
      mPlayerProxy = new InternalPlayerProxy(getContext(), this);
     
      PlayerEnv playerEnv = null;
      if (mLoopPlay){
        playerEnv = new PlayerEnv(getContext()){
          
          @Override
          public int getPlayerEnvType() {
            return 7;
          }
          
        };
      }
      mPlayer = VideoManager.getInstance().createVideoPlayer(getContext(), mPlayerProxy,null,null,playerEnv);
      //IH5PlayerProxy的player 赋值 
      mPlayerProxy.setVideoPlayer(mPlayer);
    }
  }


	public void setVideoUrl(String url) {
	  mPlayerProxy.setVideoUrl(url);
	}
	
	/**
	 * Exactly one of the web URL and the video URL is set and the other is cleared, so no value
	 * from an earlier call remains. A sniff URL goes in as the web URL.
	 */
	public void setPlayUrl(String url, boolean isSniffUrl) {
	  if (isSniffUrl){
	    mPlayerProxy.setWebUrl(url);
	    mPlayerProxy.setVideoUrl(null);
	  } else {
      mPlayerProxy.setVideoUrl(url);
      mPlayerProxy.setWebUrl(null);
	  }
  }
	
	public void setExtraInfo(String key, String value) {
	  mPlayerProxy.setExtraInfo(key, value);
	}
	
  @Override
  public void onAttachVideoView(View videoView, int fromScreenMode,
      int toScreenMode) {
    LogUtils.d(TAG, "onAttachVideoView from:" + fromScreenMode + " to:" + toScreenMode);
    // Mode 101 embeds the view here; 102, 103, 104 and 105 remove it; other modes leave it as it
    // is.
    switch (toScreenMode) {
      case 101: {
        // An Android view can have only one parent, so it leaves its old parent before being added
        // here.
        UIUtils.removeViewFromParent(videoView);
        
        attachRealVideoView(videoView);
      }
        break;
      case 102:
      case 104:
      case 105:
      {
        detachRealVideoView();
      }
      break;
      case 103: {
        detachRealVideoView();
      }
        break;
      default:
        break;
    }
  }

  @Override
  public void onCompletion() {
    //循环播放
    if (mMediaListener != null){
      mMediaListener.onCompletion();
    }
    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
      
      @Override
      public void run() {
        if (mLoopPlay){
          start();
        }
      }
    });
  }


  @Override
  public void onError() {
    if (mMediaListener != null){
      mMediaListener.onError();
    }
  }

  @Override
  public void onPlayed() {
    if (mMediaListener != null){
      mMediaListener.onPlayed();
    }
  }

  @Override
  public void onPlayerDestroyed() {
    if (mMediaListener != null){
      mMediaListener.onPlayerDestroyed();
    }
  }
  
  @Override
  public void onPanelShow() {
    if (mMediaListener != null){
      mMediaListener.onPanelShow();
    }
  }


  @Override
  public void onPanelHide() {
    if (mMediaListener != null){
      mMediaListener.onPanelHide();
    }
  }
  
  @Override
  public void onVideoStartShowing() {
    if (mMediaListener != null){
      mMediaListener.onVideoStartShowing();
    }
  }

  /**
   * 把真正的视频view添加到当前的视频view中
   * @param realVideoView
   */
  private void attachRealVideoView(View realVideoView){
    if (realVideoView != null){
      mRealVideoView = realVideoView;
      // -1 is MATCH_PARENT, so the video fills this layout in both directions; a null view is
      // ignored.
      FrameLayout.LayoutParams layoutParams = new LayoutParams(-1, -1);
      this.addView(mRealVideoView, layoutParams);
    }
  }
  
  /**
   * 把真正的视频view从当前的视频view中移除
   */
  private void detachRealVideoView(){
    // Clearing the field makes a second detach do nothing.
    if (mRealVideoView != null){
      this.removeView(mRealVideoView);
      mRealVideoView = null;
    }
  }
  
  

  public void start(){
    mPlayerProxy.start();
  }
  
  public void pause(){
    mPlayerProxy.dispatchPause(1);
  }
  
  public void setMediaListener(IMediaListener mediaListener) {
    mMediaListener = mediaListener;
  }

  /**
   * Every callback is optional: VideoView checks for a null listener before each call.
   */
  public interface IMediaListener{
    public void onCompletion();

    public void onError();
    
    public void onPlayed();

    public void onPanelShow();

    public void onPanelHide();
    
    public void onVideoStartShowing();

    public void onPlayerDestroyed();
  }
}
