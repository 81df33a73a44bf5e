/*
 * Registers two broadcast receivers, one for screen, unlock, battery, phone-state and connectivity
 * changes and one for package install and removal, and passes each received intent to every
 * registered observer. It also keeps the extras of the latest battery broadcast while caching is
 * on. The singleton's constructor starts registration, and enableReceiver and disableReceiver
 * register and unregister both receivers as a pair.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 主要用于管理创建Receiver和管理Receiver-Observer关系
 * 
 */
public class VideoReceiverManager {
    /**
     * Guarded by this object's lock through the synchronized add, remove and notify methods. An
     * observer added twice is stored once.
     */
    ArrayList<VideoReceiverObserver> observes = new ArrayList<VideoReceiverObserver>();

    // Intent.ACTION_USER_PRESENT 解锁屏幕回到主界面时发送该消息
    // Intent.ACTION_SCREEN_OFF 屏幕关闭时发送该消息
    // Intent.ACTION_SCREEN_ON 屏幕打开时发送该消息
    // Intent.ACTION_BATTERY_CHANGED 电池变化
    // ConnectivityManager.CONNECTIVITY_ACTION 只要网络发生了变化，会收到这个

    private static VideoReceiverManager instance = null;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            notifyObserver(intent);

            // Observers are notified before the cache is updated. An observer reading
            // getBattaryCacheInfo during a battery broadcast therefore sees the previous bundle.
            if (mIsCacheBattaryInfo && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                mBattaryBundle = intent.getExtras();
            }
        }
    };

    private IntentFilter filter = new IntentFilter();

    private BroadcastReceiver mPackageReceiver = null;
    IntentFilter mPackageFilter = null;

    boolean mIsRigested = false;
    protected Bundle mBattaryBundle = null;
    private boolean mIsCacheBattaryInfo = true;

    private VideoReceiverManager() {
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mPackageReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                notifyObserver(intent);
            }
        };

        mPackageFilter = new IntentFilter();
        mPackageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mPackageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: data Uri. A filter without this
        // scheme would not match them.
        mPackageFilter.addDataScheme("package");

        enableReceiver();
    }

    public synchronized void addObserver(VideoReceiverObserver o) {
        if (observes != null && !observes.contains(o)) {
            observes.add(o);
        }
    }

    public synchronized void revomeObserver(VideoReceiverObserver o) {
        if (observes != null && observes.contains(o)) {
            observes.remove(o);
        }
    }

    synchronized void notifyObserver(Intent intent) {

        try {
            // An exception from one observer is swallowed and ends delivery to the observers after
            // it in the list.
            for (VideoReceiverObserver o : observes) {
                o.onBroadcastReceived(intent);
            }
        } catch (Exception e) {

        }
    }

    public void disableReceiver() {
        if (mIsRigested) {
            mIsRigested = false;
            // Each receiver is unregistered in its own try, so a failure on the first does not
            // skip the second.
            try {
                VideoManager.getInstance().getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            try {
                VideoManager.getInstance().getApplicationContext().unregisterReceiver(mPackageReceiver);
            } catch (Exception e) {
            }
        }
    }

    public void enableReceiver() {
        if (!mIsRigested) {
            try {
                // Registration runs on a separate named thread, not on the caller's.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            VideoManager.getInstance().getApplicationContext().registerReceiver(receiver, filter);
                            VideoManager.getInstance().getApplicationContext().registerReceiver(mPackageReceiver,
                                    mPackageFilter);
                        } catch (Exception e) {
                            mIsRigested = false;
                        }
                    }
                });

                t.setName("video_regist_receiver");
                // Set before the thread starts, not when registration succeeds. The thread resets it
                // to false on failure.
                mIsRigested = true;
                t.start();
            } catch (Throwable e) {
                mIsRigested = false;
            }
        }
    }

    public static synchronized VideoReceiverManager getInstance() {
        if (instance == null)
            instance = new VideoReceiverManager();
        return instance;
    }

    public void setIsCacheBattaryInfo(boolean isFetch) {
        // Passing false also drops any cached bundle, so getBattaryCacheInfo returns null until
        // caching is turned back on and a new battery broadcast arrives.
        mIsCacheBattaryInfo = isFetch;

        if (!isFetch) {
            mBattaryBundle = null;
        }
    }

    public Bundle getBattaryCacheInfo() {
        return mBattaryBundle;
    }
}
