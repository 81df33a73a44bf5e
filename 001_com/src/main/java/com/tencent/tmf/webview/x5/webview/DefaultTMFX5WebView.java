/*
 * Wraps a single X5 WebView behind the ITMFWebView interface and forwards nearly every call
 * straight to it. Each constructor either adopts a given view or builds one from the context and
 * attributes, and then applies the same default settings. The two client setters unwrap the TMF
 * client wrappers and install the inner client only when it is an X5 client type. onDestory tears
 * the view down and destroys it, so it has to be the last call made on the wrapper.
 */
package com.tencent.tmf.webview.x5.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tmf.webview.api.webclient.ITMFWebChromeClient;
import com.tencent.tmf.webview.api.webclient.ITMFWebViewClient;
import com.tencent.tmf.webview.api.webview.ITMFWebView;

import java.util.Map;

/**
 * TMF基于X5 WebView实现的包装类。
 */
public class DefaultTMFX5WebView implements ITMFWebView<WebView,
        WebSettings>{

    /**
     * The wrapped view that every method delegates to. A constructor assigns it once, and
     * getWebView returns this same instance.
     */
    private WebView mX5WebView;

    /**
     * The given view must be non-null, because initDefaultSettings reads its settings at once.
     * That step also overwrites any values the caller had already set for the five options it
     * touches.
     */
    public DefaultTMFX5WebView(WebView webView) {
        mX5WebView = webView;
        initDefaultSettings();
    }

    public DefaultTMFX5WebView(Context context) {
        mX5WebView = new WebView(context);
        initDefaultSettings();
    }

    public DefaultTMFX5WebView(Context context, AttributeSet attributeSet) {
        mX5WebView = new WebView(context, attributeSet);
        initDefaultSettings();
    }

    public DefaultTMFX5WebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        mX5WebView = new WebView(context, attributeSet, defStyleAttr);
        initDefaultSettings();
    }

    /**
     * Turns on JavaScript, database and DOM storage, and uses the default cache mode. Network
     * images are blocked, so pages load without them until a caller changes this through
     * getWebSettings.
     */
    private void initDefaultSettings(){
        mX5WebView.getSettings().setJavaScriptEnabled(true);
        mX5WebView.getSettings().setDatabaseEnabled(true);
        mX5WebView.getSettings().setDomStorageEnabled(true);
        mX5WebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mX5WebView.getSettings().setBlockNetworkImage(true);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        mX5WebView.addJavascriptInterface(object, name);
    }

    @Override
    public void evaluateJavascript(String jsCode) {
        // The script runs without a result callback, so any value it returns is discarded.
        mX5WebView.evaluateJavascript(jsCode, null);
    }

    @Override
    public int getContentHeight() {
        return mX5WebView.getContentHeight();
    }

    @Override
    public Handler getHandler() {
        return mX5WebView.getHandler();
    }

    @Override
    public int getHeight() {
        return mX5WebView.getHeight();
    }

    @Override
    public Object getHitTestResult() {
        // Any Throwable from the X5 call is printed and turned into a null result, so callers must
        // handle null.
        try {
            return mX5WebView.getHitTestResult();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    public float getScale() {
        return mX5WebView.getScale();
    }

    @Override
    public String getUrl() {
        return mX5WebView.getUrl();
    }

    @Override
    public WebSettings getWebSettings() {
        return mX5WebView.getSettings();
    }

    @Override
    public WebView getWebView() {
        return mX5WebView;
    }

    @Override
    public boolean goBack() {
        // When there is no back history, nothing navigates and false is returned, so the caller
        // can handle the back press itself.
        if (mX5WebView.canGoBack()){
            mX5WebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void loadData(String content, String mineType, String encoding) {
        mX5WebView.loadData(content,mineType,encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl,
                                    String data,
                                    String mimeType,
                                    String encoding,
                                    String failUrl) {
        mX5WebView.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,failUrl);
    }

    @Override
    public void loadUrl(String url) {
        mX5WebView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map additionHeads) {
        mX5WebView.loadUrl(url, additionHeads);
    }

    @Override
    public void onDestory(){
        try {
            // Timers are resumed before the thread check, so they are restarted even when the rest
            // of the teardown is skipped.
            mX5WebView.resumeTimers();

            Looper looper = Looper.myLooper();
            // Off the main thread the method returns here, and the view stays loaded, attached and
            // not destroyed.
            if (looper != Looper.getMainLooper()) {
                return;
            }

            // The current page is replaced with a blank one and loading is stopped before the view
            // is dismantled.
            mX5WebView.loadUrl("about:blank");
            mX5WebView.stopLoading();


            // Pending posts on the view's handler are removed, so none of them run against the
            // destroyed view.
            if(mX5WebView.getHandler() != null){
                mX5WebView.getHandler().removeCallbacksAndMessages(null);
            }

            mX5WebView.removeAllViews();
            // The cast assumes the parent is a ViewGroup. Any Throwable in these steps falls into
            // the empty catch below, which silently skips every step that follows.
            ViewGroup parent = (ViewGroup) mX5WebView.getParent();
            if(parent != null){
                parent.removeView(mX5WebView);
            }

            // The clients and the tag are cleared, so the view no longer refers to them once it is
            // destroyed.
            mX5WebView.setWebChromeClient(null);
            mX5WebView.setWebViewClient(null);
            mX5WebView.setTag(null);
            mX5WebView.clearHistory();

            mX5WebView.destroy();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onPause() {
        mX5WebView.onPause();
    }

    @Override
    public void onResume() {
        mX5WebView.onResume();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        mX5WebView.postUrl(url, postData);
    }

    @Override
    public void reload() {
        mX5WebView.reload();
    }

    @Override
    public void scrollBy(int x, int y) {
        mX5WebView.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        mX5WebView.scrollTo(x, y);
    }

    @Override
    public void setWebChromeClient(ITMFWebChromeClient tmfWebChromeClient) {
        // A null wrapper, or one whose inner client is not an X5 WebChromeClient, is ignored and
        // the current client stays installed. Passing null therefore cannot clear the client.
        if (tmfWebChromeClient == null){
            return;
        }

        WebChromeClient webChromeClient = null;
        if(tmfWebChromeClient.getWebChromeClient() instanceof WebChromeClient){
            webChromeClient = (WebChromeClient) tmfWebChromeClient.getWebChromeClient();
        }

        if(webChromeClient == null){
            return;
        }

        mX5WebView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void setWebContentsDebuggingEnabled() {
        // Debugging is switched on through a static call for every X5 WebView in the process, and
        // only on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void setWebViewClient(ITMFWebViewClient tmfWebViewClient) {
        // The same unwrapping rule as setWebChromeClient applies: a null or non-X5 client leaves
        // the current WebViewClient unchanged.
        if (tmfWebViewClient == null){
            return;
        }

        WebViewClient webViewClient = null;
        if(tmfWebViewClient.getWebViewClient() instanceof WebViewClient){
            webViewClient = (WebViewClient) tmfWebViewClient.getWebViewClient();
        }

        if(webViewClient == null){
            return;
        }

        mX5WebView.setWebViewClient(webViewClient);
    }

    @Override
    public void stopLoading() {
        mX5WebView.stopLoading();
    }

}
