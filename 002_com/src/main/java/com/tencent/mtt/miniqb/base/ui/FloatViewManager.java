/*
 * Manages one full-size panel layer that floats menu views over the web view frame held by
 * BaseUiManager. Views go in through addViewToMenuLayer, which attaches the layer to that frame on
 * first use and raises it to the front. Visibility, touchability, background and size are then
 * adjusted on the same layer.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;

public class FloatViewManager {

	public FloatViewManager(Context context) {
        // The anonymous subclass makes the layer fill its parent in both directions after the base
        // parameters are set.
        mMenuPanelLayer = new MainWindowPanelLayer(context){
        	@Override
        	protected void initParams() {
        		super.initParams();

				mLp.height = FrameLayout.LayoutParams.MATCH_PARENT;
				mLp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			}
        };
        mMenuPanelLayer.setWillNotDraw(false);
	}

	public void setBlankOnClickListener(View.OnClickListener listener) {
		if (mMenuPanelLayer != null) {
			mMenuPanelLayer.setOnClickListener(listener);
		}
	}

	/**
	 * A view already in the layer only gets new layout params; otherwise it is added, and failures
	 * are printed and ignored. If the layer has no parent yet, it is attached to the web view
	 * frame and brought forward, so that frame must already be set in BaseUiManager.
	 */
	public void addViewToMenuLayer(View view, FrameLayout.LayoutParams flp) {
		if(mMenuPanelLayer != null) {
			try{
				if(view.getParent() == mMenuPanelLayer) {
					mMenuPanelLayer.updateViewLayout(view, flp);
				}else {
					mMenuPanelLayer.addView(view, flp);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			if (mMenuPanelLayer.getParent() == null) {
				resetMenuLayerParent();
				mMenuPanelLayer.attachToParent();
				brintToFontBefore();
				brintToFontAfter();
			}
		}
	}

	private void resetMenuLayerParent(){
		mMenuPanelLayer.setParent(BaseUiManager.getInstance().getWebViewFrame());
	}

	public void removeViewFromMenuLayer(View view){
		if(view != null && (view.getParent() == mMenuPanelLayer)){
			mMenuPanelLayer.removeView(view);
		}
	}

	/**
	 * No-op without a host activity. The height becomes the larger screen dimension, anchored
	 * bottom-left: for example, 1080 by 1920 gives 1920 in either orientation. The params object
	 * is created once and reused.
	 */
	public void updateMenuLayerLayoutParams() {
		Activity activity = BaseUiManager.getInstance().getHostActivity();
		if (activity != null) {
			if(mMenuPanelParams == null){
				mMenuPanelParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
			}

			int screenHeight = GdiMeasureImpl.getScreenHeight(activity);
			int screenWidth = GdiMeasureImpl.getScreenWidth(activity);
			int updateHeight = Math.max(screenHeight, screenWidth);

			mMenuPanelParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			mMenuPanelParams.height = updateHeight;
			mMenuPanelLayer.updateParams(mMenuPanelParams);
		}
	}

	public void updateMenuView(View view, FrameLayout.LayoutParams flp) {
		if (view != null && view.getParent() == mMenuPanelLayer) {
			mMenuPanelLayer.updateViewLayout(view, flp);
			brintToFontBefore();
		}
	}

	private FrameLayout.LayoutParams mMenuPanelParams;
	/**
	 * Expects the layer's parameters to be WindowManager.LayoutParams. Disabling sets both
	 * not-focusable and not-touchable so input passes through, and enabling clears them.
	 */
	public void enableMenuLayer(boolean flag) {
        WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) mMenuPanelLayer
                .getLayoutParameters();
        if (!flag) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags &= (~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            params.flags &= (~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        mMenuPanelLayer.updateParams(params);
	}

	/**
	 * Showing a detached layer first removes it from any old parent, then reattaches it to the
	 * current web view frame and brings it forward; other values only change visibility.
	 */
	public void setMenuLayerVisibity(int visibity) {
		if (visibity == View.VISIBLE) {
			if (!mMenuPanelLayer.mAttached) {
				if (mMenuPanelLayer.getParent() instanceof ViewGroup) {
					((ViewGroup)mMenuPanelLayer.getParent()).removeView(mMenuPanelLayer);
				}
				resetMenuLayerParent();
				mMenuPanelLayer.attachToParent();
				brintToFontBefore();
				brintToFontAfter();
			}
		}
		mMenuPanelLayer.setVisibility(visibity);
	}

	public void setMenuLayerBackgroundColor(int color) {
		if (mMenuPanelLayer != null) {
			mMenuPanelLayer.setBackgroundColor(color);
		}
	}

	/**
	 * Works only once a background exists, for example one set by setMenuLayerBackgroundColor.
	 */
	public void setMenuLayerBackgroundAlpha(int alpha){
		if (mMenuPanelLayer != null && mMenuPanelLayer.getBackground() != null){
			mMenuPanelLayer.getBackground().setAlpha(alpha);
			mMenuPanelLayer.invalidate();
		}
	}
	
	public void brintToFontBefore() {
		if (mMenuPanelLayer != null) {
			mMenuPanelLayer.bringToFront();
		}
	}

	public void brintToFontAfter() {
	}

	private PanelLayer mMenuPanelLayer;
}
