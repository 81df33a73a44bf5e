/*
 * Wraps android.media.MediaPlayer so that callers get their own listener interfaces, which receive
 * this wrapper instead of the raw player. Each setter stores the caller's listener and installs an
 * internal MediaPlayer listener that logs, updates the state flags and forwards the event; passing
 * null detaches that listener. mPrepared guards the calls that MediaPlayer rejects before it is
 * prepared, and mbPlay records that playback was requested. setDataSource opens content and asset
 * URIs as file descriptors and hands other URIs to MediaPlayer with their headers. The expected
 * order is: construct, set the listeners, setDataSource, prepareAsync, and call start once
 * onPrepared has fired.
 */
package com.tencent.mtt.miniqb.basemodule.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

import java.io.IOException;
import java.util.Map;

public class SystemMediaPlayer {

	private static final String TAG = "SystemMediaPlayer";
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Becomes true after the first prepared callback. From then on, every start() also fires
	 * onVideoStartShowing.
	 */
	boolean bfirst = false;
	/**
	 * True from start() until pause, stop, reset, completion or error; isPlaying ORs it in.
	 */
	boolean mbPlay = false;
	/**
	 * Set by the prepared callback or by start(), and cleared by reset and release. While it is
	 * false, playback calls are skipped and the getters return 0.
	 */
	private boolean mPrepared = false;
	/**
	 * Both values are captured from the headers in setDataSource and returned by getUA and
	 * getCookie.
	 */
	private String mUA = "";
	private String mCookie = "";
	/**
	 * Set to true by setDataSource for rtsp, rtmp, mms, mmsh and mmst URIs; only the constructor
	 * sets it back to false.
	 */
	boolean misLiveStreaming = false;

