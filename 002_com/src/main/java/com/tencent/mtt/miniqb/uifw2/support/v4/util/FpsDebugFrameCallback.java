package com.tencent.mtt.miniqb.uifw2.support.v4.util;

import android.view.Choreographer;

/** Counts drawn frames between start and stop; getFPS gives the rate since the last reset. */
public class FpsDebugFrameCallback implements Choreographer.FrameCallback {
    private boolean mRunning;
    private long mFirstFrameNanos = -1;
    private long mLastFrameNanos = -1;
    private int mFrames;

    public void start() {
        if (!mRunning) {
            mRunning = true;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void stop() {
        mRunning = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void reset() {
        mFirstFrameNanos = -1;
        mLastFrameNanos = -1;
        mFrames = 0;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mRunning) {
            return;
        }
        if (mFirstFrameNanos < 0) {
            mFirstFrameNanos = frameTimeNanos;
        } else {
            mFrames++;
        }
        mLastFrameNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /** Frames per second over the frames seen since the reset (0 before two frames). */
    public double getFPS() {
        if (mLastFrameNanos <= mFirstFrameNanos || mFrames == 0) {
            return 0;
        }
        return mFrames * 1e9 / (mLastFrameNanos - mFirstFrameNanos);
    }
}
