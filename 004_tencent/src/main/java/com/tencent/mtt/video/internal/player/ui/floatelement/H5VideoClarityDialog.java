/*
 * Pop-up holding the clarity menu view in a frame 75dp wide, shown at a point set by the
 * controller. The constructor builds the menu from titles and ids, marks showingRatio as selected,
 * sets the background, wraps the menu in a root frame and attaches the animations to the menu
 * view. show writes top-left gravity, the stored point and the fixed width into the window
 * attributes before showing, so setPopupPoint must come before show.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.resource.VideoResources;

import java.util.ArrayList;

public class H5VideoClarityDialog extends VideoDialogBase {
	
	private H5VideoMenuView mContentView; 
	/**
	 * Defaults to the origin, so a dialog shown without setPopupPoint opens at the top-left
	 * corner.
	 */
	public Point mClickPoint = new Point(0, 0);
	private FrameLayout mRootView; 
    private int mWidth = 0;    
	
	public H5VideoClarityDialog(IH5VideoMediaControllerInter mediaControllerInstance,
			Context context, int showingRatio,
			ArrayList<String> contentString,
			ArrayList<Integer> buttonsId,
			android.view.View.OnClickListener clickListener, int height) {
		super(mediaControllerInstance,context);     
        // One width is used for the menu view, the window and getContentTotalWidth, so the
        // controller centres the dialog with the same value it is drawn at.
        mWidth = VideoResources.getDimensionPixelSize("video_dp_75");    
		mContentView = new H5VideoMenuView(context, contentString, buttonsId, clickListener, height);        
	    mContentView.setSelectItem(showingRatio); 	        
	    mContentView.setItemGravityCenter(); //item 居中阅览
        mContentView.setBackgroundDrawable(VideoResources.getDrawable("video_pop_clarity_bg"));
        
        mRootView = new FrameLayout(context);
		// The menu view is mWidth wide with a wrap-content height inside the root frame.
		mRootView.addView(mContentView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT); 

        setContentView(mRootView,new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT));
        
        setAnimation(getEnterAnimation(), getExitAnimation());    
        setAnimationView(mContentView);
	}

	private Animation getEnterAnimation() {
    	 // The enter animation plays once.
    	 Animation animation=VideoResources.getAnimation("video_clarity_showing_enter_anim");
    	 animation.setRepeatCount(0);
    	 return animation;
	}

	private Animation getExitAnimation() {
		 Animation animation=VideoResources.getAnimation("video_clarity_showing_exit_anim");
	     return animation;
	}
	
	/**
     * 内容总高度
     */
    public int getContentTotalHeight()
 	{
 		// The controller subtracts this height from the button's top so the dialog ends just above
 		// it.
 		return mContentView.getTotalHeight();
 	}
    
    /**
     * 内容总宽度
     */
    public int getContentTotalWidth()
 	{
        return mWidth;
 	}
    
	public void setSelectItem(int indx)
	{
		mContentView.setSelectItem(indx);
	}
	
	public void setPopupPoint(Point point)
	{
		mClickPoint = point; 
	}

	@Override
	public void show() {
		WindowManager.LayoutParams lp = getAttributes();
		// With TOP|LEFT gravity, x and y become offsets from the top-left corner.
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = mClickPoint.x;
		lp.y = mClickPoint.y;

        lp.width = mWidth;
		
		super.show();
	}
    
}
