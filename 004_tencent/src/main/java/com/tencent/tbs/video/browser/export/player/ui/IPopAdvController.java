package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Shows pop-up ads over the player.
 */
public interface IPopAdvController {
    void reqShowAdv(IPopAdvProvider advProvider);

    void reqHideAdv(IPopAdvProvider advProvider);

    boolean isAdvShowing(IPopAdvProvider advProvider);

    void onOrientationChanged();
}
