/*
 * Defines six distinct integer keys, 1 to 6, that label configuration messages; each value must
 * stay unique.
 */
package com.tencent.tmf.keyboard.common;

public interface ConfigConst {
    int CONFIG_MESSAGE_CUSTOM_KEY_POSITION = 1;
    int CONFIG_MESSAGE_CUSTOM_KEY_LAYOUT = 2;

    int CONFIG_MESSAGE_CUSTOM_KEY_POSITION_MODE = 3;
    int CONFIG_MESSAGE_CUSTOM_KEY_LAYOUT_MODE = 4;

    int CONFIG_MESSAGE_CUSTOM_RELAYOUT_FREQUENCY = 5;

    int CONFIG_NET_HELPER = 6;
}
