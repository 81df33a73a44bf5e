/*
 * Keeps the screen on while at least one registered user object holds a request. acquireWakeLock
 * adds the user to a list, sets FLAG_KEEP_SCREEN_ON on the given activity's window, and takes a
 * screen-bright wake lock when the WAKE_LOCK permission check passed. releaseWakeLock removes the
 * user. Once the list is empty, it clears the flag, unless the window had it before the first
 * acquire, and releases and drops the lock.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.WindowManager;

import com.evlabex.tencent.common.utils.LogUtils;

import java.util.ArrayList;

public class WakeLockManager {
	private static volatile WakeLockManager mInstance;
	private int mWakeLockGrount;
	private PowerManager mPm = null;

	ArrayList<Object> mForgruondWakeLockUsers = new ArrayList<Object>();

	PowerManager.WakeLock mBackGroundWakeLock = null;
	private Boolean mInitalScreenOn = null;

	private WakeLockManager(Context ctx) {
		mPm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);

		try {
			// If checkPermission throws, the field keeps its default 0, which equals
			// PERMISSION_GRANTED, so initWakeLock will still create the lock.
			mWakeLockGrount = ctx.getPackageManager().checkPermission("android.permission.WAKE_LOCK", ctx.getPackageName());
		} catch (Exception e) {
		}

	}

	public void initWakeLock() {

		if (mWakeLockGrount == PackageManager.PERMISSION_GRANTED) {
			mBackGroundWakeLock = mPm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "QQBrowserVideo");
		}

	}

	/**
	 * Double-checked locking on a volatile field; ctx is used only by the call that creates the
	 * instance.
	 */
	public static WakeLockManager getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (WakeLockManager.class) {
				if (mInstance == null) {
					mInstance = new WakeLockManager(ctx);
				}
			}
		}
		return mInstance;
	}

	public void acquireWakeLock(Object userObject, Activity activity) {
		if (userObject != null && !mForgruondWakeLockUsers.contains(userObject)) {

			mForgruondWakeLockUsers.add(userObject);
		}
		// A null user adds nothing, so with an empty list no window flag or wake lock is taken.
		if (mForgruondWakeLockUsers.size() > 0) {
			acquireWakeLock(activity);
		}
		LogUtils.d("WakeLock", "Forgruond wakeLock  acquire user count = " + mForgruondWakeLockUsers.size());
	}

	public void releaseWakeLock(Object userObject, Activity activity) {
		if (userObject != null && mForgruondWakeLockUsers.contains(userObject)) {
			mForgruondWakeLockUsers.remove(userObject);
		}
		// Only an empty list releases, so one remaining user keeps the screen on.
		if (mForgruondWakeLockUsers.size() <= 0) {
			releaseWakeLock(activity);
		}
		LogUtils.d("WakeLock", "Forgruond wakeLock release user count = " + mForgruondWakeLockUsers.size());
	}

	private void acquireWakeLock(Activity activity) {
		LogUtils.d("WakeLock", "wakeLock acquire");
		if (activity != null) {
			// Remember whether the window kept the screen on before we touched it
			if (mInitalScreenOn == null) {
				// Recorded once per acquire/release cycle; releaseWakeLock resets it to null.
				mInitalScreenOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
			}
			try {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Throwable e) {

			}
		}

		// The lock is created and acquired only when none is held, so repeated acquires take it
		// just once.
		if (mBackGroundWakeLock == null) {
			initWakeLock();
			if (mBackGroundWakeLock != null) {
				try {
					mBackGroundWakeLock.acquire();
				} catch (Throwable e) {

				}
			}
		}
	}

	private void releaseWakeLock(Activity activity) {

		if (activity != null) {
			try {
				// The flag is cleared only if the window did not have it before this class set it.
				if (mInitalScreenOn == null || mInitalScreenOn == false) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				mInitalScreenOn = null;
			} catch (Throwable e) {
			}
		}
		if (mBackGroundWakeLock != null) {

			try {
				mBackGroundWakeLock.release();
			} catch (Exception e) {

			}
			// Dropped so the next acquire builds and acquires a new lock.
			mBackGroundWakeLock = null;
		}

	}
}
