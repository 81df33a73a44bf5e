package com.tencent.tbs.video.browser.export.player;

/**
 * Asks the user before playing on a mobile network.
 */
public interface IPlayConfirmController {
}
