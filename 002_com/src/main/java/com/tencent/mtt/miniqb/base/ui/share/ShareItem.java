/*
 * A tile in a share panel: a vertical LinearLayout with an icon and a title over a pressed/focused
 * highlight, or an empty spacer when built as a space item. A click maps the view's id to a target
 * package, and doSystemShare sends the current page's URL and title in an ACTION_SEND text intent.
 * For id 102 it instead captures a small bitmap of the visible page, writes it as a JPEG to
 * external storage and sends that image to a fixed activity. snapShotCurrentPage holds this item's
 * monitor and waits up to one second, and the snapshot callback calls notifyAll before writing the
 * file.
 */
package com.tencent.mtt.miniqb.base.ui.share;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享Item
 * */
public class ShareItem extends LinearLayout implements View.OnClickListener {
	/** ItemLP */
	LinearLayout.LayoutParams mItemLp = null;
	/** Title */
	private String mTitle = null;
	/** Background */
	private Drawable mBackground = null;
	/** Width of ShareItem */
	private int mWidth;
	/** Height of ShareItem */
	private int mHeight;
	/** ID of ShareItem */
	private int mId;
	/** Whether it's space item */
	private boolean mIsSpaceItem = false;
	/** 快照宽度 */
	private int SNAPSHOT_WIDTH = 110;
	/** 快照高度 */
	private int SNAPSHOT_HEIGHT = 150;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param id
	 *            id of the ShareItem
	 * @param title
	 *            Title
	 * @param bg
	 *            Background
	 * @param width
	 *            Width of the ShareItem
	 * @param height
	 *            Height of the ShareItem
	 * @param isSpaceItem whether this item is space
	 * */
	public ShareItem(Context context, int id, String title, Drawable bg,
			int width, int height, boolean isSpaceItem) {
		super(context);
		mTitle = title;
		mBackground = bg;
		mWidth = width;
		mHeight = height;
		mId = id;
		mIsSpaceItem = isSpaceItem;
		// initUI reads every field assigned above, so those assignments must come first.
		initUI();
	}
	
