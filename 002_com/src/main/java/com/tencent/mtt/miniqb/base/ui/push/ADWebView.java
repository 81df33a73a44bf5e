/*
 * A mid-page web view for ad content that cancels touch-move scrolling after each page load. It
 * can also be set to swallow long presses.
 */
package com.tencent.mtt.miniqb.base.ui.push;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class ADWebView extends MidPageWebView {

    public static String TAG = "ADWebView";

    public ADWebView(Context context) {
        super(context, null, 0, false, false);
    }

    @Override
    public void onPageFinished(IX5WebViewBase view, String url) {
        if (view != null) {
            // The injected script cancels every touchmove on the body, so the page cannot be
            // scrolled or dragged. It runs on each finished load because navigation replaces the
            // document and its listeners.
            view.loadUrl("javascript:document.body.addEventListener('touchmove'" +
                    ", function (event) {event.preventDefault();}" +
                    ", false);");
        }
    }

    public void customWebViewFlag() {
        getView().setLongClickable(false);
        // Returning true consumes the long press, so no default long-press handling follows.
        getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
