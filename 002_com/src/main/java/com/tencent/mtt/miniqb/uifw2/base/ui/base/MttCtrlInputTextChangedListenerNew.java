/*
 * Receives the input control and its current full text after each change.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.base;

public interface MttCtrlInputTextChangedListenerNew {
    void OnTextChanged(MttCtrlInputNew edit, String text);
}
