/*
 * Wraps one android.webkit.WebView behind the ITMFWebView API, so callers can drive a system
 * WebView through the same methods as any other implementation. Every constructor ends in
 * initDefaultSettings, so JavaScript, database and DOM storage are on and network images are
 * blocked whether the view was built here or passed in. Most methods forward straight to the
 * wrapped view. The ones that add logic unwrap ITMF client wrappers into platform clients, route
 * the view client through QAPMWebLoadInstrument, fall back on older API levels, and tear the view
 * down in onDestory.
 */
package com.tencent.tmf.webview.api.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMWebLoadInstrument;
import com.tencent.tmf.webview.api.webclient.ITMFWebChromeClient;
import com.tencent.tmf.webview.api.webclient.ITMFWebViewClient;

import java.util.Map;

/**
 * function: 基于系统自带WebView的ITMFWebView实现
 */

@QAPMInstrumented
public class DefaultTMFWebView implements ITMFWebView<WebView,WebSettings>{

    /**
     * The single wrapped view, assigned once in a constructor and used by every method; a null
     * passed to the wrapping constructor fails at once when initDefaultSettings calls getSettings
     * on it.
     */
    private android.webkit.WebView mSystemWebView;

    public DefaultTMFWebView(Context context) {
        mSystemWebView = new WebView(context);
        initDefaultSettings();
    }

    public DefaultTMFWebView(Context context, AttributeSet attrs) {
        mSystemWebView = new WebView(context, attrs);
        initDefaultSettings();
    }

    public DefaultTMFWebView(Context context, AttributeSet attrs, int defStyle) {
        mSystemWebView = new WebView(context, attrs, defStyle);
        initDefaultSettings();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DefaultTMFWebView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        mSystemWebView = new WebView(context, attrs, defStyleAttr, defStyleRes);
        initDefaultSettings();
    }

    /**
     * Adopts an existing view, such as one inflated from a layout; its settings are overwritten by
     * the defaults below, so any other values must be set after construction.
     */
    public DefaultTMFWebView(android.webkit.WebView systemWebView){
        mSystemWebView = systemWebView;
        initDefaultSettings() ;
    }

    /**
     * Shared defaults applied by every constructor; network image loading starts blocked, and
     * nothing in this class clears that flag.
     */
    private void initDefaultSettings() {
        mSystemWebView.getSettings().setJavaScriptEnabled(true);
        mSystemWebView.getSettings().setDatabaseEnabled(true);
        mSystemWebView.getSettings().setDomStorageEnabled(true);
        mSystemWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mSystemWebView.getSettings().setBlockNetworkImage(true);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        mSystemWebView.addJavascriptInterface(object,name);
    }

