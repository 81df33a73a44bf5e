/*
 * A process-wide receiver, created lazily by getInstance, that listens for connectivity changes
 * and passes each received intent to its observers in the order they were added. register and
 * unregister track a flag, so repeated calls neither register twice nor unregister a receiver that
 * is not registered. The observer list and the flag are guarded by the instance lock.
 */
package com.evlabex.tencent.mtt.browser.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/** One receiver of network changes for the whole browser; it hands each broadcast to its observers. */
public class AppBroadcastReceiver extends BroadcastReceiver {
    private static AppBroadcastReceiver sInstance;
    private final List<AppBroadcastObserver> mObservers = new ArrayList<AppBroadcastObserver>();
    private boolean mRegistered;

    public static synchronized AppBroadcastReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new AppBroadcastReceiver();
        }
        return sInstance;
    }

    public synchronized void addBroadcastObserver(AppBroadcastObserver observer) {
        // Null and duplicate observers are ignored, so each observer gets an intent at most once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void removeBroadcastObserver(AppBroadcastObserver observer) {
        mObservers.remove(observer);
    }

    public synchronized void register(Context context) {
        if (!mRegistered) {
            // The application context is used for registration, so the registration does not
            // depend on the lifetime of the caller's activity.
            context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
    }

    public synchronized void unregister(Context context) {
        if (mRegistered) {
            // The unregister call also uses the application context, matching the context that
            // registered.
            context.getApplicationContext().unregisterReceiver(this);
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<AppBroadcastObserver> observers;
        synchronized (this) {
            // Observers are called on a snapshot taken outside the lock, so they may add or remove
            // observers during the callback.
            observers = new ArrayList<AppBroadcastObserver>(mObservers);
        }
        for (AppBroadcastObserver o : observers) {
            o.onBroadcastReceiver(intent);
        }
    }
}
