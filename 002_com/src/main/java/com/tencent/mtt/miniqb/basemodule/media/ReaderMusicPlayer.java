/*
 * Plays one audio file or URL through a SystemMediaPlayer and reports the player's events to a
 * single IMusicEvent listener. Callers set the path with setMusicPath and the listener with
 * setEvent, then call preLoad. preLoad builds a fresh player and starts an asynchronous prepare;
 * readiness later comes back through onPrepared as onMusicPrepare, and a setup failure comes back
 * at once as onPrepareFinished with an error code. The control and query methods do nothing, or
 * return 0 or false, while no player exists, and release detaches the listener and frees the
 * player.
 */
package com.tencent.mtt.miniqb.basemodule.media;

import android.content.Context;
import android.net.Uri;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;

import java.io.File;

public class ReaderMusicPlayer implements SystemMediaPlayer.OnPreparedListener, SystemMediaPlayer.OnCompletionListener, SystemMediaPlayer.OnErrorListener,
		SystemMediaPlayer.OnBufferingUpdateListener, SystemMediaPlayer.OnSeekCompleteListener {
	private static final String LOGTAG = "ReaderMusicPlayer";
	public static final int ERROR_CPU_NOT_SUPPORT = 3013;

	public static final int PlUGIN_PREPARE_OK = 0;
	/**
	 * Sent through onPrepareFinished when initSystemPlayer fails, with 0 as the version number.
	 */
	public static final int PlUGIN_PREPARE_UNKNOW_ERROR = -1;

	public interface IMusicEvent {
		public void onMusicCompletion();

		public void onMusicPrepare();

		public void onMusicError(int what, int extra);

		public void onMusicBufferingUpdate(int percent);

		public void onMusicSeekCompletion(int msec);

		public void onPrepareFinished(int ret, int versionNo);
	}

	private IMusicEvent mMusicEvent = null;
	private Context mContext = null;
	private String mPath = null;
	private String mExt = null;
	private SystemMediaPlayer mMediaPlayer = null;


	ReaderMusicPlayer(Context context) throws Exception {
		mContext = context;
		mExt = FileUtils.getFileExt(mPath);
	}

	/**
	 * Any exception from the constructor becomes a null result, so callers must check for null
	 * before use.
	 */
	public static ReaderMusicPlayer newInstance(Context context) {
		try {
			return new ReaderMusicPlayer(context);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only the failure path is reported here; a successful setup is reported later, from
	 * onPrepared, as onMusicPrepare.
	 */
	public void preLoad(boolean isUseWonderPlugin) {
		if (!initSystemPlayer() && mMusicEvent != null) {
			mMusicEvent.onPrepareFinished(PlUGIN_PREPARE_UNKNOW_ERROR, 0);
		}
	}

	/**
	 * Any earlier player is reset and released first, so calling preLoad again does not leave an
	 * old native player alive. This object is registered for all five callbacks before the data
	 * source is set. Any exception during setup, including from setDataSource or prepareAsync,
	 * makes the result false.
	 */
	private boolean initSystemPlayer() {
		boolean ret = true;
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			mMediaPlayer = new SystemMediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);

			Uri musicUri = Uri.parse(mPath);
			if (musicUri == null || musicUri.getScheme() == null) {
				musicUri = Uri.fromFile(new File(mPath));
			}

			mMediaPlayer.setDataSource(mContext, musicUri, null);
			// The call returns at once; the player is not ready until onPrepared fires.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			ret = false;
			LogUtils.d(LOGTAG, "initSystemPlayer:exception");
			e.printStackTrace();
		}
		return ret;
	}

	public void start() {
		if (mMediaPlayer != null) mMediaPlayer.start();
	}

	public void pause() {
		if (mMediaPlayer != null) mMediaPlayer.pause();
	}

	public void stop() {
		if (mMediaPlayer != null) mMediaPlayer.stop();
	}

	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	/**
	 * The listener is cleared first, so no callback reaches the caller after release. A later
	 * preLoad builds a new player, so the object can be used again.
	 */
	public void release() {
		LogUtils.d(LOGTAG, "release");
		mMusicEvent = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void seekTo(int msec) {
		if (mMediaPlayer != null) mMediaPlayer.seekTo(msec);
	}

	/**
	 * Falls back to 0 if the player throws while reading the position.
	 */
	public int getCurrentPosition() {
		int ret = 0;
		if (mMediaPlayer != null) {
			try {
				ret = mMediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public int getDuration() {
		return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public void onCompletion(SystemMediaPlayer mp) {
		if (mMusicEvent != null) {
			mMusicEvent.onMusicCompletion();
		}
	}

	@Override
	public void onPrepared(SystemMediaPlayer mp) {
		if (mMusicEvent != null) {
			mMusicEvent.onMusicPrepare();
		}
	}

	@Override
	public void onBufferingUpdate(SystemMediaPlayer mp, int percent) {
		if (mMusicEvent != null) {
			mMusicEvent.onMusicBufferingUpdate(percent);
		}
	}

	/**
	 * SystemMediaPlayer ignores this return value; its internal error handler always returns true
	 * to MediaPlayer.
	 */
	@Override
	public boolean onError(SystemMediaPlayer mp, int what, int extra, Throwable e) {
		LogUtils.d(LOGTAG, "onError,open result:", what);
		if (mMusicEvent != null) {
			mMusicEvent.onMusicError(what, extra);
		}
		return false;
	}

	@Override
	public void onSeekComplete(SystemMediaPlayer mp) {
		LogUtils.d(LOGTAG, "onSeekComplete");
		if (mMusicEvent != null) {
			try {
				// The position is read after the seek has finished and is passed on as the
				// reported msec.
				mMusicEvent.onMusicSeekCompletion(mp.getCurrentPosition());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void setEvent(IMusicEvent event) {
		mMusicEvent = event;
	}

	/**
	 * Must be called before preLoad, because initSystemPlayer reads mPath to build the data
	 * source.
	 */
	public void setMusicPath(String path) {
		mPath = path;
		mExt = FileUtils.getFileExt(mPath);
	}

	public int getVersion() {
		return 0;
	}
}