    @Override
    public void evaluateJavascript(String script){
        // Before KitKat there is no evaluateJavascript, so the script goes to loadUrl and runs
        // only if it is a URL the view executes, such as one starting with javascript:. On newer
        // versions the result callback is null, so any value the script returns is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSystemWebView.evaluateJavascript(script, null);
        } else {
            mSystemWebView.loadUrl(script);
        }
    }

    @Override
    public int getContentHeight() {
        return mSystemWebView.getContentHeight();
    }

    @Override
    public Handler getHandler() {
        return mSystemWebView.getHandler();
    }

    @Override
    public int getHeight() {
        return mSystemWebView.getHeight();
    }

    /**
     * @return null 或者 android.webkit.WebView.HitTestResult,
     */
    @Override
    public Object getHitTestResult() {
        // Any Throwable from the platform is printed and turned into a null result, so callers
        // must handle null as well as a HitTestResult.
        try {
            return mSystemWebView.getHitTestResult();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public float getScale() {
        return mSystemWebView.getScale();
    }

    @Override
    public String getUrl() {
        return mSystemWebView.getUrl();
    }

    @Override
    public WebSettings getWebSettings() {
        return mSystemWebView.getSettings();
    }

    @Override
    public WebView getWebView() {
        return mSystemWebView;
    }

    @Override
    public boolean goBack() {
        // Returns true only when history had a back entry and navigation was started, so on false
        // the caller can fall back to its own back handling.
        if (mSystemWebView.canGoBack()) {
            mSystemWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        mSystemWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mSystemWebView.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        mSystemWebView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map map) {
        mSystemWebView.loadUrl(url, map);
    }

    @Override
    public void onDestory() {
        // All the teardown below sits in one try block whose catch ignores failures, so a partial
        // teardown is never reported to the caller.
        try {
            // Timers are resumed first, and before the thread check, so timers that were paused
            // elsewhere are running again even when the rest of the teardown is skipped.
            mSystemWebView.resumeTimers();
            // Off the main thread the method returns here, leaving the view loaded, attached and
            // not destroyed.
            if(Looper.myLooper() != Looper.getMainLooper()){
                return;
            }
            // Loading about:blank replaces the current page, then stopLoading cancels any load
            // still in progress, both before the view is detached.
            mSystemWebView.loadUrl("about:blank");
            mSystemWebView.stopLoading();
            // Pending posts on the view's handler are cleared so queued callbacks do not run
            // against a destroyed view; the handler is null when the view is not attached, hence
            // the check.
            if(mSystemWebView.getHandler() != null) {
                mSystemWebView.getHandler().removeCallbacksAndMessages(null);
            }

            mSystemWebView.removeAllViews();
            // The view leaves its parent before destroy is called; the cast assumes any parent is
            // a ViewGroup.
            ViewGroup parent = (ViewGroup)mSystemWebView.getParent();
            if(parent != null) {
                parent.removeView(mSystemWebView);
            }
            mSystemWebView.setWebChromeClient((WebChromeClient)null);
            // The field is declared as a WebView, so any non-null view takes the
            // QAPMWebLoadInstrument branch, here and in setWebViewClient alike.
            if (!(mSystemWebView instanceof android.webkit.WebView)) {
                mSystemWebView.setWebViewClient(null);
            } else {
                QAPMWebLoadInstrument.setWebViewClient(mSystemWebView,null);
            }
            mSystemWebView.setTag((Object)null);
            mSystemWebView.clearHistory();
            // destroy comes last, after the clients, tag and history are cleared; the wrapped view
            // must not be used after this point.
            mSystemWebView.destroy();

        } catch (Throwable e) {

        }

    }

    @Override
    public void onPause() {
        mSystemWebView.onPause();
    }

    @Override
    public void onResume() {
        mSystemWebView.onResume();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        mSystemWebView.postUrl(url, postData);
    }

    @Override
    public void reload() {
        mSystemWebView.reload();
    }

    @Override
    public void scrollBy(int x, int y) {
        mSystemWebView.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        mSystemWebView.scrollTo(x, y);
    }

    @Override
    public void setWebChromeClient(ITMFWebChromeClient chromeClient) {
        // A null wrapper, or one whose getWebChromeClient is not a platform WebChromeClient, is
        // ignored and the current client stays in place.
        if(chromeClient != null) {
            WebChromeClient systemWebChromeClient = null;
            if (chromeClient.getWebChromeClient() instanceof WebChromeClient) {
                systemWebChromeClient = (WebChromeClient) chromeClient.getWebChromeClient();
            }
            if(systemWebChromeClient == null){
                return;
            }
            mSystemWebView.setWebChromeClient(systemWebChromeClient);
        }
    }

    @Override
    public void setWebContentsDebuggingEnabled() {
        // Does nothing below KitKat; the platform setting is static, so it enables debugging for
        // every WebView in the process, not only this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSystemWebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void setWebViewClient(ITMFWebViewClient webViewClient) {
        // Same unwrapping rule as setWebChromeClient: a null wrapper or a value that is not a
        // WebViewClient leaves the current client unchanged.
        if(webViewClient != null) {
            WebViewClient systemWebViewClient = null;
            if (webViewClient.getWebViewClient() instanceof WebViewClient) {
                systemWebViewClient = (WebViewClient) webViewClient.getWebViewClient();
            }
            if(systemWebViewClient == null){
                return;
            }
            if (!(mSystemWebView instanceof android.webkit.WebView)) {
                mSystemWebView.setWebViewClient(systemWebViewClient);
            } else {
                QAPMWebLoadInstrument.setWebViewClient(mSystemWebView,systemWebViewClient);
            }
        }
    }

    @Override
    public void stopLoading() {
        mSystemWebView.stopLoading();
    }
}
