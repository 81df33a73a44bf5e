package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Holds the browser app's extra abilities.
 */
public interface IH5VideoQbAbilityControllerHolder {
}
