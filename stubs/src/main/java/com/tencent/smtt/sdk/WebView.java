/* Stand-in for the web SDK's com.tencent.smtt.sdk.WebView (the maker's library, not served): a view that wraps an
 * android.webkit.WebView (through the core stand-in X5WebViewAdapter), which does all the work; the SDK clients get
 * the callbacks of the wrapped view with this view as their argument. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.util.Map;

public class WebView extends FrameLayout {
    final android.webkit.WebView mSystemWebView;
    private final X5WebViewAdapter mCore;
    private WebSettings mSettings;
    private int mProgress;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCore = new X5WebViewAdapter(context);
        mSystemWebView = (android.webkit.WebView) mCore.getView();
        mCore.setWebViewClientExtension(new ProxyWebViewClientExtension() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                WebView.this.onScrollChanged(l, t, oldl, oldt);
            }
        });
        setWebChromeClient(null);
        addView(mSystemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** What the web core can tell a crash report about itself (read by reflection). */
    public static String getCrashExtraMessage(Context context) {
        // The context is ignored; the text names only the system view and the OS level, e.g.
        // "core=android.webkit.WebView;sdk_int=34" on API 34.
        return "core=android.webkit.WebView;sdk_int=" + Build.VERSION.SDK_INT;
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public WebSettings getSettings() {
        if (mSettings == null) {
            mSettings = new WebSettings(mSystemWebView.getSettings());
        }
        return mSettings;
    }

    /**
     * Always answers the adapter, never null, though the wrapped view is the system one; with the
     * SDK, a null extension is the usual sign that the system core is in use.
     */
    public IX5WebViewExtension getX5WebViewExtension() {
        return mCore;
    }

    public void loadUrl(String url) {
        mSystemWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mSystemWebView.loadUrl(url, additionalHttpHeaders);
    }

    public void loadData(String data, String mimeType, String encoding) {
        mSystemWebView.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mSystemWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void postUrl(String url, byte[] postData) {
        mSystemWebView.postUrl(url, postData);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        mSystemWebView.evaluateJavascript(script, resultCallback);
    }

    public void addJavascriptInterface(Object object, String name) {
        mSystemWebView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        mSystemWebView.removeJavascriptInterface(name);
    }

    public String getUrl() {
        return mSystemWebView.getUrl();
    }

    /** The load progress the wrapped view last reported to its chrome client. */
    public int getProgress() {
        // Unlike android.webkit.WebView.getProgress, which asks the engine, this is only the last
        // value the chrome client saw: 0 before the first report.
        return mProgress;
    }

    public int getContentHeight() {
        return mSystemWebView.getContentHeight();
    }

    public float getScale() {
        return mSystemWebView.getScale();
    }

    /**
     * Gives the platform's own result type, not the SDK's WebView.HitTestResult; the type
     * constants carry the same numbers.
     */
    public android.webkit.WebView.HitTestResult getHitTestResult() {
        return mSystemWebView.getHitTestResult();
    }

    public int getWebScrollY() {
        return mSystemWebView.getScrollY();
    }

    @Override
    public void scrollTo(int x, int y) {
        mSystemWebView.scrollTo(x, y);
    }

    @Override
    public void scrollBy(int x, int y) {
        mSystemWebView.scrollBy(x, y);
    }

    public boolean canGoBack() {
        return mSystemWebView.canGoBack();
    }

    public void goBack() {
        mSystemWebView.goBack();
    }

    public void clearHistory() {
        mSystemWebView.clearHistory();
    }

    public void reload() {
        mSystemWebView.reload();
    }

    public void stopLoading() {
        mSystemWebView.stopLoading();
    }

    public void onPause() {
        mSystemWebView.onPause();
    }

    public void onResume() {
        mSystemWebView.onResume();
    }

    public void resumeTimers() {
        mSystemWebView.resumeTimers();
    }

    public void destroy() {
        mSystemWebView.destroy();
    }

    public void setDownloadListener(final DownloadListener listener) {
        mSystemWebView.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    public void setWebViewClient(WebViewClient client) {
        mSystemWebView.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new SystemClient(client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        mSystemWebView.setWebChromeClient(new SystemChromeClient(client == null ? new WebChromeClient() : client));
    }

    /** Hands the wrapped view's page events to the SDK client. */
    private class SystemClient extends android.webkit.WebViewClient {
        /**
         * Events not overridden here, SSL errors among them, keep android.webkit.WebViewClient's
         * default handling (an SSL error cancels the load) and never reach the SDK client.
         */
        private final WebViewClient mClient;

        SystemClient(WebViewClient client) {
            mClient = client;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            mClient.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            mClient.onPageFinished(WebView.this, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            mClient.onLoadResource(WebView.this, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return mClient.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            return mClient.shouldOverrideUrlLoading(WebView.this, new Request(request));
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            WebResourceResponse r = mClient.shouldInterceptRequest(WebView.this, new Request(request));
            if (r == null) {
                return null;
            }
            // Always uses the full platform constructor, so a response built with three arguments
            // goes out as 200 "OK"; that constructor throws IllegalArgumentException on an invalid
            // status code or a null or empty reason phrase.
            return new android.webkit.WebResourceResponse(r.getMimeType(), r.getEncoding(), r.getStatusCode(),
                    r.getReasonPhrase(), r.getResponseHeaders(), r.getData());
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            // Only this older overload is handed on; on API 23 and up, the system's newer overload
            // calls it just for main-frame failures, so errors of subresources never reach the SDK
            // client.
            mClient.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(android.webkit.WebView view, final android.webkit.HttpAuthHandler handler,
                                              String host, String realm) {
            mClient.onReceivedHttpAuthRequest(WebView.this, new HttpAuthHandler() {
                @Override
                public void proceed(String username, String password) {
                    handler.proceed(username, password);
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }

                @Override
                public boolean useHttpAuthUsernamePassword() {
                    return handler.useHttpAuthUsernamePassword();
                }
            }, host, realm);
        }
    }

    /** A request of the wrapped view, as the SDK clients see it. */
    private static class Request implements WebResourceRequest {
        private final android.webkit.WebResourceRequest mRequest;

        Request(android.webkit.WebResourceRequest request) {
            mRequest = request;
        }

        @Override
        public Uri getUrl() {
            return mRequest.getUrl();
        }

        @Override
        public boolean isForMainFrame() {
            return mRequest.isForMainFrame();
        }

        @Override
        public boolean hasGesture() {
            return mRequest.hasGesture();
        }

        @Override
        public String getMethod() {
            return mRequest.getMethod();
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return mRequest.getRequestHeaders();
        }
    }

    /** Hands the wrapped view's chrome events to the SDK client. */
    private class SystemChromeClient extends android.webkit.WebChromeClient {
        private final WebChromeClient mClient;

        SystemChromeClient(WebChromeClient client) {
            mClient = client;
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            mProgress = newProgress;
            mClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            mClient.onReceivedTitle(WebView.this, title);
        }

        @Override
        public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
            return mClient.onConsoleMessage(new ConsoleMessage() {
                @Override
                public String message() {
                    return message.message();
                }

                @Override
                public String sourceId() {
                    return message.sourceId();
                }

                @Override
                public int lineNumber() {
                    return message.lineNumber();
                }
            });
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
            return mClient.onJsAlert(WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
            return mClient.onJsConfirm(WebView.this, url, message, wrap(result));
        }

        private JsResult wrap(final android.webkit.JsResult result) {
            return new JsResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
            mClient.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         final android.webkit.WebChromeClient.FileChooserParams params) {
            return mClient.onShowFileChooser(WebView.this, filePathCallback::onReceiveValue, new WebChromeClient.FileChooserParams() {
                @Override
                public int getMode() {
                    return params.getMode();
                }

                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }

                @Override
                public boolean isCaptureEnabled() {
                    return params.isCaptureEnabled();
                }

                @Override
                public android.content.Intent createIntent() {
                    return params.createIntent();
                }
            });
        }
    }
}