	public interface OnPreparedListener {
		void onPrepared(SystemMediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(SystemMediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(SystemMediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(SystemMediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(SystemMediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		public void onVideoSizeChanged(SystemMediaPlayer mp, int width, int height);
	}

	public interface OnErrorListener {
		boolean onError(SystemMediaPlayer mp, int what, int extra, Throwable e);
	}

	public interface OnVideoStartShowingListener {
		public void onVideoStartShowing(SystemMediaPlayer mp);
	}

	public SystemMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		// The audio stream type is set here, before any data source is given or any prepare is
		// started.
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		misLiveStreaming = false;
	}

	public void setDisplay(SurfaceHolder holder) {
		if (holder != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	public void setSurface(Surface surface) {
		mMediaPlayer.setSurface(surface);
	}

	public void prepareAsyncEx() throws IllegalStateException {
		mMediaPlayer.prepareAsync();
	}

	public void prepareAsync() throws IllegalStateException {
		mMediaPlayer.prepareAsync();
	}

	/**
	 * Setting mPrepared here lets the position and duration getters work after start, even if no
	 * prepared listener was installed.
	 */
	public void start() {
		mMediaPlayer.start();
		if (mOnVideoStartShowingListener != null && bfirst) {
			mOnVideoStartShowingListener.onVideoStartShowing(this);
		}
		mbPlay = true;
		mPrepared = true;
	}

	/**
	 * The MediaPlayer call is skipped before prepare, which avoids an IllegalStateException, but
	 * mbPlay is cleared either way.
	 */
	public void stop() {
		if (mPrepared) {
			mMediaPlayer.stop();
		}

		mbPlay = false;
	}

	public void pause() {
		if (mPrepared) {
			mMediaPlayer.pause();
		}

		mbPlay = false;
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
		// ORing in mbPlay keeps this true from start() until pause, stop, reset, completion or
		// error, even while MediaPlayer itself is not yet playing.
		return mPrepared ? (mMediaPlayer.isPlaying()|mbPlay) : false;
	}

	public boolean isLiveStreaming() {
		return misLiveStreaming;
	}

	/**
	 * A seek before prepare is dropped silently, and exceptions from MediaPlayer are only printed.
	 */
	public void seekTo(int msec) {
		try {
			if (mPrepared) {
				mMediaPlayer.seekTo(msec);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	/**
	 * mPrepared is cleared first, so the getters return 0 and isPlaying returns false instead of
	 * touching the released player.
	 */
	public void release() {
		mPrepared = false;
		try {
			mMediaPlayer.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void reset() {
		mbPlay = false;
		mPrepared = false;
		try {
			mMediaPlayer.reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	OnPreparedListener mOnPreparedListener = null;
    /**
     * Marks the player as prepared before notifying, so a listener can call start and query
     * duration straight away. It then fires the video-start listener and sets bfirst.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtils.d(TAG, "MediaPlayer !!!onPrepared");
			mPrepared = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(SystemMediaPlayer.this);
			}
			if (mOnVideoStartShowingListener != null) {
				mOnVideoStartShowingListener.onVideoStartShowing(SystemMediaPlayer.this);
			}
			bfirst = true;
		}
	};

	OnInfoListener mOnInfoListener = null;
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogUtils.d(TAG, "MediaPlayer !!!onInfo");
			// Returns the caller's answer, or false when no info listener is set.
			return (mOnInfoListener != null) ? mOnInfoListener.onInfo(SystemMediaPlayer.this, what, extra) : false;
		}
	};

	OnCompletionListener mOnCompletionListener = null;
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtils.d(TAG, "!!!onCompletion");
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(SystemMediaPlayer.this);
			}
			// mbPlay is cleared only after the listener returns, so isPlaying() still reports true
			// inside onCompletion.
			mbPlay = false;
		}
	};

	OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			LogUtils.d(TAG, "!!!onBufferingUpdate");
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(SystemMediaPlayer.this, percent);
			}
		}
	};

	OnSeekCompleteListener mOnSeekCompleteListener = null;
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			LogUtils.d(TAG, "!!!onSeekComplete");
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(SystemMediaPlayer.this);
			}
		}
	};

	OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			LogUtils.d(TAG, "!!!onVideoSizeChanged");
			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
			}
		}
	};

	OnErrorListener mOnErrorListener = null;
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtils.d(TAG, "!!!onError");
			// Clears mbPlay before notifying and passes null as the Throwable. Returning true
			// tells MediaPlayer the error was handled, so it does not also call onCompletion.
			mbPlay = false;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(SystemMediaPlayer.this, what, extra, null);
			}
			return true;
		}
	};

	OnVideoStartShowingListener mOnVideoStartShowingListener = null;

	/**
	 * If null is passed, the internal prepared callback is removed as well, so mPrepared is then
	 * set only by start().
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;

		if (listener != null) {
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
		} else {
			mMediaPlayer.setOnPreparedListener(null);
		}

	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnInfoListener(mInfoListener);
		} else {
			mMediaPlayer.setOnInfoListener(null);
		}
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
		} else {
			mMediaPlayer.setOnCompletionListener(null);
		}
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		} else {
			mMediaPlayer.setOnBufferingUpdateListener(null);
		}
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
		} else {
			mMediaPlayer.setOnSeekCompleteListener(null);
		}
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
		} else {
			mMediaPlayer.setOnVideoSizeChangedListener(null);
		}
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnErrorListener(mErrorListener);
		} else {
			mMediaPlayer.setOnErrorListener(null);
		}
	}

	/**
	 * This listener is only stored here; it fires from the prepared callback and from start() once
	 * bfirst is true.
	 */
	public void setOnVideoStartShowingListener(OnVideoStartShowingListener listener) {
		mOnVideoStartShowingListener = listener;
	}

	/**
	 * Chooses between opening a file descriptor and passing the URI straight to MediaPlayer.
	 * Exceptions from MediaPlayer.setDataSource reach the caller.
	 */
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException {
		String Cookie = "";
	    if(uri.toString().toLowerCase().startsWith("rtsp://") || uri.toString().toLowerCase().startsWith("rtmp://")|| uri.toString().toLowerCase().startsWith("mms://")|| uri.toString().toLowerCase().startsWith("mmsh://") || uri.toString().toLowerCase().startsWith("mmst://"))
            misLiveStreaming = true ;
        
        if(headers != null) {
            // The user-agent value is written back unchanged when it is not empty. The Cookie
            // value is stored even when it is null.
            mUA = headers.get("user-agent");
            if(mUA == null) {
            }
            if(!TextUtils.isEmpty(mUA)){
                headers.put("user-agent", mUA);
            }
            Cookie = headers.get("Cookie");
            mCookie = Cookie;
        }
		final String scheme = uri.getScheme();
		LogUtils.d("TTTT", "SYS  setDataSource");
		AssetFileDescriptor afd = null;
		// A non-file scheme, such as content, is first tried through the ContentResolver. If that
		// throws, afd stays null and the URI is handed to MediaPlayer further down.
		if (scheme != null && !scheme.equals("file")) {
			try {
				afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
				if (afd == null) return;
			} catch (Exception e) {
			}
		} else if (uri.getPath().startsWith("/android_asset/")) {
			try {
				// Removes the 15-character "/android_asset/" prefix, so
				// "/android_asset/music/a.mp3" opens "music/a.mp3" from the assets.
				afd = context.getAssets().openFd(uri.getPath().substring(15));
			} catch (Throwable e) {
			}
		}

		if (afd != null) {
			try {
				// A negative declared length means the data runs to the end of the file, so the
				// whole descriptor is used. Otherwise only the range given by the start offset and
				// length is played.
				if (afd.getDeclaredLength() < 0L) {
					mMediaPlayer.setDataSource(afd.getFileDescriptor());
				} else {
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				}
			} catch (SecurityException ex) {
				throw ex;
			} catch (IOException ex) {
				throw ex;
			} finally {
				// The descriptor is closed once MediaPlayer has taken it, on success and on a
				// rethrown failure alike.
				if (afd != null) afd.close();
            }
		} else {
		    // A missing or empty cookie is removed, so no empty Cookie header is sent with the
		    // request.
		    if(headers != null && (Cookie == null || Cookie.equals("")))
		        headers.remove("Cookie");
			if (DeviceUtils.getSdkVersion() >= 14) {
				mMediaPlayer.setDataSource(context, uri, headers);
			} else if (DeviceUtils.getSdkVersion() >= 8) {
				mMediaPlayer.setDataSource(context, uri, headers);
			} else {
				// Below SDK 8, the two-argument overload is used, so the headers are not passed.
				mMediaPlayer.setDataSource(context, uri);
			}
		}
	}
    public String getUA() {
        return mUA;
    }
    public String getCookie() {
        return mCookie;
    }
	/**
	 * Sets the volume of each channel; 0 is silent and 1 is full volume.
	 */
	public void setVideoVolume(float left, float right){
		if (mMediaPlayer != null){
			mMediaPlayer.setVolume(left, right);
		}
	}
}
