/*
 * Creates a web view through the controller's mid-page wrapper, then installs its chrome client,
 * page client and client extension, sets the user agent and page settings, syncs cookies and
 * registers itself as the download listener. It is not a View itself: SimpleQbView adds the result
 * of getView to its layout and loads URLs through getWebView. Page titles come back from
 * SimpleQbWebChromeClient into setTitle, which passes them to SimpleQbView's static updateTitle.
 * Downloads that carry full request data go to MidPage.onDownloadStart with the web view's own
 * context.
 */
package com.tencent.mtt.simpleqb;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.base.CookieSyncManager;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.popup.X5Selection;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 *         SimpleQB透传WebView
 * 
 */
public class SimpleQbWebView implements X5Selection.ISelectionHost,
        DownloadListener {

    // x5内核
    private IX5WebViewBase mX5WebView = null;

    private SimpleQbWebViewClientExtension mWebViewClientExtension = null;

    // UA
    private static final String USER_AGENT_APPEND = " MiniQB";

    // 标识
    private int mPosId = 0;

    /* Public begin */

    /**
     * SimpleQB透传WebView
     * 
     * @param context
     *            宿主上下文
     */
    public SimpleQbWebView(Context context) {

        // Without a wrapper, mX5WebView stays null, and getView and getWebView return null.
        if (MidPageController.getInstance().getMidPageWrapper() != null) {
            mX5WebView = MidPageController.getInstance().getMidPageWrapper()
                    .creatWebView(context);
        }

        initWebKit(context);
    }

    @Override
    public int getHostHeight() {
        return 0;
    }

    @Override
    public int getHostWidth() {
        return 0;
    }

    /**
     * @param id
     *            设置委托标识
     */
    public void setPosId(int id) {
        mPosId = id;
    }

    public int getPosId() {
        return mPosId;
    }

    public View getView() {
        return (mX5WebView != null) ? mX5WebView.getView() : null;
    }

    public IX5WebViewBase getWebView() {
        return mX5WebView;
    }

    /**
     * 获取WebSetting扩展接口
     * 
     * @return WebSetting扩展接口
     */
    public IX5WebSettingsExtension getSettingsExtension() {
        // The extension is fetched from the wrapper on each call and is not cached.
        return MidPageController.getInstance().getMidPageWrapper()
                .getSettingsExtension(getWebView());
    }

    public void setTitle(String title) {
       // Goes through the static updateTitle, so the text reaches whichever SimpleQbView last
       // claimed the static title view, which may not be the one that holds this web view.
       SimpleQbView.updateTitle(title);
    }
    
    /* Public end */

    /* override begin */

    @Override
    public void setSelectionViewPosition(Point src) {
    }

    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
    }

    public void onDownloadVideo(String url, long size, int mode) {
    }

    public void onDownloadStart(String url, String method, byte[] postData,
            String userAgent, String contentDisposition, String mimetype,
            long contentLength, String referUrl, String urlBeforeRedirect) {
        Context context = null;
        // The context comes from the web view's own view; if that is missing, the download is
        // dropped without notice.
        if (mX5WebView != null && mX5WebView.getView() != null) {
            context = mX5WebView.getView().getContext();
        }

        if (context != null) {
            MidPage.onDownloadStart(context, url, method, postData, userAgent,
                    contentDisposition, mimetype, contentLength, referUrl,
                    urlBeforeRedirect);
        }
    }

    /* override end */

    /* private begin */

    private void initWebKit(Context context) {
        // Each client here wraps one made by the controller's wrapper, and all three receive this
        // object so that their callbacks can reach it.
        mX5WebView.setWebChromeClient(new SimpleQbWebChromeClient(this));
        mX5WebView.setWebViewClient(new SimpleQbWebViewClient(this));
        mWebViewClientExtension = new SimpleQbWebViewClientExtension(this);
        mX5WebView.getX5WebViewExtension().setWebViewClientExtension(
                mWebViewClientExtension);

        IX5WebSettings webSetting = mX5WebView.getSettings();
        // 初始化MiniQBUA
        String defaultUserAgent = webSetting.getUserAgentString();
        String miniQBUserAgent = null;

        if (!TextUtils.isEmpty(defaultUserAgent)) {

            // With version V, extraInfo is " MiniQB/V ". "Mozilla/5.0 X TBS/1" becomes
            // "Mozilla/5.0 X  MiniQB/V TBS/1", and String.replace changes every "TBS" in the
            // string, not only the first. Without "TBS/", "Mozilla/5.0 X" becomes "Mozilla/5.0 X
            // MiniQB/V " with a trailing space.
            String extraInfo = USER_AGENT_APPEND + "/"
                    + MiniQbInfoUtils.getWholeMiniQbVersion() + " ";
            if (defaultUserAgent.contains("TBS/")) {
                miniQBUserAgent = defaultUserAgent.replace("TBS", extraInfo
                        + "TBS");
            } else {
                miniQBUserAgent = defaultUserAgent + extraInfo;
            }
        }
        // When the default agent is empty, no new agent is built and the default is left as it is.
        if (!TextUtils.isEmpty(miniQBUserAgent)) {
            webSetting.setUserAgentString(miniQBUserAgent);
        }
        // 保存当前UA
        MiniQbInfoUtils.setMiniQBUA(webSetting.getUserAgentString());

        // 设置是否支持缩放
        webSetting.setSupportZoom(true);

        // 启用内置缩放装置
        webSetting.setBuiltInZoomControls(true);

        // 广泛视窗-将图片调整到适合WebView的大小
        webSetting.setUseWideViewPort(true);

        // 设置是否支持多窗口
        webSetting.setSupportMultipleWindows(false);

        // Together with the wide viewport, this opens pages zoomed out to fit the width of the
        // view.
        webSetting.setLoadWithOverviewMode(true);

        // 设置是否开启应用APP缓存功能
        webSetting.setAppCacheEnabled(true);

        // 开启数据库缓存
        webSetting.setDatabaseEnabled(true);

        // 设置DOM缓存
        webSetting.setDomStorageEnabled(true);

        // 设置JavaScript是否可用
        webSetting.setJavaScriptEnabled(true);

        // 启用WebView对文件访问的功能
        webSetting.setAllowFileAccess(true);

        // 启用地理定位
        webSetting.setGeolocationEnabled(true);

        // 设置是否保存密码
        webSetting.setSavePassword(true);

        // 设置APP缓存最大容量
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        // 设置插件状态
        // 当webkit需要时加载插件
        webSetting.setPluginState(IX5WebSettings.PluginState.ON_DEMAND);

        // 优先加载高渲染效果
        webSetting.setRenderPriority(IX5WebSettings.RenderPriority.HIGH);

        // Sync cookie
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
        
        // Fetches the settings extension through the wrapper again, using the web view configured
        // above.
        getSettingsExtension().setPageSolarEnableFlag(true);

        if (mX5WebView != null) {
            // Registering this object sends the web view's downloads to the onDownloadStart
            // methods above.
            mX5WebView.setDownloadListener(this);
        }
    }

    /* private end */
}
