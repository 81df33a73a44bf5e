/*
 * Builds one popup-menu row as a horizontal layout: a text label that takes the spare width and,
 * at its right, an image that shows a check mark while the item is checked. The enabled flag only
 * picks the label's text color at construction, while setIsChecked can change the check state at
 * any later time.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;

public class PopMenuCheckItem extends QBLinearLayout {

    QBTextView mTextView;
    QBImageView mImageView;

    /**
     * Read only in initUI to choose the text color id, so changing it afterwards does not restyle
     * the label.
     */
    boolean mIsEnabled = true;
    boolean mIsChecked;

    public PopMenuCheckItem(Context context, boolean isChecked,boolean isEnable) {
        super(context);
        mIsChecked = isChecked;
        mIsEnabled = isEnable;
        initUI(context);
    }

    public PopMenuCheckItem(Context context,boolean isChecked) {
        this(context,isChecked,true);
    }

    private void initUI(Context context) {
        setOrientation(HORIZONTAL);
        // The row fills its parent's width and takes its height from the named dimension resource.
        LinearLayout.LayoutParams itemLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                TESResources.getDimensionPixelSize("center_pop_menu_item_height"));
        setLayoutParams(itemLP);
        int padding_right = TESResources.getDimensionPixelSize("folder_chooser_item_padding_right");
        mTextView = new QBTextView(context);
        // A weight of 1 lets the label take all the width the image does not use.
        LayoutParams llp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        mTextView.setLayoutParams(llp);
        mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTextView.setTextSize(TESResources.getDimensionPixelSize("textsize_16"));
        String id = mIsEnabled?"theme_popup_item_text_normal":"theme_popup_item_text_disable_normal";
        mTextView.setTextColorNormalIds(id);
        addView(mTextView);

        mImageView = new QBImageView(context);
        LayoutParams imlp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        imlp.rightMargin = padding_right;
        mImageView.setLayoutParams(imlp);
        mImageView.setUseMaskForNightMode(true);
        // setIsChecked dereferences mImageView, so this call must come after the image view is
        // created.
        setIsChecked(mIsChecked);
        addView(mImageView);
    }

    /**
     * Shows the check icon by resource id, or clears the drawable when unchecked; callers may
     * toggle it at any time after construction.
     */
    public void setIsChecked(boolean isChecked){
        mIsChecked = isChecked;
        if (mIsChecked) {
            mImageView.setImageNormalIds("popup_item_selected_normal");
        }else{
            mImageView.superSetImageDrawable(null);
        }
    }
}
