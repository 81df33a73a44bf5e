/*
 * A single callback that asks the implementer to lay out the keyboard again.
 */
package com.tencent.tmf.keyboard.config;

public interface IRelayoutKeyboardHelper {

    /**
     * 重新布局键盘
     */
    void doRelayout();
}
