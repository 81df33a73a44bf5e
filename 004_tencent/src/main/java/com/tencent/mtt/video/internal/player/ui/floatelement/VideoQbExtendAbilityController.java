/*
 * Gates extra video abilities, such as direct download, lite-window playback, speed-play and stay
 * recommendations, on whether the package checked in canQbSupport is installed and, for
 * lite-window abilities, recent enough. When that check fails, it prompts the user to download or
 * install QB. Sources 2, 7, 13, 14, 21 and 22 get a DownloadQBDialog; other sources get a generic
 * dialog. Showing the prompt and pressing its confirm button each record behavior statistics,
 * keyed by source and by whether a QB download already succeeded. destroy clears the held
 * application context.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.VideoResSession;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.common.ui.dialog.TBSDefaultDialogBuilder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.TBSDialog;

/**
 * Ability codes are passed around as the int "source" that every check, dialog choice and
 * statistic key branches on.
 */
public class VideoQbExtendAbilityController
{
	//直接下载视频
	public final static int ABILITY_DOWNLOAD_VIDEO				= 1;
	
	//使用mini qb播放
	public final static int ABILITY_FULL_SCREEN_LITE_WIND		= 2;
	
	//切换清晰度
	public final static int ABILITY_SWITCH_CLARITY				= 3;
	
	//播放结束推荐
	public final static int ABILITY_COMPLITION_RECOMMAND        = 4;
	
	//暂停广告
	public final static int ABILITY_PAUSE_ADV					= 5;
	
	//页面转成提示窗口
	public final static int ABILITY_PAGE_TO_LITE_WIND			= 7;
	
	public final static int ABILITY_COMPLITION_PAGE_RECOMMAND		= 8;
	
	//全屏底部悬浮广告
	public final static int ABILITY_FULLSCREEN_BOTTOM_ADV		= 9;
	
	//全屏底部悬浮动态悬浮框广告
	public final static int ABILITY_FULLSCREEN_FLOAT_FRAME_ADV		= 10;
	
	//全屏底部悬浮评论
	public final static int ABILITY_FULLSCREEN_BOTTOM_COMMENT		= 11;
	
	//全屏底部悬浮动态悬浮框广告
	public final static int ABILITY_FULLSCREEN_BOTTOM_DYNAMIC_ADV		= 12;
	
	public final static int ABILITY_DOWNLOAD_VIDEO_SAME_FULLSCREEN = 13;
	
	public final static int ABILITY_VIDEO_SAME_FULLSCREEN_TO_LITE_WIND = 14;
	
	//直接下载视频推荐
	public final static int ABILITY_DOWNLOAD_RECOMMEND = 17;
	
	//横屏推荐文案
	public final static int ABILITY_LANDSCAPE_RECOMMEND_TEXT = 20;
	
	//竖屏推荐文托安
	public final static int ABILITY_PORTRAIT_RECOMMEND_TEXT = 19;
	
	//qq直播更多
	public final static int ABILITY_VIDEO_LIVE_MORE = 20;
	
	//倍速播放推荐
	public final static int ABILITY_SPEEDPLAY_RECOMMEND = 21;
	
	//页面停留列表推荐
	public final static int ABILITY_STOP_RECOMMEND = 22;

	/**
	 * Used for the package lookup and the VideoResSession singleton; destroy sets it to null, so
	 * later support checks pass a null context.
	 */
	private Context mAppContext;
	/**
	 * Supplies the activity context, fullscreen flag, player type and screen mode that the dialogs
	 * and statistic keys depend on.
	 */
	private H5VideoMediaController mH5VideoMediaController;

	public VideoQbExtendAbilityController(H5VideoMediaController controller, Context ctx)
	{
		mAppContext = ctx;
		mH5VideoMediaController = controller;
	}

	/**
	 * Asks the shared VideoResSession to prepare its so session if it needs to, with a null first
	 * argument and false.
	 */
	public void doReqVideoRes()
	{
		VideoResSession videoResSession = VideoResSession.getInstance(mAppContext);
		videoResSession.prepareSoSessionIfNeed(null, false);
	}
	
	public void requestDownloadVideo(String videoUrl, String contentType, String filename, int source)
	{
		// The support check runs before the empty-URL check, so on an unsupported host the
		// download prompt appears even for an empty URL.
		if (checkNeedDownloadQb(source, videoUrl, contentType, filename))
			return;

		if (TextUtils.isEmpty(videoUrl))
		{
			return;
		}

		Context lContext = VideoManager.getInstance().getApplicationContext();

		// Opens with VideoManager's application context under tag "3001"; statistic ADNT39 is
		// recorded only after that call returns.
		PackageUtils.openUrlByQb(videoUrl, contentType, filename,
				lContext, "3001");

		TBSStatManager.getInstance().userBehaviorStatistics("ADNT39");
	}
	