	/**
	 * init UI
	 * */
	private void initUI() {

		// The params are kept in mItemLp so setMargin can change them later; weight 1 lets a
		// horizontal parent split spare width evenly among items.
		mItemLp = new LinearLayout.LayoutParams(
				mWidth, mHeight
		);
		// onClick switches on v.getId(), and v is this view, so the id passed in picks the share
		// target.
		setId(mId);
		mItemLp.weight = 1;
		setLayoutParams(mItemLp);
		setOrientation(LinearLayout.VERTICAL);

		// A space item gets no children, click listener or background, so it only takes up a slot
		// in the row.
		if (!mIsSpaceItem) {
			// Create icon->ImageView
			ImageView ivIcon = new ImageView(getContext());
			// Calculate the width&height of image
			int iconLen = MidPageUtils.dp2px(40);
			// A 40dp square with 8dp above and below; ScaleType.CENTER draws the drawable at its
			// own size without scaling it.
			LinearLayout.LayoutParams ivIconLP = new LinearLayout.LayoutParams(
					iconLen, iconLen);
			ivIconLP.bottomMargin = MidPageUtils.dp2px(8);
			ivIconLP.topMargin = MidPageUtils.dp2px(8);
			ivIconLP.gravity = Gravity.CENTER_HORIZONTAL;
			ivIcon.setLayoutParams(ivIconLP);
			ivIcon.setScaleType(ScaleType.CENTER);
			if (mBackground != null)
				ivIcon.setImageDrawable(mBackground);
			addView(ivIcon);

			// Create title->TextView
			TextView tvTitle = new TextView(getContext());
			// MATCH_PARENT height lets the title take whatever height is left below the icon.
			LinearLayout.LayoutParams tvTitleLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			tvTitleLP.gravity = Gravity.CENTER_HORIZONTAL;
			tvTitleLP.bottomMargin = MidPageUtils.dp2px(8);
			tvTitle.setLayoutParams(tvTitleLP);
			tvTitle.setSingleLine(true);
			tvTitle.setEllipsize(TruncateAt.MIDDLE);
			// The size is given in pixels converted from 12dp, so it follows screen density but
			// not the user's font scale.
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MidPageUtils.dp2px(12));
			tvTitle.setTextColor(0xff242424);
			// Set the title
			if (!TextUtils.isEmpty(mTitle))
				tvTitle.setText(mTitle);
			addView(tvTitle);

			// Set OnClickListener
			setOnClickListener(this);
			// Set Background Drawable
			StateListDrawable stateDrawable = new StateListDrawable();
			Drawable normal = new ColorDrawable(Color.TRANSPARENT);
			Drawable pressed = new ColorDrawable(0xFFF2F2F2);
			Drawable focused = pressed;

			// StateListDrawable uses the first entry whose states all match, so combined states
			// come before single ones and the empty set last catches everything else as
			// transparent.
			stateDrawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, focused);
			stateDrawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressed);
			stateDrawable.addState(new int[] { android.R.attr.state_focused },
					focused);
			stateDrawable.addState(new int[] { android.R.attr.state_pressed },
					pressed);
			stateDrawable.addState(new int[] { android.R.attr.state_enabled },
					normal);
			stateDrawable.addState(new int[] {}, normal);
			setBackgroundDrawable(stateDrawable);
		}
	}

	/**
	 * set margin
	 * */
	public void setMargin(int left, int top, int right, int bottom) {
		// Changes the same params object already passed to setLayoutParams, so no new params
		// object is needed.
		mItemLp.setMargins(left, top, right, bottom);
	}

	/**
	 * click listener
	 * */
	@Override
	public void onClick(View v) {
		String packageName = null;
		// An id not listed leaves packageName null, so the text intent is sent without a package;
		// ids 102 and 103 give the same package.
		switch (v.getId()) {
		/* 朋友圈 */
		case 102:
			packageName = "com.tencent.mm";
			break;
		/* 微信 */
		case 103:
			packageName = "com.tencent.mm";
			break;
		/* qq空间 */
		case 101:
			packageName = "com.qzone";
			break;
		/* qq好友 */
		case 104:
			packageName = "com.tencent.mobileqq";
			break;
		/* 新浪微博 */
		case 105:
			packageName = "com.sina.weibo";
			break;
		}

		// The id is passed along because 102 and 103 share a package and only the id separates the
		// image path from the text path.
		doSystemShare(getContext(), packageName, v.getId());
	}

	/**
	 * do system share
	 * */
	public void doSystemShare(Context context, String pkg, int ID) {
		MidPageWebView webview = null;
		String url = null;
		String title = "";

		// The share panel is closed before any lookup, even when nothing ends up being shared.
		if (MidPageController.mMidPage != null) {
			MidPageController.mMidPage.closeShareView();
		}

		// A failed lookup is caught and leaves url null, and the empty check below then skips
		// sharing.
		try {
			if (MidPageController.getInstance().getWindowManager() != null)
				webview = MidPageController.getInstance().getWindowManager()
						.getCurrentWebView();
			if (webview == null)
				return;

			url = webview.getUrl();
			title = webview.getTitle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(url)) {
			// For the home page URL, both the view and the URL are replaced: HOME_PAGE is shared,
			// with the home view's title.
			if (url.equalsIgnoreCase(MidPageController.QB_HOME_PAGE)) {
				webview = MidPageController.getInstance().getWindowManager()
						.getHomeView();
				if (webview == null)
					return;

				url = MidPageController.HOME_PAGE;
				title = webview.getTitle();
			}

			// Id 102 with that package takes the snapshot path; the rest of that share runs in the
			// snapshot callback.
			if ((pkg != null) && pkg.equalsIgnoreCase("com.tencent.mm")
					&& (ID == 102)) {
				snapShotCurrentPage(context, webview.getWebView());
			} else {
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// The title and URL are put in several extras, with a fixed label in front of
					// sms_body and EXTRA_TEXT, since receivers read different keys.
					shareIntent.putExtra("sms_body", "分享：" + title);
					shareIntent.putExtra("url", url);
					shareIntent.putExtra("title", title);
					shareIntent.putExtra(Intent.EXTRA_TEXT, "分享：" + url);
					// NEW_TASK is needed because the context passed in may not be an Activity.
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// setPackage limits resolution to one app, and for two packages setComponent
					// names an explicit activity.
					if (!TextUtils.isEmpty(pkg)) {
						shareIntent.setPackage(pkg);
						if (pkg.equalsIgnoreCase("com.tencent.mobileqq")){
							ComponentName component_1 = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
							shareIntent.setComponent(component_1);
						}
						else if (pkg.equalsIgnoreCase("com.tencent.mm")&&ID != 102){
							ComponentName component_wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
							shareIntent.setComponent(component_wechat);
						}
					}

					// A null context skips the launch without error.
					if (context != null) {
						context.startActivity(shareIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 微信朋友圈分享控制函数
	 * 
	 * @param context
	 *            上下文实体
	 * @param url
	 *            需要分享的URL
	 * @param title
	 *            需要分享的标题
	 * @param file
	 *            需要分享的图片文件
	 * */
	private void doTimeLineShare(Context context, String url, String title,
			File file) {
		// Nothing is sent without a context, a non-empty URL and a saved image; bmpToFile returns
		// null on any failure.
		if ((context == null) || (TextUtils.isEmpty(url)) || (file == null))
			return;

		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			ComponentName comp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			shareIntent.setComponent(comp);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, MidPageController
					.getContentUri(context, file, shareIntent));
			// The description puts the title and the URL on separate lines, split by " \n\r".
			shareIntent.putExtra("Kdescription", "标题: " + title + " \n\r" + url);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(shareIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**快照文件路径模板*/
	private String SNAPSHOT_PIC_FILE_PATH_TEMPLATE = "%s/tencent/tbs/miniqb/snapshot_%d.jpg";
	/**
	 * 将bitmap对象转换为file对象
	 * 
	 * @param bmp
	 *            需要转换的Bitmap
	 * */
	@SuppressLint("NewApi")
	private File bmpToFile(Bitmap bmp) {
		// Quality 100 gives the largest JPEG, but the bitmap is only about 150 pixels high.
		CompressFormat format = CompressFormat.JPEG;
		int quality = 100;
		FileOutputStream stream = null;
		File bitmapFile = null;

		try {
			// 检测外部存储状态
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				return null;
			}
			// 检测可用存储空间大小
			File SDCardRoot = Environment.getExternalStorageDirectory();
			// File.getFreeSpace exists only from API 9; below that level the 200000-byte check is
			// skipped.
			if (Build.VERSION.SDK_INT >= 9) {
				if (SDCardRoot.getFreeSpace() < 200000)
					return null;
			}
			int idx;
			// Tries snapshot_0.jpg up to snapshot_99.jpg and stops at the first that opens; if
			// index 0 fails and 1 opens, the image goes to <storage
			// root>/tencent/tbs/miniqb/snapshot_1.jpg.
			for (idx = 0; idx < 100; idx++) {
				String outputFilePath = String.format(
						SNAPSHOT_PIC_FILE_PATH_TEMPLATE, SDCardRoot.getPath(),
						idx);
				bitmapFile = new File(outputFilePath);
				// Creating the folders on each try makes sure the parent directory exists before
				// the stream is opened.
				bitmapFile.getParentFile().mkdirs();
				FileOutputStream outputStream;
				outputStream = FileUtils.createOuputStream(new File(
						outputFilePath), false);
				if (outputStream != null) {
					stream = outputStream;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// If no stream opened, stream is null, compress is skipped and null is returned.
		boolean saved = false;
		try {
			saved = stream != null && bmp.compress(format, quality, stream);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed close also counts as unsaved, so a file that may be incomplete is
					// not returned.
					saved = false;
				}
			}
		}
		return saved ? bitmapFile : null;
	}

	private void snapShotCurrentPage(final Context context,
			final IX5WebViewBase wv) {
		// The monitor is held so that wait(1000) below is allowed; wait releases it, which lets
		// the callback enter its own synchronized block.
		synchronized (this) {
			final MidPageWebViewWrapper wrapper = MidPageController
					.getInstance().getMidPageWrapper();
			if ((wrapper != null) && (wv != null)) {
				// Width is derived from the screen's aspect ratio: 1080x1920 gives 0.5625, and
				// (int)(150 * 0.5625) = 84, so an 84x150 RGB_565 bitmap is made.
				float pi = (float) DeviceUtils.getWidth(context)
						/ (float) DeviceUtils.getHeight(context);
				SNAPSHOT_WIDTH = (int) (SNAPSHOT_HEIGHT * pi);
				// Bitmap.createBitmap throws on a zero size, which a very narrow ratio could
				// produce after truncation.
				if ((SNAPSHOT_HEIGHT > 0) && (SNAPSHOT_WIDTH > 0)) {
					final Bitmap output = Bitmap.createBitmap(SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT,
							Bitmap.Config.RGB_565);

					// The callback fills output and then writes and shares it, using wv's URL and
					// title rather than the values chosen in doSystemShare.
					wrapper.snapshotVisibleWithBitmap(wv, output, false, false, false,
							0.1f, 0.1f, new Runnable() {

								@Override
								public void run() {
									// The waiter is woken before the slower file write and share,
									// so that work happens after the wait ends.
									synchronized (ShareItem.this) {
										ShareItem.this.notifyAll();
									}
									File outFile = bmpToFile(output);
									doTimeLineShare(context, wv.getUrl(),
											wv.getTitle(), outFile);
								}
							});
				}
			}
			// Wait up to one second for the snapshot callback
			try {
				// Returns on notifyAll or after 1000 ms, whichever comes first; it also waits the
				// full second when no snapshot was requested.
				wait(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Handler */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};
}
