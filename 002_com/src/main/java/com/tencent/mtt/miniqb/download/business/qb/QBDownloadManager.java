/*
 * Drives download and installation of the browser app through a proxy object, which is taken once
 * from the mid-page web view wrapper and whose methods are called by name through ReflectionUtils.
 * The proxy wraps each caller-side download listener, install listener and URL provider. Each
 * wrapper is cached in a per-type map keyed by the caller's object, so later register, unregister,
 * start and install calls pass the same wrapper. Every proxy call goes through
 * invokeQBDownloadProxy, and the public methods turn its null result into false, 0 or -5. Pause,
 * resume and cancel fall back to a directly linked manager when the proxy gives no Boolean.
 */
package com.tencent.mtt.miniqb.download.business.qb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.log.LogManager;

import java.util.HashMap;
import java.util.Map;

public class QBDownloadManager {

	public static final String TAG = "QBDownloadManager";
	/**
	 * Created on the first getInstance call and never replaced, so the proxy lookup in the
	 * constructor happens once for the life of this class.
	 */
	private static QBDownloadManager mInstance;

	public static final String DOWNLOAD_URL = "http://download.example/d/directdown.jsp?channel_id=23150";
	public static final String DEFALUT_QB_OPENURL = "qb://home";

	/**
	 * Set only in the constructor, and only if the mid-page wrapper exists at that moment; while
	 * it is null, every proxy call returns null without trying.
	 */
	private Object mQBDownloadProxyInstance = null;

	/**
	 * Each map pairs a caller's object with the wrapper the proxy built for it, and is guarded by
	 * locking the map itself. A null wrapper from the proxy is stored too, but get then returns
	 * null again, so the next lookup asks the proxy anew.
	 */
	private Map<QBDownloadListener, Object> mQBDownloadListeners;
	private Map<QBInstallListener, Object> mQBInstallListeners;
	private Map<CurrentUrlProvider, Object> mCurrentUrlProviders;

	public static final String PARAM_KEY_FEATUREID  = "param_key_featureid";
	public static final String PARAM_KEY_POSITIONID = "param_key_positionid";
	public static final String PARAM_KEY_FUNCTIONID = "param_key_functionid";

	/**
	 * Synchronized on the class so concurrent first calls cannot build two instances and ask the
	 * wrapper for two proxies.
	 */
	public static synchronized QBDownloadManager getInstance() {
		if (mInstance == null) {
			mInstance = new QBDownloadManager();
		}
		return mInstance;
	}

	private QBDownloadManager() {
		// No retry happens later: if getMidPageWrapper returns null here, this instance keeps a
		// null proxy and every method gives its failure value.
		MidPageWebViewWrapper webViewWrapper = MidPageController.getInstance().getMidPageWrapper();
		if (webViewWrapper != null) {
			mQBDownloadProxyInstance = webViewWrapper.createQBDownloadProxy();
		}
		mQBDownloadListeners = new HashMap<>();
		mQBInstallListeners = new HashMap<>();
		mCurrentUrlProviders = new HashMap<>();
	}

	/**
	 * Lookup and creation run under the map lock, so two threads passing the same listener get the
	 * same wrapper. Example: the first call for listener L misses, asks the proxy, stores L→W and
	 * returns W; the next call returns W directly.
	 */
	private Object getQBDownloadListenerInstance(QBDownloadListener downloadListener) {
		synchronized (mQBDownloadListeners) {
			Object retObj = mQBDownloadListeners.get(downloadListener);
			if (retObj == null) {
				// Declaring the parameter as Object lets the proxy method be found whatever the
				// listener's concrete class is.
				retObj = invokeQBDownloadProxy("initQbDownloadListener", new Class[]{Object.class}, downloadListener);
				mQBDownloadListeners.put(downloadListener, retObj);
			}
			return retObj;
		}
	}

