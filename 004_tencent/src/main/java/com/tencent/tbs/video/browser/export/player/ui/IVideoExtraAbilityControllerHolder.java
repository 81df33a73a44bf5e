package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Holds the host's extra abilities.
 */
public interface IVideoExtraAbilityControllerHolder {
}
