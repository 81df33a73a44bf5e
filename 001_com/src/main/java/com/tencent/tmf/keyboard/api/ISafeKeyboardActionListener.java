/*
 * Events that a keyboard driven from script receives for each key action.
 */
package com.tencent.tmf.keyboard.api;

public interface ISafeKeyboardActionListener {
    void onInput(String index);

    void onDelete();

    void onDone(byte[] encryptData);

    void onCollapse();

    void onRelayout();
}
