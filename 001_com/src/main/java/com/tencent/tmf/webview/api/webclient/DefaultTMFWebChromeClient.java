/*
 * Default WebChromeClient for the web container. It logs page console output when
 * TMFWebConfig.DEBUG is set, grants geolocation prompts, and confirms alerts itself when the
 * WebView is not on screen. The remaining callbacks defer to the platform defaults.
 */
package com.tencent.tmf.webview.api.webclient;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.listener.WebViewLifeCircleListener;
import com.tencent.tmf.webview.api.utils.WebLogUtil;

/**
 * desc   : 一般不需要修改，如果必须修改，那么 extends
 */
public class DefaultTMFWebChromeClient extends WebChromeClient implements ITMFWebChromeClient {
    private static final String TAG = "DefaultTMFWebChromeClient";
    private WebViewLifeCircleListener mWebViewLifeCircle;


    /**
     * @param message 消息
     * @param lineNum 行号
     * @param sourceID id
     */
    @Override
    public void onConsoleMessage(String message, int lineNum, String sourceID) {
        if (TMFWebConfig.DEBUG) {
            Log.i(TMFWebConfig.TAG, "【JsLog】: " + message);
        }
        // Logging does not consume the message; super still runs.
        super.onConsoleMessage(message, lineNum, sourceID);
    }


    /**
     * 用于打印H5中使用"console.log("这是一个日志。")"打印到控制台的日志</br>
     *
     * @param consoleMessage H5中console.log的内容
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        if (TMFWebConfig.DEBUG) {
            // This overload goes through logSegment so long page logs are split across lines, and
            // it still returns the platform default result.
            WebLogUtil.logSegment(TMFWebConfig.TAG, "【JsLog】: " + message);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants the requesting origin without asking the user; false for retain means the grant
        // is not remembered.
        callback.invoke(origin, true, false);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        // When the view is not shown, the alert is confirmed at once and true tells the WebView it
        // was handled, so no dialog appears and the script continues.
        if (!view.isShown()) {
            //需要返回true,否则报JavascriptException
            result.confirm();
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }


    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * @param webView     webView
     * @param title       标题
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        // Returns this same instance as the WebChromeClient for callers to install.
        return this;
    }

    /**
     * 提供默认的注册页面生命周期监听器
     */
    public void registmWebViewLifeCircle(WebViewLifeCircleListener webViewLifeCircle) {
        // Replaces any earlier listener.
        mWebViewLifeCircle = webViewLifeCircle;

    }

}
