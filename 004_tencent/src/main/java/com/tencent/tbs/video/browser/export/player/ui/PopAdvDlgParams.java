package com.tencent.tbs.video.browser.export.player.ui;

/**
 * What a pop-up ad shows.
 */
public class PopAdvDlgParams {
}
