/* Stand-in for the performance SDK (QAPM): pass-through, records nothing. */
package com.tencent.qapmsdk.base.listener;

public interface IWebViewBreadCrumbListener {
    Object getWebView();
}
