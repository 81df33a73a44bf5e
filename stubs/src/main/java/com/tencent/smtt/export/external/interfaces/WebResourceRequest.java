/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.WebResourceRequest (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
