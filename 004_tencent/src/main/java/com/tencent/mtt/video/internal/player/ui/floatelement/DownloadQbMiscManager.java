/*
 * Decides how a video player download or install request is carried out and records the matching
 * statistics keys. addDownloadTask either reuses a task already stored for the URL, starts a QB
 * download through QBDownloadManager, or adds an ordinary task through WebViewClientMiscMethod,
 * falling back to a system view intent. Each path registers this singleton as a broadcast observer
 * with an ability type. onBroadcastReceived later reads that type when a package is added, sends
 * the matching statistic and resets the cancel counters. The ability type and screen mode are
 * shared state, so they must be set before the install broadcast arrives.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoReceiverManager;
import com.tencent.mtt.video.internal.engine.VideoReceiverObserver;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.utils.StatUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.evlabex.tencent.common.utils.Md5Utils;

public class DownloadQbMiscManager implements VideoReceiverObserver {
	public static final String QB_URL_PRFEX = "http://download.example/d/directdown.jsp?channel_id=";
	public static final String LITE_WND_BTN_QB_URL = "http://download.example/d/directdown.jsp?channel_id=10972";
	public static final String DOWNLOAD_BTN_QB_URL = "http://download.example/d/directdown.jsp?channel_id=10971";
	// 小窗口全屏按钮
	public static final String FULL_SCREEN_LITE_WND_BTN_QB_URL = "http://download.example/d/directdown.jsp?channel_id=10972";

	/** Toast show */
	protected static final int MSG_MAKE_TOAST = 1;

	/**
	 * Lazily created in the synchronized getInstance; hasInstance lets callers test for it without
	 * creating one.
	 */
	public static DownloadQbMiscManager sIntance = null;

	private boolean mHasDownloadQb = false;
	/**
	 * Bound to the main looper in the constructor so makeToast can be called from any thread.
	 */
	private Handler mHandler = null;

	public void updateActionType(int type) {
		mAbilityType = type;
	}

	public void updateScreenMode(boolean landmode) {
		mIsScreenLandMode = landmode;
	}

	/**
	 * Ability type of the last registered request; -1 means none is pending, and
	 * onBroadcastReceived ignores broadcasts while it is -1.
	 */
	int mAbilityType = -1;
	private boolean mIsScreenLandMode = false;

	public int getAbilityType() {
		return mAbilityType;
	}

	/**
	 * Runs only for ACTION_PACKAGE_ADDED while a request is pending. On Android the data string
	 * has the form "package:<name>", so a substring check is used instead of an equality check.
	 * Each handled type sets mAbilityType back to -1, so a second install broadcast is not counted
	 * again. Types 1, 2, 4, 5, 7 and 8 reset the normal cancel count. Types 9, 10, 19 and 20 reset
	 * the advanced one. Types 19 and 20 send no statistic, and any other type leaves the state
	 * untouched.
	 */
	public void onBroadcastReceived(Intent intent) {
		LogUtils.d("PackageAddReceiver", "onReceive action:" + intent.getAction() + ",mAbilityType = "
				+ mAbilityType);
		if (mAbilityType != -1) {
			if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString();

				if (!TextUtils.isEmpty(packageName) && packageName.contains("com.tencent.mtt")) {
					if (mAbilityType == 1) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNT13");
						mAbilityType = -1;

						VideoSettingManager.getInstance().setUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 7) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNT15");
						mAbilityType = -1;

						VideoSettingManager.getInstance().setUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 2) {
						// Suffix comes from the mode stored by updateScreenMode: "_1" when
						// landscape, "_2" otherwise, e.g. ADNT14_1.
						TBSStatManager.getInstance().userBehaviorStatistics(
								"ADNT14" + (mIsScreenLandMode ? "_1" : "_2"));
						mAbilityType = -1;

						VideoSettingManager.getInstance().setUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 5) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNT32");
						mAbilityType = -1;

						VideoSettingManager.getInstance().setUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 4) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNT33");
						mAbilityType = -1;

						VideoSettingManager.getInstance().setUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 8) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNT47");
						mAbilityType = -1;

						VideoSettingManager.getInstance().setUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 9) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNT50");
						mAbilityType = -1;

						VideoSettingManager.getInstance().setAdvUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 10) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNT31");
						mAbilityType = -1;

						VideoSettingManager.getInstance().setAdvUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 19) {
						mAbilityType = -1;

						VideoSettingManager.getInstance().setAdvUserCancelDownloadQbCount(0);
					} else if (mAbilityType == 20) {
						mAbilityType = -1;
						VideoSettingManager.getInstance().setAdvUserCancelDownloadQbCount(0);
					}
				}
			}
		}
	}

	private DownloadQbMiscManager() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized DownloadQbMiscManager getInstance() {
		if (sIntance == null) {
			sIntance = new DownloadQbMiscManager();
		}
		return sIntance;
	}

	public static boolean hasInstance() {
		return sIntance != null;
	}

	/**
	 * The type is stored after the observer is added; a later call overwrites the type of an
	 * earlier pending request.
	 */
	protected void registReceiver(int type) {
		VideoReceiverManager.getInstance().addObserver(this);
		updateActionType(type);
	}

	/**
	 * The type is read before the observer is removed. A cancel is marked only when
	 * QBDownloadManager reports the package downloaded and the type is 4 or 8 (normal) or 9 or 10
	 * (advanced). The observer is removed in every case, but mAbilityType keeps its value.
	 */
	public void unRegistReceiver() {

		boolean isNormalUserCancelInstallQb = false;
		boolean isAdvUserCancelInstallQb = false;
		final int type = getAbilityType();
		if (QBDownloadManager.getInstance().isQBDownloaded()) {
			isNormalUserCancelInstallQb = (type == 4) || (type == 8);
			if (isNormalUserCancelInstallQb) {
				VideoSettingManager.getInstance().markUserCacenlDownloadQb();
			}

			isAdvUserCancelInstallQb = (type == 9) || (type == 10);
			if (isAdvUserCancelInstallQb) {
				VideoSettingManager.getInstance().markAdvUserCacenlDownloadQb();
			}

		}
		VideoReceiverManager.getInstance().revomeObserver(this);
	}

	/**
	 * Returns 0 when no positive task id is stored for the URL key, when the query returns null,
	 * or when the result is not an Integer (the ClassCastException is swallowed).
	 */
	int getTaskStatus(H5VideoMediaController mH5VideoMediaController, String playurl) {
		int task_status = 0;

		long existTaskId = VideoSettingManager.getInstance().getDonwlaodQbTaskId(getUrlKey(playurl));

		if (existTaskId > 0) {
			Object ret = queryDownloadTask(mH5VideoMediaController, existTaskId);
			if (ret != null) {
				try {
					task_status = (Integer) ret;
				} catch (Exception e) {
				}
			}
		}
		LogUtils.d("addDownloadTask", "task_status:" + task_status);
		return task_status;
	}

	/**
	 * Because getUrlKey maps every QB download URL to one key, this checks the status of the
	 * shared QB task, where 3 means finished, or asks the manager directly.
	 */
	public boolean hasQbDownloadSuccess(H5VideoMediaController mH5VideoMediaController) {
		return getTaskStatus(mH5VideoMediaController, LITE_WND_BTN_QB_URL) == 3
				|| QBDownloadManager.getInstance().isQBDownloaded();
	}

	public long getDonwlaodQbTaskId(String playurl) {
		return VideoSettingManager.getInstance().getDonwlaodQbTaskId(getUrlKey(playurl));
	}

	/**
	 * Returns the reused or new task id, or -1 for QB URLs because that path does not track a task
	 * id. A stored task is only reused for non-QB URLs: status 3 triggers installation and status
	 * 1 shows the downloading toast. Any other status, or a failed install on the host-check path,
	 * falls through to create a new task.
	 */
	public Object addDownloadTask(final H5VideoMediaController mH5VideoMediaController, String url,
			String name, String appId, int abilitytype, String openUrl) {
		long existTaskId = VideoSettingManager.getInstance().getDonwlaodQbTaskId(getUrlKey(url));
		LogUtils.d("addDownloadTask", "existTaskId:" + existTaskId);
		if (existTaskId > 0 && !isQbUrl(url)) {
			Object ret = queryDownloadTask(mH5VideoMediaController, existTaskId);
			LogUtils.d("addDownloadTask", "task_status:" + ret);
			if (ret != null) {
				int task_status = 0;
				try {
					task_status = (Integer) ret;
				} catch (Exception e) {
				}

				// 3: download finished
				if (task_status == 3) {
					// Installation also registers the receiver, so the later package-added
					// broadcast is matched to this ability type.
					Object retInstall = installDownloadTask(mH5VideoMediaController, existTaskId, abilitytype);
					// When the host check is false the existing id is returned whatever the
					// install call gave back; otherwise only a Boolean true result stops a new
					// task from being added.
					if (!PackageUtils.isQQHost()) {
						return existTaskId;
					}
					Boolean b = false;
					try {
						b = retInstall != null ? (Boolean) retInstall : false;
					} catch (Exception e) {
					}
					if (b) {
						return existTaskId;
					}
				}
				// 1: still downloading
				if (task_status == 1) {
					makeToast(mH5VideoMediaController, VideoResources.getText("video_downloading_qb_text") + "");
					return existTaskId;
				}
			}
		}

		// QB URLs skip the task-id store and go through downloadQb non-silently; toastText stays
		// null, so the manager gets no custom text.
		if (isQbUrl(url)) {
			mHasDownloadQb = true;
			VideoSettingManager.getInstance().setHasRequestDownloadQb(true);

			String toastText = null;
			makeToast(mH5VideoMediaController, VideoResources.getText("video_downloading_qb_text") + "");
			downloadQb(false, openUrl, abilitytype, toastText, mH5VideoMediaController.getPlayerScreenMode(),
					mH5VideoMediaController.isMiniQb(), mH5VideoMediaController.getMiniQBSourcePosID(),
					mH5VideoMediaController.getWebUrl());
			registReceiver(abilitytype);
			updateScreenMode(mH5VideoMediaController.isLandScapeMode());

			return -1;
		} else {
			// A non-positive id means the task could not be added; the URL is then handed to the
			// system and no id is stored. The receiver and toast follow in both cases.
			Object ret = WebViewClientMiscMethod.addDownloadTask(mH5VideoMediaController, url, name, appId);
			long id = retObjectToLong(ret);
			if (id > 0) {
				VideoSettingManager.getInstance().setDonwlaodQbTaskId(getUrlKey(url), id);
			} else {
				downloadBySystem(url);
			}
			registReceiver(abilitytype);
			updateScreenMode(mH5VideoMediaController.isLandScapeMode());

			makeToast(mH5VideoMediaController, VideoResources.getText("video_downloading_qb_text") + "");
			return id;
		}
	}

	/**
	 * Posts to the main-thread handler because the host toast must be shown on the UI thread; the
	 * controller argument is not used.
	 */
	private void makeToast(final H5VideoMediaController mH5VideoMediaController, final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				VideoManager.getInstance().getVideoHost().showToast(text, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Accepts Long, Integer or numeric String results, e.g. "42" gives 42 and "abc" gives -1
	 * through the parseLong default. Null or any other type, such as a Double, gives -1.
	 */
	private long retObjectToLong(Object ret) {
		long id = -1;
		try {
			if (ret instanceof Long) {
				id = (Long) ret;
			} else if (ret instanceof String) {
				id = StringUtils.parseLong((String) ret, -1);
			} else if (ret instanceof Integer) {
				id = (Integer) ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Opens the URL with ACTION_VIEW in a new task, since the application context has no activity
	 * stack; a missing handler is silently ignored.
	 */
	private void downloadBySystem(String playUrl) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(playUrl));
		try {
			VideoManager.getInstance().getApplicationContext().startActivity(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * Convenience form that passes empty MIME values and an empty channel id to the full overload.
	 */
	public int downloadQb(boolean silient, String openUrl, int abilitytype, String toastText,
			int mPlayerScreenMode, boolean isMiniQB, int mMiniQBSourcePosID, String webUrl) {

		return downloadQb(silient, openUrl, "", "", abilitytype, toastText, mPlayerScreenMode, isMiniQB,
				mMiniQBSourcePosID, webUrl, "");
	}

	/**
	 * Builds the statistics keys and bundle first, then chooses a start call. A silent start
	 * ignores the keys, bundle and toast. If the QB app is installed, a start with the true flag
	 * and a null intent is used. Otherwise a launch intent is attached only when needOpenQB holds.
	 * The click statistic is sent after every branch, including silent starts.
	 */
	public int downloadQb(boolean silient, String openUrl, String exMimeType, String withExMime,
			int abilitytype, String toastText, int mPlayerScreenMode, boolean isMiniQB, int mMiniQBSourcePosID,
			String videoPlayPageUrl, String appendChId) {
		int ret = -1;

		String keyInstalling = getKeyInstallingFromAbilityType(abilitytype, mPlayerScreenMode);
		String keyInstalled = getKeyInstalledFromAbilityType(abilitytype, mPlayerScreenMode);
		Bundle bundle = getBundleFromAbilityType(abilitytype, isMiniQB, mMiniQBSourcePosID, videoPlayPageUrl,
				appendChId);
		LogUtils.d("Bubble", "BuryingPoint KeyInstalling: " + keyInstalling + "  KeyInstalled: " + keyInstalled);

		boolean needOpenQB = true;
		// No launch intent is built when the open URL is itself a QB download URL or when the
		// ability is a lite-window one.
		if (isQbUrl(openUrl)) {
			needOpenQB = false;
		} else if (VideoQbExtendAbilityController.isLiteWndAbility(abilitytype)) {
			needOpenQB = false;
		}
		if (silient) {
			ret = QBDownloadManager.getInstance().startSilentDownload(
					VideoManager.getInstance().getApplicationContext());
		} else {
			if (PackageUtils.isQbAppInstalled(VideoManager.getInstance().getApplicationContext())) {
				ret = QBDownloadManager.getInstance().startDownload(
						VideoManager.getInstance().getApplicationContext(),
						true,
						keyInstalling,
						keyInstalled,
						toastText,
						QBDownloadManager.getInstance().getDefaultQbDownloadListener(
								VideoManager.getInstance().getApplicationContext()), null, bundle);
			} else {
				if (needOpenQB) {
					Intent intent = PackageUtils
							.getExcuteIntent(
									TextUtils.isEmpty(openUrl) ? "qb://home/feeds?tabId=6&from=1" : openUrl,
									exMimeType, withExMime, VideoManager.getInstance().getApplicationContext(),
									StatUtils.getPosId(abilitytype));
					ret = QBDownloadManager.getInstance().startDownload(
							VideoManager.getInstance().getApplicationContext(),
							keyInstalling,
							keyInstalled,
							toastText,
							QBDownloadManager.getInstance().getDefaultQbDownloadListener(
									VideoManager.getInstance().getApplicationContext()), intent, bundle);
				} else {
					ret = QBDownloadManager.getInstance().startDownload(
							VideoManager.getInstance().getApplicationContext(),
							keyInstalling,
							keyInstalled,
							toastText,
							QBDownloadManager.getInstance().getDefaultQbDownloadListener(
									VideoManager.getInstance().getApplicationContext()), bundle);
				}
			}
		}

		statClickKey(abilitytype, mPlayerScreenMode);

		return ret;
	}

	/**
	 * Unlike downloadQb, always attaches a launch intent and does not check needOpenQB; the
	 * channel id passed to the bundle is empty.
	 */
	public void installQb(String openUrl, String exMimeType, String withExMime, int abilitytype,
			int mPlayerScreenMode, boolean isMiniQB, int mMiniQBSourcePosID, String videoPlayPageUrl) {
		String keyInstalling = getKeyInstallingFromAbilityType(abilitytype, mPlayerScreenMode);
		String keyInstalled = getKeyInstalledFromAbilityType(abilitytype, mPlayerScreenMode);
		Bundle bundle = getBundleFromAbilityType(abilitytype, isMiniQB, mMiniQBSourcePosID, videoPlayPageUrl, "");
		Intent intent = PackageUtils
				.getExcuteIntent(
						TextUtils.isEmpty(openUrl) ? "qb://home/feeds?tabId=6&from=1" : openUrl, exMimeType,
						withExMime, VideoManager.getInstance().getApplicationContext(),
						StatUtils.getPosId(abilitytype));
		QBDownloadManager.getInstance().installDownloadFile(VideoManager.getInstance().getApplicationContext(),
				keyInstalling, keyInstalled, intent, bundle);
		LogUtils.d("Bubble", "BuryingPoint KeyInstalling: " + keyInstalling + "  KeyInstalled: " + keyInstalled);
		statClickKey(abilitytype, mPlayerScreenMode);
	}

	/**
	 * Always stores position id, feature id and trigger URL. Position id is "0" outside the mini
	 * mode. The function id is the mini-mode or normal code for the type. The channel is fixed for
	 * some types and taken from appendChId for the rest. For example, type 5 with an empty
	 * appendChId in normal mode gives "1006" and "11363". Type 8 with appendChId "x" gives "1008"
	 * and keeps "x".
	 */
	private Bundle getBundleFromAbilityType(int abilitytype, boolean isMiniQB, int mMiniQBSourcePosID,
			String videoPlayPageUrl, String appendChId) {

		Bundle bundle = new Bundle();
		bundle.putString("param_key_positionid", isMiniQB ? mMiniQBSourcePosID + "" : 0 + "");
		bundle.putString("param_key_featureid", isMiniQB ? "MiniQB" : "video");
		bundle.putString("key_trigger_url", videoPlayPageUrl);

		String functionId = null;
		// Null is turned into "" so unmapped types only write a channel when one was supplied.
		String channelid = appendChId == null ? "" : appendChId;
		switch (abilitytype) {
			case 1:
			case 13:
			case 17: {
				functionId = isMiniQB ? "0401" : "1001";
				channelid = "11361";
				break;
			}
			case 2: {
				functionId = isMiniQB ? "0402" : "1002";
				channelid = "11362";
				break;
			}
			case 5: {
				functionId = isMiniQB ? "0406" : "1006";
				channelid = TextUtils.isEmpty(appendChId) ? "11363" : appendChId;
				break;
			}
			case 4: {
				functionId = isMiniQB ? "0403" : "1003";
				channelid = TextUtils.isEmpty(appendChId) ? "11360" : appendChId;
				break;
			}
			case 8: {
				functionId = isMiniQB ? "0408" : "1008";
				break;
			}
			case 7:
			case 14: {
				functionId = isMiniQB ? "0407" : "1007";
				channelid = "11425";
				break;
			}
			case 9:
			case 10: {
				functionId = isMiniQB ? "0410" : "1010";
				break;
			}
			case 19:
			case 20: {
				functionId = isMiniQB ? "0414" : "1014";
				break;
			}

			case 11:
			case 12: {
				functionId = isMiniQB ? "0409" : "1009";
				break;
			}
			default:
				break;
		}
		// Unmapped types such as 3 get no function id key at all rather than an empty value.
		if (!TextUtils.isEmpty(functionId)) {
			bundle.putString("param_key_functionid", functionId);
			LogUtils.d("Bubble", "BuryingPoint FunctionID " + functionId);
		}
		if (!TextUtils.isEmpty(channelid)) {
			bundle.putString("param_key_download_channel", channelid);
		}

		return bundle;
	}

	/**
	 * Types 4 and 5 send two statistics: a screen-mode-suffixed one and a plain one. Type 17 sends
	 * only a suffixed key, and unmapped types send nothing.
	 */
	private void statClickKey(int abilitytype, int mPlayerScreenMode) {
		String key_click_stat = null;
		switch (abilitytype) {
			case 1:
				key_click_stat = "ADTP1";
				break;
			case 2:
				key_click_stat = "ADTP4";
				break;
			case 4:
				key_click_stat = "ADTP10";
				TBSStatManager.getInstance().userBehaviorStatistics(
						"ADTP49" + CommonUtils.convertScreenMode(mPlayerScreenMode));
				LogUtils.d("Bubble", "BuryingPoint keyClick: ADTP49" + CommonUtils.convertScreenMode(mPlayerScreenMode));
				break;
			case 8:
				key_click_stat = "ADTP22";
				break;
			case 10:
				key_click_stat = "ADTP16";
				break;
			case 9:
				key_click_stat = "ADTP31";
				break;
			case 13:
				key_click_stat = "ADTP34";
				break;
			case 12:
				key_click_stat = "ADTP28";
				break;
			case 7:
				key_click_stat = "ADTP7";
				break;
			case 5:
				key_click_stat = "ADTP19";
				TBSStatManager.getInstance().userBehaviorStatistics(
						"ADTP52" + CommonUtils.convertScreenMode(mPlayerScreenMode));
				LogUtils.d("Bubble", "BuryingPoint keyClick: ADTP52" + CommonUtils.convertScreenMode(mPlayerScreenMode));
				break;

			case 11:
				key_click_stat = "ADTP25";
				break;
			case 14:
				key_click_stat = "ADTP37";
				break;
			case 17:
				key_click_stat = "ADTP46" + CommonUtils.convertScreenMode(mPlayerScreenMode);
				break;
			case 19:
			case 20:
				key_click_stat = "AWTP001";
				break;
			default:
				break;
		}

		if (!TextUtils.isEmpty(key_click_stat)) {
			TBSStatManager.getInstance().userBehaviorStatistics(key_click_stat);
			LogUtils.d("Bubble", "BuryingPoint keyClick: " + key_click_stat);
		}
	}

	/**
	 * Returns null for unmapped types, e.g. 21 and 22, which do have an installed key; callers
	 * pass the null on to QBDownloadManager.
	 */
	private String getKeyInstallingFromAbilityType(int abilitytype, int mPlayerScreenMode) {

		String key = null;
		switch (abilitytype) {
			case 1:
				key = "ADTP2";
				break;
			case 2:
				key = "ADTP5";
				break;
			case 4:
				key = "ADTP11";
				break;
			case 8:
				key = "ADTP23";
				break;
			case 10:
				key = "ADTP17";
				break;
			case 9:
				key = "ADTP32";
				break;
			case 13:
				key = "ADTP35";
				break;
			case 12:
				key = "ADTP29";
				break;
			case 7:
				key = "ADTP8";
				break;
			case 5:
				key = "ADTP20";
				break;
			case 11:
				key = "ADTP26";
				break;
			case 14:
				key = "ADTP38";
				break;
			case 17:
				key = "ADTP47" + CommonUtils.convertScreenMode(mPlayerScreenMode);
				break;
			case 19:
			case 20:
				key = "AWTP002";
				break;
			default:
				break;

		}
		return key;
	}

	/**
	 * Covers the same types as the installing keys plus 21 and 22, whose keys carry the converted
	 * screen mode as a suffix.
	 */
	private String getKeyInstalledFromAbilityType(int abilitytype, int mPlayerScreenMode) {

		String key = null;
		switch (abilitytype) {
			case 1:
				key = "ADTP3";
				break;
			case 2:
				key = "ADTP6";
				break;
			case 4:
				key = "ADTP12";
				break;
			case 8:
				key = "ADTP24";
				break;
			case 10:
				key = "ADTP18";
				break;
			case 9:
				key = "ADTP33";
				break;
			case 13:
				key = "ADTP36";
				break;
			case 12:
				key = "ADTP30";
				break;
			case 7:
				key = "ADTP9";
				break;
			case 5:
				key = "ADTP21";
				break;
			case 11:
				key = "ADTP27";
				break;
			case 14:
				key = "ADTP39";
				break;
			case 17:
				key = "ADTP48" + CommonUtils.convertScreenMode(mPlayerScreenMode);
				break;
			case 19:
			case 20:
				key = "AWTP003";
				break;
			case 21:
				key = "BZNT110" + CommonUtils.convertScreenMode(mPlayerScreenMode);
				break;
			case 22:
				key = "BZVE108" + CommonUtils.convertScreenMode(mPlayerScreenMode);
				break;

			default:
				break;

		}
		return key;
	}

	public Object cancelDownloadTask(final H5VideoMediaController mMyMediaController, long taskId) {

		return WebViewClientMiscMethod.cancelDownloadTask(mMyMediaController, taskId);
	}

	public Object queryDownloadTask(H5VideoMediaController mMyMediaController, long taskId) {
		return WebViewClientMiscMethod.queryDownloadTask(mMyMediaController, taskId);
	}

	/**
	 * Registers the receiver and screen mode before installing so the package-added broadcast that
	 * follows is counted against this type.
	 */
	public Object installDownloadTask(H5VideoMediaController mMyMediaController, long taskId,
			int abilitytype) {
		registReceiver(abilitytype);
		updateScreenMode(mMyMediaController.isLandScapeMode());
		return WebViewClientMiscMethod.installDownloadTask(mMyMediaController, taskId);
	}

	/**
	 * Null or empty input gives false; only a prefix match is checked, so any channel id counts.
	 */
	public boolean isQbUrl(String playurl) {
		return !TextUtils.isEmpty(playurl) ? playurl.startsWith(QB_URL_PRFEX) : false;
	}

	// All QB download urls share one key regardless of channel
	public String getUrlKey(String playurl) {
		// Example: the two QB URLs ending in 10971 and 10972 both hash the prefix alone, so they
		// read and write the same stored task id.
		return isQbUrl(playurl) ? Md5Utils.getMD5(QB_URL_PRFEX) : Md5Utils.getMD5(playurl);
	}
}
