package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Casts the playing video.
 */
public abstract class VideoMediaDlnaAbilityController extends VideoMediaAbilityControllerBase {
}
