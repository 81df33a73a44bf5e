/*
 * Wraps one X5 kernel web view created through the controller's mid-page wrapper, configures it,
 * and relays its page events to the rest of the browser. Construction runs init, which creates the
 * web view, attaches scroll, client and long-press handlers, and then applies settings, the user
 * agent marker, the day or night colours and JavaScript objects in initWebKit. Page callbacks
 * (progress, title, start, finish, URL override, misc) arrive here from the client classes, update
 * the shared AddressBarDataSource status and are forwarded to the IWindowManagerProxy once
 * setWindowManagerProxy has supplied one. Navigation and edge scrolling go to the WebViewManager
 * from the controller singleton, while most other methods delegate to the web view or its
 * extension and return a default when either is missing.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.tencent.mtt.miniqb.base.ui.addressbar.AddressBarDataSource;
import com.tencent.mtt.miniqb.base.ui.jsextension.JsMiniQBExtensions;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.popup.MidPageWebViewLongClickHandler;
import com.tencent.mtt.miniqb.base.ui.popup.X5Selection;
import com.tencent.mtt.miniqb.base.ui.web.extensions.AdvertiseBlockController;
import com.tencent.mtt.miniqb.base.ui.web.extensions.MiniQBWebProxyController;
import com.tencent.mtt.miniqb.base.ui.web.extensions.SecondaryWebviewManager;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebBackForwardListClient;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebChromeClient;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebChromeClientExtension;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebViewClient;
import com.tencent.mtt.miniqb.base.ui.webviewclient.MidPageWebViewClientExtension;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.drawable.X5CalledDrawable;
import com.tencent.mtt.miniqb.basemodule.ui.drawable.X5LogoDrawable;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.InputStream;
import java.util.Map;

/**
 * Also acts as the selection host, so the selection popup can ask for the host view's size and be
 * positioned over the page content.
 */
public class MidPageWebView implements X5Selection.ISelectionHost {

    /**
     * 日志打印TAG
     */
    private static final String TAG = "MidPageWebView";

    /**
     * Any URL starting with this prefix is not fetched; loadUrl serves a bundled debug page under
     * this base URL instead.
     */
    private static final String MINIQB_DEBUG_URL = "http://debug.example";

    /**
     * MiniQB在UA后面补充的信息
     */
    private static final String USER_AGENT_APPEND = " MiniQB";

    /**
     * 真正的X5内核Webview
     */
    private IX5WebViewBase mX5WebView;

    /**
     * webview的区分id，便于排查问题
     */
    private int mId;

    /**
     * address bar data source
     */
    private AddressBarDataSource mAddressBarDataSource;

    /**
     * WebView长按事件处理
     */
    private MidPageWebViewLongClickHandler mLongClickHandler;

    /**
     * Created in initWebKit and handed the window proxy later in setWindowManagerProxy, so it
     * stays null if web view creation failed.
     */
    private MidPageWebBackForwardListClient mBackForwardListClient;

    /**
     * Target of every page event forwarded from this class; each forwarding method checks it for
     * null, so events before it is set are dropped or get defaults.
     */
    private IWindowManagerProxy mIWindowManagerProxy;

    /**
     * Kept as a field, unlike the chrome and plain clients, so that setWindowManagerProxy can pass
     * it the proxy.
     */
    private MidPageWebViewClientExtension mWebViewClientExtension;

    private MidPageWebChromeClientExtension mWebChromeClientExtension;


    /**
     * Also the view positioned by setSelectionViewPosition; that method reads its layout params,
     * so it must be set first.
     */
    private X5Selection mSelectionListener;

    /**
     * 用于标记是否需要进行“webview切换”操作。
     */
    private boolean mNeedSwitchPage = true;


    /**
     * 一种广告联盟时使用，由"前页"传入，并存储在"中页"上
     */
    private String mMainPageUrlWithAd = null;


    /**
     * Drawable shown as the view background on the first load after the browser was called by an
     * app; see addBackgroundIcon and resetBackground.
     */
    X5CalledDrawable mBackgroundIcon = new X5CalledDrawable();

    /**
     * 从"前页"(URL)打开进行的构造
     *
     * @param context Context
     * @param refSetting 所引用的网页设置
     */
    public MidPageWebView(Context context, IX5WebSettings refSetting,
            int id, boolean isAddBgIcon) {
        // Defaults the over-scroll icon flag to true, so edge over-scroll shows the logo drawables
        // unless the other constructor turns them off.
        init(context, refSetting, id, isAddBgIcon, true);
    }

