package com.tencent.tmf.keyboard.config;

/**
 * 键盘按键位置数据变化回调
 */
public interface IKeyPositionDataChangeCallback extends IRelayoutKeyboardHelper {
    /**
     * 提供键盘输入模式和键盘按键位置数据提供器
     *
     * @param inputMode           输入模式
     * @param keyPositionProvider 键盘按键位置数据提供器
     */
    void provideKeyPosition(int inputMode, AbstractKeyPositionProvider keyPositionProvider);
}
