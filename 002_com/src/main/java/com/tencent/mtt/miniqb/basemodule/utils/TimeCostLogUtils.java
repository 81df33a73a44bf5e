/*
 * Logs elapsed milliseconds between checkpoints under one shared tag. startRecord sets the tag and
 * both timestamps, each recordTime logs the gap since the previous checkpoint and moves it
 * forward, and stop logs the total since startRecord and resets both times to -1.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

public class TimeCostLogUtils
{
    private static long mStartTime = -1L;
    private static long mPrevTime = -1L;
    private static String mTag;

    public static void startRecord(String tag)
    {
        mTag = tag;
        mPrevTime = System.currentTimeMillis();
        mStartTime = mPrevTime;
    }

    public static void recordTime(String desc)
    {
        long curr = System.currentTimeMillis();
        LogUtils.d(mTag, "[Time Cost: " + (curr - mPrevTime)  + " ] " + desc);
        mPrevTime = curr;
    }

    public static void stop()
    {
        LogUtils.d(mTag, "[Time Cost TOTAL: " + (System.currentTimeMillis() - mStartTime) + " ] ");
        mPrevTime = -1L;
        mStartTime = -1L;
    }
}
