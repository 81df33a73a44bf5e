/*
 * Turns web view scroll callbacks into debounced start and stop notifications to
 * MiniqbStateManager, using a handler on a shared short-task looper. The first change while idle
 * schedules a start message 100 ms later, and each later change pushes the stop out to 500 ms
 * after it. Handling the start also arms a 500 ms stop, so a single change still ends in a stop.
 * Nothing happens until enableScrollTracker(true), and disabling drops pending messages and resets
 * the scrolling flag.
 */
package com.tencent.mtt.miniqb.base.ui.web.extensions;

import android.os.Handler;
import android.os.Message;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.miniqb.base.MiniqbStateManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class WebViewScrollTracker {

    private static final String TAG = "WebViewScrollTracker";

    private static class WebViewScrollTrackerHolder {
        private static final WebViewScrollTracker INSTANCE = new WebViewScrollTracker();
    }

    public static WebViewScrollTracker getInstance() {
        return WebViewScrollTrackerHolder.INSTANCE;
    }

    private WebViewScrollTracker() {
    }

    private static final int MSG_SCROLL_STOP = 2001;
    private static final int MSG_SCROLL_START = 2002;
    private Handler mScrollStateHandler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages run on the looper, not the caller's thread. mIsEnabled is checked again
            // here so that a message handled after tracking is turned off sends nothing.
            if (mIsEnabled) {
                if (msg.what == MSG_SCROLL_STOP) {
                    mIsWebViewScrolling = false;
                    MiniqbStateManager.getInstance().notifyStatChange("MINIQB_STATE_WEBVIEW_SCROLL_STOP", null);
                } else if (msg.what == MSG_SCROLL_START) {
                    Message stopMsg = Message.obtain();
                    stopMsg.what = MSG_SCROLL_STOP;
                    // Removing pending stops before sending a new one keeps a single stop queued.
                    mScrollStateHandler.removeMessages(MSG_SCROLL_STOP);
                    mScrollStateHandler.sendMessageDelayed(stopMsg, 500);
                    MiniqbStateManager.getInstance().notifyStatChange("MINIQB_STATE_WEBVIEW_SCROLL_START", null);
                }
            }
        }
    };
    private volatile boolean mIsWebViewScrolling = false; //webview是否处于滑动过程中
    private static final boolean TRACKER_ENABLED = true; //是否开启当前类中的功能
    private volatile boolean mIsEnabled = false;  //是否开启当前跟踪器

    /**
     *<p>
     * 开启或关闭滑动事件跟踪
     * <p>
     * */
    public void enableScrollTracker(boolean enable) {
        if (!TRACKER_ENABLED) {
            return;
        }

        if (enable) {
            mIsEnabled = true;
        } else {
            mIsEnabled = false;
            mScrollStateHandler.removeMessages(MSG_SCROLL_START);
            mScrollStateHandler.removeMessages(MSG_SCROLL_STOP);
            mIsWebViewScrolling = false;
        }
    }

    public void onScrollChanged(int oldx, int oldy, int newx, int newy) {
        if (!TRACKER_ENABLED) {
            return;
        }

        if (!mIsEnabled) {
            LogUtils.d(TAG, "onScrollChanged mIsEnabled=false;");
            return;
        }
        LogUtils.d(TAG, "mIsWebViewScrolling=" + mIsWebViewScrolling
                + ", oldx=" + oldx + ", oldy=" + oldy + ", newx=" + newx + ", newy=" + newy);

        Message msg = Message.obtain();
        // The flag is set here on the calling thread, before the start message runs, so any
        // further change takes the else branch.
        if (!mIsWebViewScrolling) {
            msg.what = MSG_SCROLL_START;
            mScrollStateHandler.removeMessages(MSG_SCROLL_START);
            mScrollStateHandler.removeMessages(MSG_SCROLL_STOP);
            mScrollStateHandler.sendMessageDelayed(msg, 100);
            mIsWebViewScrolling = true;
        } else {
            // Each further change restarts the 500 ms quiet period. For example, changes at 0, 300
            // and 600 ms give a start at 100 ms and a stop at 1100 ms.
            msg.what = MSG_SCROLL_STOP;
            mScrollStateHandler.removeMessages(MSG_SCROLL_STOP);
            mScrollStateHandler.sendMessageDelayed(msg, 500);
        }
    }
}
