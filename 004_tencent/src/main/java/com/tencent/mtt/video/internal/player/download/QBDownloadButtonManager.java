/*
 * A process-wide singleton that drives every registered IDownloadView's download button for one
 * browser package from a single shared byte status. The status changes on user taps
 * (startDownload, then requestDownload), on callbacks from QBDownloadManager's download and
 * install listeners, and on package-removed broadcasts. getInitStatus reconciles the cached status
 * with the installed app and the download manager before most decisions. View-list changes and
 * view updates are moved onto the main looper: calls from other threads are re-sent as messages to
 * mHandler. mHandler also runs a fake progress timer when the package file is already on disk, and
 * delayed install and failure follow-ups.
 */
package com.tencent.mtt.video.internal.player.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoReceiverManager;
import com.tencent.mtt.video.internal.engine.VideoReceiverObserver;
import com.tencent.mtt.video.internal.player.ui.floatelement.DownloadQbMiscManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.utils.ProductHelper;
import com.tencent.mtt.video.internal.utils.StatUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QBDownloadButtonManager implements Handler.Callback, QBDownloadListener, QBInstallListener, VideoReceiverObserver
{
	/**
	 * Bundle keys that requestDownload reads and generateDownloadData writes; the fake-progress
	 * bundle carries only the open URL, mime type and title keys.
	 */
	public static final String KEY_VIDEOTITLE="videoTitle";
	public static final String KEY_WEB_URL="webUrl";
	public static final String KEY_OPEN_URL = "openUrl";
	public static final String KEY_OPEN_APP="openAPP";
	public static final String KEY_MIMETYPE="videoMimeType";
	public static final String KEY_ABILITY_TYPE="abilityType";
	public static final String KEY_SCREEN_MODE="screenMode";
	public static final String KEY_IS_MINI_QB="isMiniQB";
	public static final String KEY_MINI_QB_SOURCE_POS_ID="miniQBSourcePosId";

	private static final String TAG = "QBDownloadButtonManager";
	/**
	 * Message codes handled by handleMessage; all run on the main looper through mHandler.
	 */
	private static final int MSG_REFRESH_FAKE_PROGRESS = 1;
	private static final int MSG_DELAY_FAILED = 2;
	private static final int MSG_DELAY_TO_INSTALL = 3;
	private static final int MSG_DELAY_TO_NOTIFYVIEW = 4;
	private static final int MSG_DELAY_TO_UNREGISTERVIEW = 5;
	private static final int MSG_DELAY_TO_REGISTERVIEW = 6;

	// Button status: 0 init, 1 installed, 2 to download, 3 to install, 4 downloading,
	// 5 download paused, 6 download failed, 8 already downloaded (fake progress pending),
	// 9 fake progress running, 10 fake progress paused
	public byte mDownloadStatus;//初始化没有状态

	/**
	 * Simulated percent shown in statuses 9 and 10, advanced by 3 per 100 ms tick; mProgress below
	 * is the real percent reported by the download manager.
	 */
	private int mFakeProgress;
	private int mProgress;
	private Handler mHandler;
	/**
	 * Created lazily under the class lock in getInstance; nothing in this class clears it.
	 */
	private static QBDownloadButtonManager sInstance =null;
	private ArrayList<IDownloadView> mDownloadViews;
	private String mOpenUrl;
	private String mMimeType;
	private String mVideoTitle;
	private int mAbilityType;
	private int mScreenMode;
	private boolean mIsMiniQB;
	private int mMiniQBSourcePosID;
	private String mWebUrl;
	/**
	 * Used only to show the cancel dialogs in requestDownload; once the context is collected, no
	 * dialog is shown.
	 */
	private WeakReference<Context> mActivityContextWeakRef;

	private QBDownloadButtonManager()
	{
		mDownloadStatus = 0;
		mFakeProgress = 0;
		mProgress = 0;
		mHandler = null;
		mDownloadViews = null;
		mOpenUrl = null;
		mMimeType = null;
		mVideoTitle = null;
		// Defaults used until a request bundle overrides them in requestDownload.
		mAbilityType = 1;
		mScreenMode = 102;
		mIsMiniQB = false;
		mMiniQBSourcePosID  = 0;
		mActivityContextWeakRef = new WeakReference<Context>(null);

		// The handler must exist before the listeners are registered, because callbacks such as
		// onDownloadStart post to it.
		mHandler = new Handler(Looper.getMainLooper(), this);
		mDownloadViews = new ArrayList<IDownloadView>();
		QBDownloadManager.getInstance().registerQBDownloadListener(this);
		QBDownloadManager.getInstance().registerQBInstallListener(this);
		VideoReceiverManager.getInstance().addObserver(this);
	}

	public static synchronized QBDownloadButtonManager getInstance()
	{
		if(sInstance==null)
			sInstance = new QBDownloadButtonManager();
		return sInstance;
	}

	/**
	 * Duplicates are ignored, and a newly added view is immediately pushed the current refreshed
	 * status.
	 */
	public void register(IDownloadView view)
	{
		if(view == null)
			return;
		// True when the caller is off the main thread; the view is then re-sent as
		// MSG_DELAY_TO_REGISTERVIEW so mDownloadViews is only changed on the main looper.
		boolean flag = Looper.myLooper() !=  Looper.getMainLooper();
		if(flag)
		{
			Message msg = mHandler.obtainMessage(MSG_DELAY_TO_REGISTERVIEW);
			msg.obj = view;
			mHandler.sendMessage(msg);
			return;
		}
		LogUtils.d("qbdownload", "qbdownload,register:"+flag);
		if(mDownloadViews != null && !mDownloadViews.contains(view))
		{
			mDownloadViews.add(view);
			// The remap below changes only this local copy; mDownloadStatus stays 6, so other
			// views and the next requestDownload still see a failure.
			byte status = getInitStatus();
			// a new view never starts in the failed state
			if(status == 6)
				status = 2;
			updateView(view,status);
		}
	}

	/**
	 * Same threading rule as register; removing a view that is not in the list does nothing.
	 */
	public void unRegister(IDownloadView view)
	{
		if(view == null)
			return;
		boolean flag = Looper.myLooper() !=  Looper.getMainLooper();
		if(flag)
		{
			Message msg = mHandler.obtainMessage(MSG_DELAY_TO_UNREGISTERVIEW);
			msg.obj = view;
			mHandler.sendMessage(msg);
			return;
		}

		if(mDownloadViews != null && mDownloadViews.contains(view))
			mDownloadViews.remove(view);
	}

	public boolean isQBDownloading()
	{
		return QBDownloadManager.getInstance().isQBDownloading();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Fake-progress tick. Starting from 0, ticks 1 to 33 give 3 to 99. At 99 the value is
		// clamped to 100, so views show 100. Tick 34 pushes it to 103, which finishes the run
		// about 3.4 s after it began.
		if(msg.what==MSG_REFRESH_FAKE_PROGRESS)
		{
			mFakeProgress+=3;
			if(mFakeProgress >= 100)
			{
				String openUrl = null;
				String mimeType = "";
				String videTitle = "";
				// The bundle holds the URL, mime type and title captured when the fake run started
				// or resumed; without it those values stay null or empty.
				if(msg.obj != null && msg.obj instanceof Bundle)
				{
					openUrl = ((Bundle)msg.obj).getString(KEY_OPEN_URL);
					mimeType = ((Bundle)msg.obj).getString(KEY_MIMETYPE);
					videTitle = ((Bundle)msg.obj).getString(KEY_VIDEOTITLE);
				}

				// Reset so the next fake run starts from 0.
				mFakeProgress = 0;
				// The file may have been removed during the fake run. In that case the status
				// drops to 0, and requestDownload resolves it through getInitStatus and starts a
				// real download with the stored fields.
				if(QBDownloadManager.getInstance().isQBDownloaded())
				{
					mDownloadStatus = 3;
					DownloadQbMiscManager.getInstance().installQb(openUrl, mimeType,videTitle,mAbilityType,mScreenMode,mIsMiniQB,mMiniQBSourcePosID,mWebUrl);
					notifyAllView(mDownloadStatus);
				}
				else
				{
					mDownloadStatus = 0;
					requestDownload(generateDownloadData(mOpenUrl, mMimeType, mVideoTitle, mAbilityType,mScreenMode,mIsMiniQB,mMiniQBSourcePosID,mWebUrl),true);
				}
			}
			else
			{
				// Clamp so the last visible step reads exactly 100 before the next tick ends the
				// run.
				if(mFakeProgress+3 > 100)
					mFakeProgress = 100;
				mDownloadStatus = 9;
				// Reschedules with the same bundle; requestDownload case 9 removes these messages
				// to pause the run.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_FAKE_PROGRESS,msg.obj), 100);
				notifyAllView(mDownloadStatus);
			}
		}	
		else if(msg.what == MSG_DELAY_FAILED)
		{
			// Delayed follow-ups go to every view registered when the message is delivered, not
			// only those that were updated.
			for (IDownloadView view: mDownloadViews)
				view.onDelayFailed();
		}
		else if(msg.what == MSG_DELAY_TO_INSTALL)
		{
			for (IDownloadView view: mDownloadViews)
				view.onDelayToInstall();
		}
		else if(msg.what == MSG_DELAY_TO_NOTIFYVIEW)
		{
			// arg1 carries the status from an off-thread notifyAllView; all statuses used fit in a
			// byte, so the cast restores it.
			notifyAllView((byte)msg.arg1);
		}
		else if(msg.what == MSG_DELAY_TO_UNREGISTERVIEW)
		{
			// Replays the call now that it runs on the main looper, so the threading check passes.
			unRegister((IDownloadView)(msg.obj));
		}
		else if(msg.what == MSG_DELAY_TO_REGISTERVIEW)
		{
			register((IDownloadView)(msg.obj));
		}
		return true;
	}

	/**
	 * Tap entry point. While a real (4) or fake (9) download is running, taps are ignored here, so
	 * pausing those goes through requestDownload directly.
	 */
	public void startDownload(Context activityContext, final Bundle data)
	{
		mActivityContextWeakRef = new WeakReference<Context>(activityContext);
		getInitStatus();
		if(mDownloadStatus==4
				|| mDownloadStatus==9)
			return;
		if(!VideoNetworkStatus.getInstance().isNetworkConnected())
		{
			MttToaster.show("当前网络已断开，请连接网络后重试", 0);
			return;
		}
		// When canDownloadQbDirectly returns false the action is not run here; it is only handed
		// to that helper.
		Runnable action = new Runnable()
		{
			@Override
			public void run()
			{
				requestDownload(data,true);
			}
		};
		// Reads the same key as KEY_ABILITY_TYPE; a missing key gives 0.
		int abilityType =  0;
		if(data!=null)
			abilityType = data.getInt("abilityType");
		// To-install (3), fake-paused (10) and paused (5) short-circuit, so the direct-download
		// check is consulted only for other statuses.
		if(mDownloadStatus == 3
				|| mDownloadStatus==10
				|| mDownloadStatus==5
				|| ProductHelper.canDownloadQbDirectly(activityContext, abilityType, action))
		{
			action.run();
		}
	}

	/**
	 * State machine on mDownloadStatus: each case performs the action for one tap and moves to the
	 * next status. Passing null data, as the dialog actions do, keeps the previously stored
	 * request fields, and channelId stays empty.
	 */
	public void requestDownload(Bundle data, boolean showCancelDialog)
	{
		if(!VideoNetworkStatus.getInstance().isNetworkConnected())
		{
			MttToaster.show("当前网络已断开，请连接网络后重试", 0);
			return;
		}
		// A retry after a failure cancels the pending MSG_DELAY_FAILED, so views don't get
		// onDelayFailed after the new attempt starts.
		if(mDownloadStatus == 6)
			mHandler.removeMessages(MSG_DELAY_FAILED);

		String channelId = "";

		if(data!=null)
		{	
			// A missing key overwrites the stored value with 0, false or null.
			mAbilityType = data.getInt(KEY_ABILITY_TYPE);
			mOpenUrl = data.getString(KEY_OPEN_URL);
			mMimeType = data.getString(KEY_MIMETYPE);
			mVideoTitle = data.getString(KEY_VIDEOTITLE);
			mIsMiniQB = data.getBoolean(KEY_IS_MINI_QB,false);
			mScreenMode = data.getInt(KEY_SCREEN_MODE);
			mMiniQBSourcePosID=data.getInt(KEY_MINI_QB_SOURCE_POS_ID);
			mWebUrl=data.getString(KEY_WEB_URL);

			channelId =data.getString("channelId");
		}
		// With the app installed, the URL is opened in it and the status is left untouched.
		if(PackageUtils.isQbAppInstalled(VideoManager.getInstance().getApplicationContext()))
		{
			StatUtils.openUrlByQB(mOpenUrl, mMimeType, mVideoTitle, VideoManager.getInstance().getApplicationContext(),mAbilityType,mScreenMode);
			return;
		}

		switch (mDownloadStatus) 
		{
		case 0:
			// getInitStatus always moves 0 to 1, 2 or 8, so this recursion goes only one level
			// deep.
			getInitStatus();
			requestDownload(data, showCancelDialog);
			break;
		case 2:
		{
			// The result code goes through getBusinessDownloadStatus; for example 1 gives 4, which
			// also records the start stat, and -4 gives 3.
			int status = DownloadQbMiscManager.getInstance().downloadQb(false,mOpenUrl,mMimeType,mVideoTitle,mAbilityType,"",mScreenMode,mIsMiniQB,mMiniQBSourcePosID,mWebUrl,channelId);
			mDownloadStatus = getBusinessDownloadStatus(status);
			notifyAllView(mDownloadStatus);
			if(mDownloadStatus == 4)
				statDownloadStart(mAbilityType);
			break;
		}
		case 3:	
			// The file is re-checked before installing; if it is gone, the status falls back to 0
			// and getInitStatus routes it to 2.
			if(QBDownloadManager.getInstance().isQBDownloaded())
			{
				DownloadQbMiscManager.getInstance().installQb(mOpenUrl, mMimeType, mVideoTitle,mAbilityType,mScreenMode,mIsMiniQB,mMiniQBSourcePosID,mWebUrl);
				notifyAllView(mDownloadStatus);
			}
			else
			{
				mDownloadStatus = 0;
				requestDownload(data, showCancelDialog);
			}
			break;
		case 4:
		{
			// A tap while downloading pauses first, then may ask. In the dialog, the positive
			// action shows the to-download state 2 and keeps the download paused; the negative
			// action calls requestDownload(null, true), which with status 5 resumes.
			QBDownloadManager.getInstance().pauseDownload();
			mDownloadStatus = 5;
			notifyAllView(mDownloadStatus);
			statDownloadPaused(mAbilityType);

			Runnable positiveAction = new Runnable() {

				@Override
				public void run() {
					mDownloadStatus = 2;
					notifyAllView(mDownloadStatus);
				}
			};
			Runnable negativeAction = new Runnable() {

				@Override
				public void run() {
					requestDownload(null, true);
				}
			};

			Context context = mActivityContextWeakRef.get();
			// With showCancelDialog false, or with no live context, the pause happens silently.
			if (showCancelDialog && context != null)
			{
				ProductHelper.showCancelDownloadDialog(context, positiveAction, negativeAction,mAbilityType);
			}
		}
		break;
		case 5:
			QBDownloadManager.getInstance().resumeDownload();
			mDownloadStatus = 4;
			notifyAllView(mDownloadStatus);
			statDownloadResume(mAbilityType);
			break;
		case 6:
			// A failed download is restarted from scratch: progress is zeroed and the partial file
			// cleared before downloadQb is called again.
			mProgress = 0;
			QBDownloadManager.getInstance().clearDownloadFile();
			int status = DownloadQbMiscManager.getInstance().downloadQb(false,mOpenUrl,mMimeType,mVideoTitle,mAbilityType,"",mScreenMode,mIsMiniQB,mMiniQBSourcePosID,mWebUrl,channelId);
			mDownloadStatus = getBusinessDownloadStatus(status);
			notifyAllView(mDownloadStatus);
			break;
		case 8:
		{
			// package is already downloaded: show a fake progress before installing
			Bundle fakeData = new Bundle();
			fakeData.putString(KEY_OPEN_URL,mOpenUrl);
			fakeData.putString(KEY_MIMETYPE,mMimeType);
			fakeData.putString(KEY_VIDEOTITLE, mVideoTitle);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_FAKE_PROGRESS,fakeData), 100);
			// Set right away, so a tap during the first 100 ms delay already lands in case 9.
			mDownloadStatus = 9;
			notifyAllView(mDownloadStatus);
			statDownloadStart(mAbilityType);
			break;
		}
		case 9:
			// Removing the pending tick freezes mFakeProgress; it is not reset, so a later run
			// through 8 or 10 continues from the frozen value.
			mHandler.removeMessages(MSG_REFRESH_FAKE_PROGRESS);
			mDownloadStatus = 10;
			notifyAllView(mDownloadStatus);
			statDownloadPaused(mAbilityType);

			Runnable fakePositiveAction = new Runnable() {

				@Override
				public void run() {
					mDownloadStatus = 8;
					notifyAllView(mDownloadStatus);
				}
			};
			Runnable fakeNegativeAction = new Runnable() {

				@Override
				public void run() {
					requestDownload(null, true);
				}
			};

			Context context = mActivityContextWeakRef.get();
			// Unlike case 4, this dialog ignores showCancelDialog. Its positive action goes back
			// to 8, and its negative action re-enters with status 10 and resumes.
			if (context != null)
			{
				ProductHelper.showCancelDownloadDialog(context, fakePositiveAction, fakeNegativeAction,mAbilityType);
			}
			break;
		case 10:
			// Resumes ticking with a new bundle built from the stored fields.
			mDownloadStatus = 9;
			Bundle tmpData = new Bundle();
			tmpData.putString(KEY_OPEN_URL,mOpenUrl);
			tmpData.putString(KEY_MIMETYPE,mMimeType);
			tmpData.putString(KEY_VIDEOTITLE, mVideoTitle);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_FAKE_PROGRESS,tmpData), 100);
			notifyAllView(mDownloadStatus);
			statDownloadResume(mAbilityType);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a DownloadQbMiscManager result code to a button status; unknown codes keep the current status.
	 */
	private byte getBusinessDownloadStatus(int status)
	{
		byte businessDownloadStatus = mDownloadStatus;
		// Worked codes: -3 also gives 4 like 1, -5 and -2 give 6, and -1 gives 1; 0 or any other
		// code returns mDownloadStatus unchanged.
		if(status == 1)
		{
			businessDownloadStatus = 4;
		}
		else if(status == -4)
		{
			businessDownloadStatus = 3;
		}
		else if(status == -3)
		{
			businessDownloadStatus = 4;
		}
		else if(status == -5
				|| status == -2)
		{
			businessDownloadStatus = 6;
		}
		else if(status == -1)
		{
			businessDownloadStatus = 1;
		}
		return businessDownloadStatus;
	}

	/**
	 * Chooses a stat key by ability type. Types 5, 13/17 and 4 append the converted screen mode,
	 * 19/20 use a fixed key, and any other type reports nothing.
	 */
	private void statDownloadStart(int abilityType)
	{
		String statKey = null;
		switch(abilityType)
		{
		case 5:  		 
			statKey = "ADNT159"+CommonUtils.convertScreenMode(mScreenMode);
			break;
		case 13:
		case 17:
			statKey = "ADNT175"+CommonUtils.convertScreenMode(mScreenMode);
			break;
		case 4:
			statKey = "ADNT181"+CommonUtils.convertScreenMode(mScreenMode);
			break;
		case 19: 
		case 20: 
			statKey = "AWTSP007";
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(statKey))
		{
			TBSStatManager.getInstance().userBehaviorStatistics(statKey);
			LogUtils.d("Bubble", "BuryingPoint " + statKey);
		}
	}

	/**
	 * Same key scheme as statDownloadStart, with the pause keys.
	 */
	private void statDownloadPaused(int abilityType)
	{
		String statKey = null;
		switch(abilityType)
		{
		case 5:
			statKey = "ADNT162"+CommonUtils.convertScreenMode(mScreenMode);
			break;
		case 13:
		case 17:
			statKey = "ADNT176"+CommonUtils.convertScreenMode(mScreenMode);
			break;
		case 4:
			statKey = "ADNT182"+CommonUtils.convertScreenMode(mScreenMode);
			LogUtils.d("Bubble", "BuryingPoint " + statKey);
			break;
		case 19: 		
		case 20: 	
			statKey = "AWTSP008";
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(statKey))
		{
			TBSStatManager.getInstance().userBehaviorStatistics(statKey);
			LogUtils.d("Bubble", "BuryingPoint " + statKey);
		}
	}

	/**
	 * Same key scheme as statDownloadStart, with the resume keys.
	 */
	private void statDownloadResume(int abilityType)
	{
		String statKey = null;
		switch(abilityType)
		{
		case 5:
			statKey = "ADNT163"+CommonUtils.convertScreenMode(mScreenMode);
			break;
		case 13:
		case 17:
			statKey = "ADNT177"+CommonUtils.convertScreenMode(mScreenMode);
			break;
		case 4:
			statKey = "ADNT183"+CommonUtils.convertScreenMode(mScreenMode);
			break;
		case 19: 		
		case 20: 	
			statKey = "AWTSP009";
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(statKey))
		{
			TBSStatManager.getInstance().userBehaviorStatistics(statKey);
			LogUtils.d("Bubble", "BuryingPoint " + statKey);
		}
	}

	/**
	 * An installed app forces 1. Otherwise a stale 1 resets to 0, and 0 resolves to 8 if the file
	 * is on disk or 2 if not; 3 survives only while the file exists. Other statuses sync from
	 * manager codes: 2 or 4 give 4, 3 gives 6, 5 gives 5. Any other code keeps the current value,
	 * so fake statuses 8, 9 and 10 persist.
	 */
	private byte getInitStatus()
	{
		if(PackageUtils.isQbAppInstalled(VideoManager.getInstance().getApplicationContext()) )
		{
			mDownloadStatus = 1;
		}
		else
		{
			if(mDownloadStatus == 1)
				mDownloadStatus = 0;
			if(mDownloadStatus==0)
			{
				if(QBDownloadManager.getInstance().isQBDownloaded())
					mDownloadStatus = 8;
				else
					mDownloadStatus = 2;
			}
			else if(mDownloadStatus == 3)
			{
				if(!QBDownloadManager.getInstance().isQBDownloaded())
					mDownloadStatus = 2;
			}
			else
			{
				// sync with the state reported by the download manager
				int status = QBDownloadManager.getInstance().getDownloadStatus();
				switch (status)
				{
				case 2:
				case 4:
					mDownloadStatus = 4;
					break;
				case 3:
					mDownloadStatus = 6;
					break;
				case 5:
					mDownloadStatus =5;
					break;
				default:
					break;
				}
			}
		}
		return mDownloadStatus;
	}

	/**
	 * Off the main thread the status is re-sent in arg1 of MSG_DELAY_TO_NOTIFYVIEW, so the list is
	 * only iterated on the main looper, in step with register and unRegister.
	 */
	public void notifyAllView(byte status)
	{
		boolean flag = Looper.myLooper() !=  Looper.getMainLooper();
		if(flag)
		{
			Message msg = mHandler.obtainMessage(MSG_DELAY_TO_NOTIFYVIEW);
			msg.arg1 = status;
			mHandler.sendMessage(msg);
			return;
		}
		LogUtils.d("qbdownload", "qbdownload,notifyAllView:"+flag);
		for (IDownloadView view: mDownloadViews)
			updateView(view,status);
		LogUtils.d("qbdownload", "qbdownload,notifyAllView:end");
	}

	/**
	 * Statuses 2 and 8 both show the download prompt. 4 and 9 show downloading with the real or
	 * fake percent, and 5 and 10 show paused. Status 0 or an unknown value triggers no callback.
	 */
	private void updateView(IDownloadView view, byte status)
	{
		if(view == null)
			return;
		switch(status)
		{
		case 1:
			view.onInstalled();
			break;
		case 2:
		case 8:
			view.onToDownload();
			break;
		case 3:
			view.onToInstall();
			// Only one delayed message is kept pending, and when delivered it calls
			// onDelayToInstall on every registered view.
			mHandler.removeMessages(MSG_DELAY_TO_INSTALL);
			// With several views, each call reschedules the message, so the 1500 ms count starts
			// from the last view updated.
			mHandler.sendEmptyMessageDelayed(MSG_DELAY_TO_INSTALL, 1500);
			break;
		case 4:
			view.onDownloading(Math.min(100, mProgress));
			break;
		case 5:
			view.onDownloadPause(mProgress);
			break;
		case 6:
			view.onDownloadFailed();
			// As with status 3, only one delayed message is kept pending; requestDownload
			// removes it if a retry starts first.
			mHandler.removeMessages(MSG_DELAY_FAILED);
			// As above, the 2000 ms count starts from the last view that received the failure.
			mHandler.sendEmptyMessageDelayed(MSG_DELAY_FAILED, 2000);
			break;
		case 9:
			view.onDownloading(Math.min(100, mFakeProgress));
			break;
		case 10:
			view.onDownloadPause(mFakeProgress);
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshes the status through getInitStatus before returning it.
	 */
	public byte getDownloadStatus()
	{
		getInitStatus();
		return mDownloadStatus;
	}

	/**
	 * Writes the raw value without notifying; views change only at the next notifyAllView.
	 */
	public void setDownloadStatus(byte downloadStatus)
	{
		mDownloadStatus = downloadStatus;
	}

	/**
	 * Listener callbacks may arrive on any thread, so status writes are posted to mHandler and
	 * happen on the main looper in the order posted; antiFlag is not used.
	 */
	public void onDownloadStart(boolean antiFlag)
	{
		mHandler.post(new Runnable()
		{

			@Override
			public void run() {
				mDownloadStatus = 4;
				notifyAllView(mDownloadStatus);
			}
		});
		LogUtils.d("Bubble", "requestDownload  onDownloadStart ");
	}

	public void onDownloadProgress(boolean antiFlag, int progress)
	{
		LogUtils.d("Bubble", "requestDownload  onDownloadStart progress "+progress);
		// mProgress is written on the calling thread before the post, and the posted runnable
		// re-sends the current status. Views therefore see the new percent only while the status
		// is 4 or 5.
		mProgress = progress;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				notifyAllView(mDownloadStatus);
			}
		});
	}

	public void onDownloadPause(boolean antiFlag, int progress)
	{
		LogUtils.d("Bubble", "requestDownload  onDownloadPause");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mDownloadStatus = 5;
				notifyAllView(mDownloadStatus);
			}
		});
	}

	public void onDownloadResume(boolean antiFlag, int progress)
	{
		// Only logs; the move back to 4 after a resume is made by requestDownload case 5.
		LogUtils.d("Bubble", "requestDownload  onDownloadResume");
	}

	public void onDownloadSucess(boolean antiFlag, String filepath, Bundle bundle)
	{
		LogUtils.d("Bubble", "requestDownload  onDownloadSucess");
		// Zeroed so the next download's views start from 0.
		mProgress = 0;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mDownloadStatus = 3;
				notifyAllView(mDownloadStatus);
			}
		});
	}

	public void onDownloadFailed(boolean antiFlag, Bundle bundle)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mDownloadStatus = 6;
				notifyAllView(mDownloadStatus);
			}
		});
	}

	public boolean onInstalling() {
		// Runs on the calling thread; notifyAllView makes the hop to the main looper itself.
		mDownloadStatus = 3;
		notifyAllView(mDownloadStatus);
		StatUtils.statInstallingKey(mAbilityType, mScreenMode);
		return false;
	}

	public boolean onInstallFinished() {
		LogUtils.d(TAG, "onInstallFinished");
		mDownloadStatus = 1;
		notifyAllView(mDownloadStatus);
		StatUtils.statInstalledKey(mAbilityType, mScreenMode);
		return false;
	}


	public boolean onUninstallFinished() {
		// Set straight to 2 without getInitStatus, so a file still on disk does not give 8 here.
		mDownloadStatus = 2;
		LogUtils.d("Bubble", "QBDownloadButtonManager.onUninstallFinished");
		notifyAllView(mDownloadStatus);
		return false;
	}

	/**
	 * Builds the bundle that requestDownload reads; handleMessage uses it with the stored fields
	 * to fall back to a real download.
	 */
	public static Bundle generateDownloadData(String openUrl, String mimeType,String videoTile,int abilityType, int screenMode, boolean isMiniQB, int miniQBSourcePosID,String webUrl) {
		Bundle data = new Bundle();
		data.putString(KEY_OPEN_URL, openUrl);
		data.putString(KEY_MIMETYPE, mimeType);
		data.putString(KEY_VIDEOTITLE, videoTile);
		data.putInt(KEY_ABILITY_TYPE,abilityType);
		data.putInt(KEY_SCREEN_MODE,screenMode);
		data.putBoolean(KEY_IS_MINI_QB, isMiniQB);
		data.putInt(KEY_MINI_QB_SOURCE_POS_ID, miniQBSourcePosID);
		data.putString(KEY_WEB_URL, webUrl);
		return data;
	}

	public static Bundle generateDownloadData(String openUrl, String mimeType,String videoTile,int abilityType, int screenMode, boolean isMiniQB, int miniQBSourcePosID,String webUrl,String channelid) {
		Bundle data = new Bundle();
		data.putString(KEY_OPEN_URL, openUrl);
		data.putString(KEY_MIMETYPE, mimeType);
		data.putString(KEY_VIDEOTITLE, videoTile);
		data.putInt(KEY_ABILITY_TYPE,abilityType);
		data.putInt(KEY_SCREEN_MODE,screenMode);
		data.putBoolean(KEY_IS_MINI_QB, isMiniQB);
		data.putInt(KEY_MINI_QB_SOURCE_POS_ID, miniQBSourcePosID);
		data.putString(KEY_WEB_URL, webUrl);
		// An empty channel id is left out; requestDownload then reads null for it and passes that
		// to downloadQb.
		if(!TextUtils.isEmpty(channelid))
			data.putString("channelId", channelid);
		return data;
	}

	@Override
	public void onBroadcastReceived(Intent intent) {
		// Only package-removed broadcasts count. The data string is matched as a substring, so any
		// removed package whose name contains the given prefix resets the button to 2.
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString();
			if (!TextUtils.isEmpty(packageName)
					&& packageName.contains("com.tencent.mtt")) {
				onUninstallFinished();
			}
		}
	}
}