    public MidPageWebView(Context context, IX5WebSettings refSetting,
            int id,boolean isAddBgIcon, boolean isAdOverScrollIcon) {
        init(context, refSetting, id, isAddBgIcon, isAdOverScrollIcon);
    }

    /**
     * Looked up on every use rather than cached, and may be null, so each caller checks it before
     * use.
     */
    private WebViewManager getWebViewManager(){
        return MidPageController.getInstance().getViewManager();
    }

    /**
     * Each early return leaves mX5WebView and every client field null; later getters then return
     * their defaults, but methods that use the fields without checks (setWindowManagerProxy,
     * onPageStarted, getSettingsExtension) need a created web view.
     */
    private void init(Context context, IX5WebSettings refSetting, int id, boolean isAddBgIcon,boolean isAdOverScrollIcon) {
        if (MidPageController.getInstance().getMidPageWrapper() == null) {
            return;
        }

        mX5WebView = MidPageController.getInstance().getMidPageWrapper().creatWebView(context);
        if (mX5WebView == null) {
            return;
        }

        mId = id;

        // mScrollListener is a field initializer, so it is already set when the constructor body
        // calls init.
        setScrollListener(mScrollListener);

        mAddressBarDataSource = new AddressBarDataSource();

        MidPageController.getInstance().getMidPageWrapper().setIsMiniQB(mX5WebView);

        // These two controllers are handed the raw web view before initWebKit sets clients and
        // settings on it.
        MiniQBWebProxyController.getInstance().setupHostUseSpydyProxy(mX5WebView, true);
        AdvertiseBlockController.getInstance().init(mX5WebView);

        initWebKit(context, refSetting,isAddBgIcon,isAdOverScrollIcon);

        // The long-press handler and touch focus are only installed when the kernel actually
        // provides a View.
        View view = mX5WebView.getView();
        if (view != null) {
            mLongClickHandler = new MidPageWebViewLongClickHandler(this);
            view.setOnLongClickListener(mLongClickHandler);
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * Casts the base interface to the extension interface without a check, so it assumes the
     * created web view implements IX5WebViewExtension.
     */
    public void setScrollListener(IX5ScrollListener scrollListener) {
    	((IX5WebViewExtension)mX5WebView).setScrollListener(scrollListener);
    }    

    private IX5ScrollListener mScrollListener = new IX5ScrollListener(){

        // Always returns true whatever the case; only horizontal over-scroll at an edge is passed
        // on, for example scrollX 0 with deltaX -12 and deltaY 0 goes to the manager, while any
        // vertical component keeps it here.
        @Override
        public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {

            // A zero movement in both axes has nothing to report.
            if(deltaX == 0 && deltaY == 0){
                return true;
            }
            if(MidPageWebView.this.getView() == null)
                return true;
            // 横向滚动到边缘时交给WebViewManager处理
            if(((scrollX == 0 && deltaX < 0) || (scrollX == scrollRangeX && deltaX > 0)) && deltaY == 0){
                // The manager receives the full set of over-scroll values unchanged, so it can
                // decide what an edge pull means.
                if(getWebViewManager() != null)
                    getWebViewManager().onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);                    
            }
            return true;
        }
    };

    /**
     * Order matters: the clients are attached first, then the settings object is read and
     * modified, and only at the end are the background icon, the JavaScript object and the
     * secondary web view handled.
     */
    private void initWebKit(Context context, IX5WebSettings refSetting, boolean isAddBgIcon, boolean isAdOverScrollIcon) {
        mBackForwardListClient = new MidPageWebBackForwardListClient(this);
        ((IX5WebViewExtension)mX5WebView).setWebBackForwardListClient(mBackForwardListClient);

        mX5WebView.setWebChromeClient(new MidPageWebChromeClient(this));
        mX5WebView.setWebViewClient(new MidPageWebViewClient(this));
        // Misc callbacks go to the window proxy with this wrapper added, and yield null while no
        // proxy is set.
        mX5WebView.getX5WebViewExtension().setWebViewClientExtension(new ProxyWebViewClientExtension(){
            @Override
            public Object onMiscCallBack(String url, Bundle bundle) {
                if (null != mIWindowManagerProxy) {
                    return mIWindowManagerProxy.onMiscCallBack(url, bundle, MidPageWebView.this);
                }
                return null;
            }
        });

        mWebViewClientExtension = new MidPageWebViewClientExtension(this);
        mX5WebView.getX5WebViewExtension().setWebViewClientExtension(mWebViewClientExtension);
        
        mWebChromeClientExtension = new MidPageWebChromeClientExtension(this);
        mX5WebView.getX5WebViewExtension().setWebChromeClientExtension(mWebChromeClientExtension);

        // The user agent gets a " MiniQB/<version> " marker: if it contains "TBS/", each "TBS"
        // becomes marker plus "TBS", so "A TBS/x" turns into "A  MiniQB/V TBS/x"; otherwise the
        // marker is appended at the end.
        IX5WebSettings webSetting = mX5WebView.getSettings();

        // 在UA中添加MiniQB版本标记
        String miniQBUaStr = null;
        String userAgentString = webSetting.getUserAgentString();
        if (!TextUtils.isEmpty(userAgentString)) {
            String miniQbInfoStr = USER_AGENT_APPEND + "/" + MiniQbInfoUtils.getWholeMiniQbVersion() + " ";
            if (userAgentString.contains("TBS/")) {
                miniQBUaStr = userAgentString.replace("TBS", miniQbInfoStr + "TBS");
            } else {
                miniQBUaStr = userAgentString + miniQbInfoStr;
            }
        }
        // An empty original user agent leaves miniQBUaStr null, so the kernel's value is kept and
        // still recorded below.
        if (!TextUtils.isEmpty(miniQBUaStr)) {
            webSetting.setUserAgentString(miniQBUaStr);
        }
        // The final user agent is stored globally, so other code reads the same string that this
        // view sends.
        MiniQbInfoUtils.setMiniQBUA(webSetting.getUserAgentString());
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // With a reference setting, JavaScript, file access and password saving copy it; without
        // one they are all enabled. Geolocation is enabled in both branches.
        if (null != refSetting) {
            webSetting.setJavaScriptEnabled(refSetting.getJavaScriptEnabled());
            webSetting.setAllowFileAccess(refSetting.getAllowFileAccess());
            webSetting.setGeolocationEnabled(true);
            webSetting.setSavePassword(refSetting.getSavePassword());
        } else {
            webSetting.setJavaScriptEnabled(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setGeolocationEnabled(true);
            webSetting.setSavePassword(true);
        }

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(IX5WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(IX5WebSettings.RenderPriority.HIGH);
        // The cookie sync manager is created with this context and synced once before any page
        // loads.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();

        // Day mode is assumed when the browser menu does not exist; white background for day,
        // black for night.
        boolean tDayMode = true;
        if(BrowserMenu.getInstance() != null) tDayMode = BrowserMenu.getInstance().getDayOrNight();
        getSettingsExtension().setPageSolarEnableFlag(true);
        getSettingsExtension().setDayOrNight(tDayMode);
        if(tDayMode)
            getView().setBackgroundColor(0xFFFFFFFF);
        else
            getView().setBackgroundColor(0xFF000000);

        
        // Automatic image loading also defaults to on when there is no browser menu.
        boolean tAutoImage = true;
        if(BrowserMenu.getInstance() != null) tAutoImage = BrowserMenu.getInstance().getAutoImage();
        webSetting.setLoadsImagesAutomatically(tAutoImage);
        
        getView().postInvalidate();

        X5LogoDrawable tDraw = new X5LogoDrawable(mX5WebView,true);
        X5LogoDrawable tBDraw = new X5LogoDrawable(mX5WebView,false);
        // The logo drawables are built every time, but they are only installed as over-scroll
        // decorations when isAdOverScrollIcon is true.
        if(isAdOverScrollIcon)
            ((IX5WebViewExtension)mX5WebView).setOverScrollParams(2,0,0,0,715827882,0,null,tDraw,tBDraw);

        boolean showSplash = PreferenceManager.getInstance(context).isStartQBLogoFeatureEnable();
        //如果进入冷启动状态
        Log.e("MFLOG-qblog", "MidPageWebView:initWebkit shouldShowSplash: " + showSplash);
        // The background icon is added only when the splash feature is off, a mid page exists and
        // its window type is not 1; otherwise the day or night colour set above stays.
        if(showSplash != false ||MidPageController.mMidPage == null || MidPageController.mMidPage.getCurrentWindowType() == 1)
        {   
        } else {
            addBackgroundIcon(isAddBgIcon);
        }
        // Registers the "miniqb" JavaScript object on every new web view.
        addDefaultJavaScriptInterface();

        // Window type 1 closes any secondary web view, which matches skipping the background icon
        // for that type above.
        if(MidPageController.mMidPage != null && MidPageController.mMidPage.getCurrentWindowType() == 1){
            SecondaryWebviewManager.getInstance().forceCloseSecondaryWebview();
        }
    }

    public int getWebId() {
        return mId;
    }

    public IX5WebViewBase getWebView() {
        return mX5WebView;
    }

    /**
     * The called-by-app icon is drawn only when both the controller's flag and isFirstLoad are
     * true; the flag is reset at once, so the next view falls back to the day or night colour.
     */
    public void addBackgroundIcon(boolean isFirstLoad) {
        boolean needDraw = MidPageController.getInstance().getIsCalledByApp();
        if(needDraw && isFirstLoad)
        {
            getView().setBackgroundDrawable(mBackgroundIcon);
            getView().setBackgroundColor(0);
            MidPageController.getInstance().resetCalledByAppStatus();
        }else if(getDayOrNight())
            getView().setBackgroundColor(0xFFFFFFFF);
        else
            getView().setBackgroundColor(0xFF000000);
    }
    
    /**
     * Unlike updateWebViewDayOrNight, this reads the mode from the wrapper for this web view and
     * only changes the background colour.
     */
    public void updateBackgroundIcon() {
        if(getDayOrNight())
        {
            getView().setBackgroundColor(0xFFFFFFFF);
        }
        else
            getView().setBackgroundColor(0xFF000000);
    }
    
    /**
     * Clears the icon's first-draw status before restoring the plain day or night colour.
     */
    public void resetBackground(){
        mBackgroundIcon.setFirstDrawStatus(false);
        if(getDayOrNight())
            getView().setBackgroundColor(0xFFFFFFFF);
        else
            getView().setBackgroundColor(0xFF000000);
    }
    
    /**
     * Reads the mode from the browser menu, day if absent, pushes it to the kernel settings,
     * matches the background colour and asks for a redraw.
     */
    public void updateWebViewDayOrNight(){
        boolean tDayMode = true;
        if(BrowserMenu.getInstance() != null) tDayMode = BrowserMenu.getInstance().getDayOrNight();
        getSettingsExtension().setPageSolarEnableFlag(true);
        getSettingsExtension().setDayOrNight(tDayMode);
        
        if(tDayMode)
            getView().setBackgroundColor(0xFFFFFFFF);
        else
            getView().setBackgroundColor(0xFF000000);
        
        getView().postInvalidate();
    }

    public AddressBarDataSource getAddressBarDataSource() {
        return mAddressBarDataSource;
    }

    /**
     * 重置标记，该标记记录了当前页是否需要进行“webview切换”操作。
     */
    public void resetNeedSwitchPage() {
        // True is the default state set in the field declaration, so a reset returns to it.
        mNeedSwitchPage = true;
    }

    public void setNeedSwitchPage(boolean needSwitchPage) {
        mNeedSwitchPage = needSwitchPage;
    }

    public boolean getNeedSwitchPage() {
        return mNeedSwitchPage;
    }

    /**
     * Passes the proxy on to both clients that keep their own reference, so replacing it here
     * updates all three holders at once.
     */
    public void setWindowManagerProxy(IWindowManagerProxy windowManagerProxy) {
        this.mIWindowManagerProxy = windowManagerProxy;
        mBackForwardListClient.setWindowProxy(mIWindowManagerProxy);
        mWebViewClientExtension.setWindowManagerProxy(mIWindowManagerProxy);
    }

    public IWindowManagerProxy getWindowManagerProxy() {
        return mIWindowManagerProxy;
    }

    /**
     * The long-press handler is released before the web view it listens to is destroyed.
     */
    public void destroy() {
        if (mX5WebView != null) {
            if (mLongClickHandler != null) {
            	mLongClickHandler.destroy();
            	mLongClickHandler = null;
            }
            mX5WebView.destroy();
        }
    }

    /**
     * Progress is only recorded and forwarded when the reporting view is the window manager's
     * current web view, so background pages don't move the address bar; any exception in the
     * lookup leaves tCurrentWebView null.
     */
    public void setProgress(IX5WebViewBase view, int newProgress) {
        IX5WebViewBase tCurrentWebView = null;
        try {
            tCurrentWebView = MidPageController.getInstance().getWindowManager().getCurrentWebView().getWebView();
        } catch (Exception e) {
        }
        if(tCurrentWebView == view){
            if (null != mAddressBarDataSource) {
                mAddressBarDataSource.mProgress = newProgress;
            }
            if (null != mIWindowManagerProxy) {
                mIWindowManagerProxy.onMidPageProgressChanged(view, newProgress, this);
            }
        }
    }

    public void setTitle(IX5WebViewBase view, String title) {
        if (null != mIWindowManagerProxy) {
            mIWindowManagerProxy.onMidPageReceivedTitle(view, title, this);
        }
    }

    /**
     * Status 1 marks a finished page, as opposed to 0 set in onPageStarted, and it is set before
     * the proxy hears of the event.
     */
    public void onPageFinished(IX5WebViewBase view, String url) {

        mAddressBarDataSource.mStatus = 1;
        if (null != mIWindowManagerProxy) {
            mIWindowManagerProxy.onMidPagePageFinished(view, url, this);
        }

    }

    public void onPageStarted(IX5WebViewBase view, String url,
            Bitmap favicon) {

        mAddressBarDataSource.mStatus = 0;
        if (null != mIWindowManagerProxy) {
            mIWindowManagerProxy.onMidPagePageStarted(view, url, favicon, this);
        }
    }

    /**
     * Without a proxy it returns true, which tells the web view that the load is handled and it
     * should not load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(IX5WebViewBase webview, String url) {
        if (null != mIWindowManagerProxy) {
            return mIWindowManagerProxy.midPageShouldOverrideUrlLoading(webview, url, this);
        } else {
            return true;
        }

    }


    public View getView() {
        return mX5WebView != null ? mX5WebView.getView() : null;
    }

    public int getContentHeight() {

    	 return mX5WebView != null ? mX5WebView.getContentHeight() : 0;
    }

    /**
     * Debug-prefixed URLs register a "ProxyStatus" JavaScript object and load the bundled page as
     * UTF-8 HTML; when the resource stream is null nothing is loaded.
     */
    public void loadUrl(String url) {
        if (mX5WebView != null) {
            if (url != null && url.startsWith(MINIQB_DEBUG_URL)) {
                Object proxyObject = MidPageController.getInstance().getMidPageWrapper().createQProxyStatusReporter(mX5WebView);
                mX5WebView.addJavascriptInterface(proxyObject, "ProxyStatus");

                InputStream tStream =  TESResources.getDebugStream();
                if(tStream != null){
                    String content = FileUtils.toString(tStream,"UTF-8");
                    mX5WebView.loadDataWithBaseURL(MINIQB_DEBUG_URL, content, "text/html", "UTF-8", MINIQB_DEBUG_URL);
                }
            } else {
                mX5WebView.loadUrl(url);
            }
            // Any single-URL load clears the stored main page URL, so
            // getCurrentUrlWithSecondaryWebview returns null afterwards.
            mMainPageUrlWithAd = null;
        }

    }

    public String getCurrentUrlWithSecondaryWebview(){
        return mMainPageUrlWithAd;
    }

    /**
     * With a non-empty secondary URL, the secondary web view is prepared and the main URL
     * remembered; with an empty one, the earlier stored value is left unchanged.
     */
    public void loadUrl(String mainUrl, String secondaryUrl) {
        if (mX5WebView != null) {
            if(!TextUtils.isEmpty(secondaryUrl)){
                SecondaryWebviewManager.getInstance().prepareSecondaryWebView(secondaryUrl, 1, mainUrl);
                mMainPageUrlWithAd = mainUrl;
            }
            mX5WebView.loadUrl(mainUrl);
        }
    }

    /**
     * Unlike the other loadUrl forms, this one neither checks the debug prefix nor touches the
     * stored main page URL.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (mX5WebView != null) {
            mX5WebView.loadUrl(url, additionalHttpHeaders);
        }
    }

    public String getUrl() {
        return mX5WebView != null ? mX5WebView.getUrl() : null;
    }

    public String getOriginUrl() {
        return mX5WebView != null ? mX5WebView.getOriginalUrl() : null;
    }

    /**
     * Returns null when either the web view or its View is missing.
     */
    public Context getContext() {

        return (mX5WebView != null && mX5WebView.getView() != null) ? mX5WebView.getView().getContext() : null;
    }

    public String getTitle() {

    	return (mX5WebView != null) ?  mX5WebView.getTitle() : null;
    }

    public void requestFocus() {
        if (mX5WebView != null) {
             mX5WebView.getView().requestFocus();
        }
    }

    public IX5WebSettings getSettings() {

    	return (mX5WebView != null) ?  mX5WebView.getSettings() : null;
    }

    public void goBack() {
        if (mX5WebView != null) {
            mX5WebView.goBack();
        }
    }

    /**
     * doBack and doForward navigate through the WebViewManager, which may switch between web
     * views, while goBack and goForward only move this view's own history.
     */
    public void doBack() {
        if(getWebViewManager() != null)
            getWebViewManager().back(false);
    }

    public void doForward() {
        if(getWebViewManager() != null)
            getWebViewManager().forward();
    }
    
    public void goForward() {
        if (mX5WebView != null) {
            mX5WebView.goForward();
        }
    }

    public void reload() {
        if (mX5WebView != null) {
            mX5WebView.reload();
        }
    }

    public IX5WebViewBase.HitTestResult getHitTestResult() {
    	return (mX5WebView != null) ? mX5WebView.getHitTestResult() : null;
    }

    public void setDownloadListener(DownloadListener listener) {
        if (mX5WebView != null) {
            mX5WebView.setDownloadListener(listener);
        }
    }

    /**
     * Goes to the wrapper without a null check, so it requires the mid-page wrapper to exist.
     */
    public IX5WebSettingsExtension getSettingsExtension() {
        return (MidPageController.getInstance().getMidPageWrapper().getSettingsExtension(getWebView()));
    }

    public boolean canGoBack() {
    	return (mX5WebView != null) ?  mX5WebView.canGoBack() : false ;
    }

    public boolean canGoForward() {
    	return (mX5WebView != null) ?  mX5WebView.canGoForward() : false;
    }

    public boolean inputNodeIsPasswordType() {
    	return (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) ? mX5WebView.getX5WebViewExtension().inputNodeIsPasswordType() : false;
    }

    public String getFocusCandidateText() {
        return (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) ? mX5WebView.getX5WebViewExtension().getFocusCandidateText() : null;
    }

    public void pasteText(CharSequence text) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().pasteText(text);
        }
    }

    public void enterSelectionMode(boolean showHandle) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().enterSelectionMode(showHandle);
        }
    }

    /**
     * Exceptions from the kernel are swallowed, so leaving selection mode never fails for the
     * caller.
     */
    public void leaveSelectionMode() {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            try {
                mX5WebView.getX5WebViewExtension().leaveSelectionMode();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the point (0,0) when the extension is missing or throws.
     */
    public Point getSinglePressPoint(){
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            try {
                return mX5WebView.getX5WebViewExtension().getSinglePressPoint();
            } catch (Exception e) {          
            }
        }
        return new Point(0,0);
    }
    
    /**
     * A missing extension or an exception gives null; the stack trace is printed before returning.
     */
    public IX5WebHistoryItem getHistoryItem(int index) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            try {
                return mX5WebView.getX5WebViewExtension().getHistoryItem(index);
            } catch (Exception e) {
                e.printStackTrace();
                }
        }
        return null;
    }

    public void removeHistoryItem(int index) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension() != null) {
            mX5WebView.getX5WebViewExtension().removeHistoryItem(index);
        }
    }

    public void setVerticalTrackDrawable(Drawable drawable) {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension()!=null) {
            mX5WebView.getX5WebViewExtension().setVerticalTrackDrawable(drawable);
        }
    }

    public void active() {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension()!=null) {
            mX5WebView.getX5WebViewExtension().active();
        }
    }

    public boolean isActive() {
        return (mX5WebView != null && mX5WebView.getX5WebViewExtension()!=null) ? mX5WebView.getX5WebViewExtension().isActive() : false;
    }

    public IX5WebViewBase getX5WebView() {
        return mX5WebView;
    }

    public void deactive() {
        if (mX5WebView != null && mX5WebView.getX5WebViewExtension()!=null) {
            mX5WebView.getX5WebViewExtension().deactive();
        }
    }

    /**
     * The visible height of the host view is passed as the page distance, and it is 0 when no view
     * exists.
     */
    public void pageDown(boolean bottom) {
        if (mX5WebView != null) {
            mX5WebView.pageDown(bottom,getHostHeight());
        }
    }

    public void pageUp(boolean top) {
        if (mX5WebView != null) {
            mX5WebView.pageUp(top,getHostHeight());
        }
    }


    /**
     * The wrapper-backed getters fall back to fixed defaults when the wrapper is absent: day mode
     * true, null stream, history index -1 and position ID 0.
     */
    public boolean getDayOrNight(){
        boolean tReturn = true;
        if(MidPageController.getInstance().getMidPageWrapper() != null){
            tReturn = MidPageController.getInstance().getMidPageWrapper().getDayOrNight(getWebView());
        }
        return tReturn;
    }
    public InputStream getCacheFile(String url, boolean returnOfflineCache){
        InputStream tReturn = null;
        if(MidPageController.getInstance().getMidPageWrapper() != null){
            tReturn = MidPageController.getInstance().getMidPageWrapper().getCacheFile(getWebView(), url);
        }
        return tReturn;
    }
    public int getCurrentHistoryItemIndex(){
        int result = -1;
        if(MidPageController.getInstance().getMidPageWrapper() != null){
            result = MidPageController.getInstance().getMidPageWrapper().getCurrentHistoryItemIndex(getWebView());
        }
        return result;
    }
    public void setMiniQBSourcePosID(int posID){
        if(MidPageController.getInstance().getMidPageWrapper() != null){
            MidPageController.getInstance().getMidPageWrapper().setMiniQBSourcePosID(getWebView(),posID);
        }
    }
    public int getMiniQBSourcePosID(){
        int result = 0;
        if(MidPageController.getInstance().getMidPageWrapper() != null){
            result = MidPageController.getInstance().getMidPageWrapper().getMiniQBSourcePosID(getWebView());
        }
        return result;
    }

    /**
     * The listener is stored even when the web view lacks the extension interface, so
     * getSelectionListener still returns it.
     */
    public void setSelectionListener(X5Selection seletionListener) {
        mSelectionListener = seletionListener;
        if(mX5WebView instanceof IX5WebViewExtension){
            ((IX5WebViewExtension) mX5WebView).setSelectListener(mSelectionListener);
        }
    }

    public X5Selection getSelectionListener() {
        return mSelectionListener;
    }
    
    /**
     * Converts a point relative to the visible view into content coordinates by adding the view's
     * scroll, for example (100, 40) with scroll (0, 600) gives (100, 640); the selection view must
     * use AbsoluteLayout params.
     */
    @Override
    public void setSelectionViewPosition(Point point){
        if(mX5WebView != null){
            View tHostView = mX5WebView.getView();
            if(tHostView != null){
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mSelectionListener.getLayoutParams();
                lp.x = point.x + tHostView.getScrollX();
                lp.y = point.y + tHostView.getScrollY();
            }
        }
    }
    @Override
    public int getHostHeight(){
        if(mX5WebView != null){
            View tHostView = mX5WebView.getView();
            if(tHostView != null){
                return tHostView.getHeight();
            }
        }
        return 0;
    }
    @Override
    public int getHostWidth(){
        if(mX5WebView != null){
            View tHostView = mX5WebView.getView();
            if(tHostView != null){
                return tHostView.getWidth();
            }
        }
        return 0;
    }
    
    
    /**
     * The manager is given the old coordinates first and the new ones second, the reverse of this
     * method's own parameters.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt, View host){
        if(getWebViewManager() != null){
           getWebViewManager().onPageScrollChanged(oldl, oldt, l, t);
        }
    }
    
    /**
     * Passes the number of history steps moved on to the manager when one exists.
     */
    public void onBackforwardFinished(int steps){
        if(getWebViewManager() != null)
            getWebViewManager().onBackForwardFinished(steps);
    }

    /**
     * Called from initWebKit after mX5WebView is known to be non-null.
     */
    private void addDefaultJavaScriptInterface() {
        // 运营添加的JS接口访问的对象
        JsMiniQBExtensions miniqbJs = new JsMiniQBExtensions();
        mX5WebView.addJavascriptInterface(miniqbJs, "miniqb");
    }
}
