/*
 * Keeps the image-side skin settings of a QBImageView and rebuilds its drawable from them. Each
 * setter stores its input, then runs the drawable through applyImageLook (alpha, plus a SRC_ATOP
 * colour filter when a mask colour id is set) and, on most paths, through sized. The result goes
 * to the view through superSetImageDrawable. buildImageStateListDrawable turns the stored ids into
 * pressed, disabled and default looks.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

/**
 * The skin state of a QBImageView: besides the background, the image per state (a drawable name
 * and/or colour name), a mask colour over the image, its size in dip and alpha.
 */
public class QBImageViewResourceManager extends QBViewResourceManager {
    /**
     * Target size in dip. sized wraps a drawable only when both values are positive.
     */
    public int mImageWidth;
    public int mImageHeight;
    /**
     * These hold the last bitmap or drawable passed in, and are cleared whenever image ids are
     * set.
     */
    public Bitmap mImageBitmap;
    public Drawable mImageDrawable;

    /**
     * Resource names. UNDEFINED marks a name as unset, and isDefined tests for it.
     */
    String mImageNormalId = UNDEFINED, mImageNormalColorId = UNDEFINED;
    String mImagePressId = UNDEFINED, mImagePressColorId = UNDEFINED;
    String mImageDisableId = UNDEFINED;
    int mImageDisableAlpha = 255;
    String mImageMaskColorId = UNDEFINED;
    int mImageAlpha = 255;

    public QBImageViewResourceManager(QBImageView view, boolean supportSkin) {
        super(view, supportSkin);
    }

    private QBImageView image() {
        return (QBImageView) mView;
    }

    /**
     * All ids are replaced together. The stored bitmap and drawable are dropped so the id-based
     * image takes over, although the rebuild does nothing if none of the normal, pressed or
     * disabled ids is defined.
     */
    public void setImageNormalPressDisableIds(String normalId, String normalColorId, String pressId,
                                              String pressColorId, String disableId, int disableAlpha) {
        mImageNormalId = normalId;
        mImageNormalColorId = normalColorId;
        mImagePressId = pressId;
        mImagePressColorId = pressColorId;
        mImageDisableId = disableId;
        mImageDisableAlpha = disableAlpha;
        mImageBitmap = null;
        mImageDrawable = null;
        buildImageStateListDrawable();
    }

    public boolean hasStandardImage() {
        return isDefined(mImageNormalId) || isDefined(mImagePressId) || isDefined(mImageDisableId);
    }

    public void setImageMaskColorId(String colorId) {
        Drawable current = image().getDrawable();
        // applyImageLook only sets a filter and never clears one. Without this step, unsetting the
        // mask would leave the old tint on the image.
        if (!isDefined(colorId) && isDefined(mImageMaskColorId) && current != null) {
            current.clearColorFilter();
        }
        mImageMaskColorId = colorId;
        applyImageLook(image().getDrawable());
    }

    public void buildImageStateListDrawable() {
        if (!hasStandardImage()) {
            return;
        }
        Drawable normal = loadDrawable(mImageNormalId, mImageNormalColorId);
        Drawable press = loadDrawable(mImagePressId, mImagePressColorId);
        // The disabled look is loaded without a colour id.
        Drawable disable = isDefined(mImageDisableId) ? loadDrawable(mImageDisableId, UNDEFINED) : null;
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so pressed is checked before
        // disabled. The empty default set must come last.
        if (press != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, press);
        }
        if (disable != null) {
            disable.setAlpha(mImageDisableAlpha);
            states.addState(new int[]{-android.R.attr.state_enabled}, disable);
        }
        if (normal != null) {
            states.addState(new int[]{}, normal);
        }
        applyImageLook(states);
        image().superSetImageDrawable(sized(states));
    }

    /** A normal look plus a pressed look at pressAlpha (none when -1) and a disabled one at disableAlpha. */
    public void buildNormalDisableDrawables(Drawable normal, int pressAlpha, int disableAlpha) {
        // Copies need a constant state, so without one the drawable is set as a single image.
        if (normal == null || normal.getConstantState() == null) {
            setImageDrawable(normal);
            return;
        }
        StateListDrawable states = new StateListDrawable();
        // A negative pressAlpha, such as -1, leaves out the pressed look.
        if (pressAlpha >= 0) {
            // mutate gives the copy its own state, so setAlpha here does not change normal or the
            // other copy.
            Drawable press = normal.getConstantState().newDrawable().mutate();
            applyImageLook(press);
            press.setAlpha(pressAlpha);
            states.addState(new int[]{android.R.attr.state_pressed}, press);
        }
        Drawable disable = normal.getConstantState().newDrawable().mutate();
        applyImageLook(disable);
        disable.setAlpha(disableAlpha);
        states.addState(new int[]{-android.R.attr.state_enabled}, disable);
        states.addState(new int[]{}, normal);
        // This list is stored and shown as it is, without passing through sized.
        mImageDrawable = states;
        applyImageLook(normal);
        image().superSetImageDrawable(states);
    }

    public void setImageBitmap(Bitmap bm) {
        mImageBitmap = bm;
        // A null bitmap clears the image and no look is applied.
        if (bm == null) {
            image().superSetImageBitmap(null);
            return;
        }
        Drawable d = new BitmapDrawable(TESResources.getResources(), bm);
        applyImageLook(d);
        image().superSetImageDrawable(sized(d));
    }

    public void setImageDrawable(Drawable drawable) {
        mImageDrawable = drawable;
        applyImageLook(drawable);
        image().superSetImageDrawable(drawable == null ? null : sized(drawable));
    }

    public void setImageAlpha(int alpha) {
        mImageAlpha = alpha;
        // The alpha is applied to the drawable now shown, and is stored so later images get it
        // too.
        applyImageLook(image().getDrawable());
        image().invalidate();
    }

    private void applyImageLook(Drawable d) {
        if (d == null) {
            return;
        }
        d.setAlpha(mImageAlpha);
        if (isDefined(mImageMaskColorId)) {
            d.setColorFilter(TESResources.getColor(mImageMaskColorId), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** With an image size set (dip), the drawable is scaled to it. */
    private Drawable sized(Drawable d) {
        // Example: 24x24 dip gives each side dip2px(24) px. An InsetDrawable with 0 inset draws
        // the inner drawable over its full bounds.
        if (mImageWidth > 0 && mImageHeight > 0) {
            Drawable scaled = new android.graphics.drawable.InsetDrawable(d, 0) {
                @Override
                public int getIntrinsicWidth() {
                    return UIResourceDimen.dip2px(mImageWidth);
                }

                @Override
                public int getIntrinsicHeight() {
                    return UIResourceDimen.dip2px(mImageHeight);
                }
            };
            return scaled;
        }
        return d;
    }
}
