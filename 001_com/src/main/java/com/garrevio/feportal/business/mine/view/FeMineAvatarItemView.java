/*
 * List item view whose left image is forced to a square of the pixel size given at construction.
 * The image view is exposed so callers can load an avatar into it.
 */
package com.garrevio.feportal.business.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import shark.CommonListItemView;

public class FeMineAvatarItemView extends CommonListItemView {

    int mSize;

    public FeMineAvatarItemView(Context context, int size) {
        super(context);
        mSize = size;
    }

    @Override
    public void init(Context context, AttributeSet attributeSet, int defStyle) {
        super.init(context, attributeSet, defStyle);
    }

    public ImageView avatarView() {
        return mImageView;
    }

    /**
     * The incoming provider is ignored. The current layout params are resized to mSize by mSize
     * and passed to the base class through a provider that returns them.
     */
    @Override
    public void updateImageViewLp(ImageLayoutProvider layoutProvider) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        layoutParams.width = layoutParams.height = mSize;
        super.updateImageViewLp(imageView -> layoutParams);
    }
}
