/*
 * Decides whether a URL is intercepted, and opens the connection for URLs that are not.
 */
package com.tencent.tmf.webview.x5.intercept;

import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

interface HttpHttpsHandlerExtensionClient {
    boolean shouldIntercept(final URL url);
    URLConnection openConnection(final URL url, final Proxy proxy);
}
