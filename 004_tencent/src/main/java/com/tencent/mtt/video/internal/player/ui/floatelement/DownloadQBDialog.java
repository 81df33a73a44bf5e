/*
 * Shows a dialog over the video player that promotes installing the "QB" package and doubles as a
 * download progress display. The constructor picks the content by TYPE: a header picture or
 * preview video, hint lines and a button label. initUI then builds the views once, using rightUi
 * or bottomUi. show() sizes the window against the controller and, for STOP_RECOMMAND_DIALOG,
 * issues the download request itself after a delay. Clicks and that automatic request go through
 * requestDownloadQB, which registers an IDownloadView with QBDownloadButtonManager so that state
 * callbacks repaint mProgressButton. dismiss() gives the controller its bottom download view back,
 * cancels pending posts and unregisters the listener.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.utils.DeviceUtilsF;
import com.tencent.mtt.video.internal.media.VideoResSession;
import com.tencent.mtt.video.internal.player.VideoView;
import com.tencent.mtt.video.internal.player.download.IDownloadView;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.player.ui.widget.QBStyledButtonView;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.UIUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.util.Iterator;
import java.util.Vector;

public class DownloadQBDialog extends VideoDialogBase implements View.OnClickListener
{
	/**
	 * Starts installation. The returned long is stored in mCurDownloadId, which requestDownloadQB
	 * compares with -1 to choose between a retry and a fresh request.
	 */
	public interface ICallBack
	{
		public long onInstallQB();
	}

	/**
	 * Created once by initUI with a translucent black background. show() later overwrites its
	 * width and height with the window size.
	 */
	FrameLayout mRootLayout = null;
	/**
	 * A non-null value makes rightUi and bottomUi skip building, so calling initUI again does not
	 * add duplicate views.
	 */
	LinearLayout mContentLayout = null;
	ImageView mCloseBtn = null;
	/**
	 * Set only when mVideoUrl is non-empty and mIsPlayVideo is true. show() starts it if it
	 * exists.
	 */
	VideoView mVideoView = null;

	/**
	 * Only BTN_ID_INSTALL is assigned to a view; onClick passes the clicked view's id to
	 * requestDownloadQB.
	 */
	private final int BTN_ID_CLOSE = 1;
	private final int BTN_ID_INSTALL = 2;

	private ICallBack mCallback = null;
	boolean mIsFullScreenMode = false;
	boolean mIsPlayVideo = true;// 是否需要播放简单视频
	Bitmap mHeaderPic = null;// 视频前面的图片
	String mVideoUrl = null;// null表示不需要播放视频
	/**
	 * Each entry becomes one TextView, added in order. The list stays empty for a null type.
	 */
	Vector<CharSequence> mHintText = new Vector<CharSequence>();
	CharSequence mButtonText = "";
	TextView mProgressTextView = null;
	/**
	 * The install button, which also draws progress. Every enter* state method writes into it, so
	 * it must exist before any download callback arrives.
	 */
	QBStyledButtonView mProgressButton = null;
	/**
	 * Set on pause. The next onDownloading or onToDownload clears it and sends a resume statistic
	 * once.
	 */
	private boolean mDownloadPaused = false;
	/**
	 * Bound to the main looper. dismiss removes all of its pending posts.
	 */
	private Handler mUiHandler = null;
	private long mStartTime = 0;
	private final long TIME_WAIT = 1500;
	private static final int COMEFROM_STOP_SIG = 0;// 播放停止页面普通弹窗
	private static final int COMEFROM_STOP_MORE = 1;// 播放停止页面更多弹窗
	/**
	 * Read from the "comeFrom" key of the bundle. It stays Integer.MAX_VALUE when the bundle is
	 * null or lacks the key, which matches neither COMEFROM constant, so the default hint lines
	 * are used.
	 */
	private int comeFrom = Integer.MAX_VALUE;
	public static enum TYPE
	{
		LITE_WND_DIALOG, CACHE_DIALOG, SPEED_PLAY_DIALOG, STOP_RECOMMAND_DIALOG
	}

	private TYPE mType = null;
	IDownloadView mDownloadView = null;
	/**
	 * -1 means no install id is known. The callback sets it, and enterDownloadFailed resets it.
	 */
	long mCurDownloadId = -1;// 安装ID
	/**
	 * Forwarded to the controller in dismiss, only for STOP_RECOMMAND_DIALOG.
	 */
	private Bundle mData;

	/**
	 * Content fields are filled before initUI because the layout builders read mHeaderPic,
	 * mVideoUrl, mHintText and mButtonText. Only LITE_WND_DIALOG sets mVideoUrl, so only that type
	 * can show a preview video.
	 */
	public DownloadQBDialog(H5VideoMediaController mediacontroller, Context context, TYPE type,
			boolean isFullScreenMode, boolean isPlayVideo, ICallBack callback, Bundle information)
	{
		super(mediacontroller, context, 1, true);

		mCallback = callback;
		mIsFullScreenMode = isFullScreenMode;
		mIsPlayVideo = isPlayVideo;
		// Touches outside the dialog are consumed and cancel it.
		setConsumeTouchEventOutSide(true);
		setCanceledOnTouchOutside(true);

		mData = information;
		if (information != null)
			comeFrom = information.getInt("comeFrom", Integer.MAX_VALUE);
		mType = type;
		mUiHandler = new Handler(Looper.getMainLooper());
		if (type == TYPE.LITE_WND_DIALOG)
		{
			mHeaderPic = VideoResources.getBitmap("video_lite_wnd_demo_pic");
			mVideoUrl = VideoResSession.getInstance(context).getPluginPath();
			mHintText.add(VideoResources.getText("video_ability_lite_wnd_text1"));
			mHintText.add(VideoResources.getText("video_ability_lite_wnd_text2"));
			mButtonText = VideoResources.getText("video_download_btn_text2");
		} else if (type == TYPE.CACHE_DIALOG)
		{
			mHeaderPic = VideoResources.getBitmap("video_download_demo_pic");
			mHintText.add(VideoResources.getText("video_ability_cache_text1"));
			mHintText.add(VideoResources.getText("video_ability_cache_text2"));
			mButtonText = VideoResources.getText("video_download_btn_text2");
		}else if(type == TYPE.SPEED_PLAY_DIALOG)
		{
			mHeaderPic = VideoResources.getBitmap("video_speed_play_pic");
			mHintText.add(VideoResources.getText("video_ability_cache_text1"));
			mHintText.add(VideoResources.getText("video_ability_speed_player_text"));
			mButtonText = VideoResources.getText("video_download_btn_text2");
		}else if(type == TYPE.STOP_RECOMMAND_DIALOG)
		{
			mHeaderPic = VideoResources.getBitmap("video_stop_recommand_pic");
			mButtonText = VideoResources.getText("video_download_btn_text3");
			// The download state is checked before comeFrom, so an already downloaded package wins
			// even when comeFrom is COMEFROM_STOP_MORE. COMEFROM_STOP_SIG and a missing value both
			// fall to the last branch.
			if (QBDownloadManager.getInstance().isQBDownloaded()) {
				mHintText.add(VideoResources.getText("video_ability_cache_text5"));
				mHintText.add(VideoResources.getText("video_ability_stop_recommand_text1"));
			} else if(comeFrom == COMEFROM_STOP_MORE){
				mHintText.add(VideoResources.getText("video_ability_cache_text4"));
				mHintText.add(VideoResources.getText("video_ability_stop_recommand_text1"));
			} else{
				mHintText.add(VideoResources.getText("video_ability_cache_text3"));
				mHintText.add(VideoResources.getText("video_ability_stop_recommand_text"));
			}
		}
		initUI();
	}

	public void initUI()
	{
		final Context ctx = mMediaController.getActivityContext();
		// Without an activity context nothing is built and mRootLayout keeps its value.
		if (ctx == null)
			return;

		if (mRootLayout == null)
		{
			mRootLayout = new FrameLayout(ctx);
			mRootLayout.setBackgroundColor(0xcc000000);
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);

		// Both builders produce the same stack. They differ in hint text size (video_dp_14 in
		// rightUi, video_dp_16 in bottomUi), and only bottomUi sets the root's layout params.
		if (mIsFullScreenMode)
			rightUi(ctx);
		else
			bottomUi(ctx);
		setContentView(mRootLayout, layoutParams);
	}

	/**
	 * Builds, top to bottom: a 248x168 dp video or header image with a 20 dp bottom margin, one
	 * centered white TextView per hint line, then a 128x36 dp install button with 12 dp above and
	 * below. Only the first call builds views; later calls only reset the root's layout params.
	 */
	void bottomUi(Context ctx)
	{
		if (mContentLayout == null)
		{
			mContentLayout = new LinearLayout(ctx);
			mContentLayout.setOrientation(LinearLayout.VERTICAL);
			mContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			mRootLayout.addView(mContentLayout, layoutParams);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(248), UIUtils.dip2px(168));
			// The preview needs both a non-empty URL and mIsPlayVideo. Otherwise the static header
			// picture is shown.
			if (!TextUtils.isEmpty(mVideoUrl) && mIsPlayVideo)
			{
				mVideoView = new VideoView(ctx, true);
				mVideoView.setVideoUrl(mVideoUrl);
				mVideoView.setExtraInfo("disableToolsBar", "true");
				params.setMargins(0, 0, 0, UIUtils.dip2px(20));
				mContentLayout.addView(mVideoView, params);
			} else
			{
				ImageView upperImage = new ImageView(ctx);
				upperImage.setImageBitmap(mHeaderPic);
				params.setMargins(0, 0, 0, UIUtils.dip2px(20));
				mContentLayout.addView(upperImage, params);
			}

			// Hint lines fill the width and wrap their height.
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			Iterator<CharSequence> iter = mHintText.iterator();
			while (iter.hasNext())
			{
				TextView tv = new TextView(ctx);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_16"));
				tv.setTextColor(0xffffffff);
				tv.setText(iter.next());
				mContentLayout.addView(tv, params);
			}

			// The button starts at style 7 with progress 0, the same look that enterNormal and
			// enterDownloadFailed return it to.
			QBStyledButtonView installBtn = new QBStyledButtonView(ctx, 7);
			installBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_14"));
			installBtn.setText(mButtonText);
			installBtn.setProgress(0);
			installBtn.setGravity(Gravity.CENTER);
			installBtn.setTextColor(0xFFFFFFFF);
			installBtn.setId(BTN_ID_INSTALL);
			installBtn.setOnClickListener(this);

			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(UIUtils.dip2px(128),
					UIUtils.dip2px(36));
			buttonParams.gravity = Gravity.CENTER;
			buttonParams.setMargins(0, UIUtils.dip2px(12), 0, UIUtils.dip2px(12));
			mProgressButton = installBtn;
			// For the stop-recommend type the button starts unclickable. show() re-enables it
			// inside its delayed task, just before requesting the download itself.
			if (mType == TYPE.STOP_RECOMMAND_DIALOG)
				installBtn.setClickable(false);
			mContentLayout.addView(installBtn, buttonParams);
		}
		int maxHeight = (int) (DeviceUtils.getHeight(ctx) * 0.6f);
		{
			// The root is centered with full width and wrapped height until show() copies the
			// window size into these params.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			mRootLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Same stack as bottomUi, with 14 dp hint text and content centered on both axes. It leaves
	 * the root's layout params alone.
	 */
	void rightUi(Context ctx)
	{
		if (mContentLayout == null)
		{
			mContentLayout = new LinearLayout(ctx);
			mContentLayout.setOrientation(LinearLayout.VERTICAL);
			mContentLayout.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			mRootLayout.addView(mContentLayout, layoutParams);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(248), UIUtils.dip2px(168));
			if (!TextUtils.isEmpty(mVideoUrl) && mIsPlayVideo)
			{
				mVideoView = new VideoView(ctx, true);
				mVideoView.setVideoUrl(mVideoUrl);
				mVideoView.setExtraInfo("disableToolsBar", "true");
				params.setMargins(0, 0, 0, UIUtils.dip2px(20));
				mContentLayout.addView(mVideoView, params);
			} else
			{
				ImageView upperImage = new ImageView(ctx);
				upperImage.setImageBitmap(mHeaderPic);
				params.setMargins(0, 0, 0, UIUtils.dip2px(20));
				mContentLayout.addView(upperImage, params);
			}

			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			Iterator<CharSequence> iter = mHintText.iterator();
			while (iter.hasNext())
			{
				TextView tv = new TextView(ctx);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_14"));
				tv.setTextColor(0xffffffff);
				tv.setText(iter.next());
				mContentLayout.addView(tv, params);
			}

			QBStyledButtonView installBtn = new QBStyledButtonView(ctx, 7);
			installBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_14"));
			installBtn.setProgress(0);
			installBtn.setText(mButtonText);
			installBtn.setGravity(Gravity.CENTER);
			installBtn.setTextColor(0xFFFFFFFF);
			installBtn.setId(BTN_ID_INSTALL);
			installBtn.setOnClickListener(this);
			if (mType == TYPE.STOP_RECOMMAND_DIALOG)
				installBtn.setClickable(false);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(UIUtils.dip2px(128),
					UIUtils.dip2px(36));
			buttonParams.gravity = Gravity.CENTER;
			buttonParams.setMargins(0, UIUtils.dip2px(12), 0, UIUtils.dip2px(12));
			// The params are set on the view before the one-argument addView, so the LinearLayout
			// keeps the 128x36 dp size and the margins.
			installBtn.setLayoutParams(buttonParams);
			mContentLayout.addView(installBtn);
			mProgressButton = installBtn;
		}
	}

	/**
	 * Reverses what show() did to the controller: it shows the bottom download view, resets it for
	 * after installation, and restarts auto-hide unless the video has completed. Pending handler
	 * tasks are removed first, so the delayed stop-recommend request cannot run after dismissal.
	 * mDownloadView is unregistered and nulled so that a later createDownload registers a fresh
	 * listener.
	 */
	public void dismiss()
	{
		mUiHandler.removeCallbacksAndMessages(null);
		if (mMediaController instanceof H5VideoMediaController)
		{
			((H5VideoMediaController) mMediaController).showBottomDownloadView();
			((H5VideoMediaController) mMediaController).resetBottomDownloadViewDataAfterInstalled();
			// Only stop-recommend dialogs that carry extra data pass it on, so the bottom view can
			// open it after installation.
			if (mType == TYPE.STOP_RECOMMAND_DIALOG && mData != null)
				((H5VideoMediaController) mMediaController).setBottomDownloadViewOpenUrlAfterInstalled(mData, true);
			if (!((H5VideoMediaController) mMediaController).isVideoCompletion())
				((H5VideoMediaController) mMediaController).startAutoHide();
		}
		if (mDownloadView != null)
		{
			QBDownloadButtonManager.getInstance().unRegister(mDownloadView);
			mDownloadView = null;
		}
		super.dismiss();
	}

	/**
	 * Back goes through dismiss, so the controller cleanup runs, and the key is reported as
	 * handled. Other keys go to the base class.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			dismiss();
		} else
			b = super.onKey(dialog, keyCode, event);

		return b;
	}

	/**
	 * Stops the controller's auto-hide, then sizes the window. In full screen, a wider-than-tall
	 * controller gives the right half at the shorter side's height, and a taller one gives the
	 * bottom half. Outside full screen the dialog is centered: half the screen width in landscape,
	 * or full width and half height plus the status bar in portrait.
	 */
	public void show()
	{
		if (mMediaController instanceof H5VideoMediaController)
		{
			((H5VideoMediaController) mMediaController).showBottomDownloadView();
			((H5VideoMediaController) mMediaController).stopAutoHide();
		}
		WindowManager.LayoutParams lp = getAttributes();
		int height = GdiMeasureImpl.getScreenHeight(mMediaController.getApplicationContext());
		int width = GdiMeasureImpl.getScreenWidth(mMediaController.getApplicationContext());

		boolean fullscreen = mMediaController.isFullscreen();
		if (fullscreen) {
			int w = mMediaController.getWidth();
			int h = mMediaController.getHeight();
			// Example: a 1920x1080 controller gives right|top gravity, width max/2 = 960 and
			// height min = 1080.
			if (w > h) {
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				h = mMediaController.getHeight();
				w = mMediaController.getWidth();
				lp.width = Math.max(h, w) / 2;
				lp.height = Math.min(h, w);
			} else {
				lp.gravity = Gravity.BOTTOM;
				// Example: a 1080x1920 controller gives bottom gravity, width 1080 and height
				// 1920/2 = 960.
				h = mMediaController.getHeight() / 2;
				lp.width = mMediaController.getWidth();
				lp.height = h;
			}
		} else {
			lp.gravity = Gravity.CENTER;
			if (width > height)
			{
				lp.height = height;
				lp.width = width / 2;
			} else
			{
				// Example: a 1080x1920 screen with a 60 px status bar gives width 1080 and height
				// 960 + 60 = 1020.
				int statusBarHeight = DeviceUtilsF.getStatusBarHeightFromSystem();
				lp.height = height / 2 + statusBarHeight;
				lp.width = width;

			}
		}
		// The root is sized to the window so the translucent background fills it.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
		if (params != null)
		{
			params.width = lp.width;
			params.height = lp.height;
			// The comparison is exact, so only the full-screen portrait case, with gravity exactly
			// BOTTOM, calls setNavigationBar(false).
			if (lp.gravity == Gravity.BOTTOM)
				setNavigationBar(false);
			else if (lp.gravity == (Gravity.RIGHT | Gravity.TOP))
			{

			}
		}
		super.show();
		// The preview video starts only after the dialog is shown.
		if (mVideoView != null)
			mVideoView.start();
		// The stop-recommend dialog requests the download itself. The request runs immediately
		// when nothing is downloaded yet. Otherwise the manager's status is first set to (byte) 3
		// and the request waits 1500 ms.
		if (mType == TYPE.STOP_RECOMMAND_DIALOG)
		{
			long delay = 0;
			if(QBDownloadManager.getInstance().isQBDownloaded()){
				QBDownloadButtonManager.getInstance().setDownloadStatus((byte) 3);
				delay = 1500;
			}
			mUiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Re-enables the button that was disabled at build time, then makes the same
					// request a click on the install button would.
					mProgressButton.setClickable(true);
					requestDownloadQB(BTN_ID_INSTALL);
				}
			}, delay);
		}
	}

	/**
	 * Both branches set style 13. They differ only in which format string receives the progress
	 * value, which is also passed to the button's fill.
	 */
	void enterDownloading(int progress)
	{
		CharSequence text = "";
		if (mType != TYPE.STOP_RECOMMAND_DIALOG)
		{
			mProgressButton.setStyle(13);
			text = VideoResources.getString("video_downloading_qqbrowser_progress", progress);
		} else
		{
			text = VideoResources.getString("video_downloading_qb_progress_new_style", progress);
			mProgressButton.setStyle(13);
		}
		mProgressButton.setText(text);
		mProgressButton.setProgress(progress);
	}

	/**
	 * Keeps the progress fill but switches the text to a resource color. enterNormal restores
	 * white.
	 */
	void enterDownloadPause(int progress)
	{
		mProgressButton.setStyle(13);
		CharSequence text = VideoResources.getString("video_download_qqbrowser_paused", progress);
		mProgressButton.setText(text);
		mProgressButton.setProgress(progress);
		mProgressButton.setTextColor(VideoResources.getColor("video_common_color_b1"));
	}

	/**
	 * Reaching the install stage closes the dialog, which also unregisters the listener.
	 */
	void enterToInstall()
	{
		dismiss();
	}

	void enterNormal()
	{
		// Restores the label, white text and style 7 the button had when it was built.
		mProgressButton.setText(mButtonText);
		mProgressButton.setTextColor(Color.WHITE);
		mProgressButton.setStyle(7);
	}

	/**
	 * Resetting mCurDownloadId to -1 means the next request takes the install branch through the
	 * callback instead of the retry branch.
	 */
	void enterDownloadFailed()
	{
		mProgressButton.setText("下载失败,请点击重试");
		mProgressButton.setStyle(7);
		mProgressButton.setTextColor(Color.WHITE);
		mCurDownloadId = -1;
	}

	/**
	 * Registers one listener lazily, and the null check stops repeated clicks from registering
	 * twice. Only onToInstall posts through mUiHandler; the other callbacks update the button
	 * directly.
	 */
	void createDownload()
	{
		if (mDownloadView == null)
		{
			mDownloadView = new IDownloadView()
			{
				@Override
				public void onToInstall()
				{
					// Every statistics key gets a suffix converted from the player screen mode.
					if (mType == TYPE.SPEED_PLAY_DIALOG && mMediaController instanceof H5VideoMediaController)
					{
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT107" + CommonUtils.convertScreenMode(((H5VideoMediaController) mMediaController)
										.getPlayerScreenMode()));
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT108" + CommonUtils.convertScreenMode(((H5VideoMediaController) mMediaController)
										.getPlayerScreenMode()));
					} else if (mType == TYPE.STOP_RECOMMAND_DIALOG)
					{
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZVE107" + CommonUtils.convertScreenMode(mMediaController.getPlayerScreenMode()));
					}
					// Dismissal is posted to the main looper instead of running inside the
					// callback.
					mUiHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							enterToInstall();
						}
					});
				}

				@Override
				public void onInstalled()
				{
				}

				@Override
				public void onDelayToInstall()
				{
					// The button returns to its normal look.
					enterNormal();
				}

				@Override
				public void onDownloading(int progress)
				{
					enterDownloading(progress);
					// After a pause, the first progress update counts as a resume (BZNT303 or
					// BZVE106). Without a pause, the stop-recommend type sends BZVE104 on each
					// update.
					if (mDownloadPaused)
					{
						mDownloadPaused = false;
						if (mType == TYPE.LITE_WND_DIALOG && mIsFullScreenMode)
							TBSStatManager.getInstance().userBehaviorStatistics(
									"BZNT303" + CommonUtils.convertScreenMode(mMediaController.getPlayerScreenMode()));
						else if (mType == TYPE.STOP_RECOMMAND_DIALOG)
							TBSStatManager.getInstance().userBehaviorStatistics(
									"BZVE106" + CommonUtils.convertScreenMode(mMediaController.getPlayerScreenMode()));
					} else if (mType == TYPE.STOP_RECOMMAND_DIALOG)
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZVE104" + CommonUtils.convertScreenMode(mMediaController.getPlayerScreenMode()));
				}

				@Override
				public void onToDownload()
				{
					if (mType == TYPE.SPEED_PLAY_DIALOG && mMediaController instanceof H5VideoMediaController)
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT106" + CommonUtils.convertScreenMode(((H5VideoMediaController) mMediaController)
										.getPlayerScreenMode()));
					// Same resume handling as onDownloading, but here only the lite-window
					// full-screen case sends a statistic.
					if (mDownloadPaused)
					{
						mDownloadPaused = false;
						if (mType == TYPE.LITE_WND_DIALOG && mIsFullScreenMode)
							TBSStatManager.getInstance().userBehaviorStatistics(
									"BZNT303" + CommonUtils.convertScreenMode(mMediaController.getPlayerScreenMode()));
					}
				}

				@Override
				public void onDownloadPause(int progress)
				{
					enterDownloadPause(progress);
					// The pause flag is set after repainting so that the next progress or
					// to-download callback can report a resume.
					mDownloadPaused = true;
					if (mType == TYPE.LITE_WND_DIALOG && mIsFullScreenMode)
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT302" + CommonUtils.convertScreenMode(mMediaController.getPlayerScreenMode()));
					else if (mType == TYPE.STOP_RECOMMAND_DIALOG)
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZVE105" + CommonUtils.convertScreenMode(mMediaController.getPlayerScreenMode()));
				}

				@Override
				public void onDownloadFailed()
				{
					// enterNormal runs first, then enterDownloadFailed replaces its label with the
					// failure text, keeping style 7 and white text.
					enterNormal();
					enterDownloadFailed();
				}

				@Override
				public void onDelayFailed()
				{
					enterNormal();
					enterDownloadFailed();
				}
			};
			QBDownloadButtonManager.getInstance().register(mDownloadView);
		}
	}

	/**
	 * Only the install button is given this listener in the builders.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null)
			return;
		requestDownloadQB(view.getId());

	}

	/**
	 * Registers the listener before any request so that callbacks caused by the request reach this
	 * dialog. It then hides the controller's bottom download view, passing false for the
	 * stop-recommend type. If an earlier install returned an id and the manager reports status 4,
	 * the manager is asked to download again. Otherwise the install id asks the callback, whose
	 * returned id decides the branch next time. With no callback, mCurDownloadId keeps its value.
	 */
	private void requestDownloadQB(int buttonId)
	{
		createDownload();
		if (mMediaController instanceof H5VideoMediaController)
			((H5VideoMediaController) mMediaController).hideBottomDownloadView(mType != TYPE.STOP_RECOMMAND_DIALOG);
		if (mCurDownloadId != -1 && QBDownloadButtonManager.getInstance().getDownloadStatus() == 4)// 重试
		{
			QBDownloadButtonManager.getInstance().requestDownload(null, false);
		} else if (BTN_ID_INSTALL == buttonId)
		{
			if (mCallback != null)
				mCurDownloadId = mCallback.onInstallQB();
			if (mType == TYPE.SPEED_PLAY_DIALOG && mMediaController instanceof H5VideoMediaController)
				TBSStatManager.getInstance().userBehaviorStatistics(
						"BZNT105" + CommonUtils.convertScreenMode(((H5VideoMediaController) mMediaController)
								.getPlayerScreenMode()));
		}
	}
}
