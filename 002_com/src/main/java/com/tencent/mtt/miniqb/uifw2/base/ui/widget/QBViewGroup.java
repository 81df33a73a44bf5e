/*
 * An abstract ViewGroup base that forwards skin, background, divider, mask, animation and
 * enabled/pressed/selected state to a QBViewResourceManager created in the constructor. A skin
 * switch rebuilds the standard background, recurses into QBViewInterface children, switches
 * decorations and then reapplies the night-mode mask. Drawing wraps the normal child dispatch
 * between the manager's pre-draw, decoration and post-draw hooks, and swallows runtime exceptions.
 * It can also snapshot and later restore the drawing-cache flags of itself and its children.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

/**
 *  基类，可公用 实现皮肤切换 背景图片 Divider 
 */
public abstract class QBViewGroup extends ViewGroup implements QBViewInterface {


	/**
	 * Drawing-cache flag of this group, captured by saveDrawingCacheStatus and reapplied by
	 * restoreDrawingCacheStatus; starts as true.
	 */
	public boolean mIsDrawingCacheEnable = true;
	/**
	 * Per-child drawing-cache flags indexed by child position; null before any save or when the
	 * group had no children at save time.
	 */
	public boolean[] mChildrenDrawingCacheStatus = null;
	
  // Manages the view's skin resources, background and decorations.
    public QBViewResourceManager mQBViewResourceManager;

    public QBViewGroup(Context ctx) {
        // Skin support is on by default.
        this(ctx, true);
    }

    public QBViewGroup(Context ctx, boolean supportSkin) {
        super(ctx);
       ViewCompat.setDefaultLayotuDirection(this);
        // The manager is unset until this line, which is why requestLayout checks it for null.
        mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
    }

