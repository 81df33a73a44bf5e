/*
 * A TextView that draws its text with the icomoon.ttf font from the app's assets. Every
 * constructor applies the typeface, so characters in the text render as that font's glyphs.
 */
package com.garrevio.feportal.component.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class IconFontTextView extends TextView{
    public IconFontTextView(Context context) {
        super(context);
        init();
    }

    public IconFontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The font is loaded from assets on each construction; Typeface.createFromAsset throws if the
     * file is absent.
     */
    void init(){
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/icomoon.ttf"));
    }

}
