/*
 * Holds one view's skin state and draws its extras around the view's own drawing: onPreDraw, then
 * the view's content, then drawDecorations (divider and badge), then onPostDraw (press mask, mask
 * colour, show fade, listener). Background ids are stored first and then turned into one
 * StateListDrawable on the view. Each rebuild looks the names up again, which is how a skin switch
 * picks up new resources. The owning view routes its pressed, enabled and visibility changes here,
 * and also reads mEateRequestLayout and mDulplicatePressToChild.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/**
 * The skin state of one kit view: backgrounds named by resource (a drawable name and/or a colour
 * name per state: normal, pressed, disabled), a mask drawn over the view (night mode, press
 * mask), a divider line at the bottom, a top-right badge, and the show animation. Names are looked
 * up through TESResources each time the skin is (re)built, so a skin switch rereads them.
 */
public class QBViewResourceManager {
    /** A state with no resource. */
    public static final String UNDEFINED = "";
    /** The colour a show animation fades from. */
    public static final int DEFAULT_SHOW_COLOR = 0x33000000;
    /** setMaskColor value meaning "no mask". */
    static final int NO_MASK = Integer.MAX_VALUE;

    /**
     * The view whose background is set and which is invalidated on every visual change.
     */
    protected final View mView;
    public boolean mSupportSkin;
    public boolean mUseMaskForNightMode = false;
    public boolean mDulplicatePressToChild = false;
    /**
     * Read by the owning view's requestLayout, which clears it while swallowing one layout
     * request.
     */
    public boolean mEateRequestLayout = false;
    public QBOnDrawListener mDrawListener;

    String mBgNormalId = UNDEFINED, mBgNormalColorId = UNDEFINED;
    String mBgPressId = UNDEFINED, mBgPressColorId = UNDEFINED;
    String mBgPressMaskId = UNDEFINED, mBgPressMaskColorId = UNDEFINED;
    String mBgDisableId = UNDEFINED;
    int mBgDisableAlpha = 255;
    int mBgAlpha = 255;
    Drawable mPressMask;
    boolean mPressGradient = true;
    boolean mPressed;

    /**
     * NO_MASK equals 0x7FFFFFFF, so a view passing that value to setMaskColor turns the mask off.
     */
    int mMaskColor = NO_MASK;
    String mDividerId = UNDEFINED, mDividerColorId = UNDEFINED;
    Drawable mDivider;
    QBUpdateIconHelper mTopRightIcon;
    int mTopRightIconPos = QBUpdateIconHelper.TOP_RIGHT_ICON_ALIGN_CENTER;

    long mShowStart, mShowDuration;
    int mShowColor;

    /**
     * Loads no resources; nothing appears until a setter is called.
     */
    public QBViewResourceManager(View view, boolean supportSkin) {
        mView = view;
        mSupportSkin = supportSkin;
    }

    static boolean isDefined(String id) {
        // Null and empty names both mean no resource.
        return id != null && id.length() > 0;
    }

    /** A drawable by name, painted with a colour by name when both are given; a colour alone is a plain fill. */
    static Drawable loadDrawable(String drawableId, String colorId) {
        Drawable d = null;
        if (isDefined(drawableId)) {
            d = TESResources.getDrawable(drawableId);
            if (d != null) {
                // mutate gives this copy its own state, so the colour filter does not tint other
                // users of the same resource.
                d = d.mutate();
                if (isDefined(colorId)) {
                    // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the
                    // named one.
                    d.setColorFilter(TESResources.getColor(colorId), PorterDuff.Mode.SRC_IN);
                }
            }
        } else if (isDefined(colorId)) {
            d = new ColorDrawable(TESResources.getColor(colorId));
        }
        return d;
    }

    public void setBackgroundNormalPressDisableIds(String normalId, String normalColorId, String pressId,
                                                   String pressColorId, String disableId, int disableAlpha) {
        mBgNormalId = normalId;
        mBgNormalColorId = normalColorId;
        mBgPressId = pressId;
        mBgPressColorId = pressColorId;
        mBgDisableId = disableId;
        mBgDisableAlpha = disableAlpha;
        buildBackgroundStateListDrawable();
    }

