package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Hears the float window setting.
 */
public interface IMiUISettingListener {
    void onPositive();

    void onNegative();
}
