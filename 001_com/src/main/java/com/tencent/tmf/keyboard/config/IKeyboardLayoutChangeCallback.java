package com.tencent.tmf.keyboard.config;

/**
 * 键盘布局变化回调
 */
public interface IKeyboardLayoutChangeCallback {

    /**
     * 提供键盘布局提供器
     *
     * @param keyboardLayoutProvider 键盘布局提供器
     */
    void provideKeyLayout(AbsKeyboardLayoutProvider keyboardLayoutProvider);
}
