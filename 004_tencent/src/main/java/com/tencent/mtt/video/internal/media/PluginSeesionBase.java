/*
 * Abstract base for a session that prepares one named plugin through the plugin system and reports
 * progress to registered prepare listeners. reqPreparePlugin registers a listener and then takes
 * one of two paths. If the plugin is already prepared, it reports the cached plugin info at once.
 * Otherwise it asks the plugin system to load the plugin locally or fetch it asynchronously, with
 * this object as the callback. The download and prepare callbacks fan out to the registered
 * listeners. onPrepareFinished caches the plugin info once the status is 0, so later requests skip
 * the plugin system; subclasses supply the plugin name and may override notifyPluginSessionStatus.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlabex.tencent.common.plugin.exports.IQBPluginSystem;
import com.evlabex.tencent.common.plugin.exports.IQBPluginSystemCallback;
import com.evlabex.tencent.common.plugin.exports.QBPlugin;
import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.util.ArrayList;

public abstract class PluginSeesionBase implements IQBPluginSystemCallback {

	public static final int PLUGIN_SESSION_ERROR_NORWPERMISSION = 20;
	public static final int PLUGIN_SESSION_ERROR_UNKNOWN = 30;
	public static final int PLUGIN_SESSION_ERROR_NO_PATH = 29;
	public final static int PLUGIN_SESSION_ERROR_STARTDOWNLOAD_TIMOUT = -9999;

	public static final int PLUGIN_SESSION_SO_LOAD_ERROR = 31;
	public static final int PLUGIN_SESSION_WDP_SO_INIT_ERROR = 32;

	public final static int PLUGIN_SESSION_STATUS_INIT = 0;
	public final static int PLUGIN_SESSION_STATUS_DOWNLOADING = 1;
	public final static int PLUGIN_SESSION_STATUS_DWONLOADED = 2;
	public final static int PLUGIN_SESSION_STATUS_TIMEOUT = 3;

	/**
	 * Message code handled by mHandler: obj carries the package name, arg1 the status and arg2 the
	 * error code, and these reach onPrepareFinished with null plugin info.
	 */
	public static final int PLUGIN_SESSION_MESSAGE_PREPAREFINISHED = 2000;
	
	/**
	 * Registered prepare listeners; every access synchronizes on this list, and the same listener
	 * is not added twice.
	 */
	ArrayList<IPluginPrepareListener> mListeners = new ArrayList<IPluginPrepareListener>();
	
	public PluginSeesionBase(Context context) {
		mPluginSystem = QBPlugin.getPluginSystem(context, 2);
	}

	/**
	 * Bound to the main looper, so a posted prepare-finished message reaches listeners on the main
	 * thread whichever thread posted it.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLUGIN_SESSION_MESSAGE_PREPAREFINISHED: {
				onPrepareFinished((String) msg.obj, null, msg.arg1, msg.arg2);
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	protected QBPluginItemInfo mPluginInfo;
	/**
	 * Stays -1 until onPrepareFinished sees status 0; doRequestPlugin treats only 0 as prepared.
	 */
	protected int mPluginStatus = -1;

	/**
	 * A null listener is allowed: the plugin request is still sent, but nothing is registered.
	 */
	public void reqPreparePlugin(IPluginPrepareListener listener, boolean loadLocal) {
		synchronized(mListeners) {
			if(listener != null) {
				if(!mListeners.contains(listener)) {
					mListeners.add(listener);
				}
			}
		}
		
		doRequestPlugin(loadLocal);
	}
	
	protected void doRequestPlugin(boolean loadLocal) {
		// Already prepared: report the cached info straight away with error code 0, on the
		// caller's thread, without contacting the plugin system.
		if (mPluginStatus == 0) {
			onPrepareFinished(getPluginName(), mPluginInfo, mPluginStatus, 0);
		} else {
			if(loadLocal) {
				QBPlugin.getPluginSystem(
						VideoManager.getInstance().getApplicationContext(), 2)
						.LoadLocalPlugin(getPluginName(), this, null, 2);
			}else {
				// Only the asynchronous path resets the session status to INIT before requesting
				// the plugin.
				notifyPluginSessionStatus(getPluginName(), PLUGIN_SESSION_STATUS_INIT);
				QBPlugin.getPluginSystem(
						VideoManager.getInstance().getApplicationContext(), 2)
						.usePluginAsync(getPluginName(), 1, this, null, null, 2);
			}
		}
	}


	public void removeListener(IPluginPrepareListener listener) {
		synchronized(mListeners) {
			if(mListeners.contains(listener)) {
				mListeners.remove(listener);
			}
		}
	}
	
	protected abstract String getPluginName();

	public IQBPluginSystem mPluginSystem = null;

	public void onDownloadCreateed(String pkgName, String url) {

	}

	public void onDownloadProgress(String pkgName, int soFarBytes, int totalBytes) {
		synchronized(mListeners) {
			for(IPluginPrepareListener l : mListeners) {
				l.onPluginDownloadProgress(pkgName, soFarBytes, totalBytes);
			}
		}
		notifyPluginSessionStatus(pkgName, PLUGIN_SESSION_STATUS_DOWNLOADING);
	}

	public void onDownloadStart(String pkgName, int totalbytes) {
		synchronized(mListeners) {
			for(IPluginPrepareListener l : mListeners) {
				l.onPluginDownloadStart(pkgName, totalbytes);
			}
		}
	}

	public void onDownloadSuccessed(String pkgName, String path) {
		notifyPluginSessionStatus(pkgName, PLUGIN_SESSION_STATUS_DWONLOADED);
	}

	public void onNeedDownloadNotify(String pkgName, boolean need) {
		
	}

	/**
	 * Status 0 caches the info for later requests and getCurrentVersion; a non-zero status leaves
	 * any earlier cached info in place.
	 */
	public void onPrepareFinished(String pkgName, QBPluginItemInfo pluginInfo,
			int status, int errorCode) {
		if (status == 0) {
			mPluginStatus = 0;
			mPluginInfo = pluginInfo;
		}
		ArrayList<IPluginPrepareListener> listeners;
		synchronized (mListeners) {
			// Listeners are called from a copy taken under the lock, so the lock is not held
			// during callbacks and a listener may add or remove listeners without disturbing this
			// loop.
			listeners = new ArrayList<IPluginPrepareListener>(mListeners);
		}
		for (IPluginPrepareListener l : listeners) {
			Throwable e = null;
			// Only error codes 31 and 32 carry mLoadErrorException; every other code passes a null
			// throwable.
			if(errorCode == PLUGIN_SESSION_SO_LOAD_ERROR || errorCode == PLUGIN_SESSION_WDP_SO_INIT_ERROR) {
				e = mLoadErrorException;
			}
			l.onPluginPrepareFinished(pkgName, pluginInfo, status, errorCode,e);
		}

		// DWONLOADED is reported whether or not preparing succeeded.
		notifyPluginSessionStatus(pkgName, PLUGIN_SESSION_STATUS_DWONLOADED);
	}
	
	/**
	 * Hook for subclasses; the base version does nothing with the status.
	 */
	protected void notifyPluginSessionStatus(String pkgName, int pluginSessionStatus) {
		
	}

	public void onPrepareStart(String pkgName) {
		synchronized(mListeners) {
			for(IPluginPrepareListener l : mListeners) {
				l.onPluginPrepareStart(pkgName);
			}
		}
	}

	public String getCurrentVersion() {
		// Returns "0" until a plugin has been prepared with status 0.
		return mPluginInfo != null ? mPluginInfo.mVersion : "0";
	}

	protected Throwable mLoadErrorException;
}
