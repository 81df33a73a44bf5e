/* Stand-in for the web SDK's com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension (the
 * maker's library, not served): the core's extra chrome events. */
package com.tencent.smtt.export.external.extension.proxy;

public class ProxyWebChromeClientExtension {
    public void onBackforwardFinished(int step) {
    }
}