	/**
	 * Same cache-or-create rule as the download listener map, applied to install listeners.
	 */
	private Object getQBInstallListenerInstance(QBInstallListener installListener) {
		synchronized (mQBInstallListeners) {
			Object retObj = mQBInstallListeners.get(installListener);
			if (retObj == null) {
				retObj = invokeQBDownloadProxy("initQbInstallListener", new Class[]{Object.class}, installListener);
				mQBInstallListeners.put(installListener, retObj);
			}
			return retObj;
		}
	}

	/**
	 * Same cache-or-create rule, applied to URL providers.
	 */
	private Object getCurrentUrlProviderInstance(CurrentUrlProvider currentUrlProvider) {
		synchronized (mCurrentUrlProviders) {
			Object retObj = mCurrentUrlProviders.get(currentUrlProvider);
			if (retObj == null) {
				retObj = invokeQBDownloadProxy("initCurrentUrlProvider", new Class[]{Object.class}, currentUrlProvider);
				mCurrentUrlProviders.put(currentUrlProvider, retObj);
			}
			return retObj;
		}
	}

	/**
	 * The wrapper's own runtime class is passed as the parameter type, so the lookup matches the
	 * class the proxy created. If no wrapper can be made, nothing is registered and no error is
	 * reported.
	 */
	public void registerQBDownloadListener(QBDownloadListener downloadListener) {
		Object qBDownloadListenerInstance = getQBDownloadListenerInstance(downloadListener);
		if (qBDownloadListenerInstance != null) {
			invokeQBDownloadProxy("registerQBDownloadListener", new Class[]{qBDownloadListenerInstance.getClass()}, qBDownloadListenerInstance);
		}
	}

	/**
	 * Because the lookup creates a wrapper when none is cached, unregistering a listener that was
	 * never registered still asks the proxy for a new wrapper before dropping it.
	 */
	public void unregisterQBDownloadListener(QBDownloadListener downloadListener) {
		Object qBDownloadListenerInstance = getQBDownloadListenerInstance(downloadListener);
		if (qBDownloadListenerInstance != null) {
			synchronized (mQBDownloadListeners) {
				// The cache entry goes before the proxy call, so a later register for the same
				// listener gets a fresh wrapper rather than the one just removed.
				mQBDownloadListeners.remove(downloadListener);
			}
			invokeQBDownloadProxy("unregisterQBDownloadListener", new Class[]{qBDownloadListenerInstance.getClass()}, qBDownloadListenerInstance);
		}
	}

	public void registerQBInstallListener(QBInstallListener installListener) {
		Object qBInstallListenerInstance = getQBInstallListenerInstance(installListener);
		if (qBInstallListenerInstance != null) {
			invokeQBDownloadProxy("registerQBInstallListener", new Class[]{qBInstallListenerInstance.getClass()}, qBInstallListenerInstance);
		}
	}

	public void unregisterQBInstallListener(QBInstallListener installListener) {
		Object qBInstallListenerInstance = getQBInstallListenerInstance(installListener);
		if (qBInstallListenerInstance != null) {
			synchronized (mQBInstallListeners) {
				mQBInstallListeners.remove(installListener);
			}
			invokeQBDownloadProxy("unregisterQBInstallListener", new Class[]{qBInstallListenerInstance.getClass()}, qBInstallListenerInstance);
		}
	}

	/**
	 * Drops the provider's cached wrapper and passes it to the proxy with the caller's context; a
	 * provider with no cached wrapper first gets one created just to be passed here.
	 */
	public void onCurrentUrlProviderDismissed(Context context,
			CurrentUrlProvider currentUrlProvider) {
		Object currentUrlProviderInstance = getCurrentUrlProviderInstance(currentUrlProvider);
		if (currentUrlProviderInstance != null) {
			synchronized (mCurrentUrlProviders) {
				mCurrentUrlProviders.remove(currentUrlProvider);
			}
			invokeQBDownloadProxy("onCurrentUrlProviderDismissed",
					new Class[]{Context.class, currentUrlProviderInstance.getClass()},
					context, currentUrlProviderInstance);
		}
	}

