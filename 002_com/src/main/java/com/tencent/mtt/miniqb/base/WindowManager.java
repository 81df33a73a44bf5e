/*
 * Manages the mid-page browser's windows. There is one separate home-page web view in its own
 * frame. There is also an ordered list of up to five content windows, one of which is current and
 * attached to the web frame. init must run first, because it stores the settings, frames and
 * intent manager that initWebView, the open-window methods and URL-override handling depend on,
 * and it creates the home view. Each web view reports back through the IWindowManagerProxy
 * callbacks, which mostly ignore anything not from the current window and then drive the shared
 * MidPageController.mMidPage UI: address bar, progress, page switching and bubbles. Security
 * results and download starts also arrive here, and releaseMemory destroys every view and
 * unregisters the security listener.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.MidPageWebViewFrame;
import com.tencent.mtt.miniqb.base.ui.onlineBitmap;
import com.tencent.mtt.miniqb.base.ui.push.ADPush;
import com.tencent.mtt.miniqb.base.ui.web.extensions.MiniQBWebProxyController;
import com.tencent.mtt.miniqb.base.ui.web.extensions.SecondaryWebviewManager;
import com.tencent.mtt.miniqb.basemodule.intent.IntentManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.MttSecurityManager;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.security.SecurityController;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as the security listener in the constructor and as the download listener of every
 * view made by initWebView, so one instance receives events for all of its windows.
 */
public class WindowManager implements IWindowManagerProxy, DownloadListener, MttSecurityManager.SecurityCheckListener {
    private static final String TAG = "WindowManager";

    /**
     * Static, so a single pending install-block runnable is shared by all instances;
     * onMidPagePageFinished creates it lazily and removeInstBlockDlg cancels and clears it.
     */
    private static TBSInstDialogRunnable mInstDlgRunnable;

    // 页面是否可以弹出拦截提示的弹层；on/off；
    public static boolean mCanPopInstDlg = true;
    /**
     * Set to true by TBSInstDialogRunnable.run when isQBDownloaded reports false at the moment the
     * delayed dialog fires; nothing in this class sets it back.
     */
    public static boolean mIsDownloadQB = false;
    // 用于标记是否可弹Dialog的变量，如果标志位为false，则屏蔽此次Dialog弹出逻辑；
    public static boolean mCanPopInstDlgOnPagefinished = true;

    // 支持的最大窗口数
    private static final int SUPPORT_MAX_WINDOW_NUM = 5;

    /**
     * Window type values compared with mMidPage.getCurrentWindowType(); the install-block dialog
     * is not scheduled while the light-window type is active.
     */
    public static final int MINIQB_WND_TYPE_MAIN = 0;
    public static final int MINIQB_WND_TYPE_LIGHT_WINDOW = 1;

    private Context mContext;

    /**
     * The window that page callbacks act on and that the open, switch and delete operations
     * update; openUrlInNewWindow and switchWindow attach it to mWebFrame and detach the previous
     * or non-matching windows.
     */
    private MidPageWebView mCurrentWebView;

    /**
     * Web ids of windows that were showing the home page when left. switchWindow reads it to
     * choose between enterHomePage and exitHomePage. Ids are removed when a window loads the home
     * page while in home state, or when the window is deleted.
     */
    private Set<Integer> mWebIdWithHomeSet;

    // 首页WebView
    private MidPageWebView mHomePage = null;

    // 为true时，首页的下一次跳转直接在首页WebView中加载
    private boolean mAdsUrlLoadingLater = false;

    /**
     * Settings handed to every MidPageWebView constructor by initWebView; null until init stores
     * them.
     */
    private IX5WebSettings mInitWetSettings = null;

    /**
     * Created in init; midPageShouldOverrideUrlLoading uses it for custom-URL launches and unknown
     * schemes, so that callback depends on init having run.
     */
    private IntentManager mIntentManager = null;

    /**
     * Position id from init. It is copied onto each new window, sent with the upgrade prompt, and
     * compared with 7 in openUrl to decide whether to add an extra request header.
     */
    private int mMiniQBSourcePosID;

    /**
     * Latches after the first page finish from a non-home view whose URL is not QB_HOME_PAGE, so
     * the silent-download check runs once per instance.
     */
    private boolean mFirstLoadNormalPageFinished = false;

    /**
     * Hosts the content windows, attaching and detaching them as windows are opened, switched and
     * deleted.
     */
    private MidPageWebViewFrame mWebFrame = null;

    /**
     * Holds only mHomePage, which initHomePage adds; content windows never go here.
     */
    private MidPageWebViewFrame mHomeFrame = null;

    /**
     * Id counter that initWebView pre-increments, so the first view gets 101 and the next 102; ids
     * are never reused within an instance.
     */
    private volatile int mCurrentMaxWebId = 100;

    /**
     * Set by init; the first finish of QB_HOME_PAGE then makes the home view load HOME_PAGE and
     * clears it.
     */
    private boolean mFirstLoadHome = false;

    private SecurityController mSecurityController = null;

    /**
     * Keeps the last posted security-update runnable so that a newer result can cancel it before
     * it runs.
     */
    private Runnable mUpdateSecurityLevelCallBack = null;

    /**
     * Main-looper handler, so the delayed install dialog and the security updates run on the UI
     * thread whichever thread posts them.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Script URL loaded into the current window to step its history back when a security warning
     * is due.
     */
    private String JS_BACK_STRING = "javascript:window.history.back();";

    /**
     * Receives history add, remove and index events of the current window; the constructor sets it
     * to the SecondaryWebviewManager singleton.
     */
    private IWebviewStackChangeListener mWebviewStackListener = null;

    /**
     * Set when the current window adds or removes a history entry. It is cleared once
     * mMidPage.doSwitchPage runs from an index change or page finish, so the UI switch waits for
     * one of those events.
     */
    private boolean mHasPendingSwitchPage = false;

    /**
     * Ordered content windows, not including mHomePage. Order matters: new windows are inserted
     * right after the current one, and deleteWindow falls back to the last entry. releaseMemory
     * sets the list to null.
     */
    private List<MidPageWebView> mMidPageWebViewList = new ArrayList<>();

    /**
     * Registers for security results right away; the matching removal happens only in
     * releaseMemory, so an instance that is never released stays registered.
     */
    public WindowManager(Context context) {
        this.mContext = context;
        MttSecurityManager.getInstance().addSecurityUrlCheckListener(this);
        mWebviewStackListener = SecondaryWebviewManager.getInstance();
    }

