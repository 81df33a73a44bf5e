/*
 * Numbers three sub-keyboards 0, 1 and 2 as interface constants.
 */
package com.tencent.tmf.keyboard.common;

/**
 * desc    : 定义子键盘键值
 */
public interface SubKeyboard {
    int SUB_KEYBOARD_LETTER = 0x0;
    int SUB_KEYBOARD_NUMBER = 0x1;
    int SUB_KEYBOARD_SYMBOL = 0x2;
}
