/*
 * Test bridge for a player page. The log method writes straight to the debug log, while alert
 * sends its text through a main-looper handler, so the media controller shows it with makeText on
 * the UI thread.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.evlabex.tencent.common.utils.LogUtils;

public class VideoProductTestObject {
    private static final String TAG = "VideoProductTestObject";

    private static final int MSG_LOG = 1;

    private H5VideoMediaController mMediaController = null;

    public VideoProductTestObject(H5VideoMediaController mediaController) {
        this.mMediaController = mediaController;
    }

    @JavascriptInterface
    public void log(String message) {
        LogUtils.d(TAG, message);
    }

    @JavascriptInterface
    public void alert(String message) {
        Message msg = mHandler.obtainMessage(MSG_LOG);
        msg.obj = message;
        mHandler.sendMessage(msg);
        LogUtils.d(TAG, "alert:" + message);
    }

    /**
     * Created with the instance, so alert can use it at once. MSG_LOG is the only code it handles;
     * other codes are ignored.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOG:
                    mMediaController.makeText((String)msg.obj);
                    break;
            }
        };
    };
}