    /** As above, with a mask drawn over the normal background while pressed. */
    public void setBackgroundNormalPressMaskDisableIds(String normalId, String normalColorId, String pressId,
                                                       String pressColorId, String pressMaskId, String pressMaskColorId,
                                                       String disableId, int disableAlpha) {
        mBgPressMaskId = pressMaskId;
        mBgPressMaskColorId = pressMaskColorId;
        // Loaded here because the rebuild below reloads the mask only when one of its ids is set.
        mPressMask = loadDrawable(pressMaskId, pressMaskColorId);
        setBackgroundNormalPressDisableIds(normalId, normalColorId, pressId, pressColorId, disableId, disableAlpha);
    }

    public boolean hasStandardBackground() {
        return isDefined(mBgNormalId) || isDefined(mBgNormalColorId) || isDefined(mBgPressId)
                || isDefined(mBgPressColorId) || isDefined(mBgDisableId);
    }

    public void buildBackgroundStateListDrawable() {
        if (!hasStandardBackground()) {
            return;
        }
        Drawable normal = loadDrawable(mBgNormalId, mBgNormalColorId);
        Drawable press = loadDrawable(mBgPressId, mBgPressColorId);
        Drawable disable = isDefined(mBgDisableId) ? loadDrawable(mBgDisableId, UNDEFINED) : null;
        // With no disabled id and an alpha below 255, a copy of the normal background is used. For
        // example, disableAlpha 128 shows the normal look at half strength. The copy is mutated so
        // the alpha does not also fade the normal state.
        if (disable == null && normal != null && mBgDisableAlpha != 255) {
            disable = normal.getConstantState() != null ? normal.getConstantState().newDrawable().mutate() : null;
        }
        if (disable != null) {
            disable.setAlpha(mBgDisableAlpha);
        }
        // The two ids are joined, so the mask is reloaded when either one is set.
        if (isDefined(mBgPressMaskId + mBgPressMaskColorId)) {
            mPressMask = loadDrawable(mBgPressMaskId, mBgPressMaskColorId);
        }
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so pressed and selected win over
        // disabled. The empty state set last catches every other case.
        if (press != null && mPressGradient) {
            states.addState(new int[]{android.R.attr.state_pressed}, press);
            states.addState(new int[]{android.R.attr.state_selected}, press);
        }
        if (disable != null) {
            states.addState(new int[]{-android.R.attr.state_enabled}, disable);
        }
        // A transparent fill stands in when only pressed or disabled resources exist.
        states.addState(new int[]{}, normal != null ? normal : new ColorDrawable(Color.TRANSPARENT));
        if (mBgAlpha != 255) {
            // Uses the alpha stored by setBackgroundAlpha, so a rebuild keeps the fade.
            states.setAlpha(mBgAlpha);
        }
        mView.setBackgroundDrawable(states);
    }

    /**
     * Changes only the current background. The stored value is applied again on the next rebuild.
     */
    public void setBackgroundAlpha(int alpha) {
        mBgAlpha = alpha;
        Drawable bg = mView.getBackground();
        if (bg != null) {
            bg.setAlpha(alpha);
            mView.invalidate();
        }
    }

    /** No pressed/selected background after this. */
    public void deleteSelectedBg() {
        mBgPressId = UNDEFINED;
        mBgPressColorId = UNDEFINED;
        // If no other background id is left, the rebuild returns early and the view keeps its
        // current background.
        buildBackgroundStateListDrawable();
    }

    public void enablePressGradient(boolean enable) {
        mPressGradient = enable;
        // When false, pressed and selected fall through to the normal background. The press mask
        // is not affected.
        buildBackgroundStateListDrawable();
    }

    /** Card backgrounds: the same colours as list items (the type picks none in particular). */
    public void setCardBackground(int type) {
        // type is ignored; every call sets the same themed normal and pressed colours.
        setBackgroundNormalPressDisableIds(UNDEFINED, "theme_common_color_d1", UNDEFINED,
                "theme_common_color_d2", UNDEFINED, 255);
    }

    public void setMaskColor(int color) {
        mMaskColor = color;
        // onPostDraw paints this colour over everything, including the divider and badge.
        mView.invalidate();
    }

    public void setDividerIds(String dividerId, String dividerColorId) {
        mDividerId = dividerId;
        mDividerColorId = dividerColorId;
        // Loaded at once. decorationsSwitchSkin reloads it from the stored ids.
        mDivider = loadDrawable(dividerId, dividerColorId);
        mView.invalidate();
    }

