/*
 * Keeps a named background drawable so it can be restored, tracks a custom text color and status,
 * and combines status and temporary visibility the same way VideoImageButton does. Its content
 * size is one line of text plus padding, which the panel uses for layout.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.mtt.video.internal.resource.VideoResources;

/**
 * A text button of the panel; its background is a named resource. Visibility works as in
 * VideoImageButton.
 */
public class VideoTextButton extends TextView {
    protected int mStatus = -1;
    /**
     * Updated by setCustomTextColor, so it always holds the last color applied through this class.
     */
    protected int defaultTextColor = Color.WHITE;
    private Drawable mBackground;
    private int mStatusVisibility = VISIBLE;
    private int mTempVisibility = VISIBLE;

    public VideoTextButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(defaultTextColor);
    }

    public void setBackgroundDrawable(String name) {
        mBackground = VideoResources.getDrawable(name);
        // mBackground is a Drawable, so this calls the platform setBackgroundDrawable overload
        // rather than this method again.
        setBackgroundDrawable(mBackground);
    }

    public void resetBackground() {
        // Restores the last named background after other code changes it; if none was set,
        // mBackground is null and the background is cleared.
        setBackgroundDrawable(mBackground);
    }

    public void setCustomTextColor(int color) {
        defaultTextColor = color;
        setTextColor(color);
    }

    public boolean setBtnStatus(int status) {
        mStatus = status;
        return true;
    }

    public void setBtnStatusVisibility(int visibility) {
        mStatusVisibility = visibility;
        // Status visibility wins unless it is VISIBLE; then the temporary value decides.
        setVisibility(mStatusVisibility == VISIBLE ? mTempVisibility : mStatusVisibility);
    }

    public void setTempVisibility(int visibility) {
        mTempVisibility = visibility;
        setVisibility(mStatusVisibility == VISIBLE ? mTempVisibility : mStatusVisibility);
    }

    public void setLeftRightPadding(int left, int right) {
        setPadding(left, getPaddingTop(), right, getPaddingBottom());
    }

    public int getContentWidth() {
        // Measures the whole text as one line, so multi-line text is reported wider than it is
        // drawn.
        return (int) getPaint().measureText(String.valueOf(getText())) + getPaddingLeft() + getPaddingRight();
    }

    public int getContentHeight() {
        // Counts a single line of text only.
        return getLineHeight() + getPaddingTop() + getPaddingBottom();
    }
}
