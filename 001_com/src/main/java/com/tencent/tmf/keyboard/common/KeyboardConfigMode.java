/*
 * Lists three distinct integer config modes, 1 to 3, as interface constants.
 */
package com.tencent.tmf.keyboard.common;

/**
 * 键盘配置方式
 * 1. 默认
 * 2. 线上拉取
 * 3. 自定义配置
 */
public interface KeyboardConfigMode {
    int CONFIG_MODE_DEFAULT = 0x1;
    int CONFIG_MODE_ONLINE = 0x2;
    int CONFIG_MODE_CUSTOM = 0x3;
}
