/*
 * Reserves negative codes -1 to -8 for eight control keys and 0 for plain input, keeping all
 * distinct.
 */
package com.tencent.tmf.keyboard.common;

public interface PrimaryKeyCode {
    int KEYCODE_SHIFT = -1;
    int KEYCODE_MODE_CHANGE_NUMBER = -2;
    int KEYCODE_MODE_CHANGE_LETTER = -3;
    int KEYCODE_MODE_CHANGE_SYMBOL = -4;
    int KEYCODE_CANCEL = -5;
    int KEYCODE_DONE = -6;
    int KEYCODE_DELETE = -7;
    int KEYCODE_COLLAPSE = -8;

    int KEYCODE_INPUT = 0;
}
