/*
 * Shows a loading indicator made of two 48 dp images stacked at the centre of a RelativeLayout,
 * spun endlessly in opposite directions by three-second rotations around their own centres. A tap
 * anywhere on the layout is passed to the IImageEventHolder as an image click.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGEditUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class ImageLoading extends RelativeLayout implements View.OnClickListener {

    private IImageEventHolder mImageEventHolder = null;

    public void setImageEventHolder(IImageEventHolder holder) {
        mImageEventHolder = holder;
    }

    public ImageLoading(Context context) {
        super(context);
        initUI();
    }

    private void initUI() {
        ImageView loading_outside = new ImageView(getContext());
        IMGEditUtils.setTesResourcesBackground(loading_outside, "x5_image_loading", 0);
        loading_outside.setContentDescription("loading_outside");
        // Pivot type 1 is relative to the view itself, so 0.5, 0.5 rotates around its centre;
        // repeat count -1 loops forever.
        RotateAnimation ani = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        ani.setRepeatCount(-1);
        ani.setDuration(3000L);
        ani.start();
        loading_outside.setAnimation(ani);
        loading_outside.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageView loading_inside = new ImageView(getContext());
        IMGEditUtils.setTesResourcesBackground(loading_inside, "x5_image_loading_inside", 0);
        loading_inside.setContentDescription("loading_inside");
        // Runs from 360 to 0, spinning against the outer image.
        RotateAnimation ani2 = new RotateAnimation(360.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        ani2.setRepeatCount(-1);
        ani2.setDuration(3000L);
        ani2.start();
        loading_inside.setAnimation(ani2);
        loading_inside.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Both images share these centred params so they overlap; the one added second is drawn on
        // top.
        LayoutParams lp = new LayoutParams(MidPageUtils.dp2px(48.0F), MidPageUtils.dp2px(48.0F));
        lp.addRule(CENTER_IN_PARENT);

        addView(loading_outside, lp);
        addView(loading_inside, lp);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no holder set, taps are ignored.
        if (mImageEventHolder != null) {
            mImageEventHolder.onImageClick();
        }
    }
}
