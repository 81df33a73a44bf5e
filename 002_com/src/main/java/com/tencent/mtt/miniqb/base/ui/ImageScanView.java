/*
 * Shows a set of images in a full-screen translucent dialog with an action menu for sharing,
 * saving and editing, and reports viewing statistics when the dialog is dismissed. initUI builds
 * the root FrameLayout, then initContainerLayoutAndDialog wraps an ImageScanContentView in
 * containerLayout, wires it to an ImageScanGestureDetector and shows a MiniQBDialog. Callbacks
 * from the content view (onShowMenuEvent, onImageViewClick, onImageChange) drive the menu overlay
 * and the index tracking. Menu clicks start worker threads that write the current image under
 * mImageSavePath and report the result through MyHandler. Editing swaps containerLayout for an
 * IMGEditRootView until CancelEdit or FinishEdit restores it, and every menu, edit and close path
 * needs initUI to have run first.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.SplashManager;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.IMGEditRootView;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageScanContentView;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageScanGestureDetector;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageScanMenu;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageScanUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class ImageScanView extends android.widget.FrameLayout implements View.OnClickListener,
		SearchManager.OnDismissListener, ImageScanContentView.ImageScanEventCallback, IMGEditRootView.ImageEditCallback {

	/**
	 * Wrapper around the content view: it is the view faded out by closeDialog, the target given
	 * to the gesture detector, and the view taken out of mRootView while editing.
	 */
	private LinearLayout containerLayout;

	private ImageScanContentView mContain;

	/**
	 * Created in initContainerLayoutAndDialog; closeDialog dereferences it, so it can only be
	 * called after initUI.
	 */
	private MiniQBDialog mDialog = null;

	private Context mContext = null;
	/**
	 * Content view of the dialog, which holds containerLayout, the optional splash overlay, the
	 * menu overlay and the edit view as siblings.
	 */
	private android.widget.FrameLayout mRootView = null;

	/**
	 * Message codes for MyHandler. Save and share results come from worker threads, and the toasts
	 * are shown on the handler's thread.
	 */
	private static final int MSG_HIDE_MENU = 0;
	private static final int MSG_SAVE_IMG_FINISH = 1;
	private static final int MSG_SAVE_IMG_FAILED = 2;
	private static final int MSG_SHARE_IMG_FAILED = 3;
	private Handler mHandler = null;
	/**
	 * Set once by MiniQBDialog.dismiss and checked both there and in closeDialog, so close
	 * requests made after dismissal has begun are ignored.
	 */
	private boolean mInDismiss = false;
	/**
	 * Stays null when no SD card directory is found; shareImage and saveBitmapToSdcard then do
	 * nothing.
	 */
	private String mImageSavePath;
	/**
	 * True only for the first package-name branch in the constructor. It selects the larger menu
	 * and the fixed-text save toast.
	 */
	private boolean mHostIsWechat = false;

	private final int THEME_COMMON_COLOR_WHITE = 0xffffffff;
	private ImageScanMenu mMenuView;
	private Map<String, Boolean> mAnimateImagesMap = null;
	private int mIndex = 0;

	/**
	 * Counters passed to ImageScanUtils.statScanEvent when the dialog is dismissed.
	 */
	private int mImageCount = 0;
	private int mSaveMenuShowCount = 0;
	private int mSaveMenuClickCount = 0;
	private int mShareMenuShowCount = 0;
	private int mShareMenuClickCount = 0;
	private int mMaxIndex = 0;
	/**
	 * Starts high so that the first onImageChange lowers it. If no change is ever reported, max -
	 * min + 1 is 0 - 65535 + 1, which is negative, so dismiss sends no stats. For indices 2, 3 and
	 * 5 the range is 5 - 2 + 1 = 4, counting the gap as well.
	 */
	private int mMinIndex = 65535;
	private boolean mHasUserHandle = false;

	/**
	 * Visible-time accounting: mDuration collects time up to each hide, and mStartTime marks the
	 * start of the current interval.
	 */
	private long mStartTime = 0L;
	private long mDuration = 0L;
	private ImageScanGestureDetector mImageScanGestureDetector = null;
	
	private IMGEditRootView mImageEditView = null;

	/**
	 * Chooses a save folder from substring matches on the host package name, tested in order so
	 * the first match wins, then creates the folder. The handler is bound to the looper of the
	 * thread that constructs the view.
	 */
	public ImageScanView(Context context) {
		super(context);
		mContext = context;
		mImageSavePath = null;
		File sdcard = FileUtils.getSDcardDir(mContext);
		if (sdcard != null) {
			Context appContext = mContext.getApplicationContext();
			String packageName = appContext.getPackageName();
			// indexOf >= 0 matches the string anywhere in the package name, so longer package
			// names that contain it take this branch too.
			if (packageName.indexOf("com.tencent.mm") >= 0) {
				mImageSavePath = sdcard.getAbsolutePath() + File.separator + "tencent" + File.separator + "MicroMsg" 
						+ File.separator + "WeiXin";
				mHostIsWechat = true;
			}
			else if (packageName.indexOf("com.tencent.mobileqq") >= 0) {
				mImageSavePath = sdcard.getAbsolutePath() + File.separator + "tencent" + File.separator + "QQ_Images";
			}
			else if (packageName.indexOf("com.qzone") >= 0) {
				mImageSavePath = sdcard.getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
			}
			else {
				// Fallback folder is images/<packageName> under the SD card directory.
				mImageSavePath = sdcard.getAbsolutePath() + File.separator + "images" + File.separator + packageName;
			}

			File saveFolder = new File(mImageSavePath);
			// The result of mkdirs is not checked here; both save methods call mkdirs again before
			// writing.
			if (!saveFolder.exists()) {
				saveFolder.mkdirs();
			}
		}

		mHandler = new MyHandler(this);
	}

	/**
	 * With animation, containerLayout fades out over 400 ms and the content is destroyed and the
	 * dialog dismissed when the fade ends; without animation this happens at once. A second
	 * dismiss is absorbed by the guard in MiniQBDialog.dismiss.
	 */
	@SuppressLint("NewApi")
	public void closeDialog(String from, boolean animation) {
		if (!mInDismiss) {
			if (animation) {
				ObjectAnimator aa = ObjectAnimator.ofFloat(containerLayout, "alpha", 1f, 0f);
				aa.setDuration(400);
				aa.start();
				aa.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mContain != null) {
							mContain.destroy();
						}
						mDialog.dismiss();
					}
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			} else {
				if (mContain != null) {
					mContain.destroy();
				}
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Builds the view tree into mRootView, which initUI must already have created, and then
	 * configures and shows the dialog. initUI passes false for shouldShowSplash, so on that path
	 * the splash branch is skipped.
	 */
	private void initContainerLayoutAndDialog(boolean isFull, String from, Map<String, Bitmap> dic, Map<String, byte[]> sdic,
											  int windowType, boolean shouldShowSplash) {
		Log.d("ImageScanView", "initContainerLayoutAndDialog 1");
		// The content view gets this object as its event callback, so image changes, taps and menu
		// requests come back to the methods below.
		mContain = new ImageScanContentView(mContext, dic, mAnimateImagesMap, sdic, mIndex, this);
		Log.d("ImageScanView", "initContainerLayoutAndDialog 1 1");

		Log.d("ImageScanView", "initContainerLayoutAndDialog 2");

		mImageScanGestureDetector = new ImageScanGestureDetector(this);

		containerLayout = new LinearLayout(mContext);
		containerLayout.setBackgroundColor(0x00000000);
		containerLayout.setContentDescription("containerLayout");
		LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		containerLayout.setLayoutParams(containerLP);
		containerLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout ll = new LinearLayout(mContext);
		LinearLayout.LayoutParams contain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll.addView(mContain);
		containerLayout.addView(ll, contain);
		// The detector gets both the container, which it moves or fades, and the content view,
		// which forwards its events to the detector through setCallback.
		mImageScanGestureDetector.setTargetView(containerLayout, mContain);
		mContain.setCallback(mImageScanGestureDetector);

		mRootView.addView(containerLayout);
		mDialog = new MiniQBDialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		Log.d("ImageScanView", "initContainerLayoutAndDialog 3");

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (DeviceUtils.getSdkVersion() >= 10) {
			mDialog.getWindow().setFlags(0x01000000, 0x01000000);
		}

		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		mDialog.getWindow().setSoftInputMode(
				(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE));

		Log.d("ImageScanView", "initContainerLayoutAndDialog 4");

		// The splash is added after containerLayout so it draws on top. It fades from 400 ms to
		// 650 ms after it starts and then removes itself from mRootView.
		if (shouldShowSplash && windowType != 1) {
			final FrameLayout splashView = new FrameLayout(mContext);
			final ImageView splash = new ImageView(mContext);
			splash.setBackgroundColor(Color.WHITE);

			long t1 = System.currentTimeMillis();
			try {
				// A failure while building the splash bitmap is caught, and the splash stays as a
				// plain white view.
				Bitmap bitmap = SplashManager.getSplashFilter(DeviceUtils.getWidth(mContext), DeviceUtils.getHeight(mContext),
						TESResources.getBitmap("miniqb_logo"), true).bitmap;
				splash.setImageBitmap(bitmap);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			long t2 = System.currentTimeMillis();
			LogUtils.d("ImageScanView", "init splash bitmap cost: " + (t2 - t1) + " ms");
			splashView.addView(splash);

			AlphaAnimation aa = new AlphaAnimation(1f, 0f);
			aa.setStartOffset(400);
			aa.setDuration(250);
			aa.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					mRootView.removeView(splashView);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			splashView.startAnimation(aa);

			mRootView.addView(splashView);
		}

		// The content view is set before show, and the size and dim attributes are set after it,
		// overriding what the theme gave the window.
		mDialog.getWindow().setContentView(mRootView);

		mDialog.show();

		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.dimAmount = 0.75f;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);
		// Visible-time measurement starts as soon as the dialog is shown.
		mStartTime = SystemClock.elapsedRealtime();
		Log.d("ImageScanView", "initContainerLayoutAndDialog 10");
	}

	/**
	 * Overload used when no raw byte sources exist; it passes null for sdic.
	 */
	public void initUI(boolean isFull, String from, Map<String, Bitmap> dic, Map<String, Boolean> animateImagesMap, 
			int index, int windowType, final boolean animation) {
		initUI(isFull, from, dic, animateImagesMap, null, index, windowType, animation);
	}

	/**
	 * Stores the animation map and start index and builds mRootView with drawing and visibility
	 * hooks, then builds and shows the dialog. dic must be non-null because its size becomes
	 * mImageCount.
	 */
	@SuppressLint("NewApi")
	public void initUI(boolean isFull, String from, Map<String, Bitmap> dic, Map<String, Boolean> animateImagesMap, 
			Map<String, byte[]> sdic, int index, int windowType, final boolean animation) {
		mAnimateImagesMap = animateImagesMap;
		mIndex = index;
		android.widget.FrameLayout.LayoutParams fl = new android.widget.FrameLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRootView = new android.widget.FrameLayout(mContext){
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				if (!animation) {
					// 在这里通知框架：浏览器窗口已经就绪
					MiniqbBootManager.getInstance().onBrowserWindowShow();
				}
			}

			@Override
			public void dispatchWindowVisibilityChanged(int visibility) {
				super.dispatchWindowVisibilityChanged(visibility);
				if (visibility == View.INVISIBLE || visibility == View.GONE) {
					mDuration += (SystemClock.elapsedRealtime() - mStartTime);
					mStartTime = SystemClock.elapsedRealtime();
					Log.d("ImageScanView", "dispatchWindowVisibilityChanged hide");
				}
				else {
					mStartTime = SystemClock.elapsedRealtime();
					Log.d("ImageScanView", "dispatchWindowVisibilityChanged show");
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mRootView.setFitsSystemWindows(true);
		}
		mRootView.setLayoutParams(fl);
		mImageCount = dic.size();
		initContainerLayoutAndDialog(isFull, from, dic, sdic, windowType, false);

		// onClick also receives ImageScanMenu item clicks, because createMenuView passes this view
		// as the menu's listener.
		this.setOnClickListener(this);
	}

	/**
	 * Inner, non-static dialog, so it reads and writes the outer view's fields for back handling
	 * and dismiss statistics.
	 */
	public class MiniQBDialog extends Dialog {
		Context mContext = null;
		/**
		 * Tracks window attachment through the attach and detach callbacks.
		 */
		boolean mAttached = false;

		public MiniQBDialog(Context context) {
			super(context);
			mContext = context;
		}

		public MiniQBDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			mAttached = true;
		}

		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			mAttached = false;
		}

		public boolean isAttached() {
			return mAttached;
		}

		@Override
		public void onBackPressed() {
			Log.d("ImageScanView", "onBackPressed");
			if (mImageEditView != null) {
				if (mImageEditView.onBackEvent()) {
					return;
				}
				
				if (mImageEditView.isShown()) {
					CancelEdit();
					return;
				}
			}
			closeDialog("", false);
		}

		@Override
		public void dismiss() {
			if (!mInDismiss) {
				mInDismiss = true;
				Log.d("ImageScanView", "dismiss");
				int browseImageCount = mMaxIndex - mMinIndex + 1;
				if (browseImageCount > 0) {
					long duration = mDuration + SystemClock.elapsedRealtime() - mStartTime;
					if (duration < 0) {
						duration = 0;
					}
					ImageScanUtils.statScanEvent(mSaveMenuShowCount, mSaveMenuClickCount, mShareMenuShowCount, 
							mShareMenuClickCount, mImageCount, browseImageCount, duration, mHasUserHandle);
				}
				MidPageController.getInstance().closeImageScanPage(false,"miniqb",false);
				super.dismiss();
			}
		}
	}

	/**
	 * Static class holding a weak reference, so queued messages do not keep the view alive; once
	 * the view is collected, messages are dropped.
	 */
	@SuppressLint("HandlerLeak")
	static private class MyHandler extends Handler
	{
		private final WeakReference<ImageScanView> mImageScanView; 

		public MyHandler(ImageScanView imageScanView)
		{
			mImageScanView = new WeakReference<ImageScanView>(imageScanView);
		}

		@Override
		public void handleMessage(Message msg)
		{

			ImageScanView imageScanView = mImageScanView.get();
			if (imageScanView != null) {
				switch (msg.what) {
				case MSG_HIDE_MENU:
					imageScanView.hideMenuView();
					break;
				case MSG_SAVE_IMG_FINISH:
					Log.d("ImageScanView", "test" + imageScanView.mImageSavePath);
					// With mHostIsWechat the toast names a fixed folder; otherwise it shows the
					// full mImageSavePath.
					if (imageScanView.mHostIsWechat) {
						Toast.makeText(imageScanView.getContext(), "图片已保存至tencent/MicroMsg/WeiXin/文件夹", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(imageScanView.getContext(), "图片保存到:" + imageScanView.mImageSavePath, Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_SAVE_IMG_FAILED:
					Toast.makeText(imageScanView.getContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
					break;
				case MSG_SHARE_IMG_FAILED:
					Toast.makeText(imageScanView.getContext(), "分享图片失败", Toast.LENGTH_SHORT).show();
					break;
				default:
				}
			}
		}
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onClick(View v) {
		hideMenuView();
		if (v.getId() == MENUDIALOG_ITEM_SENDTOFRIEND) {
			shareImage(1);
			mShareMenuClickCount++;
			onUserHandle();
		} else if (v.getId() == MENUDIALOG_ITEM_SAVETOLOCAL) {
			saveBitmapToSdcard();
			mSaveMenuClickCount++;
			onUserHandle();
		} else if (v.getId() == MENUDIALOG_ITEM_SHARE) {
			shareImage(3); 
			mShareMenuClickCount++;
			onUserHandle();
		} else if (v.getId() == MENUDIALOG_ITEM_FAVORITES) {
			shareImage(2); 
			onUserHandle();
		} else if (v.getId() == MENUDIALOG_ITEM_EDIT) {
			startEdit();
		}
	}

	/**
	 * Reads the current URL, bitmap and source on the calling thread, then saves and shares on a
	 * new thread. The id (1 send, 2 favorites, 3 share) is passed through to
	 * ImageScanUtils.shareImage.
	 */
	private void shareImage(final int id) {
		if (mImageSavePath != null) {
			final String imageUrl = mContain.getCurrentImageURL();
			final Bitmap image = mContain.getCurrentImage();
			final InputStream source = mContain.getCurrentImageSource();
			new Thread(new Runnable() {
				@Override
				public void run() {
					shareImageSync(imageUrl, image, source, id);
				}
			}).start();
		}
	}

	/**
	 * Prefers the raw source stream over the decoded bitmap and saves without a toast. It shares
	 * only when both the URL and the saved path are non-empty; otherwise it posts the share-failed
	 * message.
	 */
	private void shareImageSync(final String imageUrl, final Bitmap image, final InputStream source, final int id) {
		String srcPath = "";
		if (source != null) {
			srcPath = saveByteToSdcardSync(imageUrl, source, false);
		}
		else {
			srcPath = saveBitmapToSdcardSync(imageUrl, image, false);
		}

		if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(srcPath)) {
			ImageScanUtils.shareImage(mContext, id, srcPath);
		} else {
			Message msg = mHandler.obtainMessage(MSG_SHARE_IMG_FAILED);
			msg.sendToTarget();
		}
	}

	/**
	 * Same capture-then-thread pattern as shareImage, but the save shows a toast and triggers a
	 * media scan.
	 */
	private void saveBitmapToSdcard() {
		if (mImageSavePath != null) {
			final String imageUrl = mContain.getCurrentImageURL();
			final Bitmap image = mContain.getCurrentImage();
			final InputStream source = mContain.getCurrentImageSource();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (source != null) {
						saveByteToSdcardSync(imageUrl, source, true);
					}
					else {
						saveBitmapToSdcardSync(imageUrl, image, true);
					}
				}
			}).start();
		}
	}

	/**
	 * The file name is hashKeyForDisk(url) plus .jpg, so saving the same URL again overwrites the
	 * same file. The bitmap is written as JPEG at quality 70. Returns the absolute path, or an
	 * empty string when the input is missing or writing fails.
	 */
	private String saveBitmapToSdcardSync(final String imageUrl, final Bitmap image, final boolean needShowToast) {
		FileOutputStream out = null;
		String srcPath = "";
		boolean success = false;
		if (!TextUtils.isEmpty(imageUrl) && image != null) {
			String imageName = ImageScanContentView.hashKeyForDisk(imageUrl) + ".jpg";
			File saveFolder = new File(mImageSavePath);
			File imgFile = null;
			try {
				if (!saveFolder.exists()) {
					saveFolder.mkdirs();
				}
				imgFile = new File(mImageSavePath, imageName);
				out = new FileOutputStream(imgFile);

				image.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.flush();
				if (needShowToast) {
					Message msg = mHandler.obtainMessage(MSG_SAVE_IMG_FINISH);
					msg.sendToTarget();
				}
				srcPath = imgFile.getAbsolutePath();
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (needShowToast) {
					Message msg = mHandler.obtainMessage(MSG_SAVE_IMG_FAILED);
					msg.sendToTarget();
				}
			}
			finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only user-visible saves ask the media scanner to index the new file.
			if (needShowToast && success && imgFile != null) {
				try {
					Uri scanFile = Uri.parse("file://" + srcPath);
					Log.d("ImageScanView", "ACTION_MEDIA_SCANNER_SCAN_FILE scanFile" + scanFile.toString());
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFile);
					mContext.sendBroadcast(scanIntent);
				}
				catch (Exception e) {
					Log.d("ImageScanView", "ACTION_MEDIA_SCANNER_SCAN_FILE scanFile failed" + srcPath);
				}
			}
		} else {
			Log.d("ImageScanView", "saveBitmapToSdcardSync failed");
			if (needShowToast) {
				Message msg = mHandler.obtainMessage(MSG_SAVE_IMG_FAILED);
				msg.sendToTarget();
			}
		}
		
		return srcPath;
	}

	/**
	 * Copies the stream into the same hash-named .jpg file in 8 KB chunks. It closes the source on
	 * every path, including invalid input, so each stream can be used only once. Invalid input
	 * returns an empty string without a failure toast.
	 */
	private String saveByteToSdcardSync(final String imageUrl, final InputStream source, final boolean needShowToast) {
		boolean success = false;
		String srcPath = "";
		FileOutputStream out = null;
		if (!TextUtils.isEmpty(imageUrl) && source != null) {
			String imageName = ImageScanContentView.hashKeyForDisk(imageUrl) + ".jpg";
			File saveFolder = new File(mImageSavePath);
			File imgFile = null;
			try {
				if (!saveFolder.exists()) {
					saveFolder.mkdirs();
				}
				imgFile = new File(mImageSavePath, imageName);
				out = new FileOutputStream(imgFile);

				int bytesRead = -1;
				byte[] buffer = new byte[8 * 1024];
				// read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
				// continues.
				while ((bytesRead = source.read(buffer)) > -1) {
					out.write(buffer, 0, bytesRead);
				}
				out.flush();
				if (needShowToast) {
					Message msg = mHandler.obtainMessage(MSG_SAVE_IMG_FINISH);
					msg.sendToTarget();
				}
				srcPath = imgFile.getAbsolutePath();
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (needShowToast) {
					Message msg = mHandler.obtainMessage(MSG_SAVE_IMG_FAILED);
					msg.sendToTarget();
				}
			}
			finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (source != null) {
						source.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (needShowToast && success && imgFile != null) {
				try {
					Uri scanFile = Uri.parse("file://" + srcPath);
					Log.d("ImageScanView", "ACTION_MEDIA_SCANNER_SCAN_FILE scanFile" + scanFile.toString());
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFile);
					mContext.sendBroadcast(scanIntent);
				}
				catch (Exception e) {
					Log.d("ImageScanView", "ACTION_MEDIA_SCANNER_SCAN_FILE scanFile failed" + srcPath);
				}
			}
		} else {
			Log.d("ImageScanView", "share failed");
			try {
				if (source != null) {
					source.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return srcPath;
	}

	@Override
	public void onImageChange(int index) {
		mMaxIndex = Math.max(mMaxIndex, index);
		mMinIndex = Math.min(mMinIndex, index);
	}

	/**
	 * Builds a new menu each time it is shown, so the show counters grow once per display. The
	 * four-item layout is used only when ImageScanUtils reports QB installed and mHostIsWechat is
	 * true; otherwise three items are shown.
	 */
	ImageScanMenu createMenuView() {
		ArrayList<String> menulist = new ArrayList<String>();
		ArrayList<Integer> menuItemID = new ArrayList<Integer>();
		if (ImageScanUtils.isQbInstalled(mContext) && mHostIsWechat) {
			menulist.add("发送给朋友");
			menuItemID.add(ImageScanView.MENUDIALOG_ITEM_SENDTOFRIEND);
			mShareMenuShowCount++;
			menulist.add("保存图片");
			menuItemID.add(ImageScanView.MENUDIALOG_ITEM_SAVETOLOCAL);
			mSaveMenuShowCount++;
			menulist.add("收藏");
			menuItemID.add(ImageScanView.MENUDIALOG_ITEM_FAVORITES);
			menulist.add("编辑");
			menuItemID.add(ImageScanView.MENUDIALOG_ITEM_EDIT);
		}
		else {
			menulist.add("分享");
			menuItemID.add(ImageScanView.MENUDIALOG_ITEM_SHARE);
			mShareMenuShowCount++;
			menulist.add("保存图片");
			menuItemID.add(ImageScanView.MENUDIALOG_ITEM_SAVETOLOCAL);
			mSaveMenuShowCount++;
			menulist.add("编辑");
			menuItemID.add(ImageScanView.MENUDIALOG_ITEM_EDIT);
		}
		ImageScanMenu menuView = new ImageScanMenu(mContext, this, menulist, menuItemID);
		android.widget.FrameLayout.LayoutParams fl = new android.widget.FrameLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		menuView.setLayoutParams(fl);

		return menuView;
	}

	/**
	 * Adds a fresh menu only if none is showing. The returned true or false is passed back from
	 * onShowMenuEvent to the content view.
	 */
	private boolean showMenuView() {
		boolean result = false;
		if (mMenuView == null || !mMenuView.isShown()) {
			mMenuView = createMenuView();
			android.widget.FrameLayout.LayoutParams fl = new android.widget.FrameLayout.LayoutParams(
			        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mRootView.addView(mMenuView, fl);
			result = true;
			Log.d("ImageScanView", "show menu view");
		}

		return result;
	}

	/**
	 * Returns true only when a showing menu was removed. onImageViewClick relies on this, so one
	 * tap closes the menu and only a tap with no menu showing closes the dialog.
	 */
	private boolean hideMenuView() {
		boolean result = false;
		if (mMenuView != null && mMenuView.isShown()) {
			Log.d("ImageScanView", "hide menu");
			mRootView.removeView(mMenuView);
			mMenuView = null;
			result = true;
		}
		return result;
	}

	@Override
	public boolean onShowMenuEvent() {
		// While the detector is in a pull-down, menu requests are refused.
		if (mImageScanGestureDetector != null && mImageScanGestureDetector.isPullDowning()) {
			return false;
		}
		else {
			return showMenuView();
		}
	}

	/**
	 * A pull-down exit is allowed when there is no content, blocked while the menu is showing or
	 * an editor exists, and otherwise left to the content view.
	 */
	public boolean canExitWillPullDown() {
		if (mContain == null) {
			return true;
		}
		else if ((mMenuView != null && mMenuView.isShown()) || mImageEditView != null) {
			return false;
		}
		else {
			return mContain.canExitWillPullDown();
		}
	}

	/**
	 * Any alpha below 250 hides the menu; values of 250 and above leave it as it is.
	 */
	public void alphaTitlebarAndToolbar(int alpha) {
		if (alpha < 250) {
			hideMenuView();
		}
	}

	/**
	 * Item ids given to ImageScanMenu and compared with the clicked view's id in onClick; the two
	 * places must use the same constants.
	 */
	private static final Integer MENUDIALOG_ITEM_SHARE = -64503;
	private static final Integer MENUDIALOG_ITEM_SENDTOFRIEND = -64502;
	private static final Integer MENUDIALOG_ITEM_SAVETOLOCAL = -64501;
	private static final Integer MENUDIALOG_ITEM_FAVORITES = -64500;
	private static final Integer MENUDIALOG_ITEM_EDIT = -64499;

	@Override
	public void onImageViewClick() {
		if (!hideMenuView()) {
			closeDialog("", true);
		}
	}

	@Override
	public void onUserHandle() {
		if (!mHasUserHandle) {
			mHasUserHandle = true;
		}
	}
	
	/**
	 * A null current bitmap only shows a failure toast. Otherwise the editor replaces
	 * containerLayout in mRootView, and onBackPressed and canExitWillPullDown check mImageEditView
	 * from then on.
	 */
	private void startEdit() {
		Bitmap img = mContain.getCurrentImage();
		if (img == null) {
			Toast.makeText(mContext, "启动编辑失败，请重试！", Toast.LENGTH_SHORT).show();
		}
		else {
			mImageEditView = new IMGEditRootView(mContext, img);
			mImageEditView.setImageEditCallback(this);
			android.widget.FrameLayout.LayoutParams fl = new android.widget.FrameLayout.LayoutParams(
			        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mRootView.removeView(containerLayout);
			mRootView.addView(mImageEditView, fl);
		}
	}
	
	@Override
	public void CancelEdit() {
		mRootView.addView(containerLayout);
		mRootView.removeView(mImageEditView);
		mImageEditView = null;
	}

	@Override
	public void FinishEdit(String path) {
		if (path != null && mImageSavePath != null) {
			try {
				File f = new File(path);
				FileInputStream stream = new FileInputStream(f);
				saveByteToSdcardSync(path, stream, true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mRootView.addView(containerLayout);
		mRootView.removeView(mImageEditView);
		mImageEditView = null;
	}
}
