package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Hints about the float window permission.
 */
public interface IMiUIFloatWndHinter {
    void show();
}
