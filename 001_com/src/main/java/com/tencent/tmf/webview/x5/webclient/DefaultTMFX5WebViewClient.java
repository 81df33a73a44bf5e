/*
 * A WebViewClient for the X5 WebView that passes page and request URLs to an optional lifecycle
 * listener. Each callback keeps the base class result, so the listener only observes and never
 * changes loading.
 */
package com.tencent.tmf.webview.x5.webclient;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tmf.webview.api.listener.WebViewLifeCircleListener;
import com.tencent.tmf.webview.api.webclient.ITMFWebViewClient;

/**
 * 默认WebViewClient实现
 */
public class DefaultTMFX5WebViewClient extends WebViewClient implements ITMFWebViewClient {

	private static final String TAG = "DefaultTMFX5WebViewClient";
	private WebViewLifeCircleListener mWebViewLifeCircle;

	@Override
	public WebViewClient getWebViewClient() {
		return this;
	}

	@Override
	public void onLoadResource(WebView webView, String s) {
		super.onLoadResource(webView, s);
		if (mWebViewLifeCircle != null) {
			mWebViewLifeCircle.onLoadResource(s);
		}
	}

	@Override
	public void onPageFinished(WebView webView, String s) {
		super.onPageFinished(webView, s);
		// Clears any block on network images once the page finishes, so images load even if
		// blocking was set earlier.
		webView.getSettings().setBlockNetworkImage(false);
		if (mWebViewLifeCircle != null) {
			// Along with the URL, the listener receives the WebView's current load progress.
			mWebViewLifeCircle.onPageFinished(s, webView.getProgress());
		}
	}

	@Override
	public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
		super.onPageStarted(webView, s, bitmap);
		if (mWebViewLifeCircle != null) {
			mWebViewLifeCircle.onPageStarted(s, bitmap);
		}

	}

	public void registmWebViewLifeCircle(WebViewLifeCircleListener mWebViewLifeCircle) {
		this.mWebViewLifeCircle = mWebViewLifeCircle;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// Errors thrown by the listener are caught here so they cannot stop the request, and the
		// response always comes from the base class.
		try {
			if (mWebViewLifeCircle != null && request != null) {
				Uri requestUrl = request.getUrl();
				if (requestUrl != null) {
					mWebViewLifeCircle.shouldInterceptRequest(requestUrl.toString());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return super.shouldInterceptRequest(view, request);
	}

	/**
	 * Unlike the request-object variant, this one does not catch an exception thrown by the
	 * listener.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (mWebViewLifeCircle != null) {
			mWebViewLifeCircle.shouldInterceptRequest(url);
		}
		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * The listener is told of the URL first, and the base class alone decides whether the load is
	 * overridden.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String s) {
		if (mWebViewLifeCircle != null) {
			mWebViewLifeCircle.shouldOverrideUrlLoading(s);
		}
		return super.shouldOverrideUrlLoading(webView, s);
	}
}
