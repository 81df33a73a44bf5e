/*
 * An illegal-argument exception for a bad endpoint index, always thrown with one fixed message.
 */
package com.tencent.tmf.keyboard.exception;

/**
 * 输入List范围异常
 */
public class InputListRangeException extends IllegalArgumentException {
    public InputListRangeException() {
        super("Illegal endpoint index value!");
    }
}
