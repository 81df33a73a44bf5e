package com.tencent.tbs.video.browser.export.player;

/**
 * A web view the host lends a panel.
 */
public interface IVideoWebViewProxy {
}
