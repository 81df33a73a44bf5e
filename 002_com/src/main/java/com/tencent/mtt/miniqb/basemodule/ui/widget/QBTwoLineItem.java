/*
 * Stacks a primary text line above a smaller secondary explanation line in a vertical layout.
 * Theme colour ids and text sizes come from TESResources keys. Callers can use the setters or the
 * public text view fields directly.
 */
package com.tencent.mtt.miniqb.basemodule.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;

public class QBTwoLineItem extends QBLinearLayout {
    public QBTextView mMainTextView = null;
    public QBTextView mSecondaryTextView = null;
    public QBTwoLineItem(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mMainTextView = new QBTextView(getContext());
        mMainTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMainTextView.setGravity(Gravity.LEFT);
        mMainTextView.setTextColorNormalIds("theme_common_color_item_text");
        // The main line uses the textsize_14 dimension and the secondary line uses textsize_12, so
        // by default the main line is the larger one.
        mMainTextView.setTextSize(TESResources.getDimensionPixelOffset("textsize_14"));
        addView(mMainTextView);
        mSecondaryTextView = new QBTextView(getContext());
        mSecondaryTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSecondaryTextView.setGravity(Gravity.LEFT);
        mSecondaryTextView.setTextColorNormalIds("theme_color_setting_item_explain_text");
        mSecondaryTextView.setTextSize(TESResources.getDimensionPixelOffset("textsize_12"));
        addView(mSecondaryTextView);
    }

    public void setMainTextSize(int txtSize) {mMainTextView.setTextSize(txtSize);}
    public void setMainText(String txt) { mMainTextView.setText(txt);}
    public void setSecondaryTextSize(int txtSize) {mSecondaryTextView.setTextSize(txtSize);}
    public void setSecondaryText(String txt) {mSecondaryTextView.setText(txt);}
    /**
     * getTop() is measured from the top of this layout and is only meaningful after a layout pass.
     * Before that pass, and when the field is null, the result is 0.
     */
    public int getSecondTxtY() {
        if(null != mSecondaryTextView ) return mSecondaryTextView.getTop();
        return 0;
    }
}
