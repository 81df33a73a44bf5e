package com.tencent.tmf.keyboard.config;

/**
 * 键盘洗牌接口
 */
public interface IShuffleKeyPosition {

    /**
     * 洗牌选择
     *
     * @param inputMode   输入模式
     * @param isShuffle   是否洗牌
     */
    void doShuffle(int inputMode, boolean isShuffle);
}
