/*
 * Lets an input-method add-on bind to one edit text, follow its focus, and follow its window
 * attach and detach.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.base;

public interface IEditTextViewIMEExtension {
    public void checkIMEExtensionStatus(boolean isFocus);

    public void bindEditTextView(final MttEditTextViewNew view);

    public void onAttachedToWindow();

    public void onDetachedFromWindow();
}
