/*
 * A WebChromeClient for the X5 WebView that mostly defers to its base class. When
 * TMFWebConfig.DEBUG is set, it writes JavaScript console messages to the app log. It also
 * auto-confirms alerts raised by a WebView that is not on screen, and the other callbacks pass
 * straight through.
 */
package com.tencent.tmf.webview.x5.webclient;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.listener.WebViewLifeCircleListener;
import com.tencent.tmf.webview.api.utils.WebLogUtil;
import com.tencent.tmf.webview.api.webclient.ITMFWebChromeClient;

/**
 * 默认WebChromeClient实现
 */
public class DefaultTMFX5WebChromeClient extends WebChromeClient implements ITMFWebChromeClient {
	private static final String TAG = "DefaultTMFX5WebChromeClient";
	private WebViewLifeCircleListener mWebViewLifeCircle;

	/**
	 * Returns itself, so a caller holding the ITMFWebChromeClient interface can hand it to the
	 * WebView.
	 */
	@Override
	public WebChromeClient getWebChromeClient() {
		return this;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		String value = message.message(); //获取Log

		if (TMFWebConfig.DEBUG) {
			WebLogUtil.logSegment(TMFWebConfig.TAG, "【JsLog】: " + value);
		}
		return super.onConsoleMessage(message);
	}

	@Override
	public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
		// Confirming the alert and returning true marks it as handled, so no dialog appears and
		// the page's script carries on as if OK were pressed.
		if (!webView.isShown()) {
			jsResult.confirm();
			return true;
		}
		return super.onJsAlert(webView, url, message, jsResult);
	}

	@Override
	public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
		return super.onJsConfirm(webView, url, message, jsResult);
	}

	@Override
	public void onProgressChanged(WebView webView, int newProgress) {
		super.onProgressChanged(webView, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView webView, String title) {
		super.onReceivedTitle(webView, title);
	}

	/**
	 * Replaces any earlier listener, and null is accepted.
	 */
	public void registmWebViewLifeCircle(WebViewLifeCircleListener mWebViewLifeCircle) {
		this.mWebViewLifeCircle = mWebViewLifeCircle;
	}
}