	/**
	 * Reports false without asking the proxy when the mid-page controller's isM66 is true;
	 * otherwise false also covers a missing proxy or a non-Boolean result.
	 */
	public synchronized boolean isQBDownloaded() {
		if ((MidPageController.getInstance() != null) && MidPageController.getInstance().isM66()) {
			return false;
		}
		Object ret = invokeQBDownloadProxy("isQBDownloaded", null);
		return (ret instanceof Boolean) ? (Boolean)ret : false;
	}

	/**
	 * Like isQBDownloaded but with no isM66 check. This method and isQBDownloaded share this
	 * instance's lock, which the progress and status getters do not take.
	 */
	public synchronized boolean isQBDownloading() {
		Object ret = invokeQBDownloadProxy("isQBDownloading", null);
		return (ret instanceof Boolean) ? (Boolean)ret : false;
	}

	/**
	 * A missing proxy or a non-Integer result reads as 0, the same as no progress.
	 */
	public int getQBDownloadProgress() {
		Object ret = invokeQBDownloadProxy("getQBDownloadProgress", null);
		return (ret instanceof Integer) ? (Integer)ret : 0;
	}

	/** The proxy's download state of the browser app (0 when it has none to report). */
	public int getDownloadStatus() {
		Object ret = invokeQBDownloadProxy("getDownloadStatus", null);
		return (ret instanceof Integer) ? (Integer)ret : 0;
	}

	/** The listener a caller passes when it follows the download through the proxy's own UI only. */
	public QBDownloadListener getDefaultQbDownloadListener(Context context) {
		// Every call returns the same field, so the listener cache holds a single proxy wrapper
		// for all callers that use it.
		return mDefaultQbDownloadListener;
	}

	/**
	 * Each callback is empty, so events reaching this listener are ignored here.
	 */
	private final QBDownloadListener mDefaultQbDownloadListener = new QBDownloadListener() {
		public void onDownloadStart(boolean isSilent) {
		}

		public void onDownloadProgress(boolean isSilent, int progress) {
		}

		public void onDownloadPause(boolean isSilent, int progress) {
		}

		public void onDownloadResume(boolean isSilent, int progress) {
		}

		public void onDownloadSucess(boolean isSilent, String filePath, Bundle params) {
		}

		public void onDownloadFailed(boolean isSilent, Bundle params) {
		}
	};

	/** As startDownload with an open intent; update marks a browser app already installed (an update). */
	public int startDownload(Context context, boolean update, String statKeyInstalling,
										 String statkeyInstalled, String toast, QBDownloadListener downloadListener, Intent openIntent, Bundle downloadExtras) {
		// With a null downloadExtras a new Bundle is made; otherwise the caller's Bundle itself
		// gets the update flag written in, replacing any earlier value.
		Bundle extras = downloadExtras != null ? downloadExtras : new Bundle();
		extras.putBoolean("update", update);
		return startDownload(context, statKeyInstalling, statkeyInstalled, toast, downloadListener, openIntent, extras);
	}

	public int startSilentDownload(Context context) {
		// Returns -5, the code the other start methods give on failure, without calling the proxy.
		return -5;
	}

	public int startDownload(Context context, String statKeyInstalling,
										 String statkeyInstalled, String toast, QBDownloadListener downloadListener, Bundle downloadExtras) {
		// Returns the proxy's Integer result, or -5 when the listener cannot be wrapped or the
		// proxy returns anything else.
		Object qBDownloadListenerInstance = getQBDownloadListenerInstance(downloadListener);
		if (qBDownloadListenerInstance == null) {
			return -5;
		}
		// The cached wrapper is unregistered from the proxy first yet kept in the map, so the same
		// wrapper object is then handed to startDownload.
		invokeQBDownloadProxy("unregisterQBDownloadListener",
				new Class[]{qBDownloadListenerInstance.getClass()}, qBDownloadListenerInstance);
		Object ret = invokeQBDownloadProxy("startDownload",
				new Class[]{Context.class, String.class,
						String.class, String.class, qBDownloadListenerInstance.getClass(), Bundle.class},
				context, statKeyInstalling, statkeyInstalled, toast, qBDownloadListenerInstance, downloadExtras);
		return (ret instanceof Integer) ? (Integer)ret : -5;
	}

