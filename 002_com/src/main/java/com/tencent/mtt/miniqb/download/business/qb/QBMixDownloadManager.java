/*
 * Picks one of two download paths for each instance. When mForceQbDownload is true, each method
 * calls QBDownloadManager directly. When it is false, the call goes through the
 * QBFileDownloadManager singleton, which may log and then also forwards to QBDownloadManager. The
 * factory newMixAppDownloadManager clears the flag, while an instance made with a plain
 * constructor call keeps the default of true. Before every start or install call, an optional
 * DownloadCallback is told that a download is starting.
 */
package com.tencent.mtt.miniqb.download.business.qb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.miniqb.base.MidPageController;

public class QBMixDownloadManager {

	/**
	 * Set through setCallback. onDownloadStart runs on the caller's thread before the chosen
	 * manager is called, for install calls as well as download starts.
	 */
	public static interface DownloadCallback {
		void onDownloadStart();
	}

	DownloadCallback mCallback;

	/**
	 * The instance it returns is already switched to QBFileDownloadManager, because
	 * switchAppDownlod runs before it is handed out.
	 */
	public static QBMixDownloadManager newMixAppDownloadManager() {
		QBMixDownloadManager mix = new QBMixDownloadManager();
		mix.switchAppDownlod();
		return mix;
	}

	/**
	 * Read again on every call rather than stored, so each call follows whatever value the flag
	 * has at that moment.
	 */
	boolean mForceQbDownload = true;

	public void setCallback(DownloadCallback callback) {
		mCallback = callback;
	}

	/**
	 * Only ever sets the flag to false. No method in this class sets it back to true.
	 */
	public void switchAppDownlod() {

		mForceQbDownload = false;
	}

	public boolean isQBDownloaded() {
		return mForceQbDownload ? QBDownloadManager.getInstance().isQBDownloaded()
				: QBFileDownloadManager.getInstance().isQBDownloaded();
	}

	public boolean isQBDownloading() {
		return mForceQbDownload ? QBDownloadManager.getInstance().isQBDownloading()
				: QBFileDownloadManager.getInstance().isQBDownloading();
	}

	public boolean isFileAppInstalled() {
		return mForceQbDownload ? MidPageController.isQbAppInstalled() : MidPageController.isFileAppInstalled();
	}

	public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled, String toast,
			QBDownloadListener downloadListener, CurrentUrlProvider currentUrlProvider, Bundle extraParams) {

		// The null check makes the callback optional. Because it fires before the start call, it
		// has already run even if starting then throws.
		if (mCallback != null) {
			mCallback.onDownloadStart();
		}

		// The toast argument is not passed on, and null goes in its place. In the false branch the
		// call reaches the QBFileDownloadManager overload that takes a CurrentUrlProvider.
		return mForceQbDownload
				? QBDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, null, downloadListener,
						currentUrlProvider, extraParams)
				: QBFileDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, null, downloadListener,
						currentUrlProvider, extraParams);
	}

	// intent
	public int startDownload(Context context, String statKeyInstalling, String statKeyInstalled, String toast,
			QBDownloadListener downloadListener, Intent intent, Bundle extraParams) {
		if (mCallback != null) {
			mCallback.onDownloadStart();
		}

		return mForceQbDownload
				? QBDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, null, downloadListener, intent, extraParams)
				: QBFileDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, null, downloadListener,
						intent, extraParams);

	}

	public int startDownload(Context context, String statKeyInstalling,
            String statKeyInstalled, String toast,
            QBDownloadListener downloadListener,
            QBInstallListener installListener, Bundle extraParams) {
		if (mCallback != null) {
			mCallback.onDownloadStart();
		}
		
		return mForceQbDownload
				? QBDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, "", downloadListener,
						installListener, extraParams)
				: QBFileDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, "", downloadListener,
						installListener, extraParams);	
    }

	public void installDownloadFile(Context context, String statKeyInstalling,
            String statKeyInstalled, Bundle extraParams) {
		// The same start callback fires for installs, so a DownloadCallback cannot tell an install
		// apart from a download start.
		if (mCallback != null) {
			mCallback.onDownloadStart();
		}
		
		if (mForceQbDownload) {
			QBDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, extraParams);
		}else{
			QBFileDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, extraParams);
		}

	}

	public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled, Intent intent,
			Bundle extraParams) {
		if (mCallback != null) {
			mCallback.onDownloadStart();
		}

		if (mForceQbDownload) {
			QBDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, intent, extraParams);
		} else {
			QBFileDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, intent, extraParams);
		}
	}

	public void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,
			CurrentUrlProvider currentUrlProvider, Bundle extraParams) {
		if (mCallback != null) {
			mCallback.onDownloadStart();
		}

		if (mForceQbDownload) {
			QBDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled,
					currentUrlProvider, extraParams);
		} else {
			QBFileDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled,
					currentUrlProvider, extraParams);
		}
	}
	
    public void registerQBDownloadListener(QBDownloadListener downloadListener) {
    	// In both branches the listener ends up at QBDownloadManager.registerQBDownloadListener.
    	// The false branch only adds QBFileDownloadManager's debug log line.
    	if (mForceQbDownload) {
			QBDownloadManager.getInstance().registerQBDownloadListener(downloadListener);
		} else {
			QBFileDownloadManager.getInstance().registerQBDownloadListener(downloadListener);
		}
          
    }
    
    public void unregisterQBDownloadListener(QBDownloadListener downloadListener) {
    	if (mForceQbDownload) {
			QBDownloadManager.getInstance().unregisterQBDownloadListener(downloadListener);
		} else {
			QBFileDownloadManager.getInstance().unregisterQBDownloadListener(downloadListener);
		}

    }

	public int getQBDownloadProgress() {
		return mForceQbDownload ? QBDownloadManager.getInstance().getQBDownloadProgress()
				: QBFileDownloadManager.getInstance().getQBDownloadProgress();
	}
	
    /**
     * 注册QBInstallListener
     * 
     * @param installListener
     */
    public void registerQBInstallListener(QBInstallListener installListener) {
		// As with download listeners, both branches end at QBDownloadManager's
		// registerQBInstallListener.
		if (mForceQbDownload) {
			QBDownloadManager.getInstance().registerQBInstallListener(installListener);
		} else {
			QBFileDownloadManager.getInstance().registerQBInstallListener(installListener);
		}

    }
    
}
