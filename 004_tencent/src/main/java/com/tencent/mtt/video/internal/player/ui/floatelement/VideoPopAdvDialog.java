/*
 * Shows a dialog holding a view from an IPopAdvProvider, with a close button on top, over the
 * "video_recomm_bg" colour. showAdv reads the provider's PopAdvDlgParams and applies its touch,
 * cancel, key and dim settings. It then sizes and positions the window, inserts the provider's
 * view and shows the dialog. The size comes from the provider's layout params for the current
 * orientation, or is computed from the media controller's bars when those are null.
 * onOrientationChanged repeats the sizing from the stored params while the dialog is showing.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.tbs.video.browser.export.player.ui.IPopAdvProvider;
import com.tencent.tbs.video.browser.export.player.ui.PopAdvDlgParams;

public class VideoPopAdvDialog  extends VideoDialogBase {
	private  final static String TAG = "VideoProductOperationDialog";

	FrameLayout mContentParent = null;

	/**
	 * View id given to the close button and matched in onClick to dismiss the dialog.
	 */
	private int IDC_BTN_CLOSE = 1 ;

	private final static float DIALOG_WIDTH_TO_HEIGHT_FACTOR = 0.56f;
	public static final int IDC_ERROR_TEXT_MIDDLE = 11;
	public static final int IDC_CLOSE_BTN = IDC_ERROR_TEXT_MIDDLE + 1;
	private PopAdvDlgParams mAdvDlgParams;
	private Context mAppContext;

	public VideoPopAdvDialog(IH5VideoMediaControllerInter mediaController, Context context){
		super(mediaController,context);
		mAppContext = context == null ? mediaController.getApplicationContext() : context;
		mContentParent = new FrameLayout(mAppContext);
		// The close button is the first child; the provider's view is later inserted at index 0,
		// so the button stays drawn above it.
		mContentParent.addView(getCloseBtn(mAppContext, this, IDC_BTN_CLOSE));
		mContentParent.setBackgroundColor(VideoResources.getColor("video_recomm_bg"));
	}
	
	private void initContentParentLayout(FrameLayout.LayoutParams layoutParams){
		setContentView(mContentParent , layoutParams);
		updateAnchorTopY(layoutParams);
	}
	
	/**
	 * Anchors the window to the top centre and offsets it by y so the content is vertically
	 * centred in VideoManager's height; for example, 1080 minus 600 gives y = 240.
	 */
	private void updateAnchorTopY(FrameLayout.LayoutParams layoutParams){
		int yPos = getAnchorTopY(layoutParams);
		
		WindowManager.LayoutParams p = getAttributes();
		p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		p.y = yPos;
	}
	
	private int getAnchorTopY(FrameLayout.LayoutParams layoutParams){
		return ( VideoManager.getInstance().getHeight() -  layoutParams.height )/2;
	}
	
	/**
	 * Fits the dialog between the top and bottom bars (each plus 6dp) and within 20dp side
	 * margins, then keeps the 0.56 factor between height and width. For example, height 560 gives
	 * recommWidth 1000: with 1200 available the width becomes 1000, and with 800 available the
	 * height becomes round(800 × 0.56) = 448.
	 */
	private FrameLayout.LayoutParams getContentLayoutParams() {
		int topBarHeight = ((H5VideoMediaController)mMediaController).getTopBarHeight();
		int bottomBarHeight = ((H5VideoMediaController)mMediaController).getBottomBarHeight();
		int marginTop = topBarHeight + VideoResources.getDimensionPixelSize("video_dp_6");
		int marginBottom = bottomBarHeight+ VideoResources.getDimensionPixelSize("video_dp_6");
		
		int height = mMediaController.getHeight() - marginTop - marginBottom ;
		int width = mMediaController.getWidth()- VideoResources.getDimensionPixelSize("video_dp_20") * 2;
		
		float factor = DIALOG_WIDTH_TO_HEIGHT_FACTOR;
		int recommWidth = Math.round(height / factor);
		if (recommWidth < width) {
			width = recommWidth;
		} else {
			height = Math.round( (width) * factor);
		}

		// On a tablet both sides are scaled by 600 divided by the display's smallest width in dp.
		// For example, 1200 px at 320 dpi is 600 dp, which gives a factor of 1.0.
		if(DeviceUtils.isRealPad(mAppContext)) {
			WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
			int jxWidh = wm.getDefaultDisplay().getWidth();
			int jxHeight = wm.getDefaultDisplay().getHeight();
			int baseSmallWith = 600;
			int densityDpi = DeviceUtils.getDensityDpi(mAppContext);
			int smallestWidth = Math.min(jxWidh, jxHeight) * 160 / densityDpi;
			float xFactor = baseSmallWith / (float) smallestWidth;
			width = (int) (width * xFactor);
			height = (int) (height * xFactor);
		}

		return new FrameLayout.LayoutParams(width,height);
	}
	
	public void onClick(View view) {
		super.onClick(view);
		final int id = view.getId();
		if (id == IDC_BTN_CLOSE) {
			dismiss();
		}
	}
	
	protected void doDismiss() {
		LogUtils.d(TAG, "doDismiss");
		super.doDismiss();
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Back key presses are swallowed, so they never dismiss this dialog; other keys and back
		// key-ups go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true; // 消费back键
		}
		return super.onKey( dialog, keyCode, event);
	}

	/**
	 * Does nothing if the provider or its params are null; the params are kept for later
	 * orientation changes.
	 */
	public void showAdv(IPopAdvProvider popAdvProvider){
		if( popAdvProvider == null )
			return;
		PopAdvDlgParams advDlgParams = popAdvProvider.getPopAdvDlgParams();
		if ( advDlgParams != null){
			mAdvDlgParams = advDlgParams;

			setConsumeTouchEventOutSide(advDlgParams.mConsumeTouchEventOutSide);
			setCanceledOnTouchOutside(advDlgParams.mCanceledOnTouchOutside);
			setCancelable(advDlgParams.mCancelable);
			setConsumeKeyEvent(advDlgParams.mConsumeKeyEnent);
			setDimAmount(advDlgParams.mDialogDimAmount);
			
			initContentParentLayout( getDialogParams(advDlgParams));

			// A missing content layout makes the provider's view fill the dialog.
			if ( advDlgParams.mContentLayoutParams == null ){
				advDlgParams.mContentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
			}
			mContentParent.addView(popAdvProvider.getPopAdvView(), 0 , advDlgParams.mContentLayoutParams );
			show();
		}
	}
	
	private FrameLayout.LayoutParams getDialogParams(PopAdvDlgParams advDlgParams){
		// Landscape only when height is strictly less than width; a square area uses the portrait
		// params.
		boolean landscape = VideoManager.getInstance().getHeight() <  VideoManager.getInstance().getWidth() ? true : false;
		FrameLayout.LayoutParams dlgParams = landscape ? advDlgParams.mDialogParamsLand : advDlgParams.mDialogParamsPortrait;
		if( dlgParams  == null ){
			dlgParams  = getContentLayoutParams();
		}
		return dlgParams;
	}
	
	/**
	 * Works only after showAdv has stored params and while the dialog is showing; updates width,
	 * height and y, then reapplies the window attributes.
	 */
	public void onOrientationChanged() {
		if ( mAdvDlgParams != null && isShowing() ) {
			WindowManager.LayoutParams lp = getAttributes();
			FrameLayout.LayoutParams dlgParams = getDialogParams(mAdvDlgParams);
			lp.width	=	dlgParams.width;
			lp.height	=	dlgParams.height;
			lp.y = getAnchorTopY(dlgParams);
			
			mContentParent.setLayoutParams( dlgParams );
			setAttributes(lp);
		}
	}
}
