package com.tencent.tmf.keyboard.config;

import com.tencent.tmf.keyboard.common.KeyboardInputType;

/**
 * Returns false when the keyboard does not support the type.
 */
public interface ISwitchInputType {
    /**
     * 设置输入类型
     *
     * @param keyboardInputType 输入类型 {@link KeyboardInputType}
     * @return 是否支持该输入类型
     */
    boolean setInputType(KeyboardInputType keyboardInputType);
}
