/*
 * Base Android view that sends its skin, background, mask, decoration and badge work to a
 * QBViewResourceManager created in the constructor. State changes (enabled, pressed, selected,
 * visibility, animation) go to the manager before, or instead of, the platform handling. Drawing
 * runs the manager's pre-draw hook, the platform draw, decorations and post-draw in that order,
 * and exceptions thrown while drawing are dropped. Skin and night-mode switches rebuild the
 * background and refresh the mask from a flag kept on the manager.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

public class QBView extends View implements QBViewInterface {
    /**
     * Holds the drawing-cache flag between saveDrawingCacheStatus and restoreDrawingCacheStatus.
     */
    private boolean mIsDrawingCacheEnable;
    protected QBViewResourceManager mQBViewResourceManager;

    /**
     * Delayed press check posted on touch down on older platforms.
     */
    private Runnable mCheckPressRunnable = new Runnable() {
        @Override
        public void run() {
            checkPress();
        }
    };

    public QBView(Context context) {
        this(context, true);
    }

    public QBView(Context context, boolean supportSkin) {
        super(context);
        // The manager is built after the super constructor, so it is null during that call.
        // requestLayout checks for this.
        ViewCompat.setDefaultLayotuDirection(this);
        mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
    }

    public void enablePressGradient(boolean bEnablePresGradient) {
        mQBViewResourceManager.enablePressGradient(bEnablePresGradient);
    }

    public void deleteSelectedBg() {
        mQBViewResourceManager.deleteSelectedBg();
    }

    @Override
    public void setBackgroundNormalIds(String backgroundNormalId, String backgroundNormalColorId) {
        // Press and disable ids default to UNDEFINED, and 255 keeps the disabled background fully
        // opaque.
        setBackgroundNormalPressDisableIds(backgroundNormalId, backgroundNormalColorId, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressIds(String backgroundNormalId, String backgroundNormalColorId,
            String backgroundPressId, String backgroundPressColorId) {
        setBackgroundNormalPressDisableIds(backgroundNormalId, backgroundNormalColorId, backgroundPressId,
                backgroundPressColorId, QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressDisableIds(String backgroundNormalId,
            String backgroundNormalColorId, String backgroundPressId, String backgroundPressColorId,
            String backgroundDisableId, int backgroundDisableAlpha) {
        mQBViewResourceManager.setBackgroundNormalPressDisableIds(backgroundNormalId, backgroundNormalColorId,
                backgroundPressId, backgroundPressColorId, backgroundDisableId, backgroundDisableAlpha);
    }

    @Override
    public void switchSkin() {

        // The state-list background is rebuilt only when standard background ids were set, so a
        // background set directly on the view is left alone.
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.buildBackgroundStateListDrawable();
        }

        mQBViewResourceManager.decorationsSwitchSkin();
        reFreshNightModeMask();
    }

    @Override
    public QBViewResourceManager getQBViewResourceManager() {
        return mQBViewResourceManager;
    }

    protected void enableMask(int color) {
        mQBViewResourceManager.setMaskColor(color);
    }

    protected void disableMask() {
        // Integer.MAX_VALUE is the colour value passed to mean that no mask is wanted.
        mQBViewResourceManager.setMaskColor(Integer.MAX_VALUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Order matters: pre-draw, then the view's own content, then decorations such as the
            // badge drawn on top, then post-draw.
            mQBViewResourceManager.onPreDraw(canvas);
            super.onDraw(canvas);
            mQBViewResourceManager.drawDecorations(canvas);
            mQBViewResourceManager.onPostDraw(canvas);
        } catch (IllegalArgumentException e) {
            // 忽略绘制异常
        } catch (RuntimeException e) {
            // 忽略绘制异常
        }
    }

    @SuppressLint("WrongCall")
    protected void superOnDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setUseMaskForNightMode(boolean bUse) {
        mQBViewResourceManager.mUseMaskForNightMode = bUse;
        reFreshNightModeMask();
    }

    protected void reFreshNightModeMask() {
        // When the flag is off nothing changes, so a mask set earlier stays in place.
        if (mQBViewResourceManager.mUseMaskForNightMode) {
            if (!QBUIAppEngine.sIsDayMode) {
                enableMask(Integer.MIN_VALUE);
            } else {
                disableMask();
            }
        }
    }

    public void setOnDrawListener(QBOnDrawListener listener) {
        mQBViewResourceManager.mDrawListener = listener;
        // A view flagged as not drawing skips onDraw, where the manager's hooks run, so drawing is
        // turned on here.
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
            // 忽略绘制异常
        } catch (RuntimeException e) {
            // 忽略绘制异常
        }
    }

    public void setDividerIds(String dividerId, String dividerColorId) {

        mQBViewResourceManager.setDividerIds(dividerId, dividerColorId);
    }

    public void setBackgroundAlpha(float alpha) {
        if (mQBViewResourceManager.hasStandardBackground()) {
            // The float is scaled to 0..255 and truncated. Example: 0.5 gives 127.
            mQBViewResourceManager.setBackgroundAlpha((int) (alpha * 255));
        }
    }

    @Override
    public void startShowAnimation() {
        // The default duration is 150 ms.
        startShowAnimation(150L,
                QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }

    @Override
    public void startShowAnimation(long duration, int color) {
        mQBViewResourceManager.startShowAnimation(duration, color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mQBViewResourceManager.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressed and selected both go through the same manager call before the platform state is
        // updated.
        mQBViewResourceManager.setPressedAndSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        mQBViewResourceManager.setPressedAndSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        mQBViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void setAnimation(Animation animation) {
        // The manager may take over the animation. The platform is given it only when the manager
        // returns false.
        if (!mQBViewResourceManager.setAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = super.onTouchEvent(event);
        // Below API 16 the pressed state is checked again. On touch down this waits for the tap
        // timeout, when the platform sets it; other actions check at once.
        if (UIDeviceUtils.getSdkVersion() < 16) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
            } else {
                checkPress();
            }
        }
        return r;
    }

    void checkPress() {
        // Re-applies the current pressed state through setPressed, so the manager sees it again.
        // This happens only when the manager's duplicate flag is set.
        if (mQBViewResourceManager.mDulplicatePressToChild) {
            if (isPressed()) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }

    public void setNeedTopRightIcon(boolean enable) {
        setNeedTopRightIcon(enable, null);
    }

    public void setNeedTopRightIcon(boolean enable, String text) {
        // Margin defaults of INVALID_MARGIN select the dimension resources. Further defaults below
        // are centre alignment and the normal icon type.
        setNeedtopRightIcon(enable, text, QBUpdateIconHelper.INVALID_MARGIN, QBUpdateIconHelper.INVALID_MARGIN);
    }

    public void setNeedtopRightIcon(boolean enable, String text, int addTop, int addRight) {
        setNeedtopRightIcon(enable, text, addTop, addRight, QBUpdateIconHelper.TOP_RIGHT_ICON_ALIGN_CENTER);
    }

    public void setNeedtopRightIcon(boolean enable, String text, int addTop, int addRight, int iconAlignPos) {
        setNeedtopRightIcon(enable, text, addTop, addRight, iconAlignPos, QBUpdateIconHelper.ICON_NORMAL);
    }

    public void setNeedtopRightIcon(boolean enable, String text, int addTop, int addRight, int iconAlignPos, byte iconType) {
        mQBViewResourceManager.setNeedtopRightIcon(enable, text, addTop, addRight, iconAlignPos, iconType);
    }

    @Override
    public void requestLayout() {
        // The manager's flag swallows exactly one layout request and then clears itself, so the
        // next request goes through.
        if (mQBViewResourceManager == null || !mQBViewResourceManager.mEateRequestLayout) {
            super.requestLayout();
        } else {
            mQBViewResourceManager.mEateRequestLayout = false;
        }
    }

    @Override
    public void saveDrawingCacheStatus() {
        mIsDrawingCacheEnable = isDrawingCacheEnabled();
    }

    @Override
    public void restoreDrawingCacheStatus() {
        setDrawingCacheEnabled(mIsDrawingCacheEnable);
    }
}
