/*
 * Wraps an inner IMediaPlayerInter behind the android.media.MediaPlayer API. MediaPlayerSelector
 * builds the inner player from decode and player types read from an options Bundle. Playback and
 * query calls go to the inner player only when it exists, and any Throwable becomes an onError
 * report with a distinct negative code instead of propagating. The class registers itself as the
 * inner player's listener and re-raises each callback to the matching MediaPlayer listener with
 * this as source, as a numbered OnExtendEventListener event, or both. getExtendMediaInfo routes
 * integer keys to inner-player extras.
 */
package com.tencent.mtt.video.internal.media.tvk;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;

import java.util.Map;

public class QBMediaPlayer extends MediaPlayer implements IMediaPlayerInter.OnBufferingUpdateListener,
		IMediaPlayerInter.OnSeekCompleteListener, IMediaPlayerInter.OnPreparedListener,
		IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnTimedTextListener,
		IMediaPlayerInter.OnCompletionListener, IMediaPlayerInter.OnErrorListener, IMediaPlayerInter.OnInfoListener,
		IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.PlayerListener,
		IMediaPlayerInter.OnDepInfoListener, IMediaPlayerInter.OnUpdateSurfaceListener, ICallBackForReleaseUI,
		IMediaPlayerInter.OnVideoStartShowingListener
{
	/**
	 * Stays null when creation fails and is set back to null by release; every forwarding method
	 * checks it, so calls after either point do nothing.
	 */
	protected IMediaPlayerInter mPlayer = null;
	private IMediaPlayer.DecodeType mDecodeType = IMediaPlayer.DecodeType.UNKNOW;
	private IMediaPlayer.PlayerType mPlayerType = IMediaPlayer.PlayerType.UNKNOW;
	private String TAG = "QB_TVK";
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private OnExtendEventListener mOnExtendEventListener;
	/**
	 * A value of 1 marks an ad video, which sends error and completion callbacks to the standard
	 * MediaPlayer listeners instead of the extend-event listener.
	 */
	private int mTvkVideoType = 0;
	/**
	 * Kept because at construction no listener exists yet, so setOnExtendEventListener reports
	 * this failure again once it can be delivered.
	 */
	private Throwable mCreatePlayerError;

	public QBMediaPlayer(Bundle options)
	{
		Log.d("QBMediaPlayer", "important time create player!");
		if (options != null)
		{
			int decodeTp = options.getInt("decodetype");
			// Bundle.getInt yields 0 for a missing key, so options lacking these keys still
			// produce types, e.g. player type 0 maps to WONDER_PLAYER.
			mDecodeType = IMediaPlayer.DecodeType.valueOf(decodeTp);
			int playerTp = options.getInt("playertype");
			mPlayerType = convertPlayerType(playerTp);
			mTvkVideoType = options.getInt("tvkVideoType");
		}
		if (mPlayer == null)
		{
			try
			{
				Log.v(TAG, "mDecodeType : " + mDecodeType + ",mPlayerType : " + mPlayerType);
				mPlayer = MediaPlayerSelector.createPlayer(VideoManager.getInstance().getApplicationContext(),
						mDecodeType, mPlayerType, 0, 0, null, this);
				// These two registrations happen here rather than in the listener setters, so
				// surface-update and start-showing callbacks reach this object from creation on.
				mPlayer.setOnVideoStartShowingListener(this);
				mPlayer.setOnUpdateSurfaceListener(this);
			}
			catch (Throwable e)
			{
				mCreatePlayerError = e;
				// No listener can be set yet, so onError here reaches neither branch and returns
				// false without dispatching anything.
				onError(mPlayer, -22004, 14, mCreatePlayerError);
			}
		}
	}

	/**
	 * Maps 8 to SYSTEM_PLAYER and every other value, including 0, to WONDER_PLAYER; for example 5
	 * yields WONDER_PLAYER.
	 */
	public static IMediaPlayer.PlayerType convertPlayerType(int playerTp)
	{
		IMediaPlayer.PlayerType playerType = IMediaPlayer.PlayerType.WONDER_PLAYER;

		if (playerTp == 0)
			playerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
		else if (playerTp == 8)
			playerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;

		return playerType;
	}

	public void setDataSource(Uri uri, Map<String, String> headers)
	{
		// A null uri, one whose string form is empty, or a missing inner player makes the call
		// silently do nothing.
		if (mPlayer != null && uri != null && !TextUtils.isEmpty(uri.toString()))
		{
			try
			{
				Log.d("QBMediaPlayer", "important time setDataSource!");
				mPlayer.setDataSource(VideoManager.getInstance().getApplicationContext(), uri, headers);
			}
			catch (Throwable e)
			{
				onError(mPlayer, -22010, 11, e);
			}
		}
	}

	public void setDataSource(Uri uri)
	{
		if (mPlayer != null && uri != null && !TextUtils.isEmpty(uri.toString()))
		{
			try
			{
				mPlayer.setDataSource(VideoManager.getInstance().getApplicationContext(), uri, null);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				onError(mPlayer, -22010, 12, e);
			}
		}
	}

	@Override
	public void setDataSource(String path)
	{
		if (mPlayer != null && !TextUtils.isEmpty(path))
		{
			try
			{
				// The path is parsed into a Uri and sent through the same context-based overload
				// with no headers; a null or empty path is ignored.
				mPlayer.setDataSource(VideoManager.getInstance().getApplicationContext(), Uri.parse(path), null);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				onError(mPlayer, -22010, 13, e);
			}
		}
	}

	@Override
	public void setDataSource(String path, Map<String, String> headers)
	{
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public void setSurface(Surface surface)
	{
		try
		{
			if (mPlayer != null)
			{
				mPlayer.setSurface(surface);
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22011, 0, e);
		}
	}

	/**
	 * Starts from an empty string so a missing inner player never produces null.
	 */
	public String getData(int key)
	{
		String data = "";
		if (mPlayer != null)
		{
			data = mPlayer.getData(key);
		}
		return data;
	}

	/**
	 * Takes Object so one call covers both display kinds: null clears the display, a SurfaceHolder
	 * goes to setDisplay, a Surface goes to setSurface, and any other type is ignored.
	 */
	public void setDisplay(Object holder)
	{
		try
		{
			if (mPlayer != null)
			{
				if (holder == null)
				{
					mPlayer.setDisplay(null);
				}
				else if (holder instanceof SurfaceHolder)
				{
					mPlayer.setDisplay(((SurfaceHolder) holder));
				}
				else if (holder instanceof Surface)
				{
					mPlayer.setSurface(((Surface) holder));
				}
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22012, 0, e);
		}
	}

	@Override
	public void prepareAsync()
	{
		try
		{
			if (mPlayer != null)
			{
				Log.d("QBMediaPlayer", "important time prepareAsync!");
				mPlayer.prepareAsync();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22013, 0, e);
		}
	}

	@Override
	public void start()
	{
		try
		{
			if (mPlayer != null)
			{
				mPlayer.start();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22014, 0, e);
		}

	}

	@Override
	public void stop()
	{
		try
		{
			if (mPlayer != null)
			{
				mPlayer.stop();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22015, 0, e);
		}
	}

	@Override
	public void pause()
	{
		try
		{
			if (mPlayer != null)
			{
				mPlayer.pause();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22016, 0, e);
		}
	}

	@Override
	public int getVideoWidth()
	{
		// Remains 0 both when no inner player exists and when the call throws; the failure is
		// reported through onError rather than returned.
		int videoWidth = 0;

		try
		{
			if (mPlayer != null)
			{
				videoWidth = mPlayer.getVideoWidth();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22017, 0, e);
		}
		return videoWidth;
	}

	@Override
	public int getVideoHeight()
	{
		int videoHeight = 0;
		try
		{
			if (mPlayer != null)
			{
				videoHeight = mPlayer.getVideoHeight();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22018, 0, e);
		}
		return videoHeight;
	}

	@Override
	public boolean isPlaying()
	{
		// False is returned when there is no inner player or the inner call throws.
		boolean isPlaying = false;
		try
		{
			if (mPlayer != null)
			{
				isPlaying = mPlayer.isPlaying();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22019, 0, e);
		}
		return isPlaying;
	}

	@Override
	public void seekTo(int msec)
	{
		try
		{
			if (mPlayer != null)
			{
				mPlayer.seekTo(msec);
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22020, 0, e);
		}
	}

	@Override
	public int getCurrentPosition()
	{
		int position = 0;
		try
		{
			if (mPlayer != null)
			{
				position = mPlayer.getCurrentPosition();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22021, 0, e);
		}
		return position;
	}

	@Override
	public int getDuration()
	{
		int duration = 0;
		try
		{
			if (mPlayer != null)
			{
				duration = mPlayer.getDuration();
			}
		}
		catch (Throwable e)
		{
			onError(mPlayer, -22022, 0, e);
		}
		return duration;
	}

	// 是否是 主线程
	public static boolean checkIsMainThread()
	{
		try
		{
			// Looper.myLooper() is null on a thread without a looper, which makes this comparison
			// false.
			if (Looper.getMainLooper() == Looper.myLooper())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void release()
	{
		// Reset runs first and only takes effect on the main thread; the release below runs on any
		// thread.
		doReset();
		try
		{
			if (mPlayer != null)
			{
				mPlayer.release();
				// Clearing the reference turns every later forwarding call into a no-op.
				mPlayer = null;
			}
		}
		catch (Throwable e)
		{
		}
		// Releases the framework MediaPlayer base that this class extends, after the inner player
		// is gone.
		super.release();
	}

	@Override
	public void reset()
	{
		doReset();
	}

	private void doReset()
	{
		// Calls from other threads skip the inner reset entirely, and inner-player exceptions are
		// swallowed.
		if (checkIsMainThread())
		{
			try
			{
				if (mPlayer != null)
				{
					mPlayer.reset();
				}
			}
			catch (Throwable e)
			{
			}
		}
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		// Stores the caller's listener and installs this object on the inner player, so callbacks
		// arrive with this wrapper as the source; without an inner player the listener is kept but
		// never called.
		mOnPreparedListener = listener;
		if (mPlayer != null)
		{
			mPlayer.setOnPreparedListener(this);
		}
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		mOnCompletionListener = listener;
		if (mPlayer != null)
		{
			mPlayer.setOnCompletionListener(this);
		}
	}

	@Override
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener)
	{
		mOnBufferingUpdateListener = listener;
		if (mPlayer != null)
		{
			mPlayer.setOnBufferingUpdateListener(this);
		}
	}

	@Override
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener)
	{
		mOnSeekCompleteListener = listener;
		if (mPlayer != null)
		{
			mPlayer.setOnSeekCompleteListener(this);
		}
	}

	@Override
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener)
	{
		mOnVideoSizeChangedListener = listener;
		if (mPlayer != null)
		{
			mPlayer.setOnVideoSizeChangedListener(this);
		}
	}

	@Override
	public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener)
	{
		// The caller's listener is not stored; timed text reaches only the extend-event listener
		// through onTimedText.
		if (mPlayer != null)
		{
			mPlayer.setOnTimedTextListener(this);
		}
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
	{
		mOnErrorListener = listener;
		if (mPlayer != null)
		{
			mPlayer.setOnErrorListener(this);
		}
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
	{
		mOnInfoListener = listener;
		if (mPlayer != null)
		{
			mPlayer.setOnInfoListener(this);
		}

	}

	public void setOnExtendEventListener(OnExtendEventListener listener)
	{
		mOnExtendEventListener = listener;
		if (mOnExtendEventListener != null)
		{
			// Event 19 is sent synchronously during registration, before the inner player's
			// listeners are attached.
			mOnExtendEventListener.OnExtendEvent(19, null);
		}
		if (mPlayer != null)
		{
			// Player and cache-status callbacks are wired only here, so they reach this object
			// only after an extend listener has been set.
			mPlayer.setPlayerListener(this);
			mPlayer.setOnCacheStatusInfoListener(this);
		}
		else
		{
			// Reports the creation failure stored by the constructor, now that the extend listener
			// can receive it.
			onError(null, -22004, 0, mCreatePlayerError);
		}
	}

	/**
	 * Each key selects one inner-player action or query; null is returned when no inner player
	 * exists, except key 13, which returns false.
	 */
	public Object getExtendMediaInfo(int key, Bundle value)
	{
		Object ret = null;
		if (key == 11 && mPlayer != null)
		{
			mPlayer.pause_player_and_download();
		}
		else if (key == 12 && mPlayer != null)
		{
			mPlayer.set_pause_when_back();
		}
		else if (key == 13)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.isLiveStreaming();
			}
			else
			{
				ret = false;
			}
		}
		else if (key == 18 && value != null)
		{
			boolean isActive = value.getBoolean("isActive");
			if (mPlayer != null)
			{
				mPlayer.onActiveChanged(isActive);
			}
		}
		else if (key == 14 && value != null)
		{
			int type = value.getInt("type");
			int idx = value.getInt("idx");
			if (mPlayer != null)
			{
				ret = mPlayer.setSwitchStream(type, idx);
			}
		}
		else if (key == 15 && value != null)
		{
			boolean screenOn = value.getBoolean("screenOn");
			if (mPlayer != null)
			{
				mPlayer.setScreenOnWhilePlaying(screenOn);
			}
		}
		else if (key == 24)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getDownloadedSize();
			}
		}
		else if (key == 25)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getDownloadCostTime();
			}
		}
		else if (key == 26)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getHttpStatus();
			}
		}
		else if (key == 27)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getRealTimeDownloadedLen();
			}
		}
		else if (key == 28)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getConnTime();
			}
		}
		else if (key == 29)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getCurAudioTrackIdxWrap();
			}
		}
		else if (key == 16 && value != null)
		{
			if (mPlayer != null)
			{
				int index = value.getInt("index");
				ret = mPlayer.setAudioTrack(index);
			}
		}
		else if (key == 30)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getValidAudioTrackTitlesWrap();
			}
		}
		else if (key == 31)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getJumpUrl(null);
			}
		}
		else if (key == 32)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getCurrentSpeed();
			}
		}
		else if (key == 22 && value != null)
		{
			if (mPlayer != null)
			{
				boolean networkchanged = value.getBoolean("networkchanged");
				mPlayer.pauseCacheTask(networkchanged);
			}
		}
		else if (key == 23 && value != null)
		{
			if (mPlayer != null)
			{
				boolean ignorNetworkChanged = value.getBoolean("ignorNetworkChanged");
				mPlayer.resumeCacheTask(ignorNetworkChanged);
			}
		}
		else if (key == 34)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getCacheReadPosition();
			}
		}
		else if (key == 36)
		{
			if (mPlayer != null)
			{
				ret = mPlayer.getPlayerType();
			}
		}
		else if (key == 37)
		{
			// Unlike the other Bundle keys, key 37 checks value inside its branch, so a null value
			// does nothing rather than falling through.
			if (value != null && mPlayer != null)
			{
				float leftVolume = value.getFloat("leftVolume");
				float rightVolume = value.getFloat("rightVolume");
				mPlayer.setVideoVolume(leftVolume, rightVolume);
			}
		}
		else
		{
			if (mPlayer != null)
			{
				// Any key without its own branch is passed unchanged, with its Bundle, to the
				// inner player's generic handler.
				ret = mPlayer.misCallMothed(key, value);
			}
		}
		return ret;
	}

	@Override
	public void onSeekComplete(IMediaPlayerInter mp)
	{
		if (mOnSeekCompleteListener != null)
		{
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	@Override
	public void onPrepared(IMediaPlayerInter mp)
	{
		if (mOnPreparedListener != null)
		{
			mOnPreparedListener.onPrepared(this);
		}
	}

	@Override
	public boolean onInfo(IMediaPlayerInter mp, int what, int extra)
	{
		// The standard listener's return value is ignored; true is returned only when the extend
		// listener received event 20.
		boolean ret = false;
		if (mOnInfoListener != null)
		{
			mOnInfoListener.onInfo(this, what, extra);
		}
		if (mOnExtendEventListener != null)
		{
			Bundle extInfo = new Bundle();
			extInfo.putInt("what", what);
			extInfo.putInt("extra", extra);
			mOnExtendEventListener.OnExtendEvent(20, extInfo);
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onError(IMediaPlayerInter mp, int what, int extra, Throwable e)
	{
		// An ad video with an error listener takes that listener's result; otherwise the extend
		// listener gets event 21 and true is returned; with neither listener set, false is
		// returned.
		boolean ret = true;
		if (isTvkAdvVideo() && mOnErrorListener != null)
		{
			ret = mOnErrorListener.onError(this, what, extra);
		}
		else if (mOnExtendEventListener != null)
		{
			Bundle extInfo = new Bundle();
			extInfo.putInt("what", what);
			extInfo.putInt("extra", extra);
			// event payload: the error codes bundle followed by the cause
			Object[] args = new Object[2];
			args[0] = extInfo;
			args[1] = e;
			mOnExtendEventListener.OnExtendEvent(21, args);
			ret = true;
		}
		else
		{
			ret = false;
		}
		return ret;
	}

	@Override
	public void onCompletion(IMediaPlayerInter mp)
	{
		// An ad video reports completion only to the standard listener and never falls back to
		// event 100, even when that listener is null.
		if (isTvkAdvVideo())
		{
			if (mOnCompletionListener != null)
			{
				mOnCompletionListener.onCompletion(this);
			}
		}
		else if (mOnExtendEventListener != null)
		{
			mOnExtendEventListener.OnExtendEvent(100, null);
		}
	}

	private boolean isTvkAdvVideo()
	{
		return mTvkVideoType == 1;
	}

	@Override
	public void onBufferingUpdate(IMediaPlayerInter mp, int percent)
	{
		if (mOnBufferingUpdateListener != null)
		{
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
		if (mOnExtendEventListener != null)
		{
			// The percent is boxed and passed as the event payload, unlike most events, which wrap
			// values in a Bundle.
			mOnExtendEventListener.OnExtendEvent(4, percent);
		}
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayerInter mp, int width, int height)
	{
		if (mOnVideoSizeChangedListener != null)
		{
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
		}
		if (mOnExtendEventListener != null)
		{
			Bundle extInfo = new Bundle();
			extInfo.putInt("width", width);
			extInfo.putInt("height", height);
			mOnExtendEventListener.OnExtendEvent(8, extInfo);
		}
	}

	@Override
	public void onTimedText(IMediaPlayerInter mp, String strTTS)
	{
		if (mOnExtendEventListener != null)
		{
			mOnExtendEventListener.OnExtendEvent(5, strTTS);
		}
	}

	@Override
	public void onUpdateSurface(IMediaPlayer.PlayerType playerType, int toDecodeType, int error_code, int variantIndex)
	{
		if (mOnExtendEventListener != null)
		{
			Bundle extInfo = new Bundle();
			// The enum is flattened through value() so the Bundle holds only ints.
			extInfo.putInt("playerType", playerType.value());
			extInfo.putInt("decodeType", toDecodeType);
			extInfo.putInt("error_code", error_code);
			extInfo.putInt("varIndex", variantIndex);
			mOnExtendEventListener.OnExtendEvent(1, extInfo);
		}

	}

	@Override
	public void onDepInfo(IMediaPlayerInter mp, String info)
	{
		if (mOnExtendEventListener != null)
		{
			mOnExtendEventListener.OnExtendEvent(6, info);
		}
	}

	@Override
	public void onNoVideoData(IMediaPlayerInter mp)
	{
		if (mOnExtendEventListener != null)
		{
			mOnExtendEventListener.OnExtendEvent(2, null);
		}
	}

	@Override
	public void onHaveVideoData(IMediaPlayerInter mp)
	{
		if (mOnExtendEventListener != null)
		{
			mOnExtendEventListener.OnExtendEvent(3, null);
		}
	}

	@Override
	public void onCacheStatusInfo(int code, String errMsg, Bundle bundle)
	{
		if (mOnExtendEventListener != null)
		{
			Bundle extInfo = new Bundle();
			extInfo.putInt("cacheStatus", code);
			extInfo.putString("errorDes", errMsg);
			// The inner player's Bundle is nested unchanged under the key "extra".
			extInfo.putParcelable("extra", bundle);
			mOnExtendEventListener.OnExtendEvent(7, extInfo);
		}
	}

	@Override
	public void releaseVideo(int playerType, boolean force)
	{
		if (mOnExtendEventListener != null)
		{
			Bundle extInfo = new Bundle();
			extInfo.putInt("playerType", playerType);
			extInfo.putBoolean("force", force);
			// Adapts the release-UI callback into event 9 with the player type and force flag.
			mOnExtendEventListener.OnExtendEvent(9, extInfo);
		}
	}

	@Override
	public void onVideoStartShowing(IMediaPlayerInter mp)
	{
		if (mOnExtendEventListener != null)
		{
			mOnExtendEventListener.OnExtendEvent(10, null);
		}
	}
}
