/*
 * Adapts the platform android.media.MediaPlayer to the IMediaPlayerInter listener set, forwarding
 * each platform callback to the matching outer listener with this wrapper as the source. A
 * platform adapter is attached only while an outer listener is set, and detached when null is
 * passed. Flags track preparation, requested playback, whether a prepare has happened and live
 * streaming. Before preparation the size, position and duration getters return 0, and pause, stop
 * and seek skip the platform player. setDataSource detects live streams from the URL scheme and
 * fills in user-agent and cookie headers. It opens asset and content URIs through a file
 * descriptor and otherwise falls back to a URI source.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DonutAdapter;

import java.io.IOException;
import java.util.Map;

public class SystemMediaPlayer extends MediaPlayerBase {
	private static final String TAG = "SystemMediaPlayer";

	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set after onPrepared; from then on each start() also raises the video start-showing
	 * callback.
	 */
	boolean bfirst = false;
	/**
	 * Playback requested through start(); cleared by pause, stop, completion, error and reset, and
	 * ORed with the platform state in isPlaying.
	 */
	boolean mbPlay = false;
	/**
	 * Guards platform calls that are invalid before preparation; set by onPrepared and also by
	 * start().
	 */
	private boolean mPrepared = false;
	private String mUA = "";
	private String mCookie = "";

	/**
	 * Set by live URL schemes or a not-seekable info event; while set, seekTo does nothing.
	 */
	boolean misLiveStreaming = false;

	public SystemMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		// Audio is routed to the music stream.
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.misLiveStreaming = false;
	}

	IMediaPlayerInter.OnPreparedListener mOnPreparedListener = null;
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtils.d(TAG, "MediaPlayer !!!onPrepared");
			mPrepared = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(SystemMediaPlayer.this);
			}
			// The start-showing callback fires on prepare itself; bfirst then lets later start()
			// calls fire it again.
			if(mOnVideoStartShowingListener != null) {
				mOnVideoStartShowingListener.onVideoStartShowing(SystemMediaPlayer.this);
			}
			bfirst = true;
		}
	};
	
	IMediaPlayerInter.OnInfoListener mOnInfoListener = null;
	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogUtils.d(TAG, "MediaPlayer !!!onInfo what = " + what + ", extra = " + extra );
			// A stream that cannot seek is treated as live, which disables seekTo until reset.
			if(what == 801) {//MediaPlayer.MEDIA_INFO_NOT_SEEKABLE
				misLiveStreaming = true;
			}
			if (mOnInfoListener != null) {
				// Without an outer listener the info is reported as unhandled by returning false.
				return mOnInfoListener.onInfo(SystemMediaPlayer.this, what, extra);
			}
			return false;
		}
	};
	
	IMediaPlayerInter.OnCompletionListener mOnCompletionListener = null;
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtils.d(TAG, "!!!onCompletion");
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(SystemMediaPlayer.this);
			}
			mbPlay = false;
		}
	};
	
	IMediaPlayerInter.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			LogUtils.d(TAG, "!!!onBufferingUpdate");
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(SystemMediaPlayer.this, percent);
			}
		}
	};
	
	IMediaPlayerInter.OnSeekCompleteListener mOnSeekCompleteListener = null;
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			LogUtils.d(TAG, "!!!onSeekComplete");
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(SystemMediaPlayer.this);
			}
		}
	};
	
	
	IMediaPlayerInter.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			LogUtils.d(TAG, "!!!onVideoSizeChanged");
			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
			}
		}
	};
	
	
	IMediaPlayerInter.OnErrorListener mOnErrorListener = null;
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtils.d(TAG, "!!!onError");
			mbPlay = false;
      if (mOnErrorListener != null) {
          mOnErrorListener.onError(SystemMediaPlayer.this, what, extra, null);
      }
      // Returning true tells the platform player the error was handled, so it does not go on to
      // call the completion listener.
      return true;
		}
	};

	public void setupDecode(int index, int screen) {
	}

	public void setDisplay(SurfaceHolder sh) {
		// A null holder is ignored and the current display stays attached; setSurface below passes
		// null straight through.
		if (sh != null) {
			mMediaPlayer.setDisplay(sh);
		}
	}

	@Override
	public void setSurface(Surface surface) {
		mMediaPlayer.setSurface(surface);
	}

	public void prepareAsyncEx() throws IllegalStateException {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mMediaPlayer.start();
		if (mOnVideoStartShowingListener != null && bfirst) {
			mOnVideoStartShowingListener.onVideoStartShowing(this);
		}
		mbPlay = true;
		// start() marks the player prepared even if onPrepared never arrived, so the getters,
		// pause and stop then reach the platform player.
		mPrepared = true;
	}

	@Override
	public void stop() {
		// Skipped before preparation, but mbPlay is still cleared.
		if (this.mPrepared) {
			mMediaPlayer.stop();
		}
		mbPlay = false;
	}

	@Override
	public void pause() {
		if (mPrepared) {
			mMediaPlayer.pause();
		}
		mbPlay = false;
	}

	public void pause_player_and_download() {
		if (mPrepared) {
			mMediaPlayer.pause();
		}
		mbPlay = false;
	}

	public void set_pause_when_back() {

	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public int getVideoWidth() {
		return mPrepared ? mMediaPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return mPrepared ? mMediaPlayer.getVideoHeight() : 0;
	}

	public boolean isPlaying() {
		// The non-short-circuit | evaluates both sides, so this is true when the platform reports
		// playback or start() was called with no pause, stop, completion, error or reset since;
		// right after start(), before the platform is playing, it already returns true.
		return mPrepared ? mMediaPlayer.isPlaying() | mbPlay : false;
	}

	@Override
	public boolean isLiveStreaming() {
		return misLiveStreaming;
	}

	public void seekTo(int msec) {
		try {
			// Live streams and unprepared players ignore seeks; argument and state exceptions from
			// the platform are printed, not thrown.
			if(!isLiveStreaming()) {
				if (mPrepared) {
					mMediaPlayer.seekTo(msec);
				}
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	public void release() {
		// Cleared first so the getters return 0 after release; a state exception from release is
		// only printed.
		mPrepared = false;
		try {
			mMediaPlayer.release();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
	}

	public void reset() {
		// All flags return to their constructor values so a reused player is not left marked live,
		// playing or prepared.
		mbPlay = false;
		mPrepared = false;
		misLiveStreaming = false;
		try {
			mMediaPlayer.reset();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void setOnPreparedListener(IMediaPlayerInter.OnPreparedListener listener) {
		// The shared platform adapter is attached for a non-null listener and detached for null;
		// each setter below follows the same pattern.
		mOnPreparedListener = listener;
		if(listener != null) {
			mMediaPlayer.setOnPreparedListener( mPreparedListener);
		}else {
			mMediaPlayer.setOnPreparedListener(null);
		}
	}

	@Override
	public void setOnInfoListener(IMediaPlayerInter.OnInfoListener listener) {
		mOnInfoListener  = listener;
		if(listener != null) {
			mMediaPlayer.setOnInfoListener(mInfoListener);
		}else {
			mMediaPlayer.setOnInfoListener(null);
		}
	}

	@Override
	public void setOnCompletionListener(IMediaPlayerInter.OnCompletionListener listener) {
		mOnCompletionListener  = listener;
		if(listener != null) {
			mMediaPlayer.setOnCompletionListener(mCompletionListener );
		}else {
			mMediaPlayer.setOnCompletionListener(null);
		}
	}

	@Override
	public void setOnBufferingUpdateListener(IMediaPlayerInter.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener  = listener;
		if(listener != null) {
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		}else {
			mMediaPlayer.setOnBufferingUpdateListener(null);
		}
	}

	@Override
	public void setOnSeekCompleteListener(IMediaPlayerInter.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener  = listener;
		if(listener != null) {
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener );
		}else {
			mMediaPlayer.setOnSeekCompleteListener(null);
		}
	}

	@Override
	public void setOnVideoSizeChangedListener(IMediaPlayerInter.OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener  = listener;
		if(listener != null) {
			mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
		}else {
			mMediaPlayer.setOnVideoSizeChangedListener(null);
		}
	}

	@Override
	public void setOnErrorListener(IMediaPlayerInter.OnErrorListener listener) {
		mOnErrorListener  = listener;
		if(listener != null) {
			mMediaPlayer.setOnErrorListener(mErrorListener );
		}else {
			mMediaPlayer.setOnErrorListener(null);
		}
	}
	
	@Override
	public void setOnVideoStartShowingListener(IMediaPlayerInter.OnVideoStartShowingListener listener) {
		// Only stored here; onPrepared and start() raise this callback.
		mOnVideoStartShowingListener  = listener;
	}

	public IMediaPlayer.PlayerType getPlayerType() {
		return IMediaPlayer.PlayerType.SYSTEM_PLAYER;
	}

	public void getMetadata(boolean update_only, boolean apply_filter) {
	}

	public String getData(int msgid) {
		return "";
	}

	public byte[] getByteData(int msgid) {
		return null;
	}

	public void setWakeMode(Context context, int mode) {

	}

	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		String  Cookie= "";
		if(uri.toString().toLowerCase().startsWith("rtsp://")
				|| uri.toString().toLowerCase().startsWith("rtmp://") 
				|| uri.toString().toLowerCase().startsWith("mms://") 
				|| uri.toString().toLowerCase().startsWith("mmsh://") 
				|| uri.toString().toLowerCase().startsWith("mmst://")){
			this.misLiveStreaming = true;
		}
		if(headers != null) {
			// A user-agent in the headers wins; otherwise the video host's UA is used and, when
			// non-empty, written back into the caller's map.
			mUA =  headers.get("user-agent");
			if (mUA == null) {
				mUA = VideoManager.getInstance().getVideoHost().getUa();
			}
			if(!TextUtils.isEmpty(mUA)) {
				headers.put("user-agent", mUA);
			}
			
			// The Cookie value, possibly null, is kept for getCookie and later decides whether the
			// header is dropped.
			Cookie =headers.get("Cookie");
			mCookie = Cookie;

		}

		final String scheme = uri.getScheme();

		LogUtils.d("TTTT", "SYS  setDataSource");
		AssetFileDescriptor fd = null;
		if (scheme == null || scheme.equals("file")) {
			// substring(15) strips the 15-character "/android_asset/" prefix, so
			// "/android_asset/clips/a.mp4" opens "clips/a.mp4"; a failed open leaves fd null and
			// falls through to the URI source.
			if (uri.getPath().startsWith("/android_asset/")) {
				try {
					fd = context.getAssets().openFd(
							uri.getPath().substring(15));
				} catch (Throwable ex) {
				}
			}
		} else {
			// Other schemes try the content resolver: an exception falls through to the URI
			// source, while a null descriptor ends the call without setting any source.
			try {
				fd = context.getContentResolver().openAssetFileDescriptor(uri,
						"r");
				if (fd == null) {
					return;
				}
			} catch (Exception ex) {

			}
		}

		if (fd != null) {

			try {
				// A negative declared length means the length is unknown, so the whole descriptor
				// is used; otherwise only the declared range from the start offset is played.
				if (fd.getDeclaredLength() < 0) {
					mMediaPlayer.setDataSource(fd.getFileDescriptor());
				} else {
					mMediaPlayer.setDataSource(fd.getFileDescriptor(),
							fd.getStartOffset(), fd.getDeclaredLength());
				}
			} catch (SecurityException ex) {
				throw ex;
			} catch (IOException ex) {
				throw ex;
			} finally {
				// The descriptor is closed whether or not the platform accepted it; security and
				// I/O exceptions are rethrown after closing.
				if (fd != null) {
					fd.close();
				}
			}

		} else {
			// A missing or empty cookie is removed from the headers before they are handed to the
			// platform player.
			if (headers != null && (Cookie == null || Cookie.equals(""))) {
				headers.remove("Cookie");
			}
			// The SDK level picks the call: 14 and above goes through DonutAdapter, 8 to 13 uses
			// the headers overload, and below 8 the headers are not passed at all.
			if (DeviceUtils.getSdkVersion() >= 14) {
				DonutAdapter.setDataSource(mMediaPlayer, context, uri, headers);
			} else if (DeviceUtils.getSdkVersion() >= 8) {

				mMediaPlayer.setDataSource(context, uri, headers);
			} else {
				mMediaPlayer.setDataSource(context, uri);
			}
		}

	}

	@Override
	public void setPlayerListener(IMediaPlayerInter.PlayerListener listener) {
		
	}

	public String getUA()
	{
		return mUA;
	}

	public String getCookie()
	{
		return mCookie;
	}
	
  @Override
  public void setOnUpdateSurfaceListener(IMediaPlayerInter.OnUpdateSurfaceListener listener) {
  }
    
  @Override
  public void setOnTimedTextListener(IMediaPlayerInter.OnTimedTextListener listener) {
      
  }
  
  IMediaPlayerInter.OnVideoStartShowingListener mOnVideoStartShowingListener = null;
  
    
  @Override
  public boolean setSwitchStream(int index, int type) {
    return false;
  }
  
  @Override
  public void setOnDepInfoListener(IMediaPlayerInter.OnDepInfoListener listener) {
  }

  @Override
  public void onActiveChanged(boolean bActive) {
  }

  @Override
  public void setOnCacheStatusInfoListener(
      IMediaPlayerInter.IOnCacheStatusInfoListener l) {
      
  }

  @Override
  public IMediaPlayer.DecodeType getCurPlayerDecodeType() {
      // No decode type is reported; callers receive null.
      return null;
  }
  
  @Override
	public void setVideoVolume(float volume0, float volume1){

		if(mMediaPlayer != null){
			mMediaPlayer.setVolume(volume0, volume1);
		}
	}

	//Not supported
	@Override
	public void setPlaySpeed(float speed) {

	}
}
