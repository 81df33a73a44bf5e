/*
 * Shows a bitmap full screen on black, below a 48 dp title bar whose back button asks the owning
 * FileReaderView to remove this view. Every touch is consumed. Only the four-argument constructor
 * builds the UI. saveImageToGallery writes a bitmap as a JPEG into an images folder, under the
 * app's package name on external storage, adds it to the media store and then has it scanned.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;

public class FileImageScanView extends LinearLayout {

	private String TAG = "FileImageScanView";
	private FileReaderView mFileReaderView;
	private Context mContext;
	private Drawable mBanner;
	private ImageView mBackIv;
	private ZipDialog mZipDialog = null;
	private Bitmap mBitmap;
	private int mParentWidth;

	/**
	 * Builds no children and only stores the references.
	 */
	public FileImageScanView(Context context, FileReaderView fileReaderView) {
		super(context);
		mFileReaderView = fileReaderView;
		mContext = context;
	}

	public FileImageScanView(Context context, FileReaderView fileReaderView,
			Bitmap bmp, int parentWidth) {
		super(context);
		mFileReaderView = fileReaderView;
		mContext = context;
		mBitmap = bmp;
		mParentWidth = parentWidth;
		// initUI reads the bitmap's size, so bmp must not be null here.
		initUI();
	}

	private void initUI() {
		setBackgroundColor(Color.parseColor("#ff000000"));
		setOrientation(LinearLayout.VERTICAL);
		FrameLayout titleLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams titleParmas = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48.0F));
		addView(titleLayout, titleParmas);
		titleLayout.setBackgroundColor(Color.BLACK);
		mBackIv = new ImageView(getContext());
		mBackIv.setImageDrawable(UIUtils.addStateDrawable(
				"x5_midpage_update_qb_back_normal",
				"x5_midpage_update_qb_back_pressed",
				"x5_midpage_update_qb_back_pressed"));
		mBackIv.setScaleType(ImageView.ScaleType.CENTER);
		FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(
				MidPageUtils.dp2px(32.0F), -1);
		backLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		backLp.leftMargin = MidPageUtils.dp2px(9.0F);
		titleLayout.addView(mBackIv, backLp);
		mBackIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "back click");
				mFileReaderView.removeFileImageScanView();
			}
		});
		LinearLayout contentLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setBackgroundColor(Color.BLACK);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, contentLp);

		ImageView logIv = new ImageView(getContext());
		logIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		logIv.setImageBitmap(mBitmap);
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		Log.d(TAG, "bitmap w is " + w + " h is " + h);
		// Landscape images are scaled to the parent width, keeping their aspect ratio; portrait or
		// square ones keep their own pixel height. For example, a 2000 x 1000 bitmap in a
		// 1080-wide parent gives 1080 * 1000 / 2000 = 540. The width is always mParentWidth.
		int h_layout = h;
		if(w > h) {
			h_layout = (mParentWidth * h)/w;
		}
		Log.d(TAG, "mParentWidth is " + mParentWidth + " h_layout is " + h_layout);
		LinearLayout.LayoutParams logLp = new LinearLayout.LayoutParams(
				mParentWidth, h_layout);
		logLp.gravity = Gravity.CENTER;
		contentLayout.addView(logIv, logLp);
	}

	public void saveImageToGallery(Bitmap bitmap) {
		String fileName = System.currentTimeMillis() + ".jpg"; // 命名图片
		String basePath = Environment.getExternalStorageDirectory().getPath();
		File root = new File(basePath, mContext.getApplicationContext()
				.getApplicationInfo().packageName);
		File dir = new File(root, "images");
		File file = null;
		// mkdirs returns false when the folder already exists, so isDirectory covers that case. If
		// neither holds, the method logs and stops.
		if (dir.mkdirs() || dir.isDirectory()) {
			file = new File(dir, fileName);
		} else {
			Log.e(TAG, "saveImageToGallery cannot create " + dir.getPath());
			return;
		}
		// Write failures are printed; the method then returns without the MediaStore insert or
		// the scan.
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			// A failure here is only printed, and scanning still follows.
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// From KitKat on, the path goes to the media scanner, whose callback broadcasts a scan
		// request for the returned uri. Older versions instead broadcast a media-mounted intent
		// for the parent folder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MediaScannerConnection.scanFile(mContext,
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Intent mediaScanIntent = new Intent(
									"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
							mediaScanIntent.setData(uri);
							mContext.sendBroadcast(mediaScanIntent);
							Log.d(TAG, "saveImageToGallery ok 01");
						}
					});
			file.delete();
			MediaScannerConnection.scanFile(mContext,
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Intent mediaScanIntent = new Intent(
									"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
							mediaScanIntent.setData(uri);
							mContext.sendBroadcast(mediaScanIntent);
							Log.d(TAG, "saveImageToGallery ok 02");
						}
					});
		} else {
			String relationDir = file.getParent();
			File file2 = new File(relationDir);
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.fromFile(file2.getAbsoluteFile()));
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Returning true claims every touch, so taps here do not reach views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent");

		return true;
	}
}
