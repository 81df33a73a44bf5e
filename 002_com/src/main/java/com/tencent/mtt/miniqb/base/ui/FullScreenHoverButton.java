/*
 * A hover button that switches the mid-page view between full-screen and normal mode when clicked.
 * It keeps its last position in memory and places itself again when the screen size changes.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class FullScreenHoverButton extends HoverButton {

	private MidPageView mParentView = null;

	/**
	 * -1 means no saved position, so restorePosition falls back to the bottom-right of the area.
	 */
	private int mPosx = -1;
	private int mPosy = -1;
	private int mWidth;
	private int mHeight;
	private Context mContext =null;
	/**
	 * The movement area spans the device width and height minus 26 dp at the bottom, with the two
	 * values swapped outside portrait; without a context it is 200 by 200.
	 */
	public FullScreenHoverButton(Context context, MidPageView pv) {
		super(context);
		mParentView = pv;
		mContext = context;
		if (mContext !=null) {
			Configuration config = mContext.getResources().getConfiguration();
			if(config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setArea(0, 0, DeviceUtils.getWidth(context), DeviceUtils.getHeight(context)- MidPageUtils.dp2px(26));
			} else {
				setArea(0, 0, DeviceUtils.getHeight(context), DeviceUtils.getWidth(context)-MidPageUtils.dp2px(26));
			}
		} else {
			setArea(0, 0, 200, 200);
		}
		restorePosition();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Moves the button to the bottom-right of the new area with a 2 dp margin, then to an edge;
	 * any exception from moveToEdge is ignored.
	 */
	@SuppressLint("NewApi")
	public void onScreenChange(int width, int height){
		setArea(0, 0, width, height);
		int px = MidPageUtils.dp2px(2);
		moveTo(width - getWidth() - px, height - getHeight() - px);
		
		try{
			moveToEdge();
		}catch(Exception e){
			
		}
	}
	@Override
	protected void onClick() {
		if (mParentView != null) {
			if (mParentView.isFullScreen()) {
				mParentView.exitFullScreen();
			} else {
				mParentView.enterFullScreen();
			}
		}
	}

	@Override
	protected void savePosition(int x, int y) {
		mPosx = x;
		mPosy = y;
	}

	@Override
	protected void restorePosition() {
		Point point = new Point(mPosx, mPosy);
		if (point.x == -1 || point.y == -1) {
			point.x = mArea.right - mWidth;
			point.y = mArea.bottom - mHeight;
		}
		moveTo(point.x, point.y);
	}
	
}