	public int startDownload(Context context, String statKeyInstalling,
										 String statkeyInstalled, String toast, QBDownloadListener downloadListener,
										 CurrentUrlProvider currentUrlProvider, Bundle downloadExtras) {
		Object qBDownloadListenerInstance = getQBDownloadListenerInstance(downloadListener);
		if (qBDownloadListenerInstance == null) {
			return -5;
		}
		invokeQBDownloadProxy("unregisterQBDownloadListener",
				new Class[]{qBDownloadListenerInstance.getClass()}, qBDownloadListenerInstance);
		// Order matters on failure: the download wrapper is already unregistered when the provider
		// is wrapped, so a -5 here leaves that listener unregistered and nothing started.
		Object currentUrlProviderInstance = getCurrentUrlProviderInstance(currentUrlProvider);
		if (currentUrlProviderInstance == null) {
			return -5;
		}
		Object ret = invokeQBDownloadProxy("startDownload",
				new Class[]{Context.class, String.class,
						String.class, String.class, qBDownloadListenerInstance.getClass(),
						currentUrlProviderInstance.getClass(), Bundle.class},
				context, statKeyInstalling, statkeyInstalled, toast, qBDownloadListenerInstance,
				currentUrlProviderInstance, downloadExtras);
		return (ret instanceof Integer) ? (Integer)ret : -5;
	}

	public int startDownload(Context context, String statKeyInstalling,
										 String statkeyInstalled, String toast, QBDownloadListener downloadListener,
										 QBInstallListener installListener, Bundle downloadExtras) {
		Object qBDownloadListenerInstance = getQBDownloadListenerInstance(downloadListener);
		if (qBDownloadListenerInstance == null) {
			return -5;
		}
		invokeQBDownloadProxy("unregisterQBDownloadListener",
				new Class[]{qBDownloadListenerInstance.getClass()}, qBDownloadListenerInstance);
		// Same sequence with an install listener in place of the URL provider; a -5 at this step
		// likewise comes after the download wrapper was unregistered.
		Object qBInstallListenerInstance = getQBInstallListenerInstance(installListener);
		if (qBInstallListenerInstance == null) {
			return -5;
		}
		Object ret = invokeQBDownloadProxy("startDownload",
				new Class[]{Context.class, String.class,
						String.class, String.class, qBDownloadListenerInstance.getClass(), qBInstallListenerInstance.getClass(), Bundle.class},
				context, statKeyInstalling, statkeyInstalled, toast, qBDownloadListenerInstance, qBInstallListenerInstance, downloadExtras);
		return (ret instanceof Integer) ? (Integer)ret : -5;
	}

	public int startDownload(Context context, String statKeyInstalling,
										 String statkeyInstalled, String toast, QBDownloadListener downloadListener, Intent openIntent, Bundle downloadExtras) {
		// This overload is the target of the update variant above and sends the open intent to the
		// proxy as an Intent parameter.
		Object qBDownloadListenerInstance = getQBDownloadListenerInstance(downloadListener);
		if (qBDownloadListenerInstance == null) {
			return -5;
		}
		invokeQBDownloadProxy("unregisterQBDownloadListener",
				new Class[]{qBDownloadListenerInstance.getClass()}, qBDownloadListenerInstance);
		Object ret = invokeQBDownloadProxy("startDownload",
				new Class[]{Context.class, String.class,
						String.class, String.class, qBDownloadListenerInstance.getClass(), Intent.class, Bundle.class},
				context, statKeyInstalling, statkeyInstalled, toast, qBDownloadListenerInstance, openIntent, downloadExtras);
		return (ret instanceof Integer) ? (Integer)ret : -5;
	}

