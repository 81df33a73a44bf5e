/*
 * A CheckBox whose button image is a four-state selector built from skin drawable ids, rebuilt
 * when the skin changes or an image size is set. Construction creates the resource manager,
 * centres the content, builds the selector and clears the background. The background,
 * show-animation and night-mask setters from the view interface do nothing here. Animation,
 * visibility and layout requests go through the resource manager first, and drawing swallows
 * runtime exceptions. The reported checkbox size is taken from the unchecked enabled drawable each
 * time the selector is rebuilt.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

/**
 * 自带换肤功能的CheckBox
 * selector只支持4种状态normal checked normal_disable checked_disable，其他状态暂不考虑
 */
public class QBCheckBox extends CheckBox implements QBViewInterface {

    /**
     * Holds WRAP_CONTENT until a selector is built with a non-null unchecked drawable, then that
     * drawable's intrinsic width in pixels.
     */
    private int mCheckboxWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mCheckboxHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private QBViewResourceManager mQBViewResourceManager;
    //正常与选中状态
    public String mNormalId = "uifw_theme_checkbox_off_fg_normal";
    public String mCheckedId = "uifw_theme_checkbox_on_fg_normal";
    //灰色状态
    public String mNormalDisableId = "uifw_theme_checkbox_off_fg_normal";
    public String mCheckedDisableId = "uifw_theme_checkbox_on_fg_normal";

    public QBCheckBox(Context context) {
        this(context, true);
    }

    public QBCheckBox(Context context, boolean skin) {
        super(context);
        mQBViewResourceManager = new QBViewResourceManager(this, skin);
        ViewCompat.setDefaultLayotuDirection(this);

        setGravity(Gravity.CENTER);

        //设置drawable
        updataButtonDrawable();
        // Fully transparent, so only the button drawable shows.
        setBackgroundColor(0x00000000);
    }


    @Override
    public void setBackgroundNormalIds(String backgroundNormalId, String backgroundNormalColorId) {
        //do nothing
    }

    public void setBackgroundNormalIds(int backgroundNormalDrawableId, int backgroundNormalColorId) {
        //do nothing
    }

    @Override
    public void setBackgroundNormalPressIds(String backgroundNormalId, String backgroundNormalColorId,
                                            String backgroundPressId, String backgroundPressColorId) {
        //do nothing
    }

    @Override
    public void setBackgroundNormalPressDisableIds(String backgroundNormalId, String backgroundNormalColorId,
                                                   String backgroundPressId, String backgroundPressColorId, String backgroundDisableId, int backgroundDisableAlpha) {
        //do nothing
    }

    @Override
    public void setUseMaskForNightMode(boolean useMaskForNightMode) {
        //do nothing
    }

    @Override
    public void setAnimation(Animation animation) {
        // The manager gets the animation first; View's own setAnimation runs only when the manager
        // returns false.
        if (!mQBViewResourceManager.setAnimation(animation))
            super.setAnimation(animation);
    }

    @Override
    public void setVisibility(int visibility) {
        // The manager hears of the new visibility before the view itself changes it.
        mQBViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void startShowAnimation() {
        //do nothing
    }

    @Override
    public void startShowAnimation(long duration, int startOffSet) {
        //do nothing
    }

    /**
     * 尺寸由图片决定，这里只刷新drawable
     */
    public void setImageSize(int width, int height) {
        //支持状态变化，所以每次更新SelectorDrawable
        updataButtonDrawable();
    }

    /**
     * 换肤时刷新drawable
     */
    @Override
    public void switchSkin() {
        //支持状态变化，所以每次更新SelectorDrawable
        updataButtonDrawable();
    }

    /**
     * Builds a new StateListDrawable on each call so freshly resolved skin drawables replace the
     * old ones, installs it as the button and records the button size. The four entries cover each
     * combination of checked and enabled exactly once, so any state set matches one entry and
     * their order does not change the result.
     */
    public void updataButtonDrawable() {
        StateListDrawable mImageStateListDrawable = new StateListDrawable() {
            /**
             * Set enable alpha
             */
            @Override
            protected boolean onStateChange(int[] states) {
                // Alpha is reset to opaque on every state change, so leaving the disabled state
                // restores full opacity; a null or empty state set stays opaque.
                setAlpha(0xff);
                //如果是Disable状态，alpha降低
                if (states != null && states.length > 0) {
                    // The pattern {-state_enabled} matches when state_enabled is absent: states
                    // {state_checked} give alpha 0x80, about half opacity, while {state_checked,
                    // state_enabled} keep 0xff.
                    if (StateSet.stateSetMatches(new int[]{-android.R.attr.state_enabled}, states)) {
                        setAlpha(0x80);
                    }
                }
                return super.onStateChange(states);
            }
        };

        //init selector
        //Normal
        Drawable normal = TESResources.getDrawable(mNormalId);
        mImageStateListDrawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, normal);
        Drawable draw = TESResources.getDrawable(mCheckedId);
        mImageStateListDrawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, draw);

        //Disable
        draw = TESResources.getDrawable(mNormalDisableId);
        mImageStateListDrawable.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled}, draw);
        draw = TESResources.getDrawable(mCheckedDisableId);
        mImageStateListDrawable.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}, draw);

        setButtonDrawable(mImageStateListDrawable);
        // Padding is cleared on every rebuild, overriding any padding set earlier.
        setPadding(0, 0, 0, 0);

        //remeber chekbox size
        if (normal != null) {
            // If the unchecked drawable cannot be resolved, the previous width and height are
            // kept.
            mCheckboxWidth = normal.getIntrinsicWidth();
            mCheckboxHeight = normal.getIntrinsicHeight();
        }
    }

    public int getCheckboxWidth() {
        return mCheckboxWidth;
    }

    public int getCheckboxHeight() {
        return mCheckboxHeight;
    }

    @Override
    public QBViewResourceManager getQBViewResourceManager() {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Any RuntimeException while drawing, IllegalArgumentException included, is caught and
        // dropped, so the frame's drawing stops where it failed and nothing reaches the caller;
        // dispatchDraw and onDraw below do the same.
        try {
            super.draw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void requestLayout() {
        // The manager is still null if this runs from the CheckBox superclass constructor, so such
        // requests pass through. While the manager's mEateRequestLayout is set, one request is
        // skipped and the flag cleared: two calls in a row give one ignored and one forwarded.
        if (mQBViewResourceManager == null || !mQBViewResourceManager.mEateRequestLayout)
            super.requestLayout();
        else
            mQBViewResourceManager.mEateRequestLayout = false;
    }

    @Override
    public void restoreDrawingCacheStatus() {

    }

    @Override
    public void saveDrawingCacheStatus() {

    }
}
