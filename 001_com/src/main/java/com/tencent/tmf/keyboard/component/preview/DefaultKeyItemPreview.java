/*
 * Key preview bubble that shows the pressed key's label in a TextView inflated from
 * default_key_preview_layout, relying on the inherited KeyItemPreview popup logic for placement,
 * showing and hiding.
 */
package com.tencent.tmf.keyboard.component.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.utils.Tools;

public class DefaultKeyItemPreview extends KeyItemPreview {
    private TextView mText;

    public DefaultKeyItemPreview(Context context, @NonNull View anchorView) {
        super(context, anchorView);
        initView(context);
    }

    private void initView(Context context) {
        // Falls back to LayoutInflater.from when the system service lookup returns null; either
        // way the layout's root must be a TextView, or the cast throws.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            mText = (TextView) inflater.inflate(R.layout.default_key_preview_layout, null);
        } else {
            mText = (TextView) LayoutInflater.from(context).inflate(R.layout.default_key_preview_layout, null);
        }
        setContentView(mText);
        // A 5 dp offset, converted to pixels, is added to y in showKey; animation style 0 shows
        // and hides the popup with no window animation.
        setOffset(0, Tools.dip2px(context, 5.0F));
        setAnimationStyle(0);
    }

    @Override
    public void updatePreviewText(String text) {
        mText.setText(text);
    }
}