	public int startDownload(Context context, String statKeyInstalling,
										 String statkeyInstalled, String toast, QBDownloadListener downloadListener, String qbOpenUrl, Bundle downloadExtras) {
		// Differs from the intent overload only in sending qbOpenUrl as a String parameter, which
		// selects a different proxy overload.
		Object qBDownloadListenerInstance = getQBDownloadListenerInstance(downloadListener);
		if (qBDownloadListenerInstance == null) {
			return -5;
		}
		invokeQBDownloadProxy("unregisterQBDownloadListener",
				new Class[]{qBDownloadListenerInstance.getClass()}, qBDownloadListenerInstance);
		Object ret = invokeQBDownloadProxy("startDownload",
				new Class[]{Context.class, String.class,
						String.class, String.class, qBDownloadListenerInstance.getClass(), String.class, Bundle.class},
				context, statKeyInstalling, statkeyInstalled, toast, qBDownloadListenerInstance, qbOpenUrl, downloadExtras);
		return (ret instanceof Integer) ? (Integer)ret : -5;
	}

	public int startDownloadWithDefaultDownloadListener(Context context, String statKeyInstalling,
																String statkeyInstalled, String toast, String qbOpenUrl, Bundle downloadExtras) {
		// Leaves the listener cache untouched: no caller listener is wrapped or unregistered, and
		// no listener is passed to the proxy.
		Object ret = invokeQBDownloadProxy("startDownloadWithDefaultDownloadListener",
				new Class[]{Context.class, String.class,
						String.class, String.class, String.class, Bundle.class},
				context, statKeyInstalling, statkeyInstalled, toast, qbOpenUrl, downloadExtras);
		return (ret instanceof Integer) ? (Integer)ret : -5;
	}

	public void installDownloadFile(Context context, String statKeyInstalling,
			String statkeyInstalled, Bundle downloadExtras) {
		// The proxy's result is discarded, so a missing proxy or a failed call gives the caller no
		// signal.
		invokeQBDownloadProxy("installDownloadFile",
				new Class[]{Context.class, String.class,
						String.class, Bundle.class}, 
				context, statKeyInstalling, statkeyInstalled, downloadExtras);
	}

	public void installDownloadFile(Context context, String statKeyInstalling,
									String statkeyInstalled, QBInstallListener installListener, Bundle downloadExtras) {
		// When the install listener cannot be wrapped, no install is requested at all, not even
		// one without the listener.
		Object qBInstallListenerInstance = getQBInstallListenerInstance(installListener);
		if (qBInstallListenerInstance != null) {
			invokeQBDownloadProxy("installDownloadFile",
					new Class[]{Context.class, String.class,
							String.class, qBInstallListenerInstance.getClass(), Bundle.class},
					context, statKeyInstalling, statkeyInstalled, qBInstallListenerInstance, downloadExtras);
		}
	}

	public void installDownloadFile(Context context, String statKeyInstalling,
									String statkeyInstalled, CurrentUrlProvider currentUrlProvider, Bundle downloadExtras) {
		// Same rule as the install-listener variant: without a provider wrapper the proxy is not
		// called.
		Object currentUrlProviderInstance = getCurrentUrlProviderInstance(currentUrlProvider);
		if (currentUrlProviderInstance != null) {
			invokeQBDownloadProxy("installDownloadFile",
					new Class[]{Context.class, String.class,
							String.class, currentUrlProviderInstance.getClass(), Bundle.class},
					context, statKeyInstalling, statkeyInstalled, currentUrlProviderInstance, downloadExtras);
		}
	}

	public void installDownloadFile(Context context, String statKeyInstalling,
									String statkeyInstalled, Intent openIntent, Bundle downloadExtras) {
		// The Intent and String variants call the proxy directly, with no wrapper step that could
		// stop them.
		invokeQBDownloadProxy("installDownloadFile",
				new Class[]{Context.class, String.class,
						String.class, Intent.class, Bundle.class},
				context, statKeyInstalling, statkeyInstalled, openIntent, downloadExtras);
	}

