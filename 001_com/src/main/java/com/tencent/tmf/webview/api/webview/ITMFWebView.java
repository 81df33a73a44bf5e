package com.tencent.tmf.webview.api.webview;

import android.os.Handler;

import com.tencent.tmf.webview.api.webclient.ITMFWebChromeClient;
import com.tencent.tmf.webview.api.webclient.ITMFWebViewClient;

import java.util.Map;

/**
 * function: 对WebView进行封装，对外统一提供同一份API。<br>
 * @param <T>  getWebView 方法的返回类型。<br>
 * @param <S>  getWebSettings 方法的返回类型。<br>
 */
public interface ITMFWebView<T,S> {


    /**
     * 和JS交互的一种方式。
     * 注意，使用这个进行和JS交互，
     * 必须要开启JavaScriptEnabled设置
     * @param object
     * @param name
     */
    void addJavascriptInterface(Object object, String name);

    /**
     * 执行一段JS脚本
     * @param script
     */
    void evaluateJavascript(String script);

    /**
     * see also android.webkit.WebView.getContentHeight
     */
    int getContentHeight();

    /**
     * see also android.webkit.WebView.getHandler
     */
    Handler getHandler();

    /**
     * see also android.webkit.WebView.getHeight
     */
    int getHeight();

    /**
     * see also android.webkit.WebView.getHitTestResult
     * 获取WebView内部点击事件的类型 Extra 附加参数 <br>
     * 调用此方法会返回一个HitTestResult对象，<br>
     * 此对象包含点击事件的类型 (超链接、手机号、邮箱等等) 如果超链接包含一个图片为src
     * 则额外附加值即为图片的URL地址
     * <p/>
     * HitTestResult.UNKNOWN_TYPE 未知类型，该类型为失败时的默认值<br>
     * HitTestResult.PHONE_TYPE 电话类型<br>
     * HitTestResult.EMAIL_TYPE 电子邮件类型<br>
     * HitTestResult.GEO_TYPE 地图类型<br>
     * HitTestResult.SRC_ANCHOR_TYPE 超链接类型<br>
     * HitTestResult.SRC_IMAGE_ANCHOR_TYPE 带有链接的图片类型<br>
     * HitTestResult.IMAGE_TYPE 单纯的图片类型<br>
     * @return
     */
    Object getHitTestResult();

    /**
     * see also android.webkit.WebView.getScale
     */
    float getScale();

    /**
     * see also android.webkit.WebView.getUrl
     */
    String getUrl();

    /**
     *
     * @return WebView的settings
     */
    S getWebSettings();

    /**
     * @return 被封装的WebView对象
     */
    T getWebView();

    /**
     * 返回是否处理了onBackPressed
     * @return
     */
    boolean goBack();

    /**
     * Loads data as the page content. The default implementation forwards the arguments unchanged.
     */
    void loadData(String data, String mimeType, String encoding);

    /**
     * baseUrl resolves relative links inside data, and historyUrl is the entry recorded in back
     * history.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrl(String url);

    /**
     * additionalHttpHeaders maps header names to values sent with this request only.
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    /* 调用该方法销毁WebView，在activity的onDestroy()里调用。*/
    void onDestory();

    /**
     * see also android.webkit.WebView.onPause
     */
    void onPause();

    /**
     * see also android.webkit.WebView.onResume
     */
    void onResume();

    /**
     * postData is sent as the request body exactly as given, so the caller must encode it first.
     */
    void postUrl(String url, byte postData[]);

    /**
     * see also android.webkit.WebView.reload
     */
    void reload();

    /**
     * see also android.webkit.WebView.scrollBy
     */
    void scrollBy(int x, int y);

    /**
     * see also android.webkit.WebView.scrollTo
     */
    void scrollTo(int x, int y);

    /**
     * see also android.webkit.WebView.setWebChromeClient
     */
    void setWebChromeClient(ITMFWebChromeClient chromeClient);

    /**
     * see also android.webkit.WebView.setWebContentsDebuggingEnabled
     */

    void setWebContentsDebuggingEnabled();

    /**
     * see also android.webkit.WebView.setWebViewClient
     */
    void setWebViewClient(ITMFWebViewClient webViewClient);

    /**
     * Stops the current load. onDestory also calls it on the main thread before destroying the
     * view.
     */
    void stopLoading();
}
