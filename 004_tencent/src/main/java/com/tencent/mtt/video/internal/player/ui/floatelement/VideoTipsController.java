/*
 * Shows volume percentages as a text tip over a fullscreen video, and applies volume changes from
 * hardware keys or vertical drag gestures to the music stream. Audio reads and writes are posted
 * to VideoAsyncExecutor, while dialog work is posted to mHandler on the main looper. Each queued
 * runnable returns early once destroy has set mIsDestroyed. mRealAudioPercent is the shared 0–100
 * state: initPara seeds it from the stream, key presses recompute it from the stream, and gestures
 * move it by pixels and then derive the stream index from it. One tips dialog is reused until the
 * delayed fade message dismisses it and drops it, while showToast builds a separate self-closing
 * toast for free text.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoTipsController implements DialogInterface.OnDismissListener
{
    /**
     * Tip kinds handed to VideoTipsDialog and updateTextTip; both volume paths pick the silent
     * kind once the percent reaches 0.
     */
    public static final int VOLUME_TEXT_TIP = 0;
    public static final int VOLUME_TEXT_TIP_SILENT = 1;
    public static final int BRIGHTNESS_TEXT_TIP = 2;
    public static final int PLAY_PROGRESS_TEXT_TIP = 3;

    private int mScreenWidth;
    int mScreenHeight;

    private AudioManager mAudioManager;

    private Context mContext;
    H5VideoMediaController mMediaController;
    private VideoTipsDialog mTipsDialog;

    private VideoToast mToast;

    /**
     * Message code for the fade-out; removeTips drops any pending copy first, so only the latest
     * delay counts.
     */
    static final int TEXT_TIP_FADE_OUT = 9;

    /**
     * Last volume as a 0–100 percent; gestures add to it instead of rereading the stream, so small
     * moves below one volume step still accumulate.
     */
    protected int mRealAudioPercent;
    protected float mAudioPercentPerPix;

    public VideoTipsController(H5VideoMediaController controller, Context context)
    {
        mContext = context;
        mMediaController = controller;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initPara();
    }
    
    

    /**
     * Worked example: a 1080x1920 display gives width 1080 after the swap, so mAudioPercentPerPix
     * is about 0.0926, and a stream at 7 of 15 seeds mRealAudioPercent as 700 / 15 = 46.
     */
    private void initPara()
    {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        mScreenWidth = Math.max(w, h);
        mScreenHeight = Math.min(w, h);
        // After the max/min split this swap leaves mScreenWidth as the shorter side, and that side
        // sets the pixels-per-percent scale.
        if (mScreenHeight < mScreenWidth) {
			int temp = mScreenHeight;
			mScreenHeight = mScreenWidth;
			mScreenWidth = temp;
        }        
        
        if(mScreenWidth != 0)
        {
            mAudioPercentPerPix = (100f / (float) mScreenWidth);
        }
        else {
		// A zero width would divide by zero, so a fixed 0.125 percent per pixel is used instead.
		mAudioPercentPerPix = .125f;
	}
        
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int audioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int audioNow = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(audioMax != 0)
        {
            mRealAudioPercent = (audioNow * 100) / audioMax ;
        }
        else {
		// With no reported maximum the percent starts at the midpoint rather than dividing by
		// zero.
		mRealAudioPercent = 50;
	}
    }



    /**
     * Runs on the main looper, so the fade-out is handled on the UI thread whatever thread called
     * removeTips.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TEXT_TIP_FADE_OUT:
                    if(mTipsDialog != null && mTipsDialog.isShowing())
                    {
	                    	mTipsDialog.dismiss();
	                    	// Dropping the reference makes the next showTextTip build a fresh
	                    	// dialog with the type of that call.
	                    	mTipsDialog=null;
                    }
                    break;
            default:
            	break;
            }
        };
        
    };
    /**
     * Moves the stream one step, clamped to 0..max. At max 15, pressing up at 14 gives 15 (100%),
     * and pressing down at 1 gives 0, which shows the silent tip. The tip then fades after 2
     * seconds.
     */
    public void adjustVolumeFromKey(final boolean up){
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

            @Override
            public void run() {
                if(mIsDestroyed)
                {
                    return;
                }
                final int audioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int audioNow = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(up)
                {
                    audioNow = audioNow + 1 >= audioMax ? audioMax : audioNow + 1;
                }
                else {
                    audioNow = audioNow - 1 <= 0 ? 0 : audioNow - 1;
                }
                
                try {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioNow, 8);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                mRealAudioPercent = (audioNow * 100) / audioMax ;
                
                final int type = mRealAudioPercent > 0 ? VOLUME_TEXT_TIP : VOLUME_TEXT_TIP_SILENT;
                
                // Captured in a final local so the posted runnable shows the percent computed
                // here, not a later value of the field.
                final int percent = mRealAudioPercent;
                mHandler.post(new Runnable() {
                    public void run() {
                        if(mIsDestroyed)
                        {
                            return;
                        }
                        showTextTip(type, String.valueOf(percent) + "%", false);
                        removeTips(2000);
                    }
                });
            }
        });
    }
    
    /**
     * Each call takes two hops on the executor, because doChangeVolume posts its own runnable, and
     * both hops skip the work after destroy.
     */
    public void changeVolumnFromGesture(final float distanceY) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            public void run() {
                if(mIsDestroyed)
                {
                    return;
                }
                doChangeVolume(distanceY);
            }});
    }
    
    private void doChangeVolume(final float distanceY)
    {
        LogUtils.d("VideoDev","changeVolumnFromGesture distanceY:"+distanceY);
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            public void run() {
                if(mIsDestroyed)
                {
                    return;
                }
                // A distance of exactly 0 changes nothing. The extra 1 makes any move count: 216
                // px at 0.0926 per px gives 20, so 46 becomes 67.
                if(distanceY > 0)
                {
                    LogUtils.d(TAG, "adjustVolumnFromGesture mRealAudioPercent1 = "+mRealAudioPercent);
                    int realValue = mRealAudioPercent + (int)(mAudioPercentPerPix * Math.abs(distanceY)) + 1;
                    adjustVolumnFromGesture(realValue);
                }
                else if(distanceY < 0)
                {
                    LogUtils.d(TAG, "adjustVolumnFromGesture mRealAudioPercent2 = " + mRealAudioPercent);
                    int realValue = mRealAudioPercent - (int)(mAudioPercentPerPix * Math.abs(distanceY)) - 1;
                    adjustVolumnFromGesture(realValue);
                }
            }
        });
    }

    /**
     * Does nothing for empty text or when the player is not fullscreen. Otherwise it reuses or
     * creates the dialog, shows it if hidden, and updates its text.
     */
    public void showTextTip(final int type, final String text, boolean bReset)
    {
        if (TextUtils.isEmpty(text)) return;

        // 非全屏时，不显示文字提示.
        if(!mMediaController.isFullscreen())
        {
            return;
        }
        if(mTipsDialog == null)
        {
            Context context = mMediaController.getActivityContext();
            
            // Return if there is no activity context
            if(context == null)
            {
                return;
            }
            
            // The type only shapes the new view; later calls pass their type through
            // updateTextTip.
            mTipsDialog = new VideoTipsDialog(mMediaController, context, type);
        }
        if(!mTipsDialog.isShowing())
        {
            mTipsDialog.show();
        }
        mTipsDialog.updateTextTip(text, type, bReset);
    }

    /**
     * Restarts the fade timer, so repeated calls keep the tip up until delayms after the last
     * call.
     */
    public void removeTips(int delayms)
    {
        mHandler.removeMessages(TEXT_TIP_FADE_OUT);
        mHandler.sendEmptyMessageDelayed(TEXT_TIP_FADE_OUT, delayms);
    }

    /**
     * Clamps the percent to 0..100 and maps it to a stream index, setting the volume on the
     * calling thread. Only the tip is posted to the main thread.
     */
    public void adjustVolumnFromGesture(int realvalue) {

        if(realvalue > 100)
        {
            realvalue = 100;
        }
        if(realvalue < 0)
        {
            realvalue = 0;
        }

        final int audioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int audioNow = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Percents 1–7 force index 1 so a low nonzero percent never mutes. With max 15, 5% would
        // otherwise give 5*15/100 = 0, while 67% gives 1005/100 = 10.
        if(realvalue > 0 && realvalue < 8)
        {
            audioNow = 1;
        }
        else {
        	audioNow = realvalue * audioMax / 100;
        }
        
        // Stores the requested percent, not the rounded index, so the next gesture starts from 67
        // rather than from 10/15 = 66.
        mRealAudioPercent = realvalue;
        
        try {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioNow, 8);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        final int type = mRealAudioPercent > 0 ? VOLUME_TEXT_TIP : VOLUME_TEXT_TIP_SILENT;

        final int volumePercent = realvalue;
        mHandler.post(new Runnable() {
            public void run() {
                if(mIsDestroyed)
                {
                    return;
                }
                showTextTip(type, String.valueOf(volumePercent) + "%", false);
            }
        });


    }

    /**
     * 显示toast
     * 
     * @param toast
     */
    public void showToast(String toast)
    {
        // 如果Toast正在显示，先关闭旧的Toast。
        if ((mToast != null) && (mToast.isShowing()))
        {
            mToast.dismiss();
        }

        // The old toast is dismissed before this check, so with no activity context the method
        // ends with nothing shown.
        Context context = mMediaController.getActivityContext();
        if (context == null)
            return;

        mToast = new VideoToast(mMediaController, context, toast);
        mToast.show();
    }

    // 预留方法
    public void showProgressGestureHintDialog()
    {
        int topMargin;

        if (mMediaController.getWidth() < mMediaController.getHeight())
        {
            topMargin = (int) Math.ceil(mMediaController.getHeight() * 0.18);
        }
        else
        {
            topMargin = VideoResources.getDimensionPixelSize("video_dp_80");
        }

    }

    /**
     * 隐藏文字提示
     */
    public void hideAllTips()
    {
        // Keeps the reference, so a later showTextTip shows the same dialog again. A pending fade
        // message still fires.
        if ((mTipsDialog != null) && mTipsDialog.isShowing())
        {
            mTipsDialog.dismiss();
        }
    }

    public void onDismiss(DialogInterface dialog)
    {
        // Only the current toast clears the field; any other dismissed dialog leaves it set.
        if (dialog == mToast) mToast = null;
    }
    
    private boolean mIsDestroyed = false;
	/**
	 * Sets the flag that every queued runnable checks before touching audio or dialogs.
	 */
	public void destroy() {
		mIsDestroyed = true;
        mContext = null;
	}

	public final static String TAG = VideoTipsController.class.getName();
}
