/*
 * Builds and runs a translucent download prompt over the video player: one header image, two lines
 * of text and a single button. The dialog stays on the player's right half in landscape and on its
 * bottom half in portrait. A first tap on the button hands the click to the media controller,
 * registers the dialog with the shared download-button manager and switches it into install mode.
 * The manager's callbacks then restyle the button to show progress, a pause, a failure or the
 * installed state. A main-looper handler runs a two-second countdown that performs the same
 * controller click automatically, and every exit path cancels that countdown and unregisters.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.download.IDownloadView;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.mtt.video.internal.player.ui.widget.QBStyledButtonView;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.UIUtils;

/**
 * Gets its window layout from the getDialogSize, getContentView and getAnchorPosition overrides,
 * receives download-state callbacks through IDownloadView, and serves as its own Handler.Callback
 * for the countdown.
 */
public class DownloadNativeDialogForUG extends AnchorableDialog implements Handler.Callback,
		IDownloadView {

	public static final int VIEW_ID_ICON = 1;
	public static final int VIEW_ID_VIDEO_TITLE = 2;
	public static final int VIEW_ID_VIDEO_SIZE = 3;
	public static final int VIEW_ID_DOWNLOAD_BTN = 4;
	public static final int VIEW_ID_TIPS = 5;
	private static final int MSG_COUNTING_OPEN_QB = 1;
	private ImageView mIcon;
	private TextView mVideoTitle;
	private TextView mVideoSize;
	private QBStyledButtonView mDownloadBtn;
	private TextView mTips;
	FrameLayout mRootLayout = null;
	LinearLayout mContentLayout = null;
	ImageView mCloseBtn = null;
	/**
	 * Countdown value shown on the button; countingOpenQB resets it to 2 before each run.
	 */
	private int mCount = 2;
	Bitmap mHeaderPic = null;
	CharSequence mButtonText = "";
	/**
	 * Set by the first button tap; after that, taps no longer register again and can take the
	 * retry branch.
	 */
	boolean mToInstalling = false;

	public DownloadNativeDialogForUG(H5VideoMediaController mediaController,
			H5VideoProductOperationController productController, Context context, int type) {
		super(mediaController, productController, context);
		mAbilityType = type;

	}

	/**
	 * Bound to the main looper, so countdown ticks and the posted dismiss run on the UI thread
	 * whatever thread schedules them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(), this);

	public void updateDialogAttributes() {

	}

	private int mAbilityType;

	/**
	 * Landscape means the controller is wider than tall, which pins the dialog top-right;
	 * otherwise it sits at the bottom. Size fields must be copied into the attributes before
	 * super.show().
	 */
	public void show() {
		WindowManager.LayoutParams lp = getAttributes();
		lp.height = mHeight;
		lp.width = mWidth;
		if (mMediaController.getWidth() > mMediaController.getHeight()) {
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
		} else {
			setNavigationBar(false);
			lp.gravity = Gravity.BOTTOM;
		}
		updateContentSize();
		super.show();
	}

	@Override
	protected FrameLayout getContentView() {
		// Both resources are fetched on every call, but they reach the views only when the layout
		// is first built; later calls return the cached root unchanged.
		mHeaderPic = VideoResources.getBitmap("video_download_demo_pic");
		mButtonText = VideoResources.getText("video_download_btn_text2");
		if (mRootLayout == null) {
			// Set only on the first build, together with the dark backdrop that fills the whole
			// window.
			setCanceledOnTouchOutside(true);
			mRootLayout = new FrameLayout(mContext);
			mRootLayout.setBackgroundColor(0xCC000000);
		}

		if (mContentLayout == null) {

			mContentLayout = new LinearLayout(mContext);
			mContentLayout.setOrientation(LinearLayout.VERTICAL);
			mContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			mRootLayout.addView(mContentLayout, lp);

			// 上１部分
			{
				LinearLayout.LayoutParams click_lp = new LinearLayout.LayoutParams(
						UIUtils.dip2px(248), UIUtils.dip2px(168));

				ImageView mHeaderImage = new ImageView(mContext);
				mHeaderImage.setImageBitmap(mHeaderPic);
				click_lp.setMargins(0, 0, 0, UIUtils.dip2px(20));

				mContentLayout.addView(mHeaderImage, click_lp);

			}

			// 中间描述文案
			{
				LinearLayout.LayoutParams text_lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				CharSequence[] text = {
						VideoResources.getText("video_ability_cache_text1"),
						VideoResources.getText("video_ability_cache_text2") };
				int sizeInDp = 14;
				for (CharSequence charSequence : text) {
					TextView textView = new TextView(mContext);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDp);
					textView.setTextColor(Color.WHITE);
					textView.setText(charSequence);

					mContentLayout.addView(textView, text_lp);
				}
			}

			// 下部按钮
			{
				// The id 74 set below is the value onClick checks, so the two must change
				// together.
				mDownloadBtn = new QBStyledButtonView(mContext, 7);
				mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						VideoResources.getDimensionPixelSize("video_dp_14"));
				mDownloadBtn.setText(mButtonText);
				mDownloadBtn.setGravity(Gravity.CENTER);
				mDownloadBtn.setTextColor(Color.WHITE);
				mDownloadBtn.setId(74);
				mDownloadBtn.setOnClickListener(this);
				LinearLayout.LayoutParams btn_lp = new LinearLayout.LayoutParams(
						UIUtils.dip2px(128), UIUtils.dip2px(36),
						Gravity.CENTER);
				btn_lp.setMargins(0, UIUtils.dip2px(12), 0, UIUtils.dip2px(12));
				mContentLayout.addView(mDownloadBtn, btn_lp);
			}
		}

		return mRootLayout;
	}

	@Override
	protected ViewGroup.LayoutParams getContentLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	/**
	 * Converts bytes to megabytes with two decimals, e.g. 5,242,880 bytes gives 5.0 and "5.00MB";
	 * zero or negative sizes give an empty string. The decimal separator follows the default
	 * locale.
	 */
	private String getVideoSize() {
		String size = "";
		if (mMediaControllerInstance.getFileSize() <= 0)
			return size;
		Float temp = mMediaControllerInstance.getFileSize() / 1024.0f / 1024.0f;
		size = String.format("%.2fMB", temp);
		return size;
	}

	@Override
	protected int[] getDialogSize() {
		// Landscape takes half the width at full height, portrait full width at half height,
		// matching the gravity chosen in show().
		if (mMediaController.getWidth() > mMediaController.getHeight())
			return new int[] { mMediaControllerInstance.getWidth() / 2,
					mMediaControllerInstance.getHeight() };
		else
			return new int[] { mMediaControllerInstance.getWidth(),
					mMediaControllerInstance.getHeight() / 2 };
	}

	protected int[] getAnchorPosition() {
		int topBarMinVisibleHeight = mMediaControllerInstance
				.getTopBarHeight();
		int x = getPanelWidth();
		int y = getPanelHeight();
		x = (x - mWidth) / 2;
		y = (y - mHeight) / 2;

		// The dialog is always anchored at the origin; placement comes from the gravity set in
		// show().
		return new int[] { 0, 0 };
	}

	/**
	 * Only the back key-down is consumed and routed to the product controller; the key-up and all
	 * other keys go to the parent handling.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mProductController.onKeyBack();
			processed = true;
		} else {
			processed = super.onKey(dialog, keyCode, event);
		}

		return processed;
	}

	/**
	 * Stops the countdown and the download callbacks without closing the window, unlike dismiss.
	 */
	public void destroy() {
		cancelCountingOpenQB();
		QBDownloadButtonManager.getInstance().unRegister(this);
	}

	/**
	 * Forwards the click without registering for callbacks or setting install mode, unlike a real
	 * tap on the button.
	 */
	public void openQB() {
		mMediaControllerInstance.onClick(mDownloadBtn);
	}

	/**
	 * Shows "...2" at once, then each tick a second later lowers the count: "...1", then "...0",
	 * which triggers the click and dismissal about two seconds after the start.
	 */
	public void countingOpenQB() {
		mCount = 2;
		updateOpenQBText();
		mHandler.sendMessageDelayed(
				Message.obtain(mHandler, MSG_COUNTING_OPEN_QB), 1000);
	}

	public void cancelCountingOpenQB() {
		mHandler.removeMessages(MSG_COUNTING_OPEN_QB);
	}

	public void updateOpenQBText() {
		mDownloadBtn.setStyle(7);
		mDownloadBtn.setText("打开QQ浏览器缓存该视频..." + mCount);
	}

	/**
	 * Each tick either finishes the countdown or schedules exactly one more message, so only one
	 * tick is pending at a time. Returning false lets the Handler's own handleMessage run after
	 * this callback.
	 */
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_COUNTING_OPEN_QB) {
			mCount--;
			updateOpenQBText();
			if (mCount == 0) {
				mMediaControllerInstance.onClick(mDownloadBtn);
				this.dismiss();
			} else {
				mHandler.sendMessageDelayed(
						Message.obtain(mHandler, MSG_COUNTING_OPEN_QB), 1000);
			}
		}
		return false;
	}

	@Override
	public void onDownloading(int progress) {
		// Only the downloading and paused states use style 13 together with a progress value; the
		// other states switch back to style 7.
		mDownloadBtn.setStyle(13);
		mDownloadBtn.setText(VideoResources.getString(
				"video_downloading_qqbrowser_progress", progress));
		mDownloadBtn.setProgress(progress);
	}

	@Override
	public void onToDownload() {

	}

	@Override
	public void onDownloadPause(int progress) {
		mDownloadBtn.setProgress(progress);
		mDownloadBtn.setStyle(13);
		mDownloadBtn.setText(VideoResources.getString(
				"video_download_qqbrowser_paused", progress));
		mDownloadBtn.setTextColor(VideoResources
				.getColor("video_common_color_b1"));
	}

	@Override
	public void onInstalled() {
		mDownloadBtn.setText(VideoResources
				.getText("video_download_dialog_open_qb"));
		mDownloadBtn.setStyle(7);
	}

	@Override
	public void onDownloadFailed() {
		mDownloadBtn.setText("下载失败,请点击重试");
		mDownloadBtn.setStyle(7);
	}

	@Override
	public void onToInstall() {
		 // Posting defers the dismissal until after the current callback returns and runs it on
		 // the main looper.
		 mHandler.post(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		});
	}

	@Override
	public void onDelayToInstall() {
		
	}

	@Override
	public void onDelayFailed() {
		
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == 74) {
			// status 4: the previous download failed, so retry it
			if (mToInstalling&&QBDownloadButtonManager.getInstance()
					.getDownloadStatus() == 4) {
				QBDownloadButtonManager.getInstance().requestDownload(null, false);
			} else {

				// A manual tap replaces the automatic countdown, so the pending tick is dropped
				// before the controller click to stop the click from firing twice.
				if (mHandler.hasMessages(MSG_COUNTING_OPEN_QB)) {
					mHandler.removeMessages(MSG_COUNTING_OPEN_QB);
				}
				// Guards against registering the same view with the manager more than once across
				// repeated taps.
				if(!mToInstalling){
					QBDownloadButtonManager.getInstance().register(this);	
				}
				mToInstalling = true;
				mMediaControllerInstance.onClick(view);

				mMediaControllerInstance.hideBottomDownloadView(true);
			}
		}
	}

	public boolean isToInstalling() {
		return mToInstalling;
	}

	/**
	 * Gives the player its bottom download view back and resets its data, then stops the countdown
	 * and unregisters before the window itself closes.
	 */
	public void dismiss() {
		mMediaControllerInstance.showBottomDownloadView();
		mMediaControllerInstance.resetBottomDownloadViewDataAfterInstalled();
		cancelCountingOpenQB();
		QBDownloadButtonManager.getInstance().unRegister(this);
		super.dismiss();
	}
}
