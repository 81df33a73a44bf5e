/*
 * Page events from a panel's web view, handed in through IVideoWebViewProxy.setVideoWebViewClient:
 * start, finish, errors, navigation and over-scroll.
 */
package com.tencent.tbs.video.browser.export.player;

import android.graphics.Bitmap;

/**
 * Page events of the web view a panel shows.
 */
public interface IVideoWebViewClient {
    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    /**
     * Receives the proxy rather than a platform web view, so a handler can load a URL through it.
     */
    boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url);

    boolean onOverScroll(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

    void onReceivedError(int errorCode, String description, String failingUrl);
}
