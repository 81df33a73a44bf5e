/*
 * Reports that a text-edit view closed, either cancelled or done with its IMGText.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

import android.view.View;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGText;

public interface IMGEditTextViewCallback {
    public void textEditCancel(View v);

    public void textEditDone(View v,IMGText text);
}
