/*
 * An image-and-text cell used in the grid bottom sheet. The constructors record the id and text
 * and optionally a drawable, then apply fixed defaults: 96dp height, 5dp top padding and a 40dp
 * image. The drawable is not shown until initImageBg runs. initImageBg draws it plain, or tinted
 * through getColorImage when mMaskColor is non-zero.
 */
package com.tencent.mtt.miniqb.base.ui.bottomsheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.TintDrawableWrapper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

public class QBGridMenuDialogItem extends  QBImageTextView {

    /**
     * The id reported through the sheet's click listener. An id of -1 makes setImage skip the
     * text.
     */
    public int mID;
    public int mType = 0;
    private int mImageId = 0;
    private Drawable mBkg;
    private int mAlpha = 255;
    /**
     * Zero means the image is drawn untinted. setMaskColor makes it non-zero so initImageBg tints
     * the image.
     */
    int mMaskColor = 0;

    public QBGridMenuDialogItem(Context context) {
        super(context, 3);
        setFocusable(true);
        setDefaultValueForGridItem();
    }

    public QBGridMenuDialogItem(Context context,int id, String text, int imageId){
        super(context, 3);
        mImageId = imageId;
        // setDefaultValueForGridItem runs after setImage, so its spacing, text size and color
        // settings are the ones that last.
        setImage(id, text);
        setDefaultValueForGridItem();
    }

    public QBGridMenuDialogItem(Context context,int id, String text, Drawable image){
        super(context, 3);
        setImage(id, text);
        // A null image leaves mBkg unset, so initImageBg draws nothing.
        if(null != image){
            mBkg = image;
        }
        setDefaultValueForGridItem();
    }

    /**
     * Returns true only for id -1, where no text is set; otherwise it returns false. The
     * constructors ignore the return value.
     */
    private boolean setImage(int id, String text){
        mID = id;
        setFocusable(true);
        if(mID == -1)
            return true;
        else if(!TextUtils.isEmpty(text)) {
            setText(text);
            setTextColorNormalIds("theme_common_color_a1");
            setDistanceBetweenImageAndText(TESResources.getDimensionPixelOffset("dp_4"));
            setTextSize(TESResources.getDimensionPixelOffset("common_fontsize_t1"));
            setContentDescription(text);
            return false;
        }
        return false;
    }

    /**
     * Has no effect until a drawable was passed to the constructor.
     */
    public void initImageBg() {
        if(null != mBkg) {
            if(mMaskColor != 0){
                mQBImageView.setImageDrawable(getColorImage(mBkg, mMaskColor));
            } else {
                mQBImageView.setImageDrawable(mBkg);
            }
        }
    }

    public void setMaskColor() {
        mMaskColor = Integer.MIN_VALUE;
    }

    public void initWithMask(String maskColor){
        if(null != mBkg){
            mQBImageView.setImageDrawable(mBkg);
        }
    }

    protected void setDefaultValueForGridItem(){
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UIResourceDimen.dip2px(96));

        setLayoutParams(params);
        setPadding(0,UIResourceDimen.dip2px(5),0,0);
        setDistanceBetweenImageAndText(UIResourceDimen.dip2px(4));
        setTextColorNormalPressDisableIds("theme_common_color_a1", QBViewResourceManager.UNDEFINED , QBViewResourceManager.UNDEFINED, 127);
        setTextSize(TESResources.getDimensionPixelOffset("common_fontsize_t1"));
        setImageSize(UIResourceDimen.dip2px(40) , UIResourceDimen.dip2px(40));
    }

    /**
     * Returns null for a null source. When the source has a constant state, a new drawable is made
     * from it and mutated, so the tint does not touch other drawables that share that state.
     * Otherwise the source itself is mutated and wrapped.
     */
    public static Drawable getColorImage(Drawable src, int color) {
        TintDrawableWrapper drawable = null;
        if (src != null) {
            if (src.getConstantState() == null) {
                Drawable d = src.mutate();
                if (d != null) {
                    drawable = new TintDrawableWrapper(d, color);
                }

            } else {
                Drawable d = src.getConstantState().newDrawable().mutate();
                if (d != null) {
                    drawable = new TintDrawableWrapper(d, color);
                }
            }
        }

        return drawable;

    }
}
