package com.tencent.tmf.webview.api;

import com.tencent.tmf.webview.api.report.IWebContainerReporter;
import com.tencent.tmf.webview.api.webclient.ITMFWebChromeClient;
import com.tencent.tmf.webview.api.webclient.ITMFWebViewClient;
import com.tencent.tmf.webview.api.webview.ITMFWebView;

/**
 * Create TMFWeb
 */
public interface IBuilder{

    /**
     * set up IWebview
     *
     * @param webView IWebview instance
     * @return IBuilder
     */
    IBuilder setWebView(ITMFWebView webView);

    /**
     * set up WebViewClient
     *
     * @param client WebViewClient
     * @return IBuilder
     */
    IBuilder setWebViewClient(ITMFWebViewClient client);

    /**
     * set up WebChromeClient
     *
     * @param client WebChromeClient
     * @return IBuilder
     */
    IBuilder setWebChromeClient(ITMFWebChromeClient client);

    /**
     * set WebContainerReporter
     *
     * @param reporter 上报实现
     * @return IBuilder
     */
    IBuilder setWebContainerReporter(IWebContainerReporter reporter);

    /**
     * build TMFWeb
     *
     * @return TMFWeb
     */
    ITMFWeb build();

}
