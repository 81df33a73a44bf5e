package com.tencent.mtt.video.internal.player.ui.base;

/**
 * A web view client that does nothing.
 */
public class DefaultVideoWebViewClient implements com.tencent.tbs.video.browser.export.player.IVideoWebViewClient {
}
