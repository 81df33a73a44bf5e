/*
 * Plays a list of local music files for a file reader, one at a time, and keeps a MusicPlayerView
 * in step with the current player. For the entry at mIndex it builds a ReaderMusicEx, reacts to
 * that player's prepare, completion and error callbacks, and moves to the next or previous entry
 * through replay. Player callbacks and a 250 ms Timer post messages to a main-looper Handler, so
 * view updates run on the main thread. Pauses from phone calls, audio-focus loss and other openers
 * each set their own flag, so the matching resume only restarts playback it paused itself.
 * initPlayerUI sets mAudioManager, which destoryMusicReader dereferences, so it must run before
 * any track is loaded; unload undoes its observer registration and drops pending messages.
 */
package com.tencent.mtt.filereader.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.evlabex.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.basemodule.media.ReaderMusicPlayer;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialogBuilder;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderMusicLoader implements ReaderMusicPlayer.IMusicEvent, MusicPlayerView.OnMusicPlayerViewListener,AppBroadcastObserver {

	private final static String LOGTAG = "ReaderMusicLoader";

	// Activity
	protected FrameLayout mRootView = null;
	protected Context mContext = null;

	// music vars
	protected ReaderMusicEx mMusicReader = null;
	/**
	 * Used here only to supply the activity context that the error dialog is built with.
	 */
	protected FileReaderView mReaderProxy = null;
	/**
	 * Non-null only while progress polling is scheduled; startTimer always replaces it and
	 * stopTimer nulls it.
	 */
	protected Timer mTimeUpdateTimer = null;
	
	private AudioManager mAudioManager = null;

	/**
	 * Position of the current track in mFileInfos; next and previous wrap it, and initPlayer
	 * clamps it to the last entry.
	 */
	protected int mIndex = 0;
	protected ArrayList<FSFileInfo> mFileInfos = null;

	// UI
	protected MusicPlayerView mPlayerView = null;
	
	/**
	 * Message codes for the handler below; only RESET_HEADSET_EVENT is still handled after
	 * mMessageCancel is set.
	 */
	private final int UPDATE_PROGRESS = 1;
    private final int DOWNLOAD_START = 2;
    private final int DOWNLOAD_PROGRESS = 3;
    private final int DOWNLOAD_FINISH = 4;
    private final int DOWNLOAD_WILL_START = 5;
    private final int MUSIC_INFO_UPDATE = 6;
    private final int RESET_HEADSET_EVENT = 7;

	/**
	 * Decides whether onMusicPrepare starts playback at once; the play button flips it while no
	 * player exists.
	 */
	private boolean mIsPlay = true;
	private boolean mIsOtherPause = false;
	private boolean mIsRingPause = false;
	private boolean mIsFocusPause = false;
	private String mFilePath = null;
	/**
	 * Set by the first error on the current track so onMusicError reacts once per track; replay
	 * clears it.
	 */
	private boolean mIsCurrentMusicErr = false;
	/**
	 * True from onMusicPrepare until the first MUSIC_INFO_UPDATE, so metadata that arrives after
	 * prepare refreshes the title, author and cover once.
	 */
	private boolean mIsPrepared = false;
	/**
	 * Debounce gate for media keys: cleared when a key is handled and set again 500 ms later by
	 * RESET_HEADSET_EVENT.
	 */
	private boolean mCanReciveHeadsetEvent = true;
	
	/**
	 * Set when the player is released and cleared just before a new one is created, so queued
	 * messages meant for a released player are dropped.
	 */
	private boolean mMessageCancel = false; //message是否已经取消

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// RESET_HEADSET_EVENT is exempt because dropping it would leave media keys disabled
			// after a track change.
			if (mMessageCancel && msg.what != RESET_HEADSET_EVENT) {
				return;
			}
			
			switch (msg.what) {
			case UPDATE_PROGRESS: { // 更新时间、进度条
				updateMusicProgress();
				break;
			}
			case DOWNLOAD_START: {

				int totalSize = msg.arg1;
				if (mPlayerView != null) {
					mPlayerView.showDownloadProgress(totalSize);
				}
				break;
			}
			case DOWNLOAD_PROGRESS: {
				int progress = msg.arg1;
				if (mPlayerView != null) {
					mPlayerView.updateDownloadSize(progress);
				}
				break;
			}
			case DOWNLOAD_FINISH: {
				int type = msg.arg1;
				if (mPlayerView != null) {
					mPlayerView.finishDownload(type);
				}
				break;
			}
			case DOWNLOAD_WILL_START: {
				if (mPlayerView != null) {
					mPlayerView.resetDownloadProgress();
				}
				break;
			}
			case MUSIC_INFO_UPDATE: {
				MusicInfo info = (MusicInfo)msg.obj;
				if (mMusicReader != null) {
					mMusicReader.updateMusicInfo(info);
				}
				// Only the first info update after prepare pushes metadata to the view; later ones
				// just update the player's own info.
				if (mIsPrepared) {
					if ((mPlayerView != null) && (mMusicReader != null)) {
						mPlayerView.setTitle(mMusicReader.getMusicTitle());
						mPlayerView.setMusicAuthor(mMusicReader.getMusicAuthor(), mMusicReader.getMusicAlbum());
						Bitmap album = mMusicReader.getMusicImage();
						mPlayerView.setMusicImage(album);
					}
					mIsPrepared = false;
				}
				
				break;
			}
			case RESET_HEADSET_EVENT: {
				mCanReciveHeadsetEvent = true;
				break;
			}
			default:
				break;
			}
		}
	};
	
	protected void updateControllerToolBar() {
	
	}
	
	/**
	 * May be called off the main thread; the message makes the player update and the view refresh
	 * happen on the handler's main looper.
	 */
	public void updateMusicInfo(final MusicInfo info) {
		Message message = new Message();
		message.what = MUSIC_INFO_UPDATE;
		message.obj = info;
		handler.sendMessage(message);
	}

	public String getAlbumName() {
		return mMusicReader != null ? mMusicReader.getMusicAlbum() : null;
	}

	/**
	 * Title falls back in order: the player's tag title, then the file name without extension,
	 * then the localized unknown-song string.
	 */
	public String getMusicTitle() {
		String title = mMusicReader.getMusicTitle();
		if (TextUtils.isEmpty(title)) {
			if (!TextUtils.isEmpty(mFilePath)) {
				title = getMusicFileName(mFilePath);
			} else {
				title = TESResources
						.getString("readersdk_music_play_unknown_song");
			}
		}

		return title;
	}
	
	public String getAuthor() {
		return mMusicReader != null ? mMusicReader.getMusicAuthor() : null;
	}
	
	public String getAlbumCoverThumbPath() {
        return mMusicReader != null ? mMusicReader.getMusicImageThumbPath() : null;
	}

	/**
	 * Needs mContext and mRootView set beforehand; the orientation is chosen by comparing device
	 * width with height, so a square screen is treated as portrait.
	 */
	protected void initPlayerUI() {
		
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
		
		mPlayerView = new MusicPlayerView(mContext);
		
		if (DeviceUtils.getWidth(mContext) > DeviceUtils.getHeight(mContext)) {
			mPlayerView.setLandscape();
		} else {
			mPlayerView.setPortrait();
		}
		
		mPlayerView.setListener(this);
		ViewGroup layout = mPlayerView.getLayout();
		if (layout != null) {
			mRootView.addView(layout);
		}
	}

	private void updateTitle() {
		if (mFileInfos != null) {
			int size = mFileInfos.size();
		}

	}

	/**
	 * Cancelling and nulling makes repeated calls harmless and lets startTimer always begin from a
	 * fresh Timer.
	 */
	private void stopTimer() {
		if (mTimeUpdateTimer != null) {
			mTimeUpdateTimer.purge();
			mTimeUpdateTimer.cancel();
			mTimeUpdateTimer = null;
		}
	}

	/**
	 * Polls 250 ms after start and every 250 ms after that; if scheduling throws an Error, it is
	 * logged, the timer is left null so progress stops updating, and a GC is requested.
	 */
	private void startTimer() {
		stopTimer();
		mTimeUpdateTimer = new Timer();

		try {
			mTimeUpdateTimer.schedule(new progressUpdateTask(), 250, 250);
		} catch (Error e) {
			LogUtils.e("ReaderMusicLoader", e);
			mTimeUpdateTimer = null;
			System.gc();
		}
	}

	/**
	 * Converts ms to whole seconds before computing the percentage, e.g. 95000 of 240000 ms gives
	 * 95 s and 240 s, "01:35" / "04:00" and progress 95*100/240 = 39. A zero duration shows 0
	 * instead of dividing by zero.
	 */
	private void updateMusicProgress() {
		if ((mPlayerView != null) && (mMusicReader != null)) {
			int currentPosition = mMusicReader.getCurrentPosition() / 1000;
			int totalPosition = mMusicReader.getDuration() / 1000;
			mPlayerView.setPastTime(secToTimeString(currentPosition));
			mPlayerView.setTotalTime(secToTimeString(totalPosition));
			if (totalPosition <= 0) {
				updateProgress(0);
			} else {
				updateProgress((currentPosition * 100) / totalPosition);
			}
		}
	}

	protected void updateProgress(int prgress) {
		if (mPlayerView != null) {
			mPlayerView.setProgress(prgress);
		}
	}

	protected void updateDownLoadSize(int currentSize, int totalSize) {
		if (mPlayerView != null) {
			// The total is stored on the view before the current size is passed in.
			mPlayerView.mPlugTotalSize = totalSize;
			mPlayerView.updateDownloadSize(currentSize);
		}
	}
	

	/**
	 * Does nothing for a null or empty list. An index past the end is clamped, e.g. index 5 with 3
	 * files becomes 2. A missing file shows an error dialog instead of building a player. Any
	 * exception while creating or preloading the player also ends in an error dialog.
	 */
	private void initPlayer() {
		updateTitle();

		if (mFileInfos != null && mFileInfos.size() > 0) {
			if (mIndex > mFileInfos.size() - 1) {
				mIndex = mFileInfos.size() - 1;
			}

			FSFileInfo file = mFileInfos.get(mIndex);

			if (file != null && file.filePath != null) {
				File newfile = new File(file.filePath);
				if (newfile.exists() == false) {
					showErrorDialog(false,
							TESResources.getString("reader_file_error"));
				} else {
					// Cleared before the new player exists so its callbacks' messages reach the
					// handler.
					mMessageCancel = false;
					
					try {
						mFilePath = file.filePath;
						mMusicReader = new ReaderMusicEx(mContext,
								file.filePath, this);
						mMusicReader.preLoad();
						requestFocus();

					} catch (Exception e) {
						e.printStackTrace();
						showErrorDialog(
								true,
								TESResources
										.getString("music_play_init_player_failed"));
					}
				}
			}
		}
	}

	/**
	 * Flags are reset first so messages already queued for this player are ignored. The player is
	 * released after focus is given up, and its reference is nulled so the null checks elsewhere
	 * treat playback as absent.
	 */
	private void destoryMusicReader() {
		
		mIsPrepared = false;
		mMessageCancel = true;
		abandonFocus();
		mAudioManager.abandonAudioFocus(afChangeListener);
		if (mMusicReader != null) {
			mMusicReader.release();
			mMusicReader = null;
		}
	}

	// 释放音频焦点
	private void abandonFocus() {
		if (mAudioManager != null) {
			 mAudioManager.abandonAudioFocus(afChangeListener);
		}
	}
	
	// 请求音频焦点
	private boolean requestFocus() {
		boolean retult = false;

		if (mAudioManager != null) {
			 int focusResult = mAudioManager.requestAudioFocus(afChangeListener,
		             // Use the music stream.
		             AudioManager.STREAM_MUSIC,
		             // Request permanent focus.
		             AudioManager.AUDIOFOCUS_GAIN);
			 
			 LogUtils.d(LOGTAG, "requestFocus result :" + focusResult);
			 retult = (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}
		return retult;
	}

	/**
	 * Order matters: the timer must stop before the player is released so no poll reads a released
	 * player; the new track then loads at the current mIndex.
	 */
	protected void replay() {
		mIsCurrentMusicErr = false;
		stopTimer();
		destoryMusicReader();
		initPlayer();
		updateControllerToolBar();
	}

	public Boolean isPlaying() {
		if (mMusicReader == null) {
			return false;
		}
		return mMusicReader.isPlaying();
	}

	public void stopPlayer() {
		if (mMusicReader != null) {
			mMusicReader.stop();
		}
	}

	/**
	 * Sets the flag only when it actually paused something, so resumePlayByOtherOpen won't start a
	 * track the user had already paused.
	 */
	protected void pausePlayByOtherOpen() {
		if (mMusicReader != null) {
			if (mMusicReader.isPlaying() == true) {
				mIsOtherPause = true;
				mPlayerView.setPlayBtn(true);
				mMusicReader.pause();
				stopTimer();
			}
		}
	}

	protected void resumePlayByOtherOpen() {
		if (mMusicReader != null && mIsOtherPause) {
			mPlayerView.setPlayBtn(false);
			mMusicReader.start();
			startTimer();
		}
		// Cleared on every call so a stale flag cannot trigger a later resume.
		mIsOtherPause = false;
	}

	private void pausePlayer() {
		if (mMusicReader != null) {
			if (mMusicReader.isPlaying() == true) {
				mPlayerView.setPlayBtn(true);
				mMusicReader.pause();
				stopTimer();
			}
		}
	}
	
	/**
	 * Ringing and off-hook both land here; the flag lets only the idle state that follows undo
	 * this pause.
	 */
	private void pausePlayByRing() {
		
		if (mMusicReader != null) {
			if (mMusicReader.isPlaying() == true) {
				mPlayerView.setPlayBtn(true);
				mMusicReader.pause();
				stopTimer();
				mIsRingPause = true;
			}
		}
	}

	/**
	 * Starts unconditionally; the focus listener calls it only when a transient loss interrupted
	 * real playback.
	 */
	private void resumePlay() {
		if (mMusicReader != null ) {
			mPlayerView.setPlayBtn(false);
			mMusicReader.start();
			startTimer();
		}
	}
	
	private void resumePlayByRing() {

		if (mMusicReader != null && mIsRingPause) {
			mPlayerView.setPlayBtn(false);
			mMusicReader.start();
			startTimer();
		}
		
		mIsRingPause = false;
	}

	/**
	 * The OK button, id 100, dismisses the dialog. An exception while building or showing it is
	 * caught, and then no dialog appears.
	 */
	private void showErrorDialog(final boolean quit, String errContent) {
		try {
			NewQBAlertDialogBuilder builder = new NewQBAlertDialogBuilder();

			builder.setPositiveButton(TESResources.getString("ok"), 1);

			final NewQBAlertDialog dialog = builder.create(mReaderProxy
					.getActivityContext());

			dialog.setBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					int id = vv.getId();
					switch (id) {
					case 100: // 确定按钮
						if (quit == true) {
						}

						dialog.dismiss();

						break;
					}
				}
			});
			dialog.addToContentArea(errContent, true);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Drops every pending handler message, including a pending headset reset, then releases the
	 * player and detaches from the view and the broadcast receiver. Requires initPlayerUI to have
	 * run, since mPlayerView is dereferenced.
	 */
	public void unload() {
		stopTimer();
		handler.removeMessages(UPDATE_PROGRESS);
		handler.removeCallbacksAndMessages(null);
		destoryMusicReader();
		mPlayerView.setListener(null);
		AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);
	}

	
	public boolean handleEvent(int eventid) {
		
		return false;
	}

	/**
	 * Only the width-to-height comparison matters; equal sizes select portrait.
	 */
	public void onSizeChanged(int width, int height) {
		if (mPlayerView != null) {
			if (width > height) {
				mPlayerView.setLandscape();
			} else {
				mPlayerView.setPortrait();
			}

		}
	}

	/**
	 * Runs on the Timer's thread, so it only posts a message and the progress update itself
	 * happens on the main looper.
	 */
	private class progressUpdateTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = UPDATE_PROGRESS;
			handler.sendMessage(message);
		}
	}

	/**
	 * Always starts the progress timer, even if the view or player is missing. Playback begins
	 * here only when mIsPlay is true, and the display is reset to 0 with the full duration.
	 */
	@Override
	public void onMusicPrepare() {
		
		LogUtils.d(LOGTAG, "open result");
		mIsPrepared = true;
		if ((mPlayerView != null) && (mMusicReader != null)) {
			
			FSFileInfo file = mFileInfos.get(mIndex);
			if (file != null && file.filePath != null) {
				String name = getMusicFileName(file.filePath);
				mPlayerView.setFileName(name);
				file = null;
			}
			if (mIsPlay) {
				mMusicReader.start();
				mPlayerView.setPlayBtn(false);
			}

			updateProgress(0);
			mPlayerView.setToPlayMode();
			mPlayerView.setPastTime(secToTimeString(0));
			mPlayerView.setTotalTime(secToTimeString(mMusicReader.getDuration() / 1000));
			mPlayerView.setTitle(mMusicReader.getMusicTitle());
			mPlayerView.setMusicAuthor(mMusicReader.getMusicAuthor(), mMusicReader.getMusicAlbum());
			Bitmap album = mMusicReader.getMusicImage();
			mPlayerView.setMusicImage(album);
		}
		startTimer();
	}
	
	/**
	 * Strips the last extension and then one leading dot, e.g. "/a/song.mp3" gives "song" and
	 * ".hidden.mp3" gives "hidden"; a name with no dot is returned unchanged.
	 */
	private String getMusicFileName(String pathAndName) {
		String musicName = FileUtils.getFileName(pathAndName);
		int index = musicName.lastIndexOf(".");
		if (index != -1) {
			musicName = musicName.substring(0, index);
			if (musicName != null && musicName.startsWith(".")) {
				musicName = musicName.substring(1);
			}
		}
		return musicName;
	}

	/**
	 * Below one hour it uses mm:ss, e.g. 75 gives "01:15". Otherwise it uses hh:mm:ss, e.g. 3725
	 * gives min 62, hour 1, min 2, sec 5, so "01:02:05". Durations over 99 hours show "99:59:59",
	 * and zero or negative input shows "00:00".
	 */
	public String secToTimeString(int sec) {
		String retStr;

		if (sec <= 0) {
			retStr = "00:00";
		} else {
			int min = sec / 60;
			if (min < 60) {
				int nSec = sec % 60;
				retStr = unitFormat(min) + ":" + unitFormat(nSec);
			} else {
				int hour = min / 60;
				if (hour > 99) {
					retStr = "99:59:59";
				} else {
					min = min % 60;
					retStr = unitFormat(hour) + ":" + unitFormat(min) + ":"
							+ unitFormat(sec - hour * 3600 - min * 60);
				}
			}
		}

		return retStr;
	}

	/**
	 * Pads 0-9 to two digits; negatives and larger values are printed as they are.
	 */
	public String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

	@Override
	public void onMusicSeekCompletion(int position) {
		
	}

	/**
	 * An error on the last track shows a dialog and stops there; any other completion or error
	 * advances, wrapping from the last track to the first.
	 */
	@Override
	public void onMusicCompletion() {
		
		if (mIndex + 1 == mFileInfos.size() && mIsCurrentMusicErr) {
			showErrorDialog(true, TESResources.getString("reader_file_error"));
		} else {
			onNextSongRequest();
		}
	}
	
	@Override
	public void onMusicError(final int what, final int extra) {
		LogUtils.d(LOGTAG, "onMusicError:what=" + what + ",extra:" + extra);
		// Guards against a second error callback for the same track advancing twice.
		if (!mIsCurrentMusicErr) {
			mIsCurrentMusicErr = true;
			onMusicCompletion();
		}
	}
	
	@Override
    public void onMusicBufferingUpdate(int percent) {
		
	}

	public void onDownloadWillStart() {
		Message msg = handler.obtainMessage(DOWNLOAD_WILL_START);
		handler.sendMessage(msg);
	}

	

	@Override
	public void onPrepareFinished(int type, int extraType) {
		// Every combination except type -1 with extraType 0 is forwarded to the view as a finished
		// download; that one case is treated as a player error.
		if (type == 0 || type != -1 || extraType != 0) {
			final Message msg = handler.obtainMessage(DOWNLOAD_FINISH);
			msg.arg1 = type;
			msg.arg2 = extraType;
			handler.sendMessage(msg);
		} else {
			LogUtils.d(LOGTAG, "init system player failed");
			onMusicError(type, extraType);
		}
	}

	/**
	 * Maps a 0-100 percentage to a position in ms, e.g. 30% of 200000 ms seeks to 60000 and shows
	 * "01:00" / "03:20"; values above 100 are capped.
	 */
	@Override
	public void onProgressChanged(int progress) {
		if (mMusicReader != null) {
			if (progress > 100) {
				progress = 100;
			}
			int duration = mMusicReader.getDuration();
			int position = (duration * progress) / 100;
			mMusicReader.seekTo(position);
			if ( mPlayerView != null) {
				mPlayerView.setPastTime(secToTimeString(position / 1000));
				mPlayerView.setTotalTime(secToTimeString(duration / 1000));
			}
		}	
	}
	
	@Override
	public void onNextSongRequest() {
		// Wraps forward, e.g. with 3 files index 2 becomes 0.
		mIndex++;
    	mIndex = mIndex % mFileInfos.size();
    	replay();
	}

	@Override
	public void onPreSongRequest() {
		mIndex--;
		// Adding the size keeps the modulo non-negative, e.g. index 0 with 3 files becomes -1 + 3
		// = 2.
		mIndex = (mIndex + mFileInfos.size()) % mFileInfos.size();
    	replay();
	}

	/**
	 * With a player it toggles play and pause, releasing focus on pause and requesting it on play.
	 * Without one it only flips mIsPlay, which decides whether the next prepared track starts by
	 * itself.
	 */
	@Override
	public void onPlayRequst() {
		if (mMusicReader != null) {
			if (mMusicReader.isPlaying()) {
				
				abandonFocus();
				mPlayerView.setPlayBtn(true);
				mMusicReader.pause();
				stopTimer();
			} else {
				requestFocus();
				mPlayerView.setPlayBtn(false);
				mMusicReader.start();
				startTimer();
			}
		} else {
			mPlayerView.setPlayBtn(mIsPlay);
			mIsPlay = !mIsPlay;
		}
	}

	@Override
	public void onReDownloadWonderSo() {
		if (mMusicReader != null) {
			mMusicReader.downloadSo();
		}
	}

	@Override
	public void onReDownloadMusic() {
	    
	}

	/**
	 * Blocks further media keys for 500 ms so one press is not handled twice.
	 */
	void deLayEnableMediaKey() {
	    mCanReciveHeadsetEvent = false;
		Message message = new Message();
		message.what = RESET_HEADSET_EVENT;
		handler.sendMessageDelayed(message, 500);
	}

	/**
	 * Returns true for a handled key and also while the 500 ms debounce is active, which swallows
	 * keys. For HEADSETHOOK the event's own key code picks the action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean bRet = true;
		if (mCanReciveHeadsetEvent) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && event != null) {
				int keycode = event.getKeyCode();
				LogUtils.d(LOGTAG, "key:" + keycode);
				if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY
						|| keycode == KeyEvent.KEYCODE_MEDIA_PAUSE
						|| keycode == KeyEvent.KEYCODE_MEDIA_STOP
						|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
						|| keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
					
					LogUtils.d(LOGTAG, "KEYCODE_MEDIA_MID_BUTTON " + keycode);
					onPlayRequst();
					deLayEnableMediaKey();
					return true;
					
				} else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
					
					LogUtils.d(LOGTAG, "KEYCODE_MEDIA_PREVIOUS");
					onPreSongRequest();
					deLayEnableMediaKey();
					return true;
					
				} else if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
					
					LogUtils.d(LOGTAG, "KEYCODE_MEDIA_NEXT");
					onNextSongRequest();
					deLayEnableMediaKey();
					return true;
				}
				
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
					|| keyCode == KeyEvent.KEYCODE_MEDIA_STOP
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					|| keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
				
				LogUtils.d(LOGTAG, "KEYCODE_MEDIA_MID_BUTTON " + keyCode);
				onPlayRequst();
				deLayEnableMediaKey();
				return true;
				
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
				
				LogUtils.d(LOGTAG, "KEYCODE_MEDIA_PREVIOUS");
				onPreSongRequest();
				deLayEnableMediaKey();
				return true;
				
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
				
				LogUtils.d(LOGTAG, "KEYCODE_MEDIA_NEXT");
				onNextSongRequest();
				deLayEnableMediaKey();
				return true;
			}
			bRet = false;
		}
		return bRet;
	}

	@Override
	public void onBroadcastReceiver(Intent intent) {
		// Ringing and off-hook pause with the ring flag; idle resumes only if that flag is set.
		// Unplugging the headset pauses without any flag, so playback does not resume by itself.
		// Media-button broadcasts use the same 500 ms debounce as key events.
		if (intent != null) {
			String actionString = intent.getAction();
			
			if (actionString.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					pausePlayByRing();
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					resumePlayByRing();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					pausePlayByRing();
					break;
				}

			} else if (actionString.equals(Intent.ACTION_HEADSET_PLUG)) {
				
				if (intent.getIntExtra("state", 0) == 1) {
					LogUtils.d(LOGTAG, "ACTION_HEADSET_PLUG : 1");
				} else {
					LogUtils.d(LOGTAG, "ACTION_HEADSET_PLUG : 2");
					pausePlayer();
				}
				
			} else if (actionString.equals(Intent.ACTION_MEDIA_BUTTON) && mCanReciveHeadsetEvent) {
				mCanReciveHeadsetEvent = false;
				Message message = new Message();
				message.what = RESET_HEADSET_EVENT;
				handler.sendMessageDelayed(message, 500);
				KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event != null) {
					int keycode = event.getKeyCode();
					LogUtils.d(LOGTAG, "keycode:" + keycode);
					if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY
							|| keycode == KeyEvent.KEYCODE_MEDIA_PAUSE
							|| keycode == KeyEvent.KEYCODE_MEDIA_STOP
							|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
							|| keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
						LogUtils.d(LOGTAG, "KEYCODE_MEDIA_MID_BUTTON");
						onPlayRequst();
						
					} else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
						LogUtils.d(LOGTAG, "KEYCODE_MEDIA_PREVIOUS");
						onPreSongRequest();
						
					} else if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
						LogUtils.d(LOGTAG, "KEYCODE_MEDIA_NEXT");
						onNextSongRequest();			
					} 
				}
			} 
		}
	}
	
	public View getRootView() {
		return (View) mRootView;
	}
	
	//音频焦点
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		 @Override
		 public void onAudioFocusChange(int focusChange) {
		     if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
		    	 LogUtils.d(LOGTAG, "afChangeListener AUDIOFOCUS_LOSS_TRANSIENT");
		    	 mIsFocusPause = isPlaying();
		    	 pausePlayer();
		     } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
		    	 LogUtils.d(LOGTAG, "afChangeListener AUDIOFOCUS_GAIN");
		    	 if (mIsFocusPause) {
		    		 resumePlay();
		    	 }
		    	 mIsFocusPause = false;
		     
		     } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
		    	 LogUtils.d(LOGTAG, "afChangeListener AUDIOFOCUS_LOSS");
		         pausePlayer();
		     }
		 }
	};
}
