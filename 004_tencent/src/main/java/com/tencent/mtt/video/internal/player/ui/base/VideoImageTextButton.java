/*
 * Stacks an image view over a white, centred text view and exposes setters for the image by
 * resource name, its square size, and the text and its pixel size. A stored status and a two-part
 * visibility setter let the panel drive this button much like the other panel buttons.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.resource.VideoResources;

/**
 * A button with an image above its text.
 */
public class VideoImageTextButton extends LinearLayout {
    /**
     * Stays -1 until a status is set.
     */
    protected int mStatus = -1;
    private final ImageView mImage;
    private final TextView mText;

    public VideoImageTextButton(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        // The image is added first, so it sits above the text in this vertical layout.
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageDrawable(String name) {
        mImage.setImageDrawable(VideoResources.getDrawable(name));
    }

    public void setImageButtonSize(int size) {
        // This cast holds because the image was added with LinearLayout.LayoutParams in the
        // constructor.
        LayoutParams lp = (LayoutParams) mImage.getLayoutParams();
        lp.width = size;
        lp.height = size;
        mImage.setLayoutParams(lp);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setTextSize(int px) {
        // The size is taken in raw pixels, not scaled units.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public boolean setBtnStatus(int status) {
        // Only stores the status and always reports success.
        mStatus = status;
        return true;
    }

    /** The first argument is the button's own visibility, the second its text's. */
    public void setTempVisibility(int visibility, int textVisibility) {
        setVisibility(visibility);
        // Hiding the whole button also hides the text, whatever textVisibility is.
        mText.setVisibility(textVisibility);
    }
}
