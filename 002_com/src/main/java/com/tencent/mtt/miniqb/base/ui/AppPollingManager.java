/*
 * Tracks which app is in the foreground by polling ActivityManager about once a second on the main
 * thread, and turns changes into listener callbacks. bindAppPolling adds a listener, registers a
 * screen-state receiver and starts the poll loop. unBindAppPolling stops the loop and unregisters
 * the receiver once the last listener is gone. Each tick runs appPolling, which compares the top
 * package with mCurrentPackageName and, on a change, posts home or leave-home and then open-app
 * messages to one main-looper handler that fans them out to every listener.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/*
 * 系统时间间隔监听器, 监听当前应用处于前台情况
 */
public class AppPollingManager {
	private String TAG = "DestoryMiniQB";
	private boolean ENABLE_DEBUG = false;

	private static AppPollingManager mInstance = null;
	/**
	 * Packages that resolve ACTION_MAIN with CATEGORY_HOME, collected once in the constructor;
	 * appPolling treats a foreground package found here as the home screen.
	 */
	Set<String> mHomePackageNames = null;

	public static AppPollingManager getInstance() {
		if (mInstance == null) {
			mInstance = new AppPollingManager();
		}

		return mInstance;
	}

	public interface AppPollingListener {
		/**
		 * 其他应用当前到前台
		 * @param pkgName
		 */
		void openApp(String pkgName);

		/**
		 * 打开桌面
		 */
		void goToHome();

		/**
		 * 离开桌面
		 */
		void leaveHome();
	}

	/**
	 * Copy-on-write set: the handler iterates a snapshot on the main thread while bind and unbind
	 * may change it from other threads, and binding the same listener twice keeps one entry.
	 */
	CopyOnWriteArraySet<AppPollingListener> mListeners = null;
	private volatile Boolean mIsRunning = false;
	Object mLock = new Object();

	/**
	 * The listener is added before polling is started. If polling is already running, startPolling
	 * does nothing and the new listener hears only about later package changes. The receiver
	 * object is created once and registered only when polling is not running at bind time.
	 */
	public void bindAppPolling(AppPollingListener listener) {
		if (ENABLE_DEBUG) {
			LogUtils.d("AppPollingManager", "bindAppPolling");
		}
		mListeners.add(listener);

		synchronized(mLock) {
			if (!mIsRunning) {
				if (mScreenReceiver == null) {
					mScreenReceiver = new ScreenReceiver();
				}
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
				intentFilter.addAction(Intent.ACTION_USER_PRESENT);
				Context context = TESResources.getResourceContext();
				Context applicationContext = context.getApplicationContext();
				applicationContext.registerReceiver(mScreenReceiver, intentFilter);
			}

			startPolling();
		}
	}

