/*
 * Keeps the activity, web view, clients and reporter that a web container is built from. Each
 * setter stores one part and returns this same builder so calls can be chained, and subclasses
 * read the public fields when they build.
 */
package com.tencent.tmf.webview.api.base;

import android.app.Activity;

import com.tencent.tmf.webview.api.IBuilder;
import com.tencent.tmf.webview.api.report.IWebContainerReporter;
import com.tencent.tmf.webview.api.webclient.ITMFWebChromeClient;
import com.tencent.tmf.webview.api.webclient.ITMFWebViewClient;
import com.tencent.tmf.webview.api.webview.ITMFWebView;

/**
 * Holds what a container is built from; each kind of container checks and builds it in build().
 */
public abstract class BaseBuilder implements IBuilder {
    public Activity mActivity;
    public ITMFWebView mTmfWebView;
    public ITMFWebViewClient mTmfWebViewClient;
    public ITMFWebChromeClient mTmfWebChromeClient;
    public IWebContainerReporter mWebContainerReporter;

    /**
     * The activity is fixed here. The other parts stay null until their setter runs, and calling a
     * setter again replaces the earlier value.
     */
    public BaseBuilder(Activity activity) {
        mActivity = activity;
    }

    @Override
    public IBuilder setWebView(ITMFWebView webView) {
        mTmfWebView = webView;
        return this;
    }

    @Override
    public IBuilder setWebViewClient(ITMFWebViewClient client) {
        mTmfWebViewClient = client;
        return this;
    }

    @Override
    public IBuilder setWebChromeClient(ITMFWebChromeClient client) {
        mTmfWebChromeClient = client;
        return this;
    }

    @Override
    public IBuilder setWebContainerReporter(IWebContainerReporter reporter) {
        mWebContainerReporter = reporter;
        return this;
    }
}
