package com.tencent.tmf.startuptrace.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.tmf.startuptrace.impl.StartUpTraceHelper;

/**
 * Reports the launch source (StartUpTrace) of the activity that brings the app to the foreground:
 * the first one started while no other activity of the app was started.
 */
public class TmfActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int startedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            StartUpTraceHelper.reportSourceFromIntent(activity, activity.getIntent());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
