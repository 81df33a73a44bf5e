package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Supplies the pop-up ads.
 */
public interface IPopAdvProvider {
}