    /**
     * 暂停Timer
     */
    public void pauseWebviewTimer() {
        // Takes the X5 view of the first list entry that has one and calls pauseTimers on it once;
        // with no such view nothing happens, and errors from the core are logged rather than
        // thrown.
        if (mMidPageWebViewList != null) {
            IX5WebViewBase x5webview = null;
            for (int i = 0; i < mMidPageWebViewList.size(); i++) {
                MidPageWebView oneWebview = mMidPageWebViewList.get(i);
                if (oneWebview != null) {
                    x5webview = oneWebview.getX5WebView();
                }
                if (x5webview != null) {
                    break;
                }
            }
            if (x5webview != null) {
                try {
                    x5webview.pauseTimers();
                    LogUtils.d(TAG, "pauseWebviewTimer succ");
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "pauseWebviewTimer fail, e=" + e.getMessage());
                }
            }
        }
    }

    /**
     * 恢复Timer
     */
    public void resumeWebviewTimer() {
        // Works like pauseWebviewTimer: resumeTimers is called once, on the first available X5
        // view, and after releaseMemory the list is null so this does nothing.
        if (mMidPageWebViewList != null) {
            IX5WebViewBase x5webview = null;
            for (int i = 0; i < mMidPageWebViewList.size(); i++) {
                MidPageWebView oneWebview = mMidPageWebViewList.get(i);
                if (oneWebview != null) {
                    x5webview = oneWebview.getX5WebView();
                }
                if (x5webview != null) {
                    break;
                }
            }
            if (x5webview != null) {
                try {
                    x5webview.resumeTimers();
                    LogUtils.d(TAG, "resumeWebviewTimer succ");
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "resumeWebviewTimer fail, e=" + e.getMessage());
                }
            }
        }
    }

    public void releaseMemory() {
        LogUtils.d("tbs-WindowManager", "releaseMemory()");

        // Step 1: 释放MidPageWebView
        if (mMidPageWebViewList != null) {
            MidPageWebView currWebView = null;
            int size = mMidPageWebViewList.size();
            for (int i = 0; i < size; i++) {
                currWebView = mMidPageWebViewList.get(i);
                if (currWebView != null) {
                    currWebView.destroy();
                }
            }
            mMidPageWebViewList.clear();
            mMidPageWebViewList = null;
        }

        if (mHomePage != null) {
            mHomePage.destroy();
            mHomePage = null;
        }

        // Cancelling a pending install dialog also sets the static mCanPopInstDlgOnPagefinished to
        // false; the assignment below then restores it to true.
        removeInstBlockDlg();

        // 释放SecurityController
        SecurityController.releaseMemory();
        mSecurityController = null;
        // Undoes the registration made in the constructor.
        MttSecurityManager.getInstance().removeSecurityUrlCheckListener(this);
        mCanPopInstDlgOnPagefinished = true;

        ReadInQBManager.releaseMemory();

    }

    /**
     * The home view gets the background icon only when the entry URL equals MINIQB_HOME_PAGE or
     * HOME_PAGE, ignoring case; a missing controller or an empty entry URL leaves it without.
     * mHomeFrame must already be set, which init does before calling this.
     */
    private void initHomePage(Context context) {
        boolean isAddBgIcon = false;
        String entryUrl = null;
        if (MidPageController.getInstance() != null) {
            entryUrl = MidPageController.getInstance().getEntryUrl();
        }
        if (!TextUtils.isEmpty(entryUrl)) {
            if (entryUrl.equalsIgnoreCase(MidPageController.MINIQB_HOME_PAGE)
                || entryUrl.equalsIgnoreCase(MidPageController.HOME_PAGE)) {
                isAddBgIcon = true;
            }
        }
        // initWebView takes the next web id, so when init runs before any window is opened the
        // home view holds id 101.
        mHomePage = initWebView(context, isAddBgIcon);
        LogUtils.d("tbs-WindowManager", "initHomePage: " + mHomePage);
        mHomeFrame.addWebView(mHomePage);
    }

    public MidPageWebView getCurrentWebView() {
        return mCurrentWebView;
    }

    public MidPageWebView getHomeView() {
        return mHomePage;
    }

    /**
     * 点击首页按钮，判断并执行各种回首页的逻辑
     */
    public void actionHome() {
        // Works through the controller's registered window manager rather than this instance, and
        // returns quietly when it or its current window is missing.
        WindowManager wndManager = MidPageController.getInstance().getWindowManager();
        if (wndManager == null) {
            LogUtils.d(TAG, "actionHome: but wndManager is null, ignore");
            return;
        }

        MidPageWebView webview = wndManager.getCurrentWebView();
        if (webview == null) {
            LogUtils.d(TAG, "actionHome: but current Webview is null, ignore");
            return;
        }

        // 当前页面的Url
        String currentUrl = webview.getUrl();
        // Away from home, the current window loads QB_HOME_PAGE with an index query set to the
        // millisecond clock, so each press yields a distinct URL; then the home view and mid page
        // scroll up and enter home state. Already on home, the current window only scrolls up.
        if (!MidPageController.isCurrentHomePage(currentUrl)) {
            webview.loadUrl(MidPageController.QB_HOME_PAGE + "?" + "index=" + System.currentTimeMillis());

            MidPageWebView homeView = wndManager.getHomeView();
            MidPageView miniqbView = MidPageController.mMidPage;

            if (homeView != null && miniqbView != null) {
                homeView.pageUp(true);
                miniqbView.enterHomePage(true);
            } else {
                LogUtils.d(TAG, "actionHome: but current homeView || miniqbView is null, ignore");
            }
        } else {
            webview.pageUp(true);
        }
    }

    /**
     * 获取所有窗口
     */
    public List<MidPageWebView> getAllWindows() {
        // Returns the live list rather than a copy, so callers that change it change the window
        // order used here; after releaseMemory it is null.
        return mMidPageWebViewList;
    }

    // 记录窗口切换的时候，当前状态是否为home；记录方式是把该web的webId记入此列表；
    public Set<Integer> getWebIdWithHomeSet() {
        if (mWebIdWithHomeSet == null) {
            mWebIdWithHomeSet = new HashSet<>();
        }
        return mWebIdWithHomeSet;
    }

    // 如已加入mWebIdWithHome里面，则需要把它踢出去
    public void updateWebIdWithHomeSet(int webId2Del) {
        // Does nothing when the set was never created or the id is absent.
        if (mWebIdWithHomeSet == null) return;
        if (mWebIdWithHomeSet.contains(webId2Del)) {
            mWebIdWithHomeSet.remove(webId2Del);
        }
    }

    /**
     * Each new view gets a fresh id and this instance as both proxy and download listener, which
     * routes its page callbacks and downloads back here. The view is added to no frame and no
     * list; the caller decides where it goes.
     */
    public MidPageWebView initWebView(Context context, boolean isAddBgIcon) {
        mCurrentMaxWebId += 1;
        MidPageWebView webView = new MidPageWebView(context, mInitWetSettings, mCurrentMaxWebId, isAddBgIcon);
        webView.setWindowManagerProxy(this);
        webView.setDownloadListener(this);
        return webView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, MidPageWebView webview) {
        // Both arguments are ignored; only the mid page is told about the change.
        if (MidPageController.mMidPage != null) {
            MidPageController.mMidPage.onConfigurationChanged();
        }
    }

    @Override
    public void onTouchDown(MidPageWebView webview) {
        // A touch re-enters full screen and shows the hover button, but only while the mid page
        // reports full screen.
        if (MidPageController.mMidPage != null && MidPageController.mMidPage.isFullScreen()) {
            MidPageController.mMidPage.enterFullScreen();
            MidPageController.mMidPage.showFullScreenHoverButton();
        }
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                long contentLength) {
        // Forwards with no method or post data and with empty referrer and pre-redirect URLs; the
        // host activity comes from BaseUiManager.
        MidPageController.getInstance().onDownloadStart(BaseUiManager.getInstance().getHostActivity(), url, null, null,
            userAgent, contentDisposition, mimeType, contentLength, "", "");
    }

    public void onDownloadStart(String url, String method, byte[] postData, String userAgent,
                                String contentDisposition, String mimetype, long contentLength, String referUrl,
                                String urlBeforeRedirect) {
        // Passes every argument through unchanged, together with the host activity from
        // BaseUiManager.
        MidPageController.getInstance().onDownloadStart(BaseUiManager.getInstance().getHostActivity(), url, method,
            postData, userAgent, contentDisposition, mimetype, contentLength, referUrl, urlBeforeRedirect);
    }

    public void onDownloadVideo(String url, long len, int videoType) {
    }

    @Override
    public void onMidPageNewHistoryItem(IX5WebHistoryItem newHistory, MidPageWebView webview) {
        LogUtils.d("tbs-WindowManager", "onNewHistoryItem()");
        // 首页的历史变化不处理
        if (webview == mHomePage) return;

        // 如果不是当前webview发起的新增历史，则退出；
        if (webview != mCurrentWebView) return;
        // openUrl and openUrlInNewWindow clear the view's need-switch flag right after queuing
        // QB_HOME_PAGE. While that flag is clear, the entry is not forwarded and
        // resetNeedSwitchPage is called instead. Otherwise the entry goes to the stack listener
        // and a page switch is left pending for the next index change or page finish.
        if (webview.getNeedSwitchPage()) {
            if (newHistory != null) {
                String url = newHistory.getUrl();
                Log.e("destoryMini", "onMidPageNewHistoryItem: " + url);
            }
            mHasPendingSwitchPage = true;
            if (mWebviewStackListener != null) {
                mWebviewStackListener.onNewHistory(newHistory);
            }
        } else {
            webview.resetNeedSwitchPage();
        }
    }

    @Override
    public void onMidPageRemoveHistoryItem(IX5WebHistoryItem removeHistory, MidPageWebView webview) {
        LogUtils.d("tbs-WindowManager", "onRemoveHistoryItem()");

        // 首页的历史变化不处理
        if (webview == mHomePage) return;

        if (webview != mCurrentWebView) return;

        // Once past the home and current-window checks, a removal always marks a pending switch
        // and is forwarded, whatever the need-switch flag says.
        mHasPendingSwitchPage = true;
        if (mWebviewStackListener != null) {
            mWebviewStackListener.onRemoveHistory(removeHistory);
        }
    }

    @Override
    public void onMidPageIndexChanged(IX5WebHistoryItem item, int index, MidPageWebView webview) {
        LogUtils.d("tbs-WindowManager", "onIndexChanged()");
        // 首页的历史变化不处理
        if (webview == mHomePage) {
            return;
        }

        if (webview != mCurrentWebView) {
            return;
        }

        // A null item is ignored. With a mid page present, the UI switches to the item's URL at
        // once and the pending flag clears, so onMidPagePageFinished will not switch again; the
        // stack listener is told even without a mid page.
        if (item != null) {
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.doSwitchPage(item.getUrl(), "", false);
                mHasPendingSwitchPage = false;

            }
            if (mWebviewStackListener != null) {
                mWebviewStackListener.onIndexChange(item);
            }
        }
    }

    // 判断是否需要显示消息泡
    public boolean checkNeedsMsgBubble(MidPageWebView webview, IX5WebHistoryItem item) {
        // A null item needs no bubble; otherwise the item's original URL is checked.
        if (item == null) {
            return false;
        }

        return docheckNeedsMsgBubble(webview, item.getOriginalUrl());
    }

    public boolean checkNeedsMsgBubble(MidPageWebView webview) {
        // A null view needs no bubble; otherwise the view's origin URL is checked.
        if (webview == null) {
            return false;
        }

        return docheckNeedsMsgBubble(webview, webview.getOriginUrl());
    }

    /**
     * Returns true when secondary web views are disabled. Otherwise it returns true unless the
     * view's URL-with-secondary-webview is non-empty and equals url ignoring case: "page/x"
     * against "PAGE/x" gives false, while a null view or an empty url gives true.
     */
    private boolean docheckNeedsMsgBubble(MidPageWebView webview, String url) {
        SecondaryWebviewManager mgr = SecondaryWebviewManager.getInstance();
        if (!mgr.checkEnabled()) {
            return true;
        }

        boolean flag = true;
        if (webview != null && !TextUtils.isEmpty(url)) {
            String urlWithSecondary = webview.getCurrentUrlWithSecondaryWebview();
            if (!TextUtils.isEmpty(urlWithSecondary) && StringUtils.isStringEqualsIgnoreCase(urlWithSecondary, url)) {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public void onMidPageProgressChanged(IX5WebViewBase view, int newProgress, MidPageWebView webview) {
        // 首页进度不做处理
        if (webview == mHomePage) {
            return;
        }

        // 不处理该webview进度
        if (webview != mCurrentWebView) {
            return;
        }

        MidPageView miniqbView = MidPageController.mMidPage;
        if (miniqbView == null || view == null) {
            return;
        }

        // A view with no original URL, or one showing QB_HOME_PAGE or HOME_PAGE (ignoring case),
        // leaves the address bar and progress untouched.
        String url = view.getOriginalUrl();
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase(MidPageController.QB_HOME_PAGE)
            || url.equalsIgnoreCase(MidPageController.HOME_PAGE)) {
            return;
        }

        miniqbView.linkAddressBarSource(webview);

        // A progress of -1 never triggers the re-commit, and the check is skipped when the mid
        // page has no calculator.
        if (-1 != newProgress && miniqbView.getProgressCalulator() != null
            && miniqbView.getProgressCalulator().getCurStatus() == 0) {
            // 内核反映当前状态错误
            // 再次提交加载状态
            LogUtils.d("progress", "BasePageFrame.onProgressChanges() for commit load");
            miniqbView.getProgressCalulator().enterStatus((byte) 2);
        }
    }

    @Override
    public void onMidPageReceivedTitle(IX5WebViewBase view, String title, MidPageWebView webview) {
        Log.d("devlog", "onReceivedTitle:         " + title);
        // Titles from any window other than the current one are dropped.
        if (webview != mCurrentWebView) {
            return;
        }

        if (MidPageController.mMidPage != null) {
            MidPageController.mMidPage.updateAddressTitle(title);
        }
    }

    @Override
    public Object onMiscCallBack(String method, Bundle param, Object arg1, Object arg2, Object arg3, Object arg4,
                                 MidPageWebView webview) {
        // Security-level reports are taken from every view, including the home view and background
        // windows, and arg1 is passed through as the security info; this overload always returns
        // null.
        if ("onReportSecurityLevel".equals(method)) {
            Log.d("MFLOG-security", "windowManager:onMiscCallBack params: " + param + " ,arg1: " + arg1 + " ,arg2: "
                + arg2 + " ,arg3:  " + arg3 + " ,arg4: " + arg4);
            SecurityController.getInstance().setSecurityInfo(arg1);
        }
        return null;
    }

    @Override
    public Object onMiscCallBack(String method, Bundle params, MidPageWebView webview) {

        // Only misc calls from the current non-home window are handled, and every path returns
        // null.
        if (webview == mHomePage) return null;

        if (webview != mCurrentWebView) return null;

        if ("openBrowserList".equals(method)) {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            String url = null;
            // The lookup is guarded so that a null bundle leaves url null instead of throwing.
            try {
                url = params.getString("url");
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            }

            // Creates a hidden folder named a dot plus the package name under the public Downloads
            // directory when it is absent; mkdir makes only that one level, and failures are
            // ignored.
            File publicDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            try {
                File targetDir = new File(publicDownload, "." + webview.getContext().getPackageName());
                if (!targetDir.exists()) {
                    targetDir.mkdir();
                }
            } catch (Throwable e) {

            }
        }
        return null;
    }

    @Override
    public boolean midPageShouldOverrideUrlLoading(IX5WebViewBase view, String url, MidPageWebView webview) {
        Log.d("tbs-WindowManager", "ShouldOverrideUrlLoading url-->:" + url + ", view-->: " + view);

        // Navigations requested by the home view are always consumed. The first one after init
        // loads inside the home view and clears mAdsUrlLoadingLater. Later ones go to
        // openUrlInCurrentWindow, which opens a home window instead when none exists.
        if (webview == mHomePage) {
            if (!mAdsUrlLoadingLater) {
                openUrlInCurrentWindow(url, mContext);
            } else {
                mHomePage.loadUrl(url);
                mAdsUrlLoadingLater = false;
            }

            return true;
        }

        if (!TextUtils.isEmpty(url)) {

            // For other views: a URL the intent manager launches is consumed; a scheme the X5 core
            // cannot load goes to doUnknownScheme along with the view's current URL; anything
            // else, including an empty URL, returns false so the core loads it.
            boolean ret = mIntentManager.lunchCustomUrl(url);

            if (ret) {
                return true;
            }

            // 如果是内核不支持的url scheme，则交由外部处理
            if (!QBUrlUtils.urlSupportedByX5Core(url)) {
                mIntentManager.doUnknownScheme(mContext, view.getUrl(), url, 2);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onMidPagePageFinished(IX5WebViewBase view, String url, MidPageWebView midPageWebView) {
        Log.d("tbs-WindowManager", "pagefinished url-->:" + url + ", view-->: " + view);
        LogUtils.d("SecondaryWebviewManager", "onMidPagePageFinished: " + url);

        // 首个非首页页面加载完成后，在WiFi下启动静默下载
        if (!mFirstLoadNormalPageFinished && midPageWebView != mHomePage && !MidPageController.QB_HOME_PAGE.equals(url)) {
            mFirstLoadNormalPageFinished = true;
            boolean status = SharePreferenceUtils.getUpdateQbWifiControlStatus(mContext);
            if (Apn.isWifiMode() && PreferenceManager.getInstance().isMidpageAllowSlientDownloadQB() && status) {
                QBDownloadManager.getInstance().startSilentDownload(mContext);
            }
        }

        // From here on, only the current window and the home view are handled.
        if ((midPageWebView != mCurrentWebView) && (midPageWebView != mHomePage)) {
            return;
        }

        MidPageView miniqbView = MidPageController.mMidPage;
        if (miniqbView == null) {
            return;
        }

        // Only the current window settles a pending switch; a finish on the home view leaves it
        // pending.
        if (mHasPendingSwitchPage && midPageWebView == mCurrentWebView) {
            miniqbView.doSwitchPage(url, "", false);
            mHasPendingSwitchPage = false;
        }

        miniqbView.changGoForwardButton(true);

        // When QB_HOME_PAGE first finishes, in either handled view, the home view then loads
        // HOME_PAGE; clearing mFirstLoadHome makes this happen once per init.
        if (mFirstLoadHome && MidPageController.QB_HOME_PAGE.equals(url)) {
            Log.d("tbs-WindowManager", "onPageFinished cached home:" + url);
            mHomePage.loadUrl(MidPageController.HOME_PAGE);
            mFirstLoadHome = false;
        }

        if (miniqbView.getProgressCalulator() != null) {

            miniqbView.getProgressCalulator().enterStatus((byte) 1);
        }

        if (mCanPopInstDlgOnPagefinished && mCanPopInstDlg && PreferenceManager.getInstance()
            .isMidPageInstBlockDialogEnabled()) {
            // The flag is cleared before the window-type check, so a finish in the light window
            // uses up the single chance without posting; otherwise the shared runnable fires 8000
            // ms later on the main thread.
            mCanPopInstDlgOnPagefinished = false;
            if (miniqbView.getCurrentWindowType() != MINIQB_WND_TYPE_LIGHT_WINDOW) {

                if (mInstDlgRunnable == null) {
                    mInstDlgRunnable = new TBSInstDialogRunnable(mContext);
                }
                mHandler.postDelayed(mInstDlgRunnable, 8000);
            }
        }

        // 判断是否需要拉起阅读模式消息泡
        boolean shouldShowBubble = ReadInQBManager.getInstance()
            .shouldShowBubble(this.mCurrentWebView.getUrl(), this.mCurrentWebView.getContentHeight());
        // The reading-mode check always uses the current window's URL and content height, even
        // when the finished page belongs to the home view.
        if (shouldShowBubble) {
            MidPageController.mMidPage.showMesssageBuble(14, this.mCurrentWebView.getUrl());
        }
    }

    /**
     * 移除拦截提示层
     */
    public void removeInstBlockDlg() {
        // Clearing the flag first stops later page finishes from scheduling a new dialog. The
        // runnable is then removed from the handler and its context dropped, so a run that still
        // happens shows nothing.
        mCanPopInstDlgOnPagefinished = false;
        if (mInstDlgRunnable != null) {
            mHandler.removeCallbacks(mInstDlgRunnable);
            mInstDlgRunnable.release();
            mInstDlgRunnable = null;
        }
    }

    /**
     * A static nested class holding only a context, so the shared static instance keeps no
     * WindowManager reachable.
     */
    public static class TBSInstDialogRunnable implements Runnable {
        private Context mContext;

        public TBSInstDialogRunnable(Context context) {
            this.mContext = context;
        }

        @Override
        public void run() {
            Log.d("showBlock", "run: " + mCanPopInstDlg);
            // mCanPopInstDlg is read again at run time because it may have changed during the 8 s
            // delay. The dialog appears only while the context is still held and mMidPage reports
            // isDialogShow as true.
            if (mCanPopInstDlg) {
                if (!QBDownloadManager.getInstance().isQBDownloaded()) {
                    mIsDownloadQB = true;
                }
                if (mContext != null && MidPageController.mMidPage != null && MidPageController.mMidPage
                    .isDialogShow()) {
                    MidPageController.mMidPage.showInstallBlockDialog(this.mContext);
                }
            }
        }

        public void release() {
            // Dropping the context makes any later run skip the dialog.
            this.mContext = null;
        }
    }

    @Override
    public void onMidPagePageStarted(IX5WebViewBase view, String url, Bitmap favicon, MidPageWebView midPageWebView) {
        LogUtils.d("tbs-WindowManager", "onMidPagePageStarted: " + url);
        Log.d("MFLOG-security", "windowManager:page started url-->:" + url);

        // Page starts from other windows, including the home view, are ignored.
        if (midPageWebView != mCurrentWebView) {
            return;
        }

        // 展示progressbar
        MidPageView miniqbView = MidPageController.mMidPage;
        if (miniqbView == null) {
            return;
        }

        miniqbView.linkAddressBarSource(midPageWebView);

        // Status 0 is entered unless the calculator's loading state is already 0, so repeated
        // starts do not re-enter it.
        if ((miniqbView.getProgressCalulator() != null) && (miniqbView.getProgressCalulator()
            .getLoadingState() != 0)) {
            miniqbView.getProgressCalulator().enterStatus((byte) 0);
        }
    }

    /**
     * Must run before any window is opened, since it stores the settings for initWebView, the
     * frames for initHomePage and the open methods, and creates the intent manager. Setting
     * mFirstLoadHome and mAdsUrlLoadingLater here arms the one-time home reload and the in-place
     * first navigation of the home view.
     */
    public void init(IX5WebSettings set, int positionId, MidPageWebViewFrame webFrame, MidPageWebViewFrame homeFrame,
                     String adsUrl) {
        this.mInitWetSettings = set;
        this.mMiniQBSourcePosID = positionId;
        this.mWebFrame = webFrame;
        this.mHomeFrame = homeFrame;
        this.mFirstLoadHome = true;
        this.mAdsUrlLoadingLater = true;
        mIntentManager = new IntentManager(mContext);
        MiniQBWebProxyController.getInstance().setupForceProxy();

        initHomePage(mContext);
    }

    public int getCurrentPositionId() {
        return this.mMiniQBSourcePosID;
    }

    // 从当前窗口的历史中删除首页记录
    public void delHomePageHistory() {
        // Offset -2 is checked first: if it holds QB_HOME_PAGE, removeHistoryItem(1) is called
        // twice; otherwise, if -1 holds it, once. The URL comparison is exact and case-sensitive.
        if (mCurrentWebView != null) {
            // 往前第二条历史为首页
            if (mCurrentWebView.getHistoryItem(-2) != null && mCurrentWebView.getHistoryItem(-2).getUrl() != null
                && mCurrentWebView.getHistoryItem(-2).getUrl().equals(MidPageController.QB_HOME_PAGE)) {
                mCurrentWebView.removeHistoryItem(1);
                mCurrentWebView.removeHistoryItem(1);
            }
            // 往前第一条历史为首页
            else if (mCurrentWebView.getHistoryItem(-1) != null && mCurrentWebView.getHistoryItem(-1).getUrl() != null
                && mCurrentWebView.getHistoryItem(-1).getUrl().equals(MidPageController.QB_HOME_PAGE)) {
                mCurrentWebView.removeHistoryItem(1);
            }
        }
    }

    // 在当前窗口中加载首页，没有窗口时新开一个首页窗口
    public void addHomePageHistory() {
        // An empty list opens a new home window, which becomes current; otherwise the current
        // window loads QB_HOME_PAGE, and with no current window nothing happens.
        if (mMidPageWebViewList.size() == 0) {
            openNewHomeWindow(mContext);
        } else if (mCurrentWebView != null) {
            mCurrentWebView.loadUrl(MidPageController.QB_HOME_PAGE);
        }
    }

    public void openHomeUrlInCurrentWindow() {
        // Loads no URL; it only asks the mid page to enter its home state.
        if (MidPageController.mMidPage != null) {
            LogUtils.d("tbs-WindowManager", "openHomeUrlInCurrentWindow() enterHomePage");
            MidPageController.mMidPage.enterHomePage(true);
        }
    }

    public void openUrl(String url, Context context, boolean isWithHome) {
        // Opening is refused with the upgrade prompt when the list holds exactly
        // SUPPORT_MAX_WINDOW_NUM windows.
        if (mMidPageWebViewList.size() == SUPPORT_MAX_WINDOW_NUM) {
            showMultiWndPromoteDialog();
            return;
        }

        // 所有新开窗口功能入口，都更新消息泡数据
        if (MidPageController.mMidPage != null) {
            MidPageController.mMidPage.updateMessageBubble();
        }
        LogUtils.d("tbs-WindowManager", "openUrl() url = " + url + ", isWithHome: " + isWithHome);
        try {
            // A window is created, attached and made current only when none is current; otherwise
            // url loads into the existing current window.
            if (mCurrentWebView == null) {
                MidPageWebView midPageWebView = initWebView(context, true);
                midPageWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                midPageWebView.setMiniQBSourcePosID(mMiniQBSourcePosID);
                FontSettingManager.getInstance().refreshFontSize(midPageWebView);

                mWebFrame.addWebView(midPageWebView);
                mMidPageWebViewList.add(midPageWebView);
                mCurrentWebView = midPageWebView;
            }

            // For a non-home url with isWithHome, QB_HOME_PAGE is queued first, and the
            // need-switch flag is cleared so onMidPageNewHistoryItem does not forward that entry.
            // A banner bitmap is also fetched and stored on MidPageController once it arrives.
            if (!MidPageController.QB_HOME_PAGE.equals(url) && isWithHome) {
                LogUtils.d("tbs-WindowManager", "openUrl() 先让qb://home入栈");
                mCurrentWebView.loadUrl(MidPageController.QB_HOME_PAGE);
                mCurrentWebView.setNeedSwitchPage(false);
                onlineBitmap.getBitmapDrawable("http://res.example/img/banner.png", null, new onlineBitmap.getBitmapCallback() {
                    @Override
                    public void onResult(Bitmap banner, Object dlg) {
                        if (null != banner) {
                            MidPageController.mBanner = banner;
                        }
                    }
                });
            }

            // Source position 7 adds an "X-Q-ICON: 1" header to non-home loads; other positions,
            // and the home URL, load without extra headers.
            if (!url.equalsIgnoreCase(MidPageController.QB_HOME_PAGE) && mMiniQBSourcePosID == 7) {
                Map<String, String> header = new HashMap<>();
                header.put("X-Q-ICON", "1");
                mCurrentWebView.loadUrl(url, header);
            } else {
                mCurrentWebView.loadUrl(url);
            }

            // Loading the home page while the mid page is in home state drops the window's id from
            // the home set; any other case ties the address bar to this window.
            if (MidPageController.mMidPage != null) {
                if (MidPageController.QB_HOME_PAGE.equals(url) && MidPageController.mMidPage.isHomePage()) {
                    int webId = mCurrentWebView.getWebId();
                    LogUtils.d("tbs-WindowManager", "openUrl() webId = " + webId);
                    getWebIdWithHomeSet().remove(webId);
                } else {
                    MidPageController.mMidPage.linkAddressBarSource(mCurrentWebView);
                }
            }

            updateFastTracker();
        } catch (Exception e) {
            // Any exception is printed and swallowed, leaving whatever state had already changed.
            e.printStackTrace();
        }
    }

    public void openUrlInCurrentWindow(String url, Context context) {
        // Falls back to the home view's context; with neither context, nothing loads.
        if (context == null && mHomePage != null) {
            context = mHomePage.getContext();
        }
        if (context == null) {
            return;
        }
        LogUtils.d("tbs-WindowManager", "openUrlInCurrentWindow() url = " + url);
        try {
            // With no windows, url is not loaded and a new home window opens instead. Otherwise
            // the current window is made visible and active before loading, and if there is no
            // current window nothing loads.
            if (mMidPageWebViewList.size() == 0) {
                openNewHomeWindow(context);
            } else {
                if (mCurrentWebView != null) {
                    // 确保当前窗口可见
                    mCurrentWebView.getView().setVisibility(View.VISIBLE);
                    mCurrentWebView.active();
                    mCurrentWebView.loadUrl(url);

                    if (MidPageController.mMidPage != null) {
                        if (MidPageController.QB_HOME_PAGE.equals(url) && MidPageController.mMidPage
                            .isHomePage()) {
                            int webId = mCurrentWebView.getWebId();
                            LogUtils.d("tbs-WindowManager", "openUrlInCurrentWindow() webId = " + webId);
                            getWebIdWithHomeSet().remove(webId);
                        } else {
                            MidPageController.mMidPage.linkAddressBarSource(mCurrentWebView);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("tbs-WindowManager", "openUrlInCurrentWindow() mWebIdWithHomeSet = " + getWebIdWithHomeSet());
    }

    public void openUrlInNewWindowBg(String url, Context context) {
        // Same window-count limit as openUrl. The window is created without the background icon
        // and attached only long enough to start loading, then deactivated and detached, leaving
        // mCurrentWebView unchanged.
        if (mMidPageWebViewList.size() == SUPPORT_MAX_WINDOW_NUM) {
            showMultiWndPromoteDialog();
            return;
        }

        if (MidPageController.mMidPage != null) {
            MidPageController.mMidPage.updateMessageBubble();
        }
        LogUtils.d("tbs-WindowManager", "openUrlInNewWindowBg() url = " + url);
        try {
            MidPageWebView midPageWebView = initWebView(context, false);
            midPageWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            midPageWebView.setMiniQBSourcePosID(mMiniQBSourcePosID);
            FontSettingManager.getInstance().refreshFontSize(midPageWebView);
            midPageWebView.active();
            mWebFrame.addWebView(midPageWebView);
            midPageWebView.getView().setVisibility(View.INVISIBLE);

            // Inserted right after the current window: with [A, B, C] and B current, the list
            // becomes [A, B, N, C]. With no current window, or one missing from the list, N goes
            // last.
            if (mCurrentWebView != null) {
                int index = mMidPageWebViewList.indexOf(mCurrentWebView);
                if (index >= 0) {
                    mMidPageWebViewList.add(index + 1, midPageWebView);
                } else {
                    mMidPageWebViewList.add(midPageWebView);
                }
            } else {
                mMidPageWebViewList.add(midPageWebView);
            }

            // A non-home url gets QB_HOME_PAGE queued before it; the need-switch flag is not
            // touched here.
            if (!MidPageController.QB_HOME_PAGE.equals(url)) {
                LogUtils.d("tbs-WindowManager", "openUrlInNewWindowBg() 先让qb://home入栈");
                midPageWebView.loadUrl(MidPageController.QB_HOME_PAGE);
            }

            midPageWebView.loadUrl(url);

            midPageWebView.deactive();
            mWebFrame.removeWebView(midPageWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新开窗口并在其中加载url，非首页url会先让首页入栈
     *
     * @param url
     * @param context
     * @param lastPos 是否将新窗口加入到列表末尾
     */
    public void openUrlInNewWindow(String url, Context context, boolean lastPos) {
        if (mMidPageWebViewList.size() == SUPPORT_MAX_WINDOW_NUM) {
            showMultiWndPromoteDialog();
            return;
        }

        // 所有新开窗口功能入口，都更新消息泡数据
        if (MidPageController.mMidPage != null) {
            MidPageController.mMidPage.updateMessageBubble();
        }

        // Captured before mCurrentWebView changes, so the old window can serve as the insertion
        // point and then be hidden.
        MidPageWebView lastWebView = mCurrentWebView;
        LogUtils.d("tbs-WindowManager",
            "openUrlInNewWindow() url = " + url + ", oriUrl: " + MidPageController.getInstance().getEntryUrl()
                + ", lastwebview: " + mCurrentWebView);
        try {
            // The background-icon rule is the reverse of initHomePage: new windows get the icon
            // unless the entry URL is MINIQB_HOME_PAGE or HOME_PAGE.
            boolean isAddBgIcon = true;
            String oriUrl = null;
            if (MidPageController.getInstance() != null) {
                oriUrl = MidPageController.getInstance().getEntryUrl();
            }

            if (!TextUtils.isEmpty(oriUrl)) {
                if (oriUrl.equalsIgnoreCase(MidPageController.MINIQB_HOME_PAGE)
                    || oriUrl.equalsIgnoreCase(MidPageController.HOME_PAGE)) {
                    isAddBgIcon = false;
                }
            }
            MidPageWebView midPageWebView = initWebView(context, isAddBgIcon);

            midPageWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            midPageWebView.setMiniQBSourcePosID(mMiniQBSourcePosID);
            FontSettingManager.getInstance().refreshFontSize(midPageWebView);

            mWebFrame.addWebView(midPageWebView);
            // lastPos, or the absence of a previous window, appends at the end; otherwise the new
            // window goes right after the previous one, as in openUrlInNewWindowBg.
            if (!lastPos && lastWebView != null) {
                int index = mMidPageWebViewList.indexOf(lastWebView);
                if (index >= 0) {
                    mMidPageWebViewList.add(index + 1, midPageWebView);
                } else {
                    mMidPageWebViewList.add(midPageWebView);
                }
            } else {
                mMidPageWebViewList.add(midPageWebView);
            }
            mCurrentWebView = midPageWebView;

            // After queuing home for a non-home url, the need-switch flag is cleared only when
            // isM57BlinkCore reports false.
            if (!MidPageController.QB_HOME_PAGE.equals(url)) {
                LogUtils.d("tbs-WindowManager", "openUrlInNewWindow() 先让qb://home入栈");
                mCurrentWebView.loadUrl(MidPageController.QB_HOME_PAGE);
                if (!MidPageController.getInstance().isM57BlinkCore()) {
                    mCurrentWebView.setNeedSwitchPage(false);
                }
            }

            mCurrentWebView.loadUrl(url);

            // The previous window stays in the list but is hidden, deactivated and detached from
            // mWebFrame, ready for switchWindow to bring back.
            if (lastWebView != null) {
                lastWebView.getView().setVisibility(View.INVISIBLE);
                lastWebView.deactive();
                mWebFrame.removeWebView(lastWebView);
            }

            if (MidPageController.mMidPage != null) {
                if (MidPageController.QB_HOME_PAGE.equals(url) && MidPageController.mMidPage.isHomePage()) {
                    int webId = mCurrentWebView.getWebId();
                    LogUtils.d("tbs-WindowManager", "openUrlInNewWindow() webId = " + webId);
                    getWebIdWithHomeSet().remove(webId);
                } else {
                    MidPageController.mMidPage.linkAddressBarSource(mCurrentWebView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, using whichever window is current by then.
        updateFastTracker();
        LogUtils.d("tbs-WindowManager", "openUrlInNewWindow() mWebIdWithHomeSet = " + getWebIdWithHomeSet());
    }

    //新开一个首页的窗口
    public void openNewHomeWindow(Context context) {
        // The home window is appended at the end of the list and becomes current.
        openUrlInNewWindow(MidPageController.QB_HOME_PAGE, context, true);
    }

    /**
     * The night scroller is chosen only when the current window is not in day mode and its
     * settings extension exists with the page-solar flag set. The same drawable goes to the home
     * view so both match, and a missing resource leaves both unchanged.
     */
    private void updateFastTracker() {
        if (mCurrentWebView == null) {
            return;
        }

        Drawable fastTracker = null;
        boolean periodNightMode = false;
        if (!mCurrentWebView.getDayOrNight() && mCurrentWebView.getSettingsExtension() != null
            && mCurrentWebView.getSettingsExtension().getPageSolarEnableFlag()) {
            periodNightMode = true;
        }

        if (periodNightMode) {
            fastTracker = TESResources.getDrawable("x5_fast_scroller_nightmode");
        } else {
            fastTracker = TESResources.getDrawable("x5_fast_scroller");
        }

        if (mCurrentWebView != null && fastTracker != null) {
            mCurrentWebView.setVerticalTrackDrawable(fastTracker);
            if (mHomePage != null) {
                mHomePage.setVerticalTrackDrawable(fastTracker);
            }
        }
    }

    /**
     * 窗口数达到上限时，弹出QB升级提醒。
     */
    private void showMultiWndPromoteDialog() {

        // The position id is read through the controller's window manager and the dialog host
        // comes from mMidPage, so both have to exist when the limit is hit; ids and statistic keys
        // are passed as literals.
        Bundle bundle = new Bundle();
        bundle.putString("param_key_positionid",
            Integer.toString(MidPageController.getInstance().getWindowManager().getCurrentPositionId()));
        bundle.putString("param_key_featureid", "MiniQB");
        bundle.putString("param_key_functionid", "0106");
        String desc = "1、支持新建更多窗口；\n" + "2、支持多种手势操作；\n" + "3、窗口切换速度更快，更流畅。";

        DownloadManager.getInstance()
            .updateQBInMidpage(mContext, "升级最新版QQ浏览器", desc, "立即升级", TESResources.getDrawable("x5_midpage_update_dlg_banner"),
                false, false, "AATQB72",
                "AATQB73", null, bundle,
                MidPageController.mMidPage.getMyDialog(), null, false, null);

        TBSStatManager.getInstance().userBehaviorStatistics("AATQB71");

    }

    public boolean canGoBack() {
        // With no current window, both back and forward report false.
        return mCurrentWebView == null ? false : mCurrentWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mCurrentWebView == null ? false : mCurrentWebView.canGoForward();
    }

    /**
     * @param forceSwitch 强制当前窗口mCurrentWebview被切换
     */
    public void switchWindow(int windowId, boolean forceSwitch) {
        // Every window is visited. The one whose id matches is attached, shown, activated and made
        // current, unless it is already current and forceSwitch is false. Every other window is
        // hidden, deactivated and detached. If no id matches, all windows end up detached while
        // mCurrentWebView keeps its old value.
        LogUtils.d("tbs-WindowManager", "switchWindow() id = " + windowId);
        List<MidPageWebView> midPageWebViews = this.getAllWindows();
        MidPageView miniqbView = MidPageController.mMidPage;
        for (MidPageWebView midPageWebView : midPageWebViews) {
            if (midPageWebView != null) {
                if (midPageWebView.getWebId() == windowId) {
                    if (midPageWebView != mCurrentWebView || forceSwitch)//防止切换到自己出现白屏
                    {
                        midPageWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        midPageWebView.getView().setVisibility(View.VISIBLE);
                        midPageWebView.active();

                        mWebFrame.addWebView(midPageWebView);
                        mCurrentWebView = midPageWebView;
                        if (miniqbView != null) {

                            miniqbView.syncCurrentWebNightMode();

                            LogUtils.d("tbs-WindowManager",
                                "switchWindow() set: " + getWebIdWithHomeSet());
                            // Membership in the home set decides whether the mid page shows its
                            // home state or the web page, with the address bar tied to the new
                            // current window.
                            if (getWebIdWithHomeSet().contains(mCurrentWebView.getWebId())) {
                                LogUtils.d("tbs-WindowManager", "switchWindow() 把home页拉到前面");
                                MidPageController.mMidPage.enterHomePage(false);
                            } else {
                                LogUtils.d("tbs-WindowManager", "switchWindow() 把web页拉到前面");
                                miniqbView.exitHomePage(false);
                                miniqbView.linkAddressBarSource(mCurrentWebView);
                            }
                        }
                        midPageWebView.getView().setVisibility(View.VISIBLE);
                        midPageWebView.active();
                    }
                } else {
                    midPageWebView.getView().setVisibility(View.INVISIBLE);
                    midPageWebView.deactive();
                    mWebFrame.removeWebView(midPageWebView);
                }

                // Every non-null window refreshes its background icon, whether or not its state
                // changed.
                midPageWebView.updateBackgroundIcon();
            }
        }

        if (miniqbView != null) {
            miniqbView.updateMessageBubble();
            // An ad bubble is prepared only when the new window needs a bubble and ADPush wants an
            // ad for its URL; the debug push URL is used when SmttService reports the debug
            // environment.
            if (mCurrentWebView != null && checkNeedsMsgBubble(mCurrentWebView) && ADPush
                .isNeedRequestAD(mCurrentWebView.getUrl())) {
                String adUrl = ADPush.MINIQB_AD_PUSH_URL;

                if (SmttService.getInstance().isDebugMiniQBEnv()) {
                    adUrl = ADPush.MINIQB_AD_PUSH_DEBUG_URL;
                }

                miniqbView.prepareMsgBubbleData(adUrl);
            }
            // 消息泡：处理切换窗口之后的消息
            SecondaryWebviewManager.getInstance().onWindowSwitched(mCurrentWebView);
        }

        // 在切换窗口之后，尝试获取最新的安全信息
        SecurityController.getInstance().checkSecurityInfo(mCurrentWebView.getUrl(),
            SecurityController.CHECK_TYPE_URL_SECURITY);

    }

    /**
     * 删除窗口后切换到列表中的最后一个窗口，没有窗口时新开首页窗口
     *
     * @param webId 要删除的窗口id
     */
    public void deleteWindow(int webId) {
        LogUtils.d("tbs-WindowManager", "deleteWindow() id = " + webId);
        // Only the first window with that id is removed. It is detached, taken out through the
        // iterator so the loop stays valid, destroyed and dropped from the home set. An unknown id
        // removes nothing but still triggers the reselection below.
        for (Iterator<MidPageWebView> iterator = mMidPageWebViewList.iterator(); iterator.hasNext(); ) {
            MidPageWebView midPageWebView = iterator.next();
            if (midPageWebView != null && midPageWebView.getWebId() == webId) {
                mWebFrame.removeWebView(midPageWebView);
                iterator.remove();
                midPageWebView.destroy();
                updateWebIdWithHomeSet(webId);
                break;
            }
        }

        if (mMidPageWebViewList.size() == 0) {
            openNewHomeWindow(mContext);
        } else {
            // The last list entry becomes current, not the neighbour of the deleted window:
            // deleting B from [A, B, C] selects C, and deleting C selects B. forceSwitch is true
            // because the chosen window may already be mCurrentWebView, which switchWindow would
            // otherwise skip.
            mCurrentWebView = mMidPageWebViewList.get(mMidPageWebViewList.size() - 1);
            LogUtils.d("tbs-WindowManager", "deleteWindow() set: " + getWebIdWithHomeSet());

            int winId = mCurrentWebView.getWebId();
            switchWindow(winId, true);
        }
    }

    @Override
    public void onSecurityCheckCompleted(final MttSecurityManager.SecurityLevel level, boolean isDirectx) {
        // Cancels an earlier update that has not run yet, so only the latest result is applied.
        if (mUpdateSecurityLevelCallBack != null) {
            mHandler.removeCallbacks(mUpdateSecurityLevelCallBack);
        }

        Log.e("tbs-security1", "windowManager:onSecurityCheckCompleted: " + level.url + ", = " + level.level);
        // Runs on the main thread. When a warning is due, the current window first runs the
        // history-back script, and 200 ms later it loads SAFE_TIPS_URL; the level is cached in
        // either case.
        mUpdateSecurityLevelCallBack = new Runnable() {
            @Override
            public void run() {
                if (level != null && SecurityController.getInstance().shouldShowSecurityWarning(level)) {
                    if (mCurrentWebView != null) {
                        Log.e("tbs-security1", "windowManager:onSecurityCheckCompleted back history ");
                        mCurrentWebView.loadUrl(JS_BACK_STRING);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentWebView != null) {
                                Log.e("tbs-security1", "windowManager:onSecurityCheckCompleted load safe tips url!");
                                mCurrentWebView.loadUrl(SecurityController.SAFE_TIPS_URL);
                            }
                        }
                    }, 200);
                }
                SecurityController.getInstance().setCachedSecurityInfo(level);
            }
        };
        mHandler.post(mUpdateSecurityLevelCallBack);
    }

    @Override
    public void onSecurityCheckFail() {
        // A failed check is only logged; window state is left unchanged.
        Log.e("MFLOG-security", "windowManager:onSecurityCheckFail");
    }
}