	/**
	 * Does nothing for a listener that is not bound. After removal, stopPolling(false) stops only
	 * if the set is now empty, and the receiver is unregistered under the same condition.
	 */
	public void unBindAppPolling(AppPollingListener listener) {
		if (ENABLE_DEBUG) {
			LogUtils.d("AppPollingManager", "unBindAppPolling");
		}
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
			synchronized(mLock) {
				stopPolling(false);
				if (mListeners.size() <= 0 && mScreenReceiver != null) {
					Context context = TESResources.getResourceContext();
					Context applicationContext = context.getApplicationContext();
					applicationContext.unregisterReceiver(mScreenReceiver);
					mScreenReceiver = null;
				}
			}
		}
	}

	/**
	 * Each case first removes further queued messages of its own kind, so repeated posts of one
	 * event that pile up before delivery reach listeners once; the poll case reschedules itself
	 * every 1000 ms until a stop removes it.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_OPEN_APP:
				mHandler.removeMessages(MSG_OPEN_APP);
				if (mListeners != null) {
					Iterator<AppPollingListener> iterator = mListeners.iterator();
					while (iterator.hasNext()) {
						AppPollingListener listener = iterator.next();
						listener.openApp(mCurrentPackageName);
					}
				}
				break;
			case MSG_GOTO_HOME:
				mHandler.removeMessages(MSG_GOTO_HOME);
				if (mListeners != null) {
					Iterator<AppPollingListener> iterator = mListeners.iterator();
					while (iterator.hasNext()) {
						AppPollingListener listener = iterator.next();
						listener.goToHome();
					}
				}
				break;
			case MSG_LEAVE_HOME:
				mHandler.removeMessages(MSG_LEAVE_HOME);
				if (mListeners != null) {
					Iterator<AppPollingListener> iterator = mListeners.iterator();
					while (iterator.hasNext()) {
						AppPollingListener listener = iterator.next();
						listener.leaveHome();
					}
				}
				break;
			case MSG_APP_POLLING:
				mHandler.removeMessages(MSG_APP_POLLING);
				appPolling();
				mHandler.sendEmptyMessageDelayed(MSG_APP_POLLING, 1000);
				break;
			default:
				break;
			}
		};
	};

	String mCurrentPackageName = null;
	ActivityManager mActivityManager = null;
	static final int MSG_OPEN_APP = 0;
	static final int MSG_GOTO_HOME = 1;
	static final int MSG_LEAVE_HOME = 2;
	static final int MSG_APP_POLLING = 3;

	/**
	 * No-op while running. Otherwise a forced stop clears queued messages and posts a leave-home
	 * callback. mCurrentPackageName is reset to null so the first poll always reports the
	 * foreground app as a change, and that poll is posted at once.
	 */
	void startPolling() {
		if (ENABLE_DEBUG) {
			LogUtils.d("AppPollingManager", "startPolling");
		}
		try {
			if (!mIsRunning) {
				stopPolling(true);
				mIsRunning = true;
				mCurrentPackageName = null;
				Context context = TESResources.getResourceContext();
				mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				mHandler.sendEmptyMessage(MSG_APP_POLLING);
				if (ENABLE_DEBUG) {
					LogUtils.d("AppPollingManager", "startPolling-----end");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when no listeners remain or isMandatory is true. It removes all four message kinds
	 * and then posts one MSG_LEAVE_HOME, so listeners still bound get leaveHome after each stop;
	 * mCurrentPackageName is left as is.
	 */
	void stopPolling(boolean isMandatory) {
		if (ENABLE_DEBUG) {
			LogUtils.d("AppPollingManager", "stopPolling");
		}

		if (mListeners.size() <= 0 || isMandatory) {
			mIsRunning = false;
			mHandler.removeMessages(MSG_APP_POLLING);
			mHandler.removeMessages(MSG_GOTO_HOME);
			mHandler.removeMessages(MSG_OPEN_APP);
			mHandler.removeMessages(MSG_LEAVE_HOME);
			mHandler.sendEmptyMessage(MSG_LEAVE_HOME);
		}
	}

	/**
	 * Acts only when the top package is non-empty and differs from mCurrentPackageName. Example:
	 * current is null and the top is a home package with auto-destroy allowed, so MSG_GOTO_HOME
	 * and MSG_OPEN_APP are posted and current becomes that package. A later poll with the same
	 * package posts nothing, and a switch to another app posts MSG_LEAVE_HOME and MSG_OPEN_APP.
	 * Exceptions are printed and leave the state unchanged.
	 */
	public void appPolling() {
		try {
			ActivityManager.RunningTaskInfo currentApp = getCurrentApp();
			String ret = null;
			if (currentApp != null) {
				ret = currentApp.topActivity.getPackageName();
			}
			if (!TextUtils.isEmpty(ret)) {
				if (ENABLE_DEBUG) {
					LogUtils.d(TAG, " appPolling ret: " + ret + ", current: " + mCurrentPackageName+ ", allowAutoDestory: " + mAllowAutoDestory);
				}
				if (!ret.equals(mCurrentPackageName)) {
					// Home is reported only when both auto-destroy flags allow it, the package is
					// not in the excluded set and it is a known home package; otherwise leave-home
					// is posted, even for a home package.
					if (isAllowAutoDestory() && isThirdPartyHomeAppShouldBeKeeped(ret) && mHomePackageNames.contains(ret)) {
						if (ENABLE_DEBUG) {
							LogUtils.d(TAG, " appPolling goto home");
						}
						mHandler.sendEmptyMessage(MSG_GOTO_HOME);
					} else {
						if (ENABLE_DEBUG) {
							LogUtils.d(TAG, " appPolling leave home");
						}
						mHandler.sendEmptyMessage(MSG_LEAVE_HOME);
					}
					mCurrentPackageName = ret;
					// Posted after the home or leave-home message and after mCurrentPackageName is
					// updated, so listeners get the home state first and openApp reads the new
					// package.
					mHandler.sendEmptyMessage(MSG_OPEN_APP);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the top task. If no task list comes back, it builds a RunningTaskInfo whose top and
	 * base activity name pkgList[0] of the first foreground-importance process, with an empty
	 * class name. It returns null if neither source yields an entry.
	 */
	public ActivityManager.RunningTaskInfo getCurrentApp() {
		ActivityManager.RunningTaskInfo ret = null;
	    String phone = android.os.Build.MODEL;
	    if (ENABLE_DEBUG) {
			LogUtils.d(TAG, " getCurrentApp phone: " + phone + ", flag: "+ phone.contains("MI NOTE"));
	    }
	    List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ret = list.get(0);
			int i = 0;
			for (ActivityManager.RunningTaskInfo test : list) {
				String packageName = test.topActivity.getPackageName();
				if (ENABLE_DEBUG) {
					LogUtils.d(TAG, " 1 getRunningTasks: " + i + ", " + packageName);
				}
				i++;
			}
		} else {
			// 没有任务信息时, 取第一个前台进程
			List<ActivityManager.RunningAppProcessInfo> rapis = mActivityManager.getRunningAppProcesses();
			if (rapis != null) {
				int i = 0;
				for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = rapis.iterator(); iterator.hasNext();) {
					ActivityManager.RunningAppProcessInfo rapi2 = iterator.next();
			        if (rapi2.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
			            ComponentName classN = new ComponentName(rapi2.pkgList[0], "");
			            ret = new ActivityManager.RunningTaskInfo();
			            ret.topActivity = classN;
			            ret.baseActivity = classN;
						String packageName = ret.topActivity.getPackageName();
						if (ENABLE_DEBUG) {
							LogUtils.d(TAG, " 2 getRunningAppProcesses: " + i + ", " + packageName);
						}
			            break;
			        }
				}
	        }
		}

		return ret;
	}

	/**
	 * Only drops the singleton reference; the old instance's poll loop and any registered receiver
	 * are not stopped, and the next getInstance builds a new instance with a fresh home-package
	 * query.
	 */
	public void releaseMemory() {
		mInstance = null;
	}

	private int sSdkVersion = -1;
	public int getSdkVersion() {
		if (-1 == sSdkVersion) {
			sSdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		}
		
		return sSdkVersion;
	}

    private AppPollingManager() {
		mHomePackageNames = new HashSet<String>();
		Context context = TESResources.getResourceContext();
		final PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			mHomePackageNames.add(ri.activityInfo.packageName);
			if (ENABLE_DEBUG) {
				LogUtils.d(TAG, " AppPollingManager homepagenames: " + ri.activityInfo.packageName);
			}
		}
		mListeners = new CopyOnWriteArraySet<AppPollingManager.AppPollingListener>();
    }

    private volatile Boolean mAllowAutoDestory = true;
    public void setAllowAutoDestoryStatus(boolean flag) {
		if (ENABLE_DEBUG) {
			LogUtils.d("teststatus", " setAllowAutoDestoryStatus: "
					+ flag);
		}
    	mAllowAutoDestory = flag;
    }

    private boolean isAllowAutoDestory() {
    	boolean yunControl = PreferenceManager.getInstance().isMidpageAllowAutoDestoryEnabled();
		LogUtils.d("teststatus",
				" isAllowAutoDestory: " + mAllowAutoDestory
				+ ",yunController: " + yunControl);
    	return mAllowAutoDestory && yunControl;
    }

    
	/**
	 * Returns false only for the single package in the set, so appPolling reports leave-home for
	 * it. The set is rebuilt on each call.
	 */
	private boolean isThirdPartyHomeAppShouldBeKeeped(String currentPkgName) {
		Set<String> forbiddanHomeApps = new HashSet<String>(3);
		forbiddanHomeApps.add("com.nd.android.pandahome2");
		return !forbiddanHomeApps.contains(currentPkgName);
	}
	
	ScreenReceiver mScreenReceiver = null;
	
    /**
     * Ties polling to the screen: screen off forces a stop even with listeners bound, while screen
     * on and user present both call startPolling, which ignores the second call when already
     * running.
     */
    class ScreenReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            	if (ENABLE_DEBUG) {
					LogUtils.d("AppPollingManager", "ACTION_SCREEN_OFF");
            	}
                stopPolling(true);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            	if (ENABLE_DEBUG) {
					LogUtils.d("AppPollingManager", "ACTION_SCREEN_ON");
            	}
                startPolling();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            	if (ENABLE_DEBUG) {
					LogUtils.d("AppPollingManager", "ACTION_USER_PRESENT");
            	}
                startPolling();
            }
        }
    }
}
