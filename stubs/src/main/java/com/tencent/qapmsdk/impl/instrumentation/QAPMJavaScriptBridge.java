/* Stand-in for the performance SDK (QAPM): pass-through, records nothing. */
package com.tencent.qapmsdk.impl.instrumentation;

public class QAPMJavaScriptBridge {
    private static final QAPMJavaScriptBridge INSTANCE = new QAPMJavaScriptBridge();

    public static QAPMJavaScriptBridge getInstance() {
        return INSTANCE;
    }

    /** The SDK would inject its page-timing script; the page is left as it is. */
    public void initFileJS(Object webView, int progress) {
    }
}
