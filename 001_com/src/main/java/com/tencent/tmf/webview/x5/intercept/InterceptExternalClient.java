/*
 * Public callback that decides, for each URL, whether a request is intercepted.
 */
package com.tencent.tmf.webview.x5.intercept;

import java.net.URL;

public interface InterceptExternalClient {
    boolean shouldIntercept(final URL url);
}
