/*
 * Hands out one shared handler for http and https, and null for any other protocol. The handler is
 * built lazily with double-checked locking.
 */
package com.tencent.tmf.webview.x5.intercept;

class HttpHttpsHandlerFactory {

    public static HttpHttpsHandler getHandler(final String protocol, final HttpHttpsHandlerExtensionClient client) {
        // 仅处理 http、https
        if ("http".equals(protocol) || "https".equals(protocol)) {
            return getHttpHttpsHandler(client);
        }
        // 对于其它协议返回 null
        return null;
    }

    /**
     * Volatile so that the unlocked read in getHttpHttpsHandler sees a fully constructed handler.
     */
    private static volatile HttpHttpsHandler mHttpHttpsHandler = null;
    private static HttpHttpsHandler getHttpHttpsHandler(final HttpHttpsHandlerExtensionClient client) {
        HttpHttpsHandler result = mHttpHttpsHandler;
        if (result != null) {
            return result;
        }
        synchronized (HttpHttpsHandlerFactory.class) {
            // Only the first caller's client is kept, and clients passed on later calls are
            // ignored.
            if (mHttpHttpsHandler == null) {
                mHttpHttpsHandler = new HttpHttpsHandler(client);
            }
        }
        return mHttpHttpsHandler;
    }
}