	public void installDownloadFile(Context context, String statKeyInstalling,
									String statkeyInstalled, String qbOpenUrl, Bundle downloadExtras) {
		invokeQBDownloadProxy("installDownloadFile",
				new Class[]{Context.class, String.class,
						String.class, String.class, Bundle.class},
				context, statKeyInstalling, statkeyInstalled, qbOpenUrl, downloadExtras);
	}

	public void clearDownloadFile() {
		// No result comes back, so a missing proxy shows only in the log.
		invokeQBDownloadProxy("clearDownloadFile", null);
	}

	private Object invokeQBDownloadProxy(String methodName,
			Class<?>[] params, Object...args) {
		// Returns null for a null or empty method name, for a missing proxy, and whenever
		// ReflectionUtils gives back null; callers cannot tell these cases apart.
		if (TextUtils.isEmpty(methodName)) {
			return null;
		}
		Object ret = null;
		if (mQBDownloadProxyInstance != null) {
			ret = ReflectionUtils.invokeInstance(mQBDownloadProxyInstance, methodName, params, args);
			LogManager.logL3('m', 2000, 
					"invokeQBDownloadProxy called, invoke: %s, result:%s", methodName,
					(ret == null) ? "failed" : "success");
			Log.d(TAG, "invokeQBDownloadProxy called, invoke " + methodName);
		} else {
			// This branch only logs, so the method returns null without any reflective call.
			LogManager.logL3('m', 2000,
					"invokeQBDownloadProxy called, but mQBDownloadProxyInstance is still null, methodName = %s ", methodName);
			Log.d(TAG, "invokeQBDownloadProxy called, but mQBDownloadProxyInstance is still null, methodName = " + methodName);
		}
		
		return ret;

	}

	public boolean pauseDownload() {
		// A Boolean from the proxy, true or false, is final. Anything else, such as a missing
		// proxy or a null result, goes to the directly linked manager, and success is reported as
		// true whenever that call does not throw.
		boolean isPaused = false;

		// 优先从 QB 代理类查找
		Object result = invokeQBDownloadProxy("pauseDownload", new Class[]{});
		if (result instanceof Boolean) {
			isPaused = (Boolean) result;
		} else {
			try {
				// 作为备用链接方法
				com.tencent.tbs.common.download.qb.QBDownloadManager.getInstance().pauseDownload();
				isPaused = true;
			} catch (Throwable throwable) {
				Log.e(TAG, "link Method pauseDownload failed", throwable);
			}
		}

		return isPaused;
	}

	public boolean resumeDownload() {
		// Same proxy-then-linked-manager rule as pauseDownload, applied to resume.
		boolean isResumed = false;

		// 优先从 QB 代理类查找
		Object result = invokeQBDownloadProxy("resumeDownload", new Class[]{});
		if (result instanceof Boolean) {
			isResumed = (Boolean) result;
		} else {
			try {
				// 作为备用链接方法
				com.tencent.tbs.common.download.qb.QBDownloadManager.getInstance().resumeDownload();
				isResumed = true;
			} catch (Throwable throwable) {
				Log.e(TAG, "link Method resumeDownload failed", throwable);
			}
		}

		return isResumed;
	}

	public boolean cancelDownload() {
		// Same rule again for cancel: a cancel that the linked manager accepts without throwing
		// reads as true.
		boolean isCanceled = false;

		// 优先从 QB 代理类查找
		Object result = invokeQBDownloadProxy("cancelDownload", new Class[]{});
		if (result instanceof Boolean) {
			isCanceled = (Boolean) result;
		} else {
			try {
				// 作为备用链接方法
				com.tencent.tbs.common.download.qb.QBDownloadManager.getInstance().cancelDownload();
				isCanceled = true;
			} catch (Throwable throwable) {
				Log.e(TAG, "link Method cancelDownload failed", throwable);
			}
		}

		return isCanceled;
	}
}