    public void setBackgroundNormalIds(String normalBgName, String colorId) {
        // Press and disable resources are left UNDEFINED, and the disable alpha of 255 is fully
        // opaque.
        setBackgroundNormalPressDisableIds(normalBgName, colorId, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }

    public void setBackgroundNormalPressIds(String normalBgName, String normalColorId,
            String pressBgName, String pressColorId) {
        setBackgroundNormalPressDisableIds(normalBgName, normalColorId, pressBgName, pressColorId,
                QBViewResourceManager.UNDEFINED, 255);
    }

    public void setBackgroundNormalPressDisableIds(String normalBgName, String normalColorId,
            String pressBgName, String pressColorId, String disableBgName, int disableAlpha) {
        mQBViewResourceManager.setBackgroundNormalPressDisableIds(normalBgName, normalColorId,
                pressBgName, pressColorId, disableBgName, disableAlpha);
    }

    public void switchSkin() {
    	

        // The state-list drawable is rebuilt only when a standard background is configured, so its
        // resources follow the new skin.
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.buildBackgroundStateListDrawable();
        }

        int childCount = getChildCount();

        if (childCount > 0) {
            // Children that do not implement QBViewInterface are skipped; nested QBViewGroups
            // recurse, so the whole subtree of QBViewInterface views is switched.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof QBViewInterface) {
                    ((QBViewInterface) child).switchSkin();
                }
            }
        }

        mQBViewResourceManager.decorationsSwitchSkin();

        // The mask is refreshed last, after the background, children and decorations.
        reFreshNightModeMask();
        
    }
    

    public QBViewResourceManager getQBViewResourceManager() {
        return mQBViewResourceManager;
    }

    private void enableMask(int maskColor) {
        mQBViewResourceManager.setMaskColor(maskColor);
    }

    private void disableMask() {
        // Integer.MAX_VALUE is the value passed to the manager to switch the mask off, while
        // enableMask passes the given color.
        mQBViewResourceManager.setMaskColor(Integer.MAX_VALUE);
    }

    public void setUseMaskForNightMode(boolean use) {
        mQBViewResourceManager.mUseMaskForNightMode = use;
        reFreshNightModeMask();
    }

    /**
     * When the flag is false nothing changes, so a mask applied earlier stays as it was.
     */
    private void reFreshNightModeMask() {
        if (mQBViewResourceManager.mUseMaskForNightMode) {
            // Night mode (sIsDayMode false) applies Integer.MIN_VALUE as the mask color; day mode
            // switches the mask off.
            if (!QBUIAppEngine.sIsDayMode)
                enableMask(Integer.MIN_VALUE);
            else
                disableMask();
        }
    }

    public void setOnDrawListener(QBOnDrawListener onDrawListener) {
        mQBViewResourceManager.mDrawListener = onDrawListener;
        // A ViewGroup skips its own drawing by default, so this ensures the listener's draw path
        // runs.
        setWillNotDraw(false);
    }

    protected void dispatchDraw(Canvas canvas) {

        // An exception in any step skips the remaining steps for that frame instead of
        // propagating.
        try {
            mQBViewResourceManager.onPreDraw(canvas);
            super.dispatchDraw(canvas);

            // Decorations are drawn after the children so they appear on top of them.
            mQBViewResourceManager.drawDecorations(canvas);
            mQBViewResourceManager.onPostDraw(canvas);
        }
        catch (java.lang.IllegalArgumentException ex) {
            // drawing errors are ignored
        }
        catch (RuntimeException e) {

        }
    }

    public void setDividerIds(String drawableName, String colorId) {
        mQBViewResourceManager.setDividerIds(drawableName, colorId);
    }

    public void setBackgroundAlpha(float alpha) {
        if (mQBViewResourceManager.hasStandardBackground()) {
            // Alpha in 0..1 is scaled to 0..255 and truncated; for example, 0.5 gives 127. The
            // call is ignored without a standard background.
            mQBViewResourceManager.setBackgroundAlpha((int) (alpha * 255));
        }
    }

    public void setVisibility(int visibility) {
        // The manager is notified before the view's own visibility changes.
        mQBViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }

    public void setAnimation(Animation animation) {
        // The manager returns true when it takes the animation itself; only otherwise is the
        // standard view animation set.
        if (!mQBViewResourceManager.setAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    public void startShowAnimation() {
        // The default show animation lasts 150 ms.
        startShowAnimation(150L,
                QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }

    public void startShowAnimation(long duration, int color) {
        mQBViewResourceManager.startShowAnimation(duration, color);
    }

    public void setEnabled(boolean enabled) {
        mQBViewResourceManager.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setPressed(boolean pressed) {
        mQBViewResourceManager.setPressedAndSelected(pressed);
        super.setPressed(pressed);
    }

    public void setSelected(boolean selected) {
        mQBViewResourceManager.setPressedAndSelected(selected);
        super.setSelected(selected);
    }

    private Runnable mCheckPressRunnable = new Runnable() {

        public void run() {
            checkPress();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        // Only below API 16 is the pressed state pushed again. On ACTION_DOWN this waits for the
        // tap timeout; any other action applies it immediately.
        if (UIDeviceUtils.getSdkVersion() < 16) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
            }
            else {
                checkPress();
            }
        }
        return handled;
    }

    /**
     * This reapplies the current isPressed value through setPressed, which forwards it to the
     * manager's setPressedAndSelected. It acts only when mDulplicatePressToChild is set.
     */
    void checkPress() {
        if (mQBViewResourceManager.mDulplicatePressToChild) {
            if(isPressed()) {
                setPressed(true);
            }
            else {
                setPressed(false);
            }
         }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        }
        catch (java.lang.IllegalArgumentException ex) {
            // drawing errors are ignored
        }
        catch (RuntimeException e) {

        }
    }

    @Override
    public void requestLayout() {
        // When the flag is set, exactly one request is consumed: the flag is cleared and super is
        // skipped, so the next request goes through.
        if (mQBViewResourceManager != null && mQBViewResourceManager.mEateRequestLayout) {
            mQBViewResourceManager.mEateRequestLayout = false;
        }
        else {
            super.requestLayout();
        }
    }
    
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }
    /**
     * The array is reused when its length matches the child count and reallocated otherwise.
     */
    public void saveDrawingCacheStatus() {
    	mIsDrawingCacheEnable = isDrawingCacheEnabled();
        int cc = getChildCount();
        if(cc > 0)
        {
            if ( mChildrenDrawingCacheStatus == null ||  mChildrenDrawingCacheStatus.length != cc)
            {
                mChildrenDrawingCacheStatus = new boolean[cc];
            }
        	for(int i = 0 ; i < cc ; i++)
        	{
        		View curCild = getChildAt(i);
        		mChildrenDrawingCacheStatus[i] = curCild.isDrawingCacheEnabled();
        		
        	}
 
        }else {
        	// With no children the snapshot is dropped, so a later restore touches only this
        	// group.
        	mChildrenDrawingCacheStatus = null;
        }
    }

    public void restoreDrawingCacheStatus() {
    	setDrawingCacheEnabled(mIsDrawingCacheEnable);
    	
        int cc = getChildCount();
        // Children are restored only when the snapshot length equals the current child count, with
        // flags applied by position. This group's own flag is restored either way.
        if ( mChildrenDrawingCacheStatus != null && mChildrenDrawingCacheStatus.length == cc)
        {
        	for(int i = 0 ; i < cc ; i++)
        	{
        		View curCild = getChildAt(i);
        		curCild.setDrawingCacheEnabled(mChildrenDrawingCacheStatus[i]);
        	}
        }
    }
    
}
