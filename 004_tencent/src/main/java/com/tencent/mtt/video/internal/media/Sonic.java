/*
 * Collects written PCM bytes and hands them back in the order written; the speed, pitch, rate,
 * volume, quality and chord settings are stored but never touch the samples.
 */
package com.tencent.mtt.video.internal.media;

import java.io.ByteArrayOutputStream;

/**
 * Speed and pitch change of 16-bit PCM audio. This one passes the samples through unchanged at
 * every setting.
 */
public class Sonic {
    private final int mSampleRate;
    private final int mChannels;
    private float mSpeed = 1f, mPitch = 1f, mRate = 1f, mVolume = 1f;
    private int mQuality;
    private boolean mChordPitch;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    /**
     * mPending holds the chunk being read and mPendingPos marks how much of it has been returned.
     */
    private byte[] mPending = new byte[0];
    private int mPendingPos;

    public Sonic(int sampleRate, int channels) {
        mSampleRate = sampleRate;
        mChannels = channels;
    }

    public void setSpeed(float speed) { mSpeed = speed; }

    public float getSpeed() { return mSpeed; }

    public void setPitch(float pitch) { mPitch = pitch; }

    public void setRate(float rate) { mRate = rate; }

    public void setVolume(float volume) { mVolume = volume; }

    public void setQuality(int quality) { mQuality = quality; }

    public void setChordPitch(boolean chordPitch) { mChordPitch = chordPitch; }

    public synchronized void writeBytesToStream(byte[] data, int len) {
        // Always copies from offset 0 of data, so the caller's bytes must start at index 0.
        mBuffer.write(data, 0, len);
    }

    /**
     * Written bytes are already readable, so there is nothing to push out.
     */
    public synchronized void flushStream() {
    }

    /**
     * Example: after writing 10 bytes, reads of 4 return 4, 4 and 2; the next read takes whatever
     * has been written since, and returns 0 if nothing was. out must have room for len bytes.
     */
    public synchronized int readBytesFromStream(byte[] out, int len) {
        if (mPendingPos >= mPending.length) {
            mPending = mBuffer.toByteArray();
            mBuffer.reset();
            mPendingPos = 0;
        }
        int n = Math.min(len, mPending.length - mPendingPos);
        System.arraycopy(mPending, mPendingPos, out, 0, n);
        mPendingPos += n;
        return n;
    }
}
