/*
 * Drives timed subtitle display for an H5VideoPlayer. Public control methods post messages to an
 * EventHandler on a dedicated HandlerThread. That handler calls native methods to load a subtitle
 * source and to fetch the text for the current playback position into a shared byte buffer, then
 * tells the player to show or clear it. Timing is a self-rescheduling ON_SUBTITLE_TIME loop that
 * also queues HIDE and DELAY messages; pause, reset, switch and release cancel or restart it. The
 * seek, switch, pause and play methods act only after a load has set mSubFilesNum above zero; that
 * field is written on the handler thread and read by callers. The view methods build a
 * bottom-aligned SubtitleTextView inside the player and scale its text to the screen width.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.SubtitleTextView;
import com.tencent.mtt.video.internal.resource.VideoResources;

import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class SubtitleController {
	private final static String TAG = "SubtitleController";
	/**
	 * When mStatus is STATUS_PAUSE, the timing branches stop scheduling new messages, so the loop
	 * halts until ON_SUBTITLE_PLAY.
	 */
	final static int STATUS_PAUSE = 0x01;
	final static int STATUS_PLAY = 0x02;
	private EventHandler mEventHandler = null;
	private HandlerThread mHandlerThread = null;
	private Context mContext;
	private SubtitleTextView mSubtitleView;
	/**
	 * getSubtitleByTime fills this buffer. The extra byte beyond SUBTITLE_MAX_LEN is never passed
	 * as bufLen, and only the first mSutitleLen bytes are decoded.
	 */
	byte[] mSubtitleData = null;
	int mSutitleLen = 0;
	/**
	 * The native load result packs two numbers into one int: the count is the last two decimal
	 * digits and the current index is the hundreds. For example, 203 gives index 2 and count 3.
	 */
	int mSubFilesNum = 0;
	/**
	 * As used here: [0] is the cue start and [1] the cue end, in getCurrentPosition units, used
	 * directly as millisecond delays. [2] above zero selects UTF-8 decoding, otherwise GB2312.
	 * Setting [0] and [1] to -1 forces a fresh lookup on the next tick.
	 */
	int[] mOutArray = new int[5];
	final static int SUBTITLE_MAX_LEN = 1000;
	final static int ON_SUBTITLE_SOURCE = 0x01;
	final static int ON_SUBTITLE_TIME = 0x02;
	final static int ON_SUBTITLE_PAUSE = 0x03;
	final static int ON_SUBTITLE_RELEASE = 0x04;
	final static int ON_SUBTITLE_RESET = 0x05;
	final static int ON_SUBTITLE_DELAY = 0x06;
	final static int ON_SUBTITLE_HIDE = 0x07;
	final static int ON_SUBTITLE_SWITCH = 0x08;
	final static int ON_SUBTITLE_PLAY = 0x09;
	private H5VideoPlayer mPlayer = null;
	/**
	 * True once new text has been fetched and false after it is shown, so repeated ticks inside
	 * one cue do not re-send the same text.
	 */
	boolean mCurSubNeedShow = true;
	boolean mIsUnicode = false;
	int mDelayTime = 50;
	/**
	 * -1 means no active track. Every tick and restart checks for a value above zero, so a value
	 * of zero or below stops the loop.
	 */
	int mCurSubtitleIdx = -1;
	int mStatus = STATUS_PLAY;
	int mFrameRate = 0;
	/**
	 * The previous tick's position; a later position smaller than this is treated as a backward
	 * seek.
	 */
	int mPreTimeStamp = -1;
	/**
	 * Cleared only when adjustSubtitleSize actually applies sizes; setAdjustSubtitleSizeFlag sets
	 * it again.
	 */
	boolean mNeedAdjustSize = true;

	public SubtitleController(Context ctx, H5VideoPlayer player) {
		this.mContext = ctx;
		mHandlerThread = new HandlerThread("SubtitleController");
		mHandlerThread.start();
		// The handler runs on its own looper, so the native load and lookup calls stay off the
		// caller's thread.
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
		mSubtitleData = new byte[SUBTITLE_MAX_LEN + 1];
		mPlayer = player;
		mOutArray[0] = -1;
		mOutArray[1] = -1;
		mIsUnicode = false;
		mFrameRate = 0;
	}
	
	public void  showTextSubtitle(String text) {
		// Empty text or a missing video view hides the existing view instead of removing it.
		if (mPlayer.mVideoViewCreate && text.length() > 0 && mPlayer.getVideoView() != null) {
			addSubtitleView();
			mSubtitleView.setText(text);
		} else {
			hideSubtitleView();
		}		
	}

	public void addSubtitleView() {
		if (mSubtitleView == null) {
			mSubtitleView = new SubtitleTextView(mContext);
			mSubtitleView.setId(54);
			FrameLayout.LayoutParams mSubTitleParasm = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mSubTitleParasm.setMargins(0, 0, 0, VideoResources.getDimensionPixelSize("video_dp_14"));
			mSubTitleParasm.gravity = Gravity.BOTTOM | Gravity.LEFT;
			mPlayer.addView(mSubtitleView, mSubTitleParasm);
			// Sizing is attempted only when the view is first created; later sizing comes from the
			// ON_SUBTITLE_TIME tick while the flag stays set.
			if (mNeedAdjustSize && mPlayer.getVideoView() != null) {
				int screenwidth = VideoManager.getInstance().getWidth();
				LogUtils.d(TAG, "screenwidth" + screenwidth);
				adjustSubtitleSize(screenwidth);
			}
		} else {
			mSubtitleView.setVisibility(View.VISIBLE);
		}
	}

	public void removeSubtitleView() {
		if(mSubtitleView != null) {
			// A view with no parent is neither removed nor cleared, so it is reused by the next
			// addSubtitleView.
			if(mSubtitleView.getParent() !=null) {
				mPlayer.removeView(mSubtitleView);
				mSubtitleView = null;
			}
		}
	}

	public void hideSubtitleView() {
		if(mSubtitleView != null) {
			mSubtitleView.setVisibility(View.INVISIBLE);
		}
	}

	public TextView getSubtitleView() {
		return mSubtitleView;
	}

	/**
	 * Picks sizes by screen class and scales them by screenwidth/screenWidth. For example, width
	 * 720 and height 1280 give 18, then the portrait rule gives 14.4 with padding 25 and
	 * verpadding 3. Both callers pass the same width, so the ratio is 1. The results are clamped
	 * to 10–20 sp, 5–40 px and 1–4 px.
	 */
	private void adjustSubtitleSize(int screenwidth) {
	    // With no view or no subtitles, the flag stays set so a later tick retries.
	    if (mSubtitleView != null && mPlayer.getTotalSubtitles() > 0) {
    		mNeedAdjustSize = false;
	    	int screenWidth = VideoManager.getInstance().getWidth();
	    	int screenHeight = VideoManager.getInstance().getHeight();
	    	float textSize = 20.0f;
	    	int padding = 40;
	    	int verpadding = 4;
	    	if (screenWidth < 700) {
	    		textSize = 16.0f;
	    	} else if (screenWidth < 1000) {
	    		textSize = 18.0f;
	    	}
	    	if (screenWidth<screenHeight) {
	    		textSize = textSize*4/5;
	    		padding = 25;
	    		verpadding = 3;
	    	}
	    	textSize = textSize*screenwidth/screenWidth;
	    	textSize = (textSize>10.0f)?textSize:10.0f;
	    	textSize = (textSize>20.0f)?20.0f:textSize;
	    	        
	    	padding = padding*screenwidth/screenWidth;
	    	padding = (padding>5)?padding:5;
	    	padding = (padding>40)?40:padding;
	    	verpadding = verpadding*screenwidth/screenWidth;
	    	verpadding = (verpadding>0)?verpadding:1;
	    	verpadding = (verpadding>4)?4:verpadding;
	    	
	    	LogUtils.d(TAG, "adjustSubtitleSize:" + textSize + ", " + padding + ", " + verpadding);
	    	mSubtitleView.setPadding(padding, verpadding, padding, verpadding);
	    	mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	    }
	}
	
	private class EventHandler extends Handler {
		/**
		 * Kept across messages so each tick can compare with the previous position.
		 */
		int timestamp = -1;

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_SUBTITLE_SOURCE:
				try {
					// A thrown IOException is treated like a source with zero files.
					mSubFilesNum = setSubDataSource(msg.obj.toString());
				} catch (IOException e) {
					e.printStackTrace();
					mSubFilesNum = 0;
				}
				if (mSubFilesNum > 0) {
					mCurSubtitleIdx = mSubFilesNum / 100;
					// A packed value under 100 still selects track 1.
					mCurSubtitleIdx = (mCurSubtitleIdx > 0) ? mCurSubtitleIdx : 1;
					if (mPlayer != null) {
						mPlayer.setSubtitleCount(mSubFilesNum % 100, mCurSubtitleIdx);
					}
					this.sendEmptyMessage(ON_SUBTITLE_TIME);
				} else if (mSubFilesNum < 0) {
					if (mPlayer != null)
						mPlayer.sendMakeText(VideoResources.getString("video_subtitle_format_not_support"));
				} else {
					mCurSubtitleIdx = -1;
					if (mPlayer != null)
						mPlayer.setSubtitleCount(0, mCurSubtitleIdx);
				}
				break;
			case ON_SUBTITLE_TIME:
				// Without an active track this tick schedules nothing, which ends the loop.
				if (mPlayer != null && mCurSubtitleIdx > 0) {
					if (mNeedAdjustSize && mPlayer.getVideoView() != null) {
				    	int screenwidth = VideoManager.getInstance().getWidth();
				    	LogUtils.d(TAG, "screenwidth" + screenwidth);
						adjustSubtitleSize(screenwidth);
					}
					mPreTimeStamp = timestamp;
					timestamp = mPlayer.getCurrentPosition();
					// The player has no position yet, so poll again after 200 ms.
					if (timestamp <= 0) {
						this.sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 200);
					} else {
						LogUtils.d(TAG,"currentTime:" + timestamp + ", start:"
								+ mOutArray[0] + ", end:" + mOutArray[1]);

						// The position moved backwards: clearing the cue makes this tick fall
						// through to a fresh lookup.
						if (mPreTimeStamp > 0) {
							if (mPreTimeStamp > timestamp) {
								mOutArray[0] = -1;
								mOutArray[1] = -1;
								mPlayer.showSubtitle("");
							}
						}

						// The frame rate is read once, when still unknown, and passed to the
						// native lookup.
						if (mFrameRate <= 0) {
							mFrameRate = mPlayer.getFrameRate();
						}
						if (timestamp >= mOutArray[0]
								&& timestamp <= mOutArray[1]) {
							// On the first tick inside the cue, show the text and queue its hide
							// for the cue's end.
							if (mCurSubNeedShow) {
								mCurSubNeedShow = false;
								LogUtils.d(TAG,"need showSubtitle currentTime:"
												+ timestamp + ", start:"
												+ mOutArray[0] + ", end:"
												+ mOutArray[1]);

								if (mIsUnicode) {
									mPlayer.showSubtitle(EncodingUtils
											.getString(mSubtitleData, 0,
													mSutitleLen, "UTF-8"));
								} else {
									mPlayer.showSubtitle(EncodingUtils
											.getString(mSubtitleData, 0,
													mSutitleLen, "GB2312"));
								}
								if (mStatus == STATUS_PLAY) {
									this.sendEmptyMessageDelayed(
											ON_SUBTITLE_HIDE, mOutArray[1]
													- timestamp);
								}
							} else {
								if (mStatus == STATUS_PLAY) {
									mDelayTime = mOutArray[1] - timestamp;
									mDelayTime = (mDelayTime > 200) ? mDelayTime
											: 200;
									this.sendEmptyMessageDelayed(
											ON_SUBTITLE_TIME, 200);
								}
							}
						} else if (timestamp < mOutArray[0]) {
							if (mStatus == STATUS_PLAY) {
								mDelayTime = mOutArray[0] - timestamp;
								mDelayTime = (mDelayTime > 50) ? mDelayTime : 50;
								this.sendEmptyMessageDelayed(ON_SUBTITLE_TIME,
										mDelayTime);
							}
						} else {
							mCurSubNeedShow = true;
							// [0] carries the frame rate into the native call; the code after the
							// call reads [0] as the start time.
							mOutArray[0] = mFrameRate;
							mSutitleLen = getSubtitleByTime(mSubtitleData,
									SUBTITLE_MAX_LEN, timestamp, true, mOutArray);
							// A positive length means text was found, zero means retry in 100 ms,
							// and a negative length schedules nothing, so the loop stops.
							if (mSutitleLen > 0) {
								if (mOutArray[2] > 0) {
									mIsUnicode = true;
									LogUtils.d(
											TAG,
											"mSubtitleData:"
													+ EncodingUtils
															.getString(
																	mSubtitleData,
																	0,
																	mSutitleLen,
																	"UTF-8"));
								} else {
									mIsUnicode = false;
									LogUtils.d(
											TAG,
											"mSubtitleData:"
													+ EncodingUtils
															.getString(
																	mSubtitleData,
																	0,
																	mSutitleLen,
																	"GB2312"));
								}
								// The next cue has not begun, so its decoded text is posted as
								// ON_SUBTITLE_DELAY to fire 50 ms after its start.
								if (timestamp < mOutArray[0]) {
									Message m = this.obtainMessage(ON_SUBTITLE_DELAY, 0, 0);
									if (mIsUnicode) {
										m.obj = EncodingUtils.getString(mSubtitleData, 0,
												mSutitleLen, "UTF-8");
									} else {
										m.obj = EncodingUtils.getString(mSubtitleData, 0,
												mSutitleLen, "GB2312");
									}									
									if (mStatus == STATUS_PLAY) {
										this.sendMessageDelayed(m, mOutArray[0]
												- timestamp+50);
									}
								} else {
									mCurSubNeedShow = false;
									LogUtils.d(TAG,"showSubtitle currentTime:"
													+ timestamp + ", start:"
													+ mOutArray[0] + ", end:"
													+ mOutArray[1]);
									if (mIsUnicode) {
										mPlayer.showSubtitle(EncodingUtils
												.getString(mSubtitleData, 0,
														mSutitleLen, "UTF-8"));
									} else {
										mPlayer.showSubtitle(EncodingUtils
												.getString(mSubtitleData, 0,
														mSutitleLen, "GB2312"));
									}
									if (mStatus == STATUS_PLAY) {
										this.sendEmptyMessageDelayed(
												ON_SUBTITLE_HIDE, mOutArray[1]
														- timestamp);
									}
								}
							} else if (mSutitleLen == 0) {
								if (mStatus == STATUS_PLAY) {
									this.sendEmptyMessageDelayed(
											ON_SUBTITLE_TIME, 100);
								}
							}
						}
					}
				}
				break;
			case ON_SUBTITLE_PAUSE:
				// Pending messages are dropped and the STATUS_PLAY checks block new ones until
				// ON_SUBTITLE_PLAY.
				mStatus = STATUS_PAUSE;
				if (mCurSubtitleIdx>0) {
					removeShowSubtitleMsg();
				} 
				break;
			case ON_SUBTITLE_RELEASE:				
				releaseSubSource();
				// After the looper quits, messages posted later are not delivered, so the
				// controller cannot be reused.
				mHandlerThread.quit();
				break;
			case ON_SUBTITLE_RESET:
				// After a seek: clear the cue, pending messages and on-screen text, then restart
				// the loop after 200 ms.
				mOutArray[0] = -1;
				mOutArray[1] = -1;
				removeShowSubtitleMsg();
				if (mPlayer != null) {
					mPlayer.showSubtitle("");
				}
				if (mCurSubtitleIdx>0) {
					this.sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 200);
				}
				break;
			case ON_SUBTITLE_DELAY:
				if (mPlayer != null) {
					mCurSubNeedShow = false;
					LogUtils.d(TAG,"showSubtitle, start:"
							+ mOutArray[0] + ", end:"
							+ mOutArray[1]);
					
					mPlayer.showSubtitle((String)msg.obj);
				}	
				// Hides after the cue's length, end minus start, counted from when the text was
				// shown.
				this.sendEmptyMessageDelayed(ON_SUBTITLE_HIDE,  mOutArray[1]-mOutArray[0]);
				break;
			case ON_SUBTITLE_HIDE:
				if (mPlayer != null) {
					mPlayer.showSubtitle("");
				}	
				if (mCurSubtitleIdx>0) {
					// After a hide, poll right away for the next cue.
					this.sendEmptyMessage(ON_SUBTITLE_TIME);
				}
				break;
			case ON_SUBTITLE_SWITCH:
				mOutArray[0] = -1;
				mOutArray[1] = -1;
				removeShowSubtitleMsg();
				if (mPlayer != null) {
					mPlayer.showSubtitle("");
				}
				// An index of zero or below turns subtitles off, because the loop only runs for
				// values above zero.
				mCurSubtitleIdx = Integer.valueOf(msg.arg1);
				if (mCurSubtitleIdx > 0) {
					int res = switchSubSource(mCurSubtitleIdx);
					if (res < 0) {
						if (mPlayer != null)
							mPlayer.sendMakeText(VideoResources.getString("video_subtitle_format_not_support"));
					} else {
						this.sendEmptyMessage(ON_SUBTITLE_TIME);
					}
				}
				break;
			case ON_SUBTITLE_PLAY:
				mStatus = STATUS_PLAY;
				if (mCurSubtitleIdx>0) {
					this.sendEmptyMessage(ON_SUBTITLE_TIME);
				}
				break;
			}
		}
	}		

	public int setDataSource(String path) {
		LogUtils.d(TAG, "setDataSource:" + path);
		// Always returns 0; the real outcome arrives later through setSubtitleCount or a notice on
		// the handler thread.
		sendMessage(ON_SUBTITLE_SOURCE, 0, path);
		return 0;
	}

	public void releaseNativeSubSource() {
		LogUtils.d(TAG, "releaseNativeSubSource");
		// Called on the caller's thread before the release message is queued behind any pending
		// handler work.
		interruptScan();
		sendMessage(ON_SUBTITLE_RELEASE, 0, null);
	}

	private void sendMessage(int message, int arg1, Object obj) {
		// don't send message if the handler is invalid
		if (mEventHandler != null) {
			// Drops any queued message of the same type, so only the latest request is kept; two
			// quick switchSubtitle calls apply only the second index.
			mEventHandler.removeMessages(message);
			Message msg = mEventHandler.obtainMessage(message, arg1, 0);
			msg.obj = obj;
			mEventHandler.sendMessage(msg);
		}
	}

	public void seekReset() {
		// Before a source has loaded, mSubFilesNum is 0 and the call is dropped.
		if (mSubFilesNum > 0) {
			LogUtils.d(TAG, "seekReset");
			sendMessage(ON_SUBTITLE_RESET, 0, null);
		}
	}
	
	public void switchSubtitle(int idx) {
		if (mSubFilesNum > 0) {
			LogUtils.d(TAG, "switchSubtitle");
			sendMessage(ON_SUBTITLE_SWITCH, idx, null);
		}
	}

	public void setPause() {
		if (mSubFilesNum > 0) {
			LogUtils.d(TAG, "setPause");
			sendMessage(ON_SUBTITLE_PAUSE, 0, null);
		}
	}

	public void setPlay() {
		if (mSubFilesNum > 0) {
			LogUtils.d(TAG, "setPlay");
			sendMessage(ON_SUBTITLE_PLAY, 0, null);
		}
	}
	
	/**
	 * Removes the three message types that keep the timing loop running.
	 */
	private void removeShowSubtitleMsg() {
		if (mEventHandler != null) {
			mEventHandler.removeMessages(ON_SUBTITLE_DELAY);
			mEventHandler.removeMessages(ON_SUBTITLE_TIME);
			mEventHandler.removeMessages(ON_SUBTITLE_HIDE);
		}
	}

	public void setAdjustSubtitleSizeFlag() {
		mNeedAdjustSize = true;
	}
	/**
	 * Returns the packed index/count value, or a negative value for an unsupported format.
	 */
	private native int setSubDataSource(String path) throws IOException;

	/**
	 * Returns the text length written into subtitleBuf and fills outArray as described for
	 * mOutArray.
	 */
	private native int getSubtitleByTime(byte[] subtitleBuf, int bufLen,
			int timestamp, boolean outtime, int[] outArray);

	private native void releaseSubSource();
	
	private native void interruptScan();
	
	private native int switchSubSource(int count);
}
