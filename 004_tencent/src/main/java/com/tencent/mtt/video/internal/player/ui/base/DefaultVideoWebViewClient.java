/*
 * Gives each callback an empty body, and the two that return a value return false, so a subclass
 * overrides only the events it cares about.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.Bitmap;

import com.tencent.tbs.video.browser.export.player.IVideoWebViewClient;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

/**
 * A web view client that lets the web view handle everything; callers override what they need.
 */
public class DefaultVideoWebViewClient implements IVideoWebViewClient {
    public void onPageStarted(String url, Bitmap favicon) {
    }

    public void onPageFinished(String url) {
    }

    /**
     * A false result tells the caller that this client does not take over the URL.
     */
    public boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url) {
        return false;
    }

    public boolean onOverScroll(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }
}
