package com.tencent.mtt.miniqb.uifw2.support.v4.util;

import android.util.Log;

/** Records the frame rate of an animation and logs it, tagged with a prefix, when recording stops. */
public class AnimationsFpsDebugger {
    private static final String TAG = "AnimationsFps";
    private final String mPrefix;
    private final FpsDebugFrameCallback mCallback = new FpsDebugFrameCallback();
    private long mStartMillis;

    public AnimationsFpsDebugger(String prefix) {
        mPrefix = prefix;
    }

    public void startRecordingFps() {
        mStartMillis = System.currentTimeMillis();
        mCallback.reset();
        mCallback.start();
    }

    public void stopRecordingFps(long endMillis) {
        mCallback.stop();
        Log.d(TAG, mPrefix + ": " + String.format("%.1f", mCallback.getFPS()) + " fps over "
                + (endMillis - mStartMillis) + " ms");
    }
}
