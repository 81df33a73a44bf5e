package com.tencent.tbs.video.browser.export.player.ui;

/**
 * Caches the playing video.
 */
public abstract class VideoMediaCacheAbilityController extends VideoMediaAbilityControllerBase {
}
