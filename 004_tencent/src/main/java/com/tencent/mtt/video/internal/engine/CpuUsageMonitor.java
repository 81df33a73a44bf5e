/*
 * Samples system-wide and current-process CPU usage on a background HandlerThread while at least
 * one observer is registered, and keeps the integer average of the ten most recent samples of
 * each. reqStartMonitor adds an observer and starts the sampling loop when the observer list holds
 * exactly one entry; reqStopMonitor removes one and quits the thread when none remain. Each loop
 * message reads usage, records it, recomputes both averages and reschedules itself
 * mCpuSampleInterval ms later. mLockObj guards the sample lists and averages that getCpuUsage
 * reads; mWorkLockObj guards the observer list and the thread and handler fields. Observers are
 * only counted and are never called back.
 */
package com.tencent.mtt.video.internal.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.utils.CpuUsageCalculator;

import java.util.ArrayList;

public class CpuUsageMonitor {
    
    private int mCpuTotalUsage = 0;
    private int mCpuProcessUsage = 0;
    /**
     * Delay in ms between the end of one sample and the start of the next. With 30000, one sample
     * completes roughly every 30.5 s, because each sample also sleeps 500 ms.
     */
    protected int mCpuSampleInterval = 30000;
    
    
    private static final int MAX_SMAPLES_LENGTH = 10;
    ArrayList<Integer> mCpuProcessUsageSmaples;
    ArrayList<Integer> mCpuTotalUsageSmaples;
    
    /**
     * The newest sample goes to index 0, and the list is capped at ten by dropping the last
     * (oldest) entry: the eleventh sample evicts the first one recorded. Callers hold mLockObj.
     */
    public void recordCpuSmaples(ArrayList<Integer> nSamples, Integer usageSmaple){
        nSamples.add(0, usageSmaple);
        if(nSamples.size() > MAX_SMAPLES_LENGTH){
            nSamples.remove(nSamples.size()-1);
        }
    }
    
    /**
     * Integer mean of the samples, truncated: samples 10 and 15 give 12. An empty list gives 0.
     */
    private int caculateCpuUsage(ArrayList<Integer> nSamples){
        int aveCpuUsage = 0, total = 0;
        if(nSamples.size() > 0){
            for(Integer usageItem : nSamples){
                total += usageItem;
            }
            aveCpuUsage = (int) (1.0*total/nSamples.size());
        }
        return aveCpuUsage;
    }
    
    private Object mLockObj = new Object();
    /**
     * The caller supplies an array of length at least 2. Index 0 gets the averaged total usage and
     * index 1 the averaged process usage; both stay 0 until the first sample completes.
     */
    public void getCpuUsage(int[] arrayCpuUsage){
        synchronized (mLockObj) {
            arrayCpuUsage[0] = mCpuTotalUsage;
            arrayCpuUsage[1] = mCpuProcessUsage;
        }
    }
    
    
    private static final int MSG_START_MONITOR = 0;
    private Handler mHander;
    HandlerThread mHanderThread = null;
    ArrayList<ICpuUsageObserver> mObservers = new ArrayList<ICpuUsageObserver>();
    public CpuUsageMonitor(){
        mCpuProcessUsageSmaples = new ArrayList<Integer>();
        mCpuTotalUsageSmaples = new ArrayList<Integer>();
    }
    private static CpuUsageMonitor sInstance = null;
    public static synchronized CpuUsageMonitor getInstance(){
        if(sInstance == null){
            sInstance = new CpuUsageMonitor();
        }
        return sInstance;
    }
    
    private Object mWorkLockObj = new Object();
    public void reqStartMonitor(ICpuUsageObserver oberser){
        synchronized (mWorkLockObj) {
            if(oberser != null){
                if(!mObservers.contains(oberser)){
                    mObservers.add(oberser);
                }
            }
            
            // This runs whenever the list has exactly one entry after the add. Any previous thread
            // is quit before a fresh thread and handler are created.
            if(mObservers.size() == 1){
                exitMonitor();
                mHanderThread = new HandlerThread("CpuUsageMonitor", 10);
                mHanderThread.start();
                mHander = new Handler(mHanderThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_START_MONITOR:
                                CpuUsageCalculator cpuUsageCal = new CpuUsageCalculator();
                                // Two readings are taken 500 ms apart on the sampling thread. Only
                                // the values read after the second call are recorded.
                                cpuUsageCal.getProcessCpuUsage(android.os.Process.myPid());
                                LogUtils.d("CpuUsageMonitor","total Cpu:"+cpuUsageCal.getTotalCupUsage()+",qb cpu:"+cpuUsageCal.getProcessCpuUsage());
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                cpuUsageCal.getProcessCpuUsage(android.os.Process.myPid());
                                synchronized (mLockObj) {
                                    recordCpuSmaples(mCpuProcessUsageSmaples, (int)cpuUsageCal.getProcessCpuUsage());
                                    recordCpuSmaples(mCpuTotalUsageSmaples, (int)cpuUsageCal.getTotalCupUsage());
                                    mCpuTotalUsage = caculateCpuUsage(mCpuTotalUsageSmaples);
                                    mCpuProcessUsage = caculateCpuUsage(mCpuProcessUsageSmaples);
                                    LogUtils.d("CpuUsageMonitor","total Cpu:"+mCpuTotalUsage+",qb cpu:"+mCpuProcessUsage);
                                }
                                // The loop reschedules only while this handler is still the
                                // current mHander. After exitMonitor or a restart the check fails,
                                // and this loop ends.
                                synchronized (mWorkLockObj) {
                                    if(mHander == this){
                                        mHander.sendEmptyMessageDelayed(MSG_START_MONITOR, mCpuSampleInterval);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
                // The first sample runs at once; later samples come from the self-rescheduling in
                // handleMessage.
                mHander.sendEmptyMessage(MSG_START_MONITOR);
            }
        }
    }
    
    public void reqStopMonitor(ICpuUsageObserver oberser){
        synchronized (mWorkLockObj) {
            if(oberser != null && mObservers.contains(oberser)){
                mObservers.remove(oberser);
            }
            if(mObservers.size() == 0){
                exitMonitor();
            }
        }
    }
    
    /**
     * Both callers hold mWorkLockObj when calling this. Quitting the looper drops any pending
     * delayed sample, and clearing mHander makes a sample in progress skip its reschedule.
     */
    private void exitMonitor(){
        if(mHanderThread != null){
            mHanderThread.getLooper().quit();
            mHanderThread = null;
            mHander = null;
        }
    }

}
