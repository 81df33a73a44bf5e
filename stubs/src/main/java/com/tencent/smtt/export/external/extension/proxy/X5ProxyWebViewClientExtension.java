/* Stand-in for the web SDK's com.tencent.smtt.export.external.extension.proxy.X5ProxyWebViewClientExtension (the
 * maker's library, not served): the proxy extension client over the core's default one. */
package com.tencent.smtt.export.external.extension.proxy;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

public class X5ProxyWebViewClientExtension extends ProxyWebViewClientExtension {
    public X5ProxyWebViewClientExtension(IX5WebViewClientExtension ext) {
        super(ext);
    }
}
