package com.tencent.tbs.video.browser.export.player;

/**
 * Answers of the play confirmation.
 */
public interface OnPlayConfirmListener {
}