	//QB不支持该能力时弹出下载对话框并返回true，否则返回false
	public boolean checkNeedDownloadQb(int source, String videoUrl, Bundle obj)
	{
		boolean result = canQbSupport(source);
		if (!result)
		{
			showDlgToDoadloadQb(source, videoUrl, "", "", obj);
			return true;
		}
		return false;
	}
	
	public boolean checkNeedDownloadQb(int source, String videoUrl)
	{
		boolean result = canQbSupport(source);
		if (!result)
		{
			showDlgToDoadloadQb(source, videoUrl, "", "");
			return true;
		}
		return false;
	}
	
	/**
	 * The three overloads share the same logic and differ only in what they forward to the dialog;
	 * the Bundle variant passes empty content type and filename plus the bundle.
	 */
	public boolean checkNeedDownloadQb(int source, String videoUrl, String contentType, String filename)
	{
		boolean result = canQbSupport(source);
		if (!result)
		{
			showDlgToDoadloadQb(source, videoUrl, contentType, filename);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false when the package is not installed, and for lite-window sources also when
	 * versionCode is below 541100. For example, versionCode 540000 gives false for source 2 but
	 * true for source 1, which only needs installation.
	 */
	private boolean canQbSupport(int source)
	{
		boolean result = true;
		PackageInfo qbInfo = PackageUtils
				.getInstalledPKGInfo("com.tencent.mtt", mAppContext,
						PackageManager.GET_META_DATA);
		if (qbInfo != null)
		{
			//小窗能力需要较新版本的QB
			if (isLiteWndAbility(source))
			{
				if (qbInfo.versionCode < 541100)
					result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	
	
	void showDlgToDoadloadQb(final int source, final String videoUrl, String contentType, String filename)
	{
		showDlgToDoadloadQb(source, videoUrl, contentType, filename, null);
	}
	
	void showDlgToDoadloadQb(final int source, final String videoUrl, final String contentType, final String filename, final Bundle paramsData)
	{
		// Sources 2, 7, 14, 13, 21 and 22 take the DownloadQBDialog path; any other source, for
		// example 1 or 3, uses the builder dialog below.
		if(isLiteWndAbility(source) || 
				(ABILITY_DOWNLOAD_VIDEO_SAME_FULLSCREEN == source) ||
				(ABILITY_SPEEDPLAY_RECOMMEND == source) ||
				(ABILITY_STOP_RECOMMEND == source))
		{
			showDlgToDoadloadQbNew(source, videoUrl, contentType, filename, paramsData);
			return;
		}
		
		Context activityContext = mH5VideoMediaController.getActivityContext();
		
		// Without an Activity no dialog is shown, yet checkNeedDownloadQb has already decided to
		// return true, so the caller still stops.
		if( !( activityContext instanceof Activity))
			return;
		
		// Read once, so the message, the button and both statistics agree even if the download
		// state changes while the dialog is open.
		final boolean hasDownloadSuccess = hasDownloadSuccess();

		TBSDefaultDialogBuilder builder = new TBSDefaultDialogBuilder(activityContext);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				
			}
		});
		builder.setMessage(getContentText(source, hasDownloadSuccess));
		String hint = VideoResources.getText("video_cancel") + "";
		builder.setNegativeButton(hint, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		String okBtnText = getOkBtnText(hasDownloadSuccess);
		builder.setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// Stays null unless the host is QQ, and is passed as-is to addDownloadTask.
				String lQbDownLoadQb = null;
				if(PackageUtils.isQQHost()){
					lQbDownLoadQb = "YOUR_APP_ID";
				}
				
				// Channel 10972 is the default; only direct video download (source 1) switches to
				// channel 10971.
				String url = "http://download.example/d/directdown.jsp?channel_id=10972";
				if (source == ABILITY_DOWNLOAD_VIDEO)
				{
					url = "http://download.example/d/directdown.jsp?channel_id=10971";
				}
				
				DownloadQbMiscManager.getInstance().addDownloadTask(mH5VideoMediaController, url, VideoResources.getText("video_download_qb_hint") + "",
						lQbDownLoadQb, source,videoUrl);

				// The press statistic is recorded only after the download task has been added.
				savePressOkBtnBehavior(source, hasDownloadSuccess);
			}
		});
		TBSDialog dlg = builder.create();
		dlg.show();

		// Recorded right after show, whatever the user then chooses.
		saveShowDlgBehavior(source, hasDownloadSuccess);
	}
	void showDlgToDoadloadQbNew(final int source, final String videoUrl, final String contentType, final String filename, final Bundle paramsData)
	{
		Context activityContext = mH5VideoMediaController.getActivityContext();
		
		if( !( activityContext instanceof Activity))
			return;
		
		final boolean hasDownloadSuccess = hasDownloadSuccess();
		final boolean isFullScreenMode = mH5VideoMediaController.isFullscreen();
		// True only for WONDER_PLAYER; any other player type gives false.
		final boolean isPlayVideo = (mH5VideoMediaController.getPlayerType()==IMediaPlayer.PlayerType.WONDER_PLAYER);
		
		// CACHE_DIALOG is the fallback, which on this path covers source 13. The sources tested
		// below do not overlap, so the order of the tests does not change the result.
		DownloadQBDialog.TYPE dialogType = DownloadQBDialog.TYPE.CACHE_DIALOG;

		if (source == ABILITY_SPEEDPLAY_RECOMMEND)
		{
			dialogType = DownloadQBDialog.TYPE.SPEED_PLAY_DIALOG;
		}
		else if(isLiteWndAbility(source))
		{
			dialogType = DownloadQBDialog.TYPE.LITE_WND_DIALOG;
		}
		else if(source == ABILITY_STOP_RECOMMEND)
		{
			dialogType = DownloadQBDialog.TYPE.STOP_RECOMMAND_DIALOG;
		}
		DownloadQBDialog dlg = new DownloadQBDialog(mH5VideoMediaController, activityContext, dialogType, isFullScreenMode, isPlayVideo, new DownloadQBDialog.ICallBack() {
			@Override
			public long onInstallQB() {
				// channelID follows url for source 1. For speed play (21) only channelID becomes
				// 11459, so the task id is still looked up by the 10972 URL.
				String url = "http://download.example/d/directdown.jsp?channel_id=10972";
				String channelID = "10972";
				if (source == ABILITY_DOWNLOAD_VIDEO)
				{
					url = "http://download.example/d/directdown.jsp?channel_id=10971";
					channelID = "10971";
				}
				if(source == ABILITY_SPEEDPLAY_RECOMMEND)
				{
					channelID = "11459";
				}
				// Download parameters combine the request fields with the controller's screen
				// mode, mini-QB flag, source position id and page URL before the download starts.
				Bundle data = QBDownloadButtonManager.generateDownloadData(videoUrl, contentType, filename, source,mH5VideoMediaController.getPlayerScreenMode(),
						mH5VideoMediaController.isMiniQb(),mH5VideoMediaController.getMiniQBSourcePosID(),mH5VideoMediaController.getWebUrl(),channelID);
				QBDownloadButtonManager.getInstance().startDownload(mH5VideoMediaController.getActivityContext(), data);
				savePressOkBtnBehavior(source, hasDownloadSuccess);
				// The dialog receives the id that DownloadQbMiscManager holds for this URL, after
				// the download has been started.
				return DownloadQbMiscManager.getInstance().getDonwlaodQbTaskId(url);
			}
		}, paramsData);
		dlg.show();

		saveShowDlgBehavior(source, hasDownloadSuccess);
	}
	/**
	 * Source 14 is tested before isLiteWndAbility, so it gets its own keys (ADNT63/ADNT65) instead
	 * of the lite-window ones. Sources with no branch, such as 3 or 22, record nothing. Some keys
	 * append convertScreenMode, for example "ADNT2" plus the mode in fullscreen.
	 */
	private void saveShowDlgBehavior(final int source, final boolean hasDownloadSuccess)
	{
		if(!hasDownloadSuccess)
		{
			if(source == ABILITY_DOWNLOAD_VIDEO)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT1");
			else if(source == ABILITY_VIDEO_SAME_FULLSCREEN_TO_LITE_WIND)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT63");
			else if(isLiteWndAbility(source))
			{
				if(mH5VideoMediaController.isFullscreen())
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT2" + CommonUtils.convertScreenMode(mH5VideoMediaController.getPlayerScreenMode()));
				else
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT3");
			}else if(ABILITY_DOWNLOAD_VIDEO_SAME_FULLSCREEN == source)
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT62");
			}else if(source == ABILITY_SPEEDPLAY_RECOMMEND){
				TBSStatManager.getInstance().userBehaviorStatistics("BZNT104" + CommonUtils.convertScreenMode(mH5VideoMediaController.getPlayerScreenMode()));
			}
		}
		else
		{
			if(source == ABILITY_DOWNLOAD_VIDEO)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT4" + CommonUtils.convertScreenMode(mH5VideoMediaController.getPlayerScreenMode()));
			else if(source == ABILITY_VIDEO_SAME_FULLSCREEN_TO_LITE_WIND)
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT65");
			else if(isLiteWndAbility(source))
			{
				if(mH5VideoMediaController.isFullscreen())
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT5" + CommonUtils.convertScreenMode(mH5VideoMediaController.getPlayerScreenMode()));
				else
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT6");
			}else if(ABILITY_DOWNLOAD_VIDEO_SAME_FULLSCREEN == source)
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT64");
			}else if(source == ABILITY_SPEEDPLAY_RECOMMEND){
				TBSStatManager.getInstance().userBehaviorStatistics("BZNT108" + CommonUtils.convertScreenMode(mH5VideoMediaController.getPlayerScreenMode()));
			}
		}
	}
	
	/**
	 * Unlike the show statistic, this has no isLiteWndAbility branch: sources 2, 7 and 14 are
	 * matched one by one, and 21 or 22 record nothing here.
	 */
	protected void savePressOkBtnBehavior(final int source, final boolean hasDownloadSuccess)
	{
		if(!hasDownloadSuccess)
		{
			if(source == ABILITY_DOWNLOAD_VIDEO)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT7");
			else if(source == ABILITY_FULL_SCREEN_LITE_WIND)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT8" + CommonUtils.convertScreenMode(mH5VideoMediaController.getPlayerScreenMode()));
			else if(source == ABILITY_PAGE_TO_LITE_WIND)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT9");
			else if(ABILITY_DOWNLOAD_VIDEO_SAME_FULLSCREEN == source)
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT66");
			}
			else if(ABILITY_VIDEO_SAME_FULLSCREEN_TO_LITE_WIND == source)
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT67");
			}
		}
		else
		{
			if(source == ABILITY_DOWNLOAD_VIDEO)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT10" + CommonUtils.convertScreenMode(mH5VideoMediaController.getPlayerScreenMode()));
			else if(source == ABILITY_FULL_SCREEN_LITE_WIND)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT11" + CommonUtils.convertScreenMode(mH5VideoMediaController.getPlayerScreenMode()));
			else if(source == ABILITY_PAGE_TO_LITE_WIND)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT12");
			else if(ABILITY_DOWNLOAD_VIDEO_SAME_FULLSCREEN == source)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT68");
			else if(ABILITY_VIDEO_SAME_FULLSCREEN_TO_LITE_WIND == source)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT69");
		}
	}
	
	/**
	 * True for exactly the three lite-window codes 2, 7 and 14; canQbSupport uses it to apply the
	 * version floor.
	 */
	public static boolean isLiteWndAbility(final int source)
	{
		if(ABILITY_FULL_SCREEN_LITE_WIND == source
				|| ABILITY_PAGE_TO_LITE_WIND == source
				|| ABILITY_VIDEO_SAME_FULLSCREEN_TO_LITE_WIND == source)
			return true;
		return false;
	}
	
	public void destroy()
	{
		// The session is only touched when an instance already exists, so getInstance is not
		// called when there is none.
		if(VideoResSession.hasInstance())
			VideoResSession.getInstance(mAppContext).stopDownloadPlugin(null, false);
		mAppContext = null;
	}
	
	/**
	 * The flag is ignored; the text is always video_ok.
	 */
	private String getOkBtnText(boolean hasDownloadsuccess)
	{
		return VideoResources.getText("video_ok") + "";
	}
	
	private boolean hasDownloadSuccess()
	{
		return DownloadQbMiscManager.getInstance().hasQbDownloadSuccess(mH5VideoMediaController);
	}
	
	/**
	 * Ability text, then the install or download button text, then a full-width question mark. For
	 * example, source 3 not yet downloaded gives the switch-HD text plus the download text plus
	 * "？"; a source with no branch gets only the button text and "？".
	 */
	private String getContentText(final int source, final boolean hasDownloadSuccess)
	{
		String textcontent = "";
		if(isLiteWndAbility(source))
			textcontent += VideoResources.getText("video_ability_lite_wnd_text") + "";
		else if((source == ABILITY_DOWNLOAD_VIDEO)
				|| (source == ABILITY_DOWNLOAD_VIDEO_SAME_FULLSCREEN))
			textcontent += VideoResources.getText("video_ability_download_text") + "";
		else if(source == ABILITY_SWITCH_CLARITY)
			textcontent += VideoResources.getText("video_ability_switch_hd_text") + "";
		
		if(hasDownloadSuccess)
			textcontent += VideoResources.getText("video_install_btn_text") + "？";
		else
			textcontent += VideoResources.getText("video_download_btn_text") + "？";
		return textcontent;
	}

	/**
	 * Negates checkNeedDownloadQb with a null URL, so a false answer also shows the download
	 * prompt as a side effect.
	 */
	public boolean canLiteWnd(int source)
	{
		return !checkNeedDownloadQb(source, null);
	}
}
