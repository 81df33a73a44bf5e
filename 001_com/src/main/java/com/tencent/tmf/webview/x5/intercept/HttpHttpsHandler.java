/*
 * Routes http and https connection requests through a client that decides per URL. Intercepted
 * URLs get a connection whose constructor always throws InterceptException. Other URLs are opened
 * by the client itself with the caller's proxy.
 */
package com.tencent.tmf.webview.x5.intercept;

import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class HttpHttpsHandler extends URLStreamHandler {

    private HttpHttpsHandlerExtensionClient mHttpHttpsHandlerExtensionClient = null;

    public HttpHttpsHandler(final HttpHttpsHandlerExtensionClient client) {
        mHttpHttpsHandlerExtensionClient = client;
    }

    @Override
    public URLConnection openConnection(final URL url) throws InterceptException {
        // The proxy-less form passes a null proxy, so the client's openConnection has to accept
        // null.
        return openConnection(url, null);
    }

    @Override
    public URLConnection openConnection(final URL url, final Proxy proxy) throws InterceptException {
        // 由 mHttpHttpsHandlerExtensionClient 判断是否拦截：
        // 拦截时创建会抛出 InterceptException 的连接，否则交给它打开连接
        if (mHttpHttpsHandlerExtensionClient.shouldIntercept(url)) {
            return new HttpHttpsURLConnection(url);
        } else {
            return mHttpHttpsHandlerExtensionClient.openConnection(url, proxy);
        }
    }
}
