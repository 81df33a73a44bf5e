/* Stand-in for the UI kit's (QMUI) QMUITopBar: a centred title and right-side buttons. */
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QMUITopBar extends RelativeLayout {
    private final TextView titleView;
    private final LinearLayout rightViews;

    public QMUITopBar(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);
        rightViews = new LinearLayout(context);
        rightViews.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightViews, rightLp);
    }

    public TextView setTitle(String title) {
        titleView.setText(title);
        return titleView;
    }

    public Button createTextButton(String text) {
        Button button = new Button(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(text);
        return button;
    }

    public LinearLayout.LayoutParams createButtonLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Right views fill a LinearLayout from left to right in call order. QMUI's bar takes
     * RelativeLayout.LayoutParams and places each new right view to the left of the previous one.
     */
    public void addRightView(View view, int id, LinearLayout.LayoutParams lp) {
        view.setId(id);
        rightViews.addView(view, lp);
    }
}
