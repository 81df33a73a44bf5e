/*
 * Shows a recommendation dialog around the end of playback, using VideoOptAdvController's dialog
 * state. Once setShouldStopBeShown(true) is set, onStart or triggerCheck polls every three seconds
 * until under five seconds remain, then asks mOptController to load the dialog. When the dialog's
 * web view reports a URL load, the dialog is marked loaded and shown. onCompletion requests the
 * show directly, and a show that finds no dialog starts the load instead. Whether a request or
 * show happens at all depends on overridable hooks that return false here. resetInternal tears the
 * dialog down and releases its web view a second later.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

public class VideoCompletionRecomController extends VideoOptAdvController implements View.OnClickListener
{
    protected static final int MSG_CHECK_PRELOAD_RECOMM = 1;

    protected static final int MSG_SHOW_DIALOG = 2;

    protected static final int MSG_SHOW_TOPBOTTOMBAR = 3;

    protected static final String BUNDLE_WEBURL = "web_url";

    protected static final String BUNDLE_VIDEOURL = "video_url";

    protected Context mContext = null;

    protected H5VideoProductOperationController mOptController = null;

    protected boolean mIsCompletionRecommLoaded;

    protected boolean mShouldStopBeShown;

    protected Handler mHandler;

    private IVideoWebViewProxy mPendingDestroyWebView = null;

    public VideoCompletionRecomController(H5VideoMediaController mediaControllerInstance, Context context,
        H5VideoProductOperationController h5VideoProductOperationController)
    {
        super(mediaControllerInstance);
        mContext = context;
        mOptController = h5VideoProductOperationController;
        // Bound to the main looper, so dialog work runs on the UI thread whichever thread calls
        // in. After mIsDestroyed is set, queued messages are ignored.
        mHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (mIsDestroyed)
                    return;
                switch (msg.what)
                {
                case MSG_CHECK_PRELOAD_RECOMM:
                    loadComplitionRecommIfNeed();
                    break;
                case MSG_SHOW_DIALOG:
                    Bundle obj = (Bundle) msg.obj;
                    String web_url = obj.getString(BUNDLE_WEBURL);
                    String video_url = obj.getString(BUNDLE_VIDEOURL);
                    // Follows the same show-or-load path as an undelayed onCompletion.
                    reqSowCompitionRecommDialog();
                    break;
                case MSG_SHOW_TOPBOTTOMBAR:
                    // arg1 carries an orientation; portrait makes the first argument true.
                    VideoCompletionRecomController.this.mOptController.showBarNotHide((msg.arg1 == Configuration.ORIENTATION_PORTRAIT), true);
                    break;
                default:
                    break;
                }
            }
        };
    }

    public void reqSowCompitionRecommDialog()
    {
        if (!showCompletionRecommDlg())
            loadComplitionRecomm();
    }

    protected void loadComplitionRecomm()
    {
        // Loading needs the stop flag set and no dialog at all; an existing dialog, shown or not,
        // is never reloaded here.
        if (mShouldStopBeShown && (mDialog == null || !mDialog.isShowing()))
            if (mDialog == null) {
	            mDialog = mOptController.loadProductOpDialog(mMediaControllerInstance.getWebUrl(),
	            		mMediaControllerInstance.getVideoUrl(), getRecommandtype(), this, this);
	            TBSStatManager.getInstance().userBehaviorStatistics(
	                    "ADNT198" + CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
            }
    }

    /**
     * Returns null here. The value is handed to the dialog loader and the web-view notifications,
     * and resetInternal calls equals on it whenever a dialog exists.
     */
    protected String getRecommandtype()
    {
        return null;
    }

    public boolean showCompletionRecommDlg()
    {
        boolean ret = false;
        if (shouldShowRecommDlg() && mDialog != null)
        {
            ret = true;
            // Gesture seeking is turned off while the dialog covers the player.
            mMediaControllerInstance.setGestureChangePlayPositionEnable(false);
            updateDlgSize();
            mDialog.show();
            mDialog.updateDlgAttributes();
            
            // 显示顶底
            Message msg = mHandler.obtainMessage(MSG_SHOW_TOPBOTTOMBAR);
            msg.arg1 = mDialog.getOrientation();
            mHandler.sendMessage(msg);
            statDlgShowTimes();
            notifyWebViewDialogShow(getRecommandtype());
        }
        return ret;
    }

    protected void updateDlgSize()
    {

    }

    protected void statDlgShowTimes()
    {

    }

    protected boolean shouldReqShowRecommand()
    {
        return false;
    }

    protected boolean shouldShowRecommDlg()
    {
        return false;
    }

    public void setCompletionRecommLoaded(boolean load)
    {
        mIsCompletionRecommLoaded = load;
    }

    public void onStart()
    {
        // A dialog still showing from the last run is torn down first, so polling starts from an
        // unloaded state.
        if (isRecommandShowing())
        {
            resetInternal();
        }

        if (shouldReqShowRecommand())
        {
            loadComplitionRecommIfNeed();
        }
    }

    boolean isRecommandShowing()
    {
        return mDialog != null && mDialog.isShowing();
    }

    protected void loadComplitionRecommIfNeed()
    {
        if (!mIsCompletionRecommLoaded && mShouldStopBeShown)
        {
            int currentPosition = mMediaControllerInstance.getCurrentPosition();
            int duration = mMediaControllerInstance.getDuration();
            // Example: a duration of 60000 at position 56000 leaves 4000 ms, so the dialog loads
            // now. At position 50000, 10000 ms remain and the check repeats in 3000 ms.
            if ((duration - currentPosition) < 5000)
            {
                loadComplitionRecomm();
            }
            else
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_PRELOAD_RECOMM, 3000);
        }
    }

    public void resetParams()
    {
        // Clearing the stop flag keeps the poll and the load from running again until
        // setShouldStopBeShown(true) is called.
        mShouldStopBeShown = false;
        resetInternal();
    }

    protected void resetInternal()
    {
    	notifyWebViewDialogDestroy(getRecommandtype());
        mIsCompletionRecommLoaded = false;
        // Removing these keeps a pending show or poll from recreating the dialog after the reset.
        mHandler.removeMessages(MSG_SHOW_DIALOG);
        mHandler.removeMessages(MSG_CHECK_PRELOAD_RECOMM);
        if(mDialog != null && getRecommandtype().equals("PLAYER_STOP"))
        {
        	// A showing dialog's web view proxy is kept so the runnable posted below destroys it
        	// about a second after destroyDialog.
        	if(mDialog.isShowing())   
        		mPendingDestroyWebView=mDialog.getWebViewProxy();
        	
        	long showTime = 0;
        	if(mStartShowTime > 0)
        	{
        		 // Integer division of the elapsed time, capped at 4000 ms, plus one. For example,
        		 // 2500 ms gives 3 and 9000 ms gives 5. A recorded show therefore reports 1 to 5,
        		 // and an unrecorded one reports 0.
        		 showTime = Math.min(SystemClock.uptimeMillis() - mStartShowTime, 4000)/1000 + 1;
	            LogUtils.d("Bubble", "FullscreenCompeletion real time: " +(SystemClock.uptimeMillis() - mStartShowTime));
	            mStartShowTime = -1;
        	}
           
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT200_" + showTime);
            LogUtils.d("Bubble", "FullscreenCompeletion showing time: " + showTime);
        }
        destroyDialog();
        
        // Posted as a Runnable, so neither removeMessages nor the mIsDestroyed check in
        // handleMessage stops it.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mPendingDestroyWebView != null)
                {
                    mPendingDestroyWebView.destroy();
                    mPendingDestroyWebView = null;
                }
            }
        }, 1000);
    }

    public void onCompletion(String weburl, String videoUrl, int duration)
    {
        if (shouldReqShowRecommand())
        {
            long delay = 0;
            // Videos up to 60000 ms show after 300 ms through MSG_SHOW_DIALOG, and longer ones are
            // handled at once. Example: a 45000 ms video waits 300 ms, and a 120000 ms video does
            // not wait.
            if (duration <= 60000)
                delay = 300;
            if (delay > 0)
            {
                Message msg = mHandler.obtainMessage(MSG_SHOW_DIALOG);
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_VIDEOURL, videoUrl);
                bundle.putString(BUNDLE_WEBURL, weburl);
                msg.obj = bundle;
                mHandler.sendMessageDelayed(msg, delay);
            }
            else
                reqSowCompitionRecommDialog();
        }

    }

    @Override
    public void onClick(View v)
    {
        // Only a view with id 11 opens a URL; other clicks are ignored.
        if (v.getId() == 11)
        {
            mOptController.openNewUrl();
        }
    }

    public void onScreenModeChanged(int oldScreenMode, int newSceenMode)
    {
    }

    public void onConfirationChanged(int orientation)
    {
        // Uses the same message as the show path, so the bar update runs on the main looper.
        Message msg = mHandler.obtainMessage(MSG_SHOW_TOPBOTTOMBAR);
        msg.arg1 = orientation;
        LogUtils.d("VideoCompletionRecom", "onConfirationChanged orientation: " + orientation);
        mHandler.sendMessage(msg);
    }

    public void setShouldStopBeShown(boolean shouldBeShown)
    {
        mShouldStopBeShown = shouldBeShown;
    }

    public void onReceivedError(String failingUrl)
    {
        // Load errors for video-scheme URLs are ignored; for other URLs the dialog's loading area
        // is replaced by its error area.
        if (mDialog != null && !H5VideoProductOperationController.isVideoScheme(failingUrl))
        {
            mDialog.setLoadingContainerVisible(View.GONE);
            mDialog.setErrorContainerVisible(View.VISIBLE);
        }
    }

	@Override
	public String getUrl() 
	{
		return mOptController.getUrl();
	}

	@Override
	public void onWebDownloadClick()
	{		
	}

	@Override
	public void openNewUrl(String url, int targetType, Bundle option) 
	{
		// Every URL except the fixed address compared here, case-insensitively, records a click
		// before the open is forwarded with this controller's ability type.
		if(!"http://video.example".equalsIgnoreCase(url))
			statOpenUrlClickUb();
		mOptController.openNewUrl(url, targetType, option, getAbilityType());
	}
	
	protected void statOpenUrlClickUb()
	{
		
	}
	
	public void triggerCheck()
	{
		if (mShouldStopBeShown && shouldReqShowRecommand()) {
			// Removing first leaves a single immediate check instead of adding it on top of a
			// pending delayed one.
			mHandler.removeMessages(MSG_CHECK_PRELOAD_RECOMM);
			mHandler.sendEmptyMessage(MSG_CHECK_PRELOAD_RECOMM);
		}
	}
	
	public void shouldOverrideUrlLoading(IVideoWebViewProxy view, String url)
	{
        if (mDialog!=null && view == mDialog.getWebViewProxy())
        {
			// 预加载成功，设置状态，用于标识开始展示
			setCompletionRecommLoaded(true);
			showCompletionRecommDlg();
        }
	}
	
	@Override
	public int getAbilityType()
	{
		return 4;
	}
}