    public void setNeedtopRightIcon(boolean need, String text, int addTop, int addRight, int alignPos) {
        setNeedtopRightIcon(need, text, addTop, addRight, alignPos, QBUpdateIconHelper.ICON_NORMAL);
    }

    public void setNeedtopRightIcon(boolean need, String text, int addTop, int addRight, int alignPos, byte iconType) {
        if (need) {
            // Each call makes a new helper, which replaces the previous badge. need false removes
            // it.
            mTopRightIcon = new QBUpdateIconHelper(text, addTop, addRight, iconType, mSupportSkin);
            mTopRightIcon.setPosition(alignPos);
        } else {
            mTopRightIcon = null;
        }
        mView.invalidate();
    }

    public void decorationsSwitchSkin() {
        // Only reloads a divider that was configured by name.
        if (isDefined(mDividerId) || isDefined(mDividerColorId)) {
            mDivider = loadDrawable(mDividerId, mDividerColorId);
        }
        if (mTopRightIcon != null) {
            mTopRightIcon.onSwitchSkin();
        }
    }

    public void onPreDraw(Canvas canvas) {
        if (mDrawListener != null) {
            mDrawListener.onPreDraw(canvas);
        }
    }

    /** Divider at the bottom, then the badge. */
    public void drawDecorations(Canvas canvas) {
        if (mDivider != null) {
            // A colour-only divider is a ColorDrawable with no intrinsic height (-1), so it
            // becomes a 1 px line across the bottom.
            int h = Math.max(1, mDivider.getIntrinsicHeight());
            mDivider.setBounds(0, mView.getHeight() - h, mView.getWidth(), mView.getHeight());
            mDivider.draw(canvas);
        }
        if (mTopRightIcon != null) {
            mTopRightIcon.draw(mView, canvas);
        }
    }

    /** Press mask, night mask and show animation over everything, then the listener. */
    public void onPostDraw(Canvas canvas) {
        // mPressed comes from setPressedAndSelected, so the mask shows while the view is pressed
        // or selected.
        if (mPressed && mPressMask != null) {
            mPressMask.setBounds(0, 0, mView.getWidth(), mView.getHeight());
            mPressMask.draw(canvas);
        }
        if (mMaskColor != NO_MASK) {
            canvas.drawColor(mMaskColor);
        }
        if (mShowDuration > 0) {
            long t = System.currentTimeMillis() - mShowStart;
            if (t < mShowDuration) {
                // The fade is linear. With DEFAULT_SHOW_COLOR (alpha 51) over 150 ms, at 75 ms the
                // alpha is 51 × 0.5 = 25.
                int alpha = (int) (Color.alpha(mShowColor) * (1f - (float) t / mShowDuration));
                canvas.drawColor((mShowColor & 0x00FFFFFF) | (alpha << 24));
                // Invalidating requests the next frame, so the fade keeps drawing until the
                // duration has passed.
                mView.invalidate();
            } else {
                // Setting the duration to 0 ends the animation, so later draws skip this block.
                mShowDuration = 0;
            }
        }
        if (mDrawListener != null) {
            mDrawListener.onPostDraw(canvas);
        }
    }

    /** The view fades in from endColor over duration ms. */
    public void startShowAnimation(long duration, int endColor) {
        mShowStart = System.currentTimeMillis();
        // A duration of 0 or less draws nothing.
        mShowDuration = duration;
        mShowColor = endColor;
        mView.invalidate();
    }

    public void setEnabled(boolean enabled) {
        if (!enabled) {
            // Disabling clears the pressed flag, so the press mask disappears. Enabling leaves it
            // alone.
            mPressed = false;
        }
    }

    public void onVisibilityChanged(int visibility) {
        if (visibility != View.VISIBLE) {
            // Hiding the view cancels a running show fade.
            mShowDuration = 0;
        }
    }

    /** The view runs the animation itself: answers false so the view takes it. */
    public boolean setAnimation(Animation animation) {
        return false;
    }

    public void setPressedAndSelected(boolean pressed) {
        // Repeated calls with the same value do nothing. This matters because the owning view may
        // send the pressed state again on older platforms.
        if (mPressed != pressed) {
            mPressed = pressed;
            if (mTopRightIcon != null) {
                mTopRightIcon.onPressed(pressed);
            }
            // The background follows the view's own drawable state, so only the press mask needs a
            // redraw here.
            if (mPressMask != null) {
                mView.invalidate();
            }
        }
    }
}
