/*
 * Holds a resolved image and a button status, and combines two visibility values into the view's
 * actual visibility. It also reports its content size as the image's intrinsic size plus padding,
 * which lets the panel lay out buttons.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.mtt.video.internal.resource.VideoResources;

/**
 * An image button of the panel whose images are named resources. It shows only while both its
 * status visibility and its temporary visibility (the panel hiding it for a while) are VISIBLE.
 */
public class VideoImageButton extends ImageView {
    /**
     * Stays -1 until a status is set.
     */
    protected int mStatus = -1;
    protected Drawable mNormalDrawable;
    private int mStatusVisibility = VISIBLE;
    private int mTempVisibility = VISIBLE;

    public VideoImageButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    public void setImageDrawable(String name) {
        mNormalDrawable = VideoResources.getDrawable(name);
        setImageDrawable(mNormalDrawable);
    }

    /**
     * Only stores the status and always reports success.
     */
    public boolean setBtnStatus(int status) {
        mStatus = status;
        return true;
    }

    public int getBtnStatus() {
        return mStatus;
    }

    public void setBtnStatusVisibility(int visibility) {
        mStatusVisibility = visibility;
        applyVisibility();
    }

    public void setTempVisibility(int visibility) {
        mTempVisibility = visibility;
        applyVisibility();
    }

    private void applyVisibility() {
        // Status visibility wins unless it is VISIBLE. Example: status GONE with temp VISIBLE
        // gives GONE, and status VISIBLE with temp INVISIBLE gives INVISIBLE.
        setVisibility(mStatusVisibility == VISIBLE ? mTempVisibility : mStatusVisibility);
    }

    public void setLeftRightPadding(int left, int right) {
        // Keeps the current top and bottom padding.
        setPadding(left, getPaddingTop(), right, getPaddingBottom());
    }

    public int getContentWidth() {
        Drawable d = getDrawable();
        // Example: a 40 px wide image with 8 px padding on each side gives 56. With no drawable,
        // only the padding counts.
        return (d != null ? d.getIntrinsicWidth() : 0) + getPaddingLeft() + getPaddingRight();
    }

    public int getContentHeight() {
        Drawable d = getDrawable();
        return (d != null ? d.getIntrinsicHeight() : 0) + getPaddingTop() + getPaddingBottom();
    }
}
