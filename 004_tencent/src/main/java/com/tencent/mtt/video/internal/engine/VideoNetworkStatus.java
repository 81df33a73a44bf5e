/*
 * Keeps a network state that also records the last switch: a current reading plus the previous
 * state gives values such as Wi-Fi-to-mobile or mobile-to-no-connection. The constructor computes
 * the first state on the async executor, waits at most 1.5 s for it, and subscribes to
 * VideoReceiverManager. Each connectivity broadcast recomputes the state on the executor. Only a
 * real change is stored, posted to VideoManager on the main thread and passed to the cache
 * manager. mMobileType separately keeps the last raw non-Wi-Fi reading for the 2G/3G/4G queries.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class VideoNetworkStatus implements VideoReceiverObserver {

    /**
     * Values 3, 4 and 5 come only from getRealNetEnvType. updateNetWorkType never returns them, so
     * mNetType and getNetWorkType never hold 2G, 3G or 4G.
     */
    public static final int NETTYPE_NO_CONNECT = 0;
    public static final int NETTYPE_WIFI_TO_MOBILE = 1;
    public static final int NETTYPE_MOBILE_TO_WIFI = 2;
    public static final int NETTYPE_2G = 3;
    public static final int NETTYPE_3G = 4;
    public static final int NETTYPE_4G = 5;
    public static final int NETTYPE_WIFI = 6;

    public static final int NETTYPE_WIFI_TO_NO_CONNECT = 7;
    public static final int NETTYPE_MOBILE_TO_NO_CONNECT = 8;
    public static final int NETTYPE_MOBILE = 9;

    private static VideoNetworkStatus sInstance = null;
    int mNetType = NETTYPE_NO_CONNECT;
    /**
     * Raw reading from the last update made off Wi-Fi: 2G, 3G, 4G, no-connect, or -1 when no check
     * matched. Updates on Wi-Fi leave it alone.
     */
    private int mMobileType = -1;

    private VideoNetworkStatus() {
        // The caller blocks for up to 1500 ms here. On timeout the state stays NETTYPE_NO_CONNECT
        // until the first connectivity broadcast.
        mNetType = getNetWorkTypeFuture(mNetType);
        // 添加网络变化监听
        VideoReceiverManager.getInstance().addObserver(this);
    }

    public static synchronized VideoNetworkStatus getInstance() {
        if (sInstance == null)
            sInstance = new VideoNetworkStatus();
        return sInstance;
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            onNetworkChanged();
        }
    }

    public void onNetworkChanged() {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor thread. The current state is passed in, and the field is
                // written only when the result differs from it.
                int newNetType = updateNetWorkType(mNetType);
                if(newNetType!= mNetType){
                    mNetType = newNetType;
                    LogUtils.d("updateNetWorkType", "netTypeChanged  mNetType = " + mNetType);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable(){
    
                        @Override
                        public void run() {
                            VideoManager.getInstance().doNetWorkChanged();
                        }
                        
                    });
                    // Called on the executor thread, not the main thread, and only when a cache
                    // manager already exists.
                    if (VideoManager.getInstance().isWonderCacheMgrExists()) {
                        VideoManager.getInstance().getWonderCacheManager().networkChanged();
                    }
                }
            }
            
        });
    }

    /**
     * true if the current network is a mobile network, false otherwise
     * 
     */
    public boolean isMobileNetWork() {
        LogUtils.d("updateNetWorkType", "isMobileNetWork = " + mNetType);
        // Example: an update to 3G after NETTYPE_WIFI (6) gives NETTYPE_WIFI_TO_MOBILE (1), so
        // this returns true.
        return mNetType == NETTYPE_WIFI_TO_MOBILE || mNetType == NETTYPE_MOBILE;
    }

    private boolean is234G(int environment) {
        return environment == NETTYPE_3G | environment == NETTYPE_4G
                | environment == NETTYPE_2G;
    }

    public int getNetWorkType() {
        return mNetType;
    }

    /**
     * The parameter hides the field, so only the local copy changes here and the caller stores the
     * result. A -1 reading matches no branch and returns the previous state unchanged.
     */
    private int updateNetWorkType(int mNetType) {
        LogUtils.d("updateNetWorkType", "updateNetWorkType");
        int netType = getRealNetEnvType();
        if (netType == NETTYPE_WIFI) {
            if (mNetType == NETTYPE_MOBILE || mNetType == NETTYPE_MOBILE_TO_NO_CONNECT || mNetType == NETTYPE_WIFI_TO_MOBILE) {
                mNetType = NETTYPE_MOBILE_TO_WIFI;
            }
            else {
                mNetType = NETTYPE_WIFI;
            }
        } else {
            mMobileType = netType;
            if (is234G(netType)) {
                // NETTYPE_WIFI_TO_MOBILE is in this list, so it persists across further mobile
                // readings. It gives way only when Wi-Fi or a no-connect reading arrives.
                if (mNetType == NETTYPE_WIFI || mNetType == NETTYPE_WIFI_TO_NO_CONNECT 
                        || mNetType == NETTYPE_MOBILE_TO_WIFI|| mNetType == NETTYPE_WIFI_TO_MOBILE) {
                    mNetType = NETTYPE_WIFI_TO_MOBILE;
                }
                else{
                    mNetType = NETTYPE_MOBILE;
                }
            } else if (netType == NETTYPE_NO_CONNECT) {
                // For example, a no-connect reading after NETTYPE_MOBILE_TO_WIFI (2) gives
                // NETTYPE_WIFI_TO_NO_CONNECT (7). A no-connect reading after
                // NETTYPE_MOBILE_TO_NO_CONNECT falls through to plain NETTYPE_NO_CONNECT.
                if (mNetType == NETTYPE_WIFI || mNetType == NETTYPE_MOBILE_TO_WIFI|| mNetType == NETTYPE_WIFI_TO_NO_CONNECT) {
                    mNetType = NETTYPE_WIFI_TO_NO_CONNECT;
                }
                else if (mNetType == NETTYPE_MOBILE || mNetType == NETTYPE_WIFI_TO_MOBILE) {
                    mNetType = NETTYPE_MOBILE_TO_NO_CONNECT;
                }
                else{
                    mNetType = NETTYPE_NO_CONNECT;
                }
                
            }
        }
        LogUtils.d("updateNetWorkType", "updateNetWorkType mNetType = " + mNetType);
        return mNetType;
    }

    public boolean isWifiMode() {
        return mNetType == NETTYPE_WIFI || mNetType == NETTYPE_MOBILE_TO_WIFI;
    }

    private int getNetWorkTypeFuture(final int netType) {
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                return updateNetWorkType(netType);
            }
        });

        // The current field value is the fallback. In the constructor this is still
        // NETTYPE_NO_CONNECT.
        return getIntegerRet(task,  this.mNetType);
    }

    private static Integer getIntegerRet(FutureTask<Integer> task, int defaultValue) {
        Integer r = null;

        VideoAsyncExecutor.getIntance().excuteFutureTask(task);
        
        try {
            // A timeout, an interruption or an exception from the task all leave r null, so the
            // default is returned.
            r = task.get(1500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(r == null){
            r = defaultValue;
        }
        return r;
    }

    /**
     * Checks Wi-Fi first, then 3G, 4G, 2G and disconnection in that order, and returns -1 when the
     * device is connected but none of these match.
     */
    private static Integer getRealNetEnvType() {
        Integer mCurrentMode = Integer.valueOf(-1);

        if (Apn.isWifiMode()) {
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_WIFI ");
            mCurrentMode = Integer.valueOf(NETTYPE_WIFI);
        } else if (Apn.is3GMode()) {
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_3G ");
            mCurrentMode = Integer.valueOf(NETTYPE_3G);
        } else if (Apn.is4GMode()) {
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_4G ");
            mCurrentMode = Integer.valueOf(NETTYPE_4G);
        } else if (Apn.is2GMode()) {
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_2G ");
            mCurrentMode = Integer.valueOf(NETTYPE_2G);
        }else if (!Apn.isNetworkConnected()) {
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_NO_CONNECT ");
            mCurrentMode = Integer.valueOf(NETTYPE_NO_CONNECT);
        } 

        return mCurrentMode;
    }

    public boolean isNetworkConnected() {
        // Every state except the three no-connection values counts as connected, including
        // NETTYPE_MOBILE_TO_WIFI and NETTYPE_WIFI_TO_MOBILE.
        return mNetType != NETTYPE_MOBILE_TO_NO_CONNECT && mNetType != NETTYPE_NO_CONNECT
                && mNetType != NETTYPE_WIFI_TO_NO_CONNECT;
    }

    public boolean is4GMode() {
        // mMobileType is not reset on Wi-Fi, so this and the two methods below can still report
        // the last mobile generation while on Wi-Fi.
        return mMobileType == VideoNetworkStatus.NETTYPE_4G;
    }

    public boolean is3GMode() {
        return mMobileType == VideoNetworkStatus.NETTYPE_3G;
    }

    public boolean is2GMode() {
        return mMobileType == VideoNetworkStatus.NETTYPE_2G;
    }
}
