/*
 * WebViewClient built on the QAPM instrumented client that forwards page-start, page-finish,
 * resource-load, request-intercept and URL-override callbacks to one registered
 * WebViewLifeCircleListener while keeping the default WebView behavior. Each forward is skipped
 * when no listener is registered, and the listener never changes the result the WebView receives.
 */
package com.tencent.tmf.webview.api.webclient;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMWebViewClient;
import com.tencent.tmf.webview.api.listener.WebViewLifeCircleListener;

@QAPMInstrumented
public class DefaultTMFWebViewClient extends QAPMWebViewClient implements ITMFWebViewClient {

    private static final String TAG = "DefaultTMFWebViewClient";
    /**
     * Null until registmWebViewLifeCircle is called; a later call replaces it.
     */
    private WebViewLifeCircleListener mWebViewLifeCircle;


    @Override
    public WebViewClient getWebViewClient() {
        return this;
    }

    /**
     * 当页面有图片类资源时会回调多次
     *
     * @param view View
     * @param url  URL
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (mWebViewLifeCircle != null) {
            mWebViewLifeCircle.onLoadResource(url);
        }
    }

    /**
     * 加载完毕都会回调一次
     *
     * @param view View
     * @param url  URL
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // After super runs, network images are re-enabled for the finished page, and the listener
        // receives the view's current progress on the 0-100 scale.
        super.onPageFinished(view, url);
        //网页加载完成，开放网络图片加载
        view.getSettings().setBlockNetworkImage(false);
        if (mWebViewLifeCircle != null) {
            mWebViewLifeCircle.onPageFinished(url, view.getProgress());
        }
    }

    /**
     * 加载开始，一个url一般都会有一个开始时的回调
     *
     * @param view  WebView
     * @param url   URL
     * @param favicon Bitmap
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mWebViewLifeCircle != null) {
            mWebViewLifeCircle.onPageStarted(url, favicon);
        }
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        //5.0以上
        try {
            // Only the listener is notified; the response is always the super result, so no
            // request is replaced here. Exceptions from getUrl or from the listener are printed,
            // and loading continues.
            if (mWebViewLifeCircle != null) {
                mWebViewLifeCircle.shouldInterceptRequest(request.getUrl().toString());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Older-API path: it forwards the same way but has no try/catch, so an exception from the
        // listener propagates out of this callback.
        if (mWebViewLifeCircle != null) {
            mWebViewLifeCircle.shouldInterceptRequest(url);
        }
        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mWebViewLifeCircle != null) {
            // The listener's boolean is ignored; super alone decides whether loading is
            // overridden.
            mWebViewLifeCircle.shouldOverrideUrlLoading(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 提供默认的注册页面生命周期监听器
     */
    public void registmWebViewLifeCircle(WebViewLifeCircleListener webViewLifeCircle) {
        // Passing null stops all forwarding.
        mWebViewLifeCircle = webViewLifeCircle;
    }
}
