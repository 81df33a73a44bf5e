/*
 * Counts started activities to keep a NetworkChangeReceiver registered for connectivity broadcasts
 * only while at least one activity is started. Registration happens on the 0-to-1 transition in
 * onActivityStarted, and removal on the 1-to-0 transition in onActivityStopped, both through the
 * application context from AppContextHolder. The object must be registered as
 * Application.ActivityLifecycleCallbacks to receive these calls. The other callbacks only log, and
 * only when debug is set.
 */
package com.tencent.tmf.profile.kvdb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tmf.profile.cache.AppContextHolder;

/**
 * 跟踪app前后台变化，注册和注销网络状态广播接收器
 */
public class ForegroundNetworkTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * This is the number of activities between onActivityStarted and onActivityStopped. It stays
     * correct only if every start is matched by a stop.
     */
    private int count = 0;
    /**
     * debug is false and never changed here, so all logging in this class stays off.
     */
    private boolean debug = false;

    private NetworkChangeReceiver receiver;

    public ForegroundNetworkTracker() {
        // The shared receiver instance is kept, so unregistering removes the same object that was
        // registered.
        receiver = NetworkChangeReceiver.getInstance();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (debug) {
            Log.d("TMF_Profile_lifecycle", "onActivityCreated, count=" + count);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The test comes before the increment, so only the first start registers. A failed
        // registration is swallowed, and the count still increases.
        if (count == 0) {
            if (debug) {
                Log.d("TMF_Profile_lifecycle", "onActivityStarted, register networkStateReceiver, count=" + count);
            }
            try {
                Context context = AppContextHolder.getAppContext();
                context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Throwable e) {
                if (debug) {
                    Log.e("TMF_Profile_lifecycle", "register exception: " + e.getMessage(), e);
                }
            }
        }
        count++;
        if (debug) {
            Log.d("TMF_Profile_lifecycle", "onActivityStarted, count=" + count);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (debug) {
            Log.d("TMF_Profile_lifecycle", "onActivityResumed, count=" + count);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (debug) {
            Log.d("TMF_Profile_lifecycle", "onActivityPaused, count=" + count);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is decremented before the zero test, so the stop of the last started activity
        // triggers the unregister.
        count--;
        if (debug) {
            Log.d("TMF_Profile_lifecycle", "onActivityStopped, count=" + count);
        }
        if (count == 0) {
            if (debug) {
                Log.d("TMF_Profile_lifecycle", "onActivityStopped, unRegister networkStateReceiver, count=" + count);
            }

            try {
                Context context = AppContextHolder.getAppContext();
                // unregisterReceiver throws if the receiver is not registered, for example after a
                // failed registration. The catch below absorbs that.
                context.unregisterReceiver(receiver);
            } catch (Throwable e) {
                if (debug) {
                    Log.e("TMF_Profile_lifecycle", "unRegister exception: " + e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (debug) {
            Log.d("TMF_Profile_lifecycle", "onActivitySaveInstanceState, count=" + count);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (debug) {
            Log.d("TMF_Profile_lifecycle", "onActivityDestroyed, count=" + count);
        }
    }
}
