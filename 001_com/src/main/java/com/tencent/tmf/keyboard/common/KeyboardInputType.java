/*
 * Enumerates three input types, with static helpers testing a value against one constant.
 */
package com.tencent.tmf.keyboard.common;

/**
 * 键盘输入类型
 * 1. 数字键盘
 * 2. 中国身份证号输入键盘
 */
public enum KeyboardInputType {
    NONE,
    NUMERIC,//1. 数字键盘
    CN_ID_CARD;

    /**
     * Comparing by identity, a null type yields false rather than an exception.
     */
    public static boolean isCnIDCardInputType(KeyboardInputType type) {
        return CN_ID_CARD == type;
    }

    public static boolean isNumericInputType(KeyboardInputType type) {
        return NUMERIC == type;
    }
}
