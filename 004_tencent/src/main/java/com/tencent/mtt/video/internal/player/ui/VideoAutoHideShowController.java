/*
 * Hides the player's panel and every registered ability controller after a period of inactivity.
 * Each reset removes any pending hide message and posts a new delayed one on mHandler. Touches on
 * the watched view trigger resets. When the message arrives, all registered controllers are
 * cancelled and the media controller's panel is hidden. Resets do nothing until startAutoHide sets
 * mIsStart, and stopAutoHide clears the flag and drops the pending message. Showing one ability
 * controller cancels all the others.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tbs.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.util.ArrayList;

public class VideoAutoHideShowController implements View.OnTouchListener
{
    private static final int MSG_HIDE_ALL = 0;

    private static final int TIME_HIDE_ALL_DELAY = 2000;

    private static final int TIME_HIDE_ALL_DELAY5S = 5000;

    ArrayList<VideoMediaAbilityControllerBase> mControllerList = new ArrayList<VideoMediaAbilityControllerBase>();

    H5VideoMediaController mMediaController;

    /**
     * Time of the last rescheduling; starting at -1 makes the first ACTION_MOVE always pass the
     * one-second throttle.
     */
    private long mLastRestTime = -1;

    private boolean mIsStart = false;
    
    /**
     * Sticky: once a 5000 ms delay is requested, later no-argument resets also wait 5000 ms until
     * the hide fires or removeAutoHideMsg clears the flag. Example: after startAutoHide(5000), a
     * tap one second later reschedules the hide five seconds out, not two.
     */
    private boolean mForceHide5s = false;

    /**
     * Created with no Looper, so it posts to the thread that constructs this controller.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            switch (msg.what)
            {
            case MSG_HIDE_ALL:
                mForceHide5s = false;
                hideAll();
                break;
            }
        }
    };

    public VideoAutoHideShowController(H5VideoMediaController mediaController)
    {
        mMediaController = mediaController;
    }

    public void registerController(VideoMediaAbilityControllerBase controller)
    {
        mControllerList.add(controller);
    }

    public void deregisterController(VideoMediaAbilityControllerBase controller)
    {
        mControllerList.remove(controller);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            resetAutoHide();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Moves reschedule at most once per 1000 ms since the last reset, so a drag does not
            // remove and repost the message on every event.
            if (System.currentTimeMillis() - mLastRestTime >= 1000)
            {
                resetAutoHide();
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            resetAutoHide();
        }
        // Returning false leaves the touch unconsumed for the view's other handling.
        return false;
    }

    public void resetAutoHide()
    {
        if (!mIsStart)
            return;
        // While the media controller reports isInStopRecommandStatus, no timer is scheduled and
        // any pending message is left as it is.
        if (mMediaController == null || !mMediaController.isInStopRecommandStatus())
        {
            mLastRestTime = System.currentTimeMillis();
            mHandler.removeMessages(MSG_HIDE_ALL);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALL, mForceHide5s ? TIME_HIDE_ALL_DELAY5S : TIME_HIDE_ALL_DELAY);
        }
    }
    
    public void removeAutoHideMsg()
    {
        mHandler.removeMessages(MSG_HIDE_ALL);
        mForceHide5s = false;
    }

    public void startAutoHide()
    {
        mIsStart = true;
        resetAutoHide();
    }

    public void startAutoHide(int delay)
    {
        mIsStart = true;
        resetAutoHide(delay);
    }

    public void resetAutoHide(int delay)
    {
        if (!mIsStart)
            return;
        if (mMediaController == null || !mMediaController.isInStopRecommandStatus())
        {
            // Only a delay of exactly 5000 switches the sticky five-second mode on; other delays
            // leave the flag as it was.
            if(delay == TIME_HIDE_ALL_DELAY5S){
                mForceHide5s = true;
            }
            mLastRestTime = System.currentTimeMillis();
            mHandler.removeMessages(MSG_HIDE_ALL);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALL, delay);
        }
    }

    public void stopAutoHide()
    {
        mIsStart = false;
        removeAutoHideMsg();
    }

    public void hideAll()
    {
        hideAllDialog();
        mMediaController.hidePanel();
    }

    public void hideAllDialog()
    {
        for (VideoMediaAbilityControllerBase controller : mControllerList)
        {
            controller.cancel();
        }
    }

    public void hideExcept(VideoMediaAbilityControllerBase controller)
    {
        for (VideoMediaAbilityControllerBase ctl : mControllerList)
        {
            // The comparison is by reference, so only that exact instance stays open.
            if (ctl != controller)
                ctl.cancel();
        }
    }

    public void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase controller)
    {
        hideExcept(controller);
    }

    public void onDestroy()
    {
        hideAllDialog();
        removeAutoHideMsg();
        mControllerList.clear();
    }
}
