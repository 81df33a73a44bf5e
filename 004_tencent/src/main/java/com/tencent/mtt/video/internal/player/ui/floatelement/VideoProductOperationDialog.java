/*
 * Hosts a web view from an IVideoWebViewProxy inside a dialog and loads the given URL. Error text,
 * a loading spinner and an optional close button are stacked over the web view. The constructor
 * runs initUI, which builds every layer, applies the window position and starts loading. Because
 * initUI runs from this constructor, subclass field initializers have not yet run when the hooks
 * are called. Subclasses fill in the hooks initWebContainer, addCloseBotton, setDialogSize and
 * setAnchorPosition. updateDialogSize chains these to recompute the size, the anchor, the
 * container params and the window attributes. Clicks on the dialog's clickable views are passed on
 * to mItemClickListener.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.tbs.video.export.VideoEngine;

import java.util.HashMap;
import java.util.Map;

public class VideoProductOperationDialog extends VideoDialogBase {

	protected H5VideoProductOperationController mProductController;
	protected Context mContext;
	protected IVideoWebViewProxy mDialogProxy = null;
	protected FrameLayout mWebContainer;
	protected View mWebview = null;
	protected String mUrl = "";
	/**
	 * Dialog size in pixels; stays -1 until a subclass's setDialogSize or initWebContainer sets
	 * it.
	 */
	protected int mWidth = -1;
	protected int mHeight = -1;
	/**
	 * Window offsets applied by initDlgParams and updateDlgAttributes; setAnchorPosition resets
	 * both to 0 in the base class.
	 */
	protected int mAnchorTopY = -1;
	protected int mAnchorLeftX = -1;
	/**
	 * 0 means not yet known, 1 means the panel is taller than wide, and 2 means wider than tall;
	 * getPanelWidth and getPanelHeight read it and may change 0 to 1.
	 */
	protected int mOrientation = 0;

	protected int mScreenWidth;
	protected int mScreenHeight;
	protected View.OnClickListener mItemClickListener = null;
	protected H5VideoMediaController mMediaControllerInstance = null;
	
	protected LinearLayout mErrorTextContainer;
	protected LinearLayout mLoadingContainer;
	protected VideoImageButton mLoadingImg;
	protected View mErrorBg;
	protected int mMarginLeft;
	protected int mMarginTop;
	protected int mMarginRight;
	protected int mMarginBottom;
	
	protected int touchableX0;
	protected int touchableY0;
	protected int touchableX1;
	protected int touchableY1;
	
	protected final static float DIALOG_WIDTH_TO_HEIGHT_FACTOR = 0.56f;
	public static final int IDC_ERROR_TEXT_MIDDLE = 11;
	public static final int ID_CLOSE_BTN = IDC_ERROR_TEXT_MIDDLE+ 1;
	protected static final String TAG = "VideoProductOperationDialog";
	
	public IVideoWebViewProxy getWebViewProxy() {
		return mDialogProxy;
	}
	
	public VideoProductOperationDialog(H5VideoMediaController mediaController,
			H5VideoProductOperationController productController, Context context,
			IVideoWebViewProxy webViewProxy,  int dlgType, String url) {
		super(mediaController, context, dlgType);
		mContext = context;
		mDialogProxy = webViewProxy;
		mUrl = url;
		mProductController = productController;
		mMediaControllerInstance = mediaController;
		initUI();
	}

	
	/**
	 * Expects initWebContainer to have created mWebContainer, because it is used right after the
	 * call.
	 */
	private void initUI() {
		FrameLayout.LayoutParams webContainerParams = initWebContainer();
		mWebContainer.setLayoutParams(webContainerParams);

		setAutoAdjustSize(false);
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWebContainer.setBackgroundColor(VideoResources.getColor("video_recomm_bg"));
		
		// If the proxy cannot supply a view, the exception message, QUA and install directories
		// are uploaded as a beacon event, and mWebview stays null so it is never added.
		try {
			mWebview = mDialogProxy.getView(0);
		} catch (Throwable e) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("exception", e.getMessage());
			params.put("qua", TbsInfoUtils.getQUA2());
			params.put("DexOutPutDir", VideoEngine.sTbsDexOutPutDir);
			params.put("TbsInstallDir", VideoEngine.sTbsInstallDir);
			X5CoreBeaconUploader.getInstance(mMediaControllerInstance.getApplicationContext()).upLoadToBeacon("tbs_video_dialog_newinterface_crash", params);
		}
		
		if (mWebview != null) {
			// The transparent web view background lets the container's colour show through.
			mWebview.setBackgroundColor(0);
			mWebContainer.addView(mWebview, l);
		}
		
		// Children are stacked in order (web view, error background, error text, loading, close
		// button), so each later layer draws above the earlier ones.
		mErrorBg = new View(mContext);
		l = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mErrorBg.setBackgroundColor(VideoResources.getColor("video_recomm_bg"));
		mErrorBg.setVisibility(View.GONE);
		mWebContainer.addView(mErrorBg, l);
		
		mErrorTextContainer = new LinearLayout(mContext);
		TextView textView = new TextView(mContext);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_12"));
		textView.setTextColor(VideoResources.getColor("video_recomm_error"));
		TextView middleTextView = new TextView(mContext);
		middleTextView.setTextColor(VideoResources.getColor("video_recomm_error_remen"));
		middleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_12"));
		// Only the middle text is clickable; its id lets the item listener tell it apart from the
		// close button.
		middleTextView.setOnClickListener(this);
		middleTextView.setId(IDC_ERROR_TEXT_MIDDLE);
		TextView lastTextView = new TextView(mContext);
		lastTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_12"));
		lastTextView.setTextColor(VideoResources.getColor("video_recomm_error"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setText(VideoResources.getString("video_recomm_error_tips_prefix"));
		middleTextView.setText(VideoResources.getString("video_recomm_error_tips_middle"));
		lastTextView.setText(VideoResources.getString("video_recomm_error_tips_surfix"));
		mErrorTextContainer.addView(textView, params);
		mErrorTextContainer.addView(middleTextView, params);
		mErrorTextContainer.addView(lastTextView, params);
		mErrorTextContainer.setVisibility(View.GONE);
		l = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l.gravity = Gravity.CENTER;
		mWebContainer.addView(mErrorTextContainer, l);
		
		
		//loading
		mLoadingContainer = new LinearLayout(mContext);
		mLoadingImg = new VideoImageButton(mContext);
		textView = new TextView(mContext);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_12"));
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin =  VideoResources.getDimensionPixelSize("video_dp_8");
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLoadingContainer.addView(mLoadingImg, params);
		if(mLoadingContainer != null && mLoadingImg != null){
			l = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			l.gravity = Gravity.CENTER;
			mLoadingContainer.setVisibility(View.GONE);
			mWebContainer.addView(mLoadingContainer, l);
		}
		
		//close button
		addCloseBotton();
		
		// The container keeps the layout params returned by initWebContainer.
		setContentView(mWebContainer, webContainerParams);
		WindowManager.LayoutParams p = getAttributes();

		// Uses the anchor fields as they stand at this point, which is -1 unless a subclass hook
		// has set them.
		initDlgParams(p);
		// Touches outside the window pass through and do not cancel the dialog.
		setConsumeTouchEventOutSide(false);// 不吃点击事件。
		setCanceledOnTouchOutside(false);

		// Gives the web view mWidth × mHeight bounds before the URL starts loading.
		preLayout();
		Log.d("DialogCostTime", "loadUrl");
		mDialogProxy.loadUrl(mUrl);
		LogUtils.d(TAG, "load recomm url "+mUrl);
	}

	protected void preLayout(){
		if (mWebview != null) {
			mWebview.layout(0, 0, mWidth, mHeight);
		}
	}

	protected void initDlgParams(WindowManager.LayoutParams p) {
		p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		p.y = mAnchorTopY;
		p.x = mAnchorLeftX;
	}

	/**
	 * Empty in the base class; subclasses that want a close button call doAddCloseBtn here.
	 */
	protected void addCloseBotton(){
	}

	/**
	 * Places a close button in the top-right corner with 7dp padding; its clicks arrive in onClick
	 * under ID_CLOSE_BTN.
	 */
	protected void doAddCloseBtn(){
		VideoImageButton btnClose = new VideoImageButton(mContext);
		btnClose.setImageDrawable("video_small_window_close");
		btnClose.setOnClickListener(this);
		btnClose.setId(ID_CLOSE_BTN);
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l.gravity = Gravity.TOP | Gravity.RIGHT;
		int padding = VideoResources.getDimensionPixelSize("video_dp_7");
		btnClose.setPadding(padding, padding, padding,padding);
		mWebContainer.addView(btnClose, l);
	}

	protected FrameLayout.LayoutParams initWebContainer(){
		return null;
	}

	/**
	 * VISIBLE starts a linear spin about the image's centre, one full turn every 700 ms, repeated
	 * forever; any other value stops the spin before the visibility is applied.
	 */
	public void setLoadingContainerVisible(int visible){
		if(visible == View.VISIBLE){
			RotateAnimation rotateAnimation = new RotateAnimation(0, +360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration( 700 );
			rotateAnimation.setRepeatMode(Animation.RESTART);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			mLoadingImg.startAnimation(rotateAnimation);
		}else{
			mLoadingImg.clearAnimation();
		}
		mLoadingContainer.setVisibility(visible);
	}

	/**
	 * The error background and the error text always share one visibility, so the background hides
	 * the web view whenever the text is shown.
	 */
	public void setErrorContainerVisible(int visible){
		mErrorTextContainer.setVisibility(visible);
		mErrorBg.setVisibility(visible);
	}
	
	public void setItemClickListener(View.OnClickListener clickListener) {
		mItemClickListener = clickListener;
	}
	
	/**
	 * The base class handles the click first; then the middle error text and the close button both
	 * reach the item listener.
	 */
	public void onClick(View v) {
		super.onClick(v);
		if (mItemClickListener != null) {
			mItemClickListener.onClick(v);
		}
	}

	protected void doDismiss() {
		LogUtils.d(TAG, "doDismiss");
		super.doDismiss();
	}

	protected void destroyProxy(){
		if (mDialogProxy != null) {
			mDialogProxy.destroy();
		}
	}

	/**
	 * A back key-down is consumed and passed to the product controller's onKeyBack; everything
	 * else goes to the base class.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
		LogUtils.d(TAG, "husky - onKey "+ keyCode);
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ret = true;
			mProductController.onKeyBack();
		} else {
			ret = super.onKey(dialog, keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * Recomputes only when the value differs, so repeated calls with the same orientation do
	 * nothing.
	 */
	public void onConfirationChanged(int orientation) {
		if (mOrientation != orientation) {
			mOrientation = orientation;
			updateDialogSize();
		}
	}

	/**
	 * The size is set first so the anchor, the container and the window attributes all use the new
	 * mWidth and mHeight.
	 */
	public void updateDialogSize() {
		setDialogSize();
		setAnchorPosition();
		setWebContainerSize();
		updateAttributes();
	}

	/**
	 * Copies the size into the container's current layout params; nothing happens if it has none.
	 */
	protected void setWebContainerSize(){
		if (mWebContainer != null) {
			ViewGroup.LayoutParams lp = mWebContainer.getLayoutParams();
			if (lp != null) {
				lp.width = mWidth;
				lp.height = mHeight;
			}
		}
	}

	protected void setDialogSize(){

	}

	/**
	 * For example, a 720×1280 panel with mOrientation 0 returns 720 and records orientation 1;
	 * with orientation 2 the same panel returns 1280.
	 */
	protected int getPanelWidth() {
		int width = 0;
		if (mOrientation == 1) {
			width = Math.min(mMediaControllerInstance.getWidth(), mMediaControllerInstance.getHeight());
		} else if (mOrientation == 2) {
			width = Math.max(mMediaControllerInstance.getWidth(), mMediaControllerInstance.getHeight());
		} else {
			width = mMediaControllerInstance.getWidth();
			if( width < mMediaControllerInstance.getHeight() ){
				mOrientation = 1;
			}
		}
		return width;
	}
	
	/**
	 * The mirror of getPanelWidth: the larger side for orientation 1, the smaller for 2, otherwise
	 * the current height, setting orientation 1 when the height exceeds the width.
	 */
	protected int getPanelHeight() {
		int width = 0;
		if (mOrientation == 1) {
			width = Math.max(mMediaControllerInstance.getWidth(), mMediaControllerInstance.getHeight());
		} else if (mOrientation == 2) {
			width = Math.min(mMediaControllerInstance.getWidth(), mMediaControllerInstance.getHeight());
		} else {
			width = mMediaControllerInstance.getHeight();
			if( width > mMediaControllerInstance.getWidth() ){
				mOrientation = 1;
			}
		}
		return width;
	}

	/**
	 * A dialog on screen gets new window attributes; a hidden one only has its web view laid out
	 * again at the new size.
	 */
	protected void updateAttributes() {
		if (isShowing()) {
			updateDlgAttributes();
		} else {
			if (mWebview != null) {
				mWebview.layout(0, 0, mWidth, mHeight);
			}
		}
	}
	
	/**
	 * "PLAYER_RECOMM" and "PLAYER_STOP" map to type 2, and any other action, including null, maps
	 * to 1.
	 */
	public static int getDialogShowType(String action) {
		int dlgType = 1;
		if ("PLAYER_RECOMM".equals(action) || "PLAYER_STOP".equals(action)) {
			dlgType = 2;
		}
		return dlgType;
	}
	
	/**
	 * Writes the current size and anchor into the window attributes and reapplies them.
	 */
	public void updateDlgAttributes() {
		WindowManager.LayoutParams p = getAttributes();
		if (p != null) {
			p.width = mWidth;
			p.height = mHeight;
			p.y = mAnchorTopY;
			p.x = mAnchorLeftX;
			setAttributes(p);
		}
	}

	/**
	 * Base placement at 0,0 from the top-centre gravity; subclasses override it to place the
	 * dialog.
	 */
	protected void setAnchorPosition(){
		mAnchorLeftX = 0;
		mAnchorTopY = 0;
	}

	public int getOrientation() {
		return mOrientation;
	}

}
