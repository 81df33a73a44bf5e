package com.garrevio.feportal.component.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.garrevio.feportal.component.webview.InterceptRequest.SpecialHandle;
import com.tencent.qapmsdk.impl.instrumentation.QAPMJavaScriptBridge;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmf.utils.LogUtils;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.webview.x5.webclient.DefaultTMFX5WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class X5WebClientDemo extends DefaultTMFX5WebViewClient {

    private static final String TAG = "X5WebClientDemo";
    private OfflineManager mOfflineManager;
    public ClientObserver clientObserver;

    public void setOfflineManager(OfflineManager offlineManager) {
        mOfflineManager = offlineManager;
    }

    public OfflineManager getOfflineManager() {
        return mOfflineManager;
    }

    @Override
    public void onPageStarted(WebView view, String s, Bitmap bitmap) {
        super.onPageStarted(view, s, bitmap);
        // The QAPM bridge is added on every page start, under the name QAPMAndroidJsBridge.
        view.addJavascriptInterface(QAPMJavaScriptBridge.getInstance(), "QAPMAndroidJsBridge");
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        if (null != clientObserver) {
            clientObserver.onPageFinished(webView, s);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // A true result means SpecialHandle has handled the URL, and the web view does not load
        // it. Otherwise the default client decides.
        boolean isTmf = SpecialHandle.shouldOverrideUrlLoading(webView, url);
        if (isTmf) {
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        Log.d("xiao1","shouldInterceptRequest : " + url);
        // "http://android" 前缀表示加载本地图片文件
        if(url.startsWith("http://android")){
            String filePath = url.replace("http://android", "");
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(filePath.trim()));
                // The response is always typed image/jpg, whatever the file holds. The open stream
                // is handed to the web view rather than closed here.
                return new WebResourceResponse("image/jpg", "UTF-8", inputStream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Without an OfflineManager set through setOfflineManager, each remaining request goes
        // straight to the default client.
        android.webkit.WebResourceResponse offlineResponse = mOfflineManager == null
                ? null : mOfflineManager.shouldInterceptRequest(webView.getContext(), url);
        if (offlineResponse != null) {
            // The offline manager returns the platform response type, so its fields are copied one
            // by one into the X5 response type the client must return.
            WebResourceResponse response = new WebResourceResponse();
            response.setMimeType(offlineResponse.getMimeType());
            response.setEncoding(offlineResponse.getEncoding());
            response.setData(offlineResponse.getData());
            // Headers and status are copied only on API 21 and above, where the platform response
            // provides these getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                response.setResponseHeaders(offlineResponse.getResponseHeaders());
                response.setStatusCodeAndReasonPhrase(offlineResponse.getStatusCode(), offlineResponse.getReasonPhrase());
            }
            LogUtils.i("TAG", "走了本地资源");
            return response;
        } else {
            LogUtils.i("TAG", "走了线上资源");
            return super.shouldInterceptRequest(webView, url);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Any set observer takes over completely, even one that leaves this callback empty. The
        // default handling is then skipped, so the observer is responsible for answering the
        // handler.
        if (null != clientObserver) {
            clientObserver.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * Both callbacks have empty defaults, so a subclass overrides only the ones it needs.
     */
    public static abstract class ClientObserver {
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        }

        public void onPageFinished(WebView webView, String s) {
        }
    }

}
