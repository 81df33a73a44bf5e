/* Stand-in for the web SDK's com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension (the maker's
 * library, not served): the core's extra view calls; WebView.getX5WebViewExtension hands them to the wrapped view. */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    void setVerticalScrollBarEnabled(boolean enabled);

    Object invokeMiscMethod(String method, Bundle bundle);
}
