/*
 * Extends ImageView so that its background, image, masks and decorations come from named resource
 * and color ids. A QBImageViewResourceManager, created in the constructor, holds that state. Most
 * setters and state changes here only forward to the manager. Enabled, pressed, selected and
 * visibility changes reach the manager before the framework. Drawing runs the manager's pre-draw
 * step, the normal image draw, then decorations and post-draw. Skin switches and night-mode
 * changes rebuild the state-list drawables and refresh the half-transparent night mask.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

public class QBImageView extends ImageView implements QBViewInterface
{
	/**
	 * Integer.MAX_VALUE marks a top-right icon margin as unset; setNeedTopRightIcon passes this
	 * value for both margins.
	 */
	public static final int INVALID_MARGIN = Integer.MAX_VALUE;
	public static final int TOP_RIGHT_ICON_ALIGN_CENTER = 0;
	public static final int TOP_RIGHT_ICON_ALIGN_RIGHT = 1;
	public static final int TOP_RIGHT_ICON_ALIGH_CENTER_LEFT = 2;
	public static final int TOP_RIGHT_ICON_ALIGH_CENTER_RIGHT = 3;

	/**
	 * Public so callers can reach the manager's fields directly; it is assigned only after the
	 * ImageView constructor returns, so it is null during super's construction.
	 */
	public QBImageViewResourceManager mQBImageViewResourceManager;
    public QBImageView(Context context)
    {
        // Defaults to letting the manager handle the background automatically.
        this(context, true);
    }
    
    public QBImageView(Context context, boolean needAutoManageBackground)
    {
    	super(context, null, 0);
		// The scale type defaults to CENTER before the manager exists, so any later image is drawn
		// unscaled unless the caller changes it.
		setScaleType(ScaleType.CENTER);
		mQBImageViewResourceManager = new QBImageViewResourceManager(this, needAutoManageBackground);
        if(UIDeviceUtils.isE800)
        {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    public void setImageMaskColorId(String colorId)
    {
        mQBImageViewResourceManager.setImageMaskColorId(colorId);
    }
    
    public void setImageSize(int widthDip, int heightDip)
    {
    	// Sizes are stored before anything is rebuilt, so each rebuild below uses the new size.
    	mQBImageViewResourceManager.mImageWidth = widthDip;
        mQBImageViewResourceManager.mImageHeight = heightDip;
        if(mQBImageViewResourceManager.hasStandardImage())
        {
        	mQBImageViewResourceManager.buildImageStateListDrawable();
        }
        // Re-applies the current bitmap and then the current drawable so they take the new size;
        // if both are set, the drawable goes last.
        if(mQBImageViewResourceManager.mImageBitmap != null )
        {
        	mQBImageViewResourceManager.setImageBitmap(mQBImageViewResourceManager.mImageBitmap);
        }
        
        if(mQBImageViewResourceManager.mImageDrawable != null )
        {
        	mQBImageViewResourceManager.setImageDrawable(mQBImageViewResourceManager.mImageDrawable);
        }
    }

    public void setBackgroundNormalIds(
            String normalBgResName,
            String normalBgColorId)
    {
    	// States the caller does not give are passed as UNDEFINED, and the disabled alpha is 255,
    	// which is fully opaque.
    	setBackgroundNormalPressDisableIds(normalBgResName, normalBgColorId, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }
    
    public void setBackgroundNormalPressIds(
            String normalBgResName,
            String normalBgColorId,
            String pressBgResName,
            String pressBgColorId)
    {
    	setBackgroundNormalPressDisableIds(normalBgResName, normalBgColorId, pressBgResName, pressBgColorId, QBViewResourceManager.UNDEFINED, 255);
    }

    public void setBackgroundNormalPressDisableIds(
            String normalBgResName,
            String normalBgColorId,
            String pressBgResName,
            String pressBgColorId,
            String disabledBgResName,
            int    disabledBgAlpha)
    {
    	mQBImageViewResourceManager.setBackgroundNormalPressDisableIds(normalBgResName, normalBgColorId, pressBgResName, pressBgColorId, disabledBgResName, disabledBgAlpha);
    }
    
    public void setImageNormalIds(
            String normalImageResName)
    {
        setImageNormalIds(normalImageResName, QBViewResourceManager.UNDEFINED);
    }

    public void setImageNormalIds(
            String normalImageResName,
            String normalImageColorId)
    {
    	// Press and disabled images are UNDEFINED and the disabled alpha stays at 255.
    	setImageNormalPressDisableIds(normalImageResName, normalImageColorId, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }
    
    public void setImageNormalPressIds(
            String normalImageResName,
            String normalImageColorId,
            String pressImageResName,
            String pressImageColorId)
    {
        setImageNormalPressDisableIds(normalImageResName, normalImageColorId, pressImageResName, pressImageColorId, QBViewResourceManager.UNDEFINED, 255);
    }

    public void setImageNormalPressDisableIds(
            String normalImageResName,
            String normalImageColorId,
            String pressImageResName,
            String pressImageColorId,
            String disabledImageResName,
            int    disabledImageAlpha)
    {
        mQBImageViewResourceManager.setImageNormalPressDisableIds(normalImageResName, normalImageColorId, pressImageResName, pressImageColorId, disabledImageResName, disabledImageAlpha);
    }

    //按下 mask
    public void setBackgroundNormalMaskPressIds(
            String normalBgResName,
            String normalBgColorId,
            String pressMaskResName,
            String pressMaskColorId)
    {
    	// Only the normal background and a press mask are set; the press background and disabled
    	// image stay UNDEFINED with alpha 255.
    	mQBImageViewResourceManager.setBackgroundNormalPressMaskDisableIds(
    			normalBgResName, normalBgColorId,
    			QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 
    			pressMaskResName, pressMaskColorId,
    			QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void switchSkin()
    {
    	// Only standard resource-id backgrounds and images are rebuilt, so they pick up the new
    	// skin; the night mask is refreshed last.
    	if( mQBImageViewResourceManager.hasStandardBackground())
    	{
    		mQBImageViewResourceManager.buildBackgroundStateListDrawable();
    	}
        if(mQBImageViewResourceManager.hasStandardImage())
        {
        	mQBImageViewResourceManager.buildImageStateListDrawable(); 	
        }
        mQBImageViewResourceManager.decorationsSwitchSkin();
        reFreshNightModeMask();
    }

	@Override
	public QBViewResourceManager getQBViewResourceManager() {
		return mQBImageViewResourceManager;
	}

	/**
	 * Holds the drawing-cache flag saved by saveDrawingCacheStatus for restoreDrawingCacheStatus
	 * to put back.
	 */
	private boolean mIsDrawingCacheEnable;


	public void setNeedTopRightIcon(boolean needtopRightIcon)
	{
		setNeedTopRightIcon(needtopRightIcon, null);
	}
	public void setNeedTopRightIcon(boolean needtopRightIcon, String colorId)
	{
		// Set margin Int.MAX_VALUE means invalid, align_right as default
		setNeedtopRightIcon(needtopRightIcon, colorId, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	public void setNeedtopRightIcon(boolean needtopRightIcon, String colorId, int margintop, int marginright) 
	{
		setNeedtopRightIcon(needtopRightIcon, colorId, margintop, marginright, QBImageView.TOP_RIGHT_ICON_ALIGN_RIGHT);
	}
	public void setNeedtopRightIcon(boolean needtopRightIcon, String colorId, int margintop, int marginright, int iconGravityType){
		setNeedtopRightIcon(needtopRightIcon, colorId, margintop, marginright, iconGravityType, (byte) 1);
	}
	public void setNeedtopRightIcon(boolean needtopRightIcon, String colorId, int margintop, int marginright, int iconGravityType, byte iconType){
		mQBImageViewResourceManager.setNeedtopRightIcon(needtopRightIcon, colorId, margintop, marginright, iconGravityType, iconType);
	}
	public void enablePressGradient(boolean isEnable)
	{
		mQBImageViewResourceManager.enablePressGradient(isEnable);
	}
	protected void enableMask(int color){
		mQBImageViewResourceManager.setMaskColor(color);
	}
	protected void disableMask(){
		// Passes Integer.MAX_VALUE as the mask color instead of a real color.
		mQBImageViewResourceManager.setMaskColor(Integer.MAX_VALUE);
	}
	
	public void setImageNormalDisableDrawables(Drawable normalDrawable, int disableAlpha)
	{
		// A press alpha of -1 is handed to the manager together with the disabled alpha.
		setImageNormalPressDisableDrawables(normalDrawable, -1, disableAlpha);
	}

	public void setImageNormalPressDisableDrawables(Drawable normalDrawable, int pressAlpha, int disableAlpha)
	{
		mQBImageViewResourceManager.buildNormalDisableDrawables(normalDrawable, pressAlpha, disableAlpha);
	}
	
	@Override
    public void setImageBitmap(Bitmap bm) {
		// Image setters go through the manager; superSetImageBitmap and superSetImageDrawable
		// reach ImageView directly without the manager.
		mQBImageViewResourceManager.setImageBitmap(bm);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		mQBImageViewResourceManager.setImageDrawable(drawable);
	}
	
	public void superSetImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}
	
	public void superSetImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
	}

	@Override
    protected void onDraw (Canvas canvas)
	{
		//try catch 避免crash
		try{

			// The order matters: the manager's pre-draw runs before the image is drawn, then
			// decorations go on top, then post-draw. Any RuntimeException in this sequence is
			// swallowed, so the frame is left incomplete and the app keeps running.
			mQBImageViewResourceManager.onPreDraw(canvas);
			super.onDraw(canvas);
			mQBImageViewResourceManager.drawDecorations(canvas);
			mQBImageViewResourceManager.onPostDraw(canvas);


		}catch (IllegalArgumentException e) { 

		} 
		catch (RuntimeException e) { 
			
		}
	}
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		try{

			super.dispatchDraw(canvas);

		}catch (IllegalArgumentException e) { 

		} 
		catch (RuntimeException e) { 
			
		}
	}
	@Override
	public void setUseMaskForNightMode(boolean value) {
		// Turning the flag off does not clear a mask already set, because reFreshNightModeMask
		// does nothing when the flag is false.
		mQBImageViewResourceManager.mUseMaskForNightMode = value;
        reFreshNightModeMask();
	}
	protected void reFreshNightModeMask()
	{
        if(mQBImageViewResourceManager.mUseMaskForNightMode)
		{
	        // At night the mask color 0x80000000 is black with alpha 128 of 255; in day mode the
	        // mask is removed.
	        if(!QBUIAppEngine.sIsDayMode)
	            enableMask(0x80000000);
	        else
	            disableMask();
        }
	}

	public void setDividerIds(String dividerDrawableId, String dividerColorId)
	{
		mQBImageViewResourceManager.setDividerIds(dividerDrawableId, dividerColorId);
	}
	public void setBackgroundAlpha(int alpha)
	{
		// Ignored unless a standard background has been set through resource ids.
		if (mQBImageViewResourceManager.hasStandardBackground())
			mQBImageViewResourceManager.setBackgroundAlpha(alpha);
	}
	
	public void setImageAlpha(int alpha)
	{
		mQBImageViewResourceManager.setImageAlpha(alpha);
	}
	
	public void startShowAnimation()
	{
		// Defaults to 150 ms and QBViewResourceManager.DEFAULT_SHOW_COLOR.
		startShowAnimation(150, QBViewResourceManager.DEFAULT_SHOW_COLOR);
	}

	public void startShowAnimation(long durationTime, int colorId) 
	{
		mQBImageViewResourceManager.startShowAnimation(durationTime, colorId);
	}


	@Override  
	public void setEnabled(boolean enabled){  
		// Each state setter updates the manager first, so its drawables are ready before the
		// framework refreshes the view. The superSet methods below change only the framework
		// state.
		mQBImageViewResourceManager.setEnabled(enabled);
	    super.setEnabled(enabled);  
	}
	
	@Override  
	public void setSelected(boolean enabled){  
		mQBImageViewResourceManager.setPressedAndSelected(enabled);
	    super.setSelected(enabled);  
	}
	@Override  
	public void setPressed(boolean enabled){  
		mQBImageViewResourceManager.setPressedAndSelected(enabled);
	    super.setPressed(enabled);  
	}

	public void superSetEnabled(boolean enabled){  
		super.setEnabled(enabled);  
	}
	
	public void superSetSelected(boolean enabled){  
		super.setSelected(enabled);  
	}
	public void superSetPressed(boolean enabled){  
		super.setPressed(enabled);  
	}
	
	@Override  
	public void setVisibility(int visibility){
		mQBImageViewResourceManager.onVisibilityChanged(visibility);
		super.setVisibility(visibility);
	}
	
	@Override  
	public void setAnimation(Animation animation){
		// The manager gets the animation first; the framework animation is set only when the
		// manager returns false.
		if(!mQBImageViewResourceManager.setAnimation(animation)){
			super.setAnimation(animation);
		}
	}

	@Override  
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean result = super.onTouchEvent(ev);
		
		//4.1 以下补偿 press 状态
		if(UIDeviceUtils.getSdkVersion() < 16) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
				break;
			default:
				checkPress();
				break; 
			}
		}
		return result;
	}
	
    void checkPress()
    {
    	if (mQBImageViewResourceManager.mDulplicatePressToChild)
    	{
			// Calls setPressed again with the view's current pressed state, which goes through the
			// override and brings the manager in line with the framework.
			if (isPressed())
				setPressed(true);
			else
				setPressed(false);
		}
    }
	private Runnable mCheckPressRunnable = new Runnable()
	{
		public void run() {
			checkPress();
		}
	};
	
	public void deleteSelectedBg()
	{
		mQBImageViewResourceManager.deleteSelectedBg();
	}

	@Override
	public void requestLayout() {
		// This runs during the ImageView constructor while the manager is still null, hence the
		// null check. When mEateRequestLayout is set, exactly one layout request is dropped and
		// the flag is cleared.
		if(mQBImageViewResourceManager!=null && mQBImageViewResourceManager.mEateRequestLayout){
			mQBImageViewResourceManager.mEateRequestLayout = false;
		}else{
			super.requestLayout();
		}
	}

	public void saveDrawingCacheStatus()
	{
		mIsDrawingCacheEnable = isDrawingCacheEnabled();
	}

	public void restoreDrawingCacheStatus() {
		// Restores the last value saved by saveDrawingCacheStatus, or false if it was never
		// called.
		setDrawingCacheEnabled(mIsDrawingCacheEnable);
	}

}
