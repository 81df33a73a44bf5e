package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Shows player errors.
 */
public interface IH5VideoErrorController {
}
