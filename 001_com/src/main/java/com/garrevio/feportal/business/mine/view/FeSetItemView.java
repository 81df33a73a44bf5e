/*
 * List item view that adds an icon-font glyph beside the standard text. On every layout pass it
 * centres the glyph vertically and moves the text to the right of it.
 */
package com.garrevio.feportal.business.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrevio.feportal.component.view.IconFontTextView;

import shark.CommonListItemView;
import shark.DisplayUtil;

/**
 * 设置页面的列表项，左侧带图标
 */

public class FeSetItemView extends CommonListItemView {
    private IconFontTextView iconFontTextView;
    /**
     * Only the (Context, int) constructor sets a glyph; the attribute-based constructors leave
     * this at 0 when init runs.
     */
    private int mIcon = 0x0000;

    public FeSetItemView(Context context, int icon) {
        super(context);
        mIcon = icon;
        init();
    }

    public FeSetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeSetItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this after mIcon has been assigned where it applies, so the glyph
     * view is created with the final icon value.
     */
    void init() {
        iconFontTextView = new IconFontTextView(getContext());
        iconFontTextView.setTextSize(20);
        addView(iconFontTextView);
        iconFontTextView.setText(mIcon);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int lf = DisplayUtil.dp2px(getContext(), 20);
        // The glyph is treated as 20dp tall and centred. With a 112px row and 20dp equal to 40px,
        // y = 56 - 20 = 36.
        int h = (b - t) / 2 - lf / 2;
        iconFontTextView.setY(h);

        int lf1 = DisplayUtil.dp2px(getContext(), 12);
        TextView textView = getTextView();
        // The text starts after 20dp for the glyph plus a 12dp gap, which is 64px at that same
        // density.
        textView.setX(lf + lf1);
    }
}
