/*
 * Builds and runs a browser screen inside a dialog over the host activity: an address bar (full or
 * simple), a toolbar, and a content panel whose frame parent stacks a web-page frame over a home
 * frame. The constructor only hooks up download, app-polling and network observers; initUI must
 * run before any method that touches the views, because every view field is null until then. Page
 * changes come in through the switchPage overloads, which toggle between the two frames. Night
 * mode, image loading and full-screen mode are pushed to every open web view or bar. Closing goes
 * through closeDialog, an optional slide-out animator, doCloseMiddlePage, close and dialogDismiss,
 * which undoes the day/night and image settings and releases the controller. Work from other
 * threads is funnelled onto the main looper through mHandler.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;
import com.evlabex.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.evlabex.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.MiniqbStateManager;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.base.SplashManager;
import com.tencent.mtt.miniqb.base.WebViewManager;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.AddressBarDataSource;
import com.tencent.mtt.miniqb.base.ui.addressbar.AddressSearchController;
import com.tencent.mtt.miniqb.base.ui.addressbar.MidPageAddressBar;
import com.tencent.mtt.miniqb.base.ui.addressbar.ProcessCalculator;
import com.tencent.mtt.miniqb.base.ui.addressbar.SearchDataItem;
import com.tencent.mtt.miniqb.base.ui.addressbar.TopSitesManager;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.base.ui.push.ADPush;
import com.tencent.mtt.miniqb.base.ui.push.ADWebView;
import com.tencent.mtt.miniqb.base.ui.push.MessageBubbleInfo;
import com.tencent.mtt.miniqb.base.ui.push.MessageBubbleView;
import com.tencent.mtt.miniqb.base.ui.share.ShareView;
import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;
import com.tencent.mtt.miniqb.base.ui.web.extensions.SecondaryWebviewManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.MiniQbLoginManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSListDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.TBSDialogManager;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.download.business.DownloadBussinesController;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadView;
import com.tencent.mtt.miniqb.download.business.qb.CurrentUrlProvider;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadService;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;
import com.tencent.mtt.miniqb.log.LogManager;
import com.tencent.mtt.miniqb.security.SecurityController;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.simpleqb.SimpleQbAddressBar;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for several sources at once. The click, focus, dismiss and most task
 * callbacks have empty bodies, so the download progress and completion callbacks and the
 * app-polling callbacks (goToHome and leaveHome) are the ones that do work.
 */
public class MidPageView implements View.OnClickListener, View.OnFocusChangeListener,
        SearchManager.OnDismissListener, TaskObserver, AppPollingManager.AppPollingListener {
    private static final String TAG = "MidPageView";

    /**
     * Cleared from the dialog window on API 19 and above in the themed MiniQBDialog constructor,
     * so the dialog is not laid out under a translucent status bar.
     */
    private static final int FLAG_TRANSLUCENT_STATUS = 0x04000000;

    /**
     * Inner (non-static) dialog, so it reads the outer view's toolbar, share view, handler and
     * window type directly. It also serves as the CurrentUrlProvider handed to the download
     * manager. Download and install listeners are created and registered only by the themed
     * constructor, which is the one initContainerLayoutAndDialog uses in both branches.
     */
    public class MiniQBDialog extends Dialog implements CurrentUrlProvider {
        Context mContext = null;
        QBDownloadListener mQbDownloadListener = null;
        QBInstallListener mQbInstallListener = null;
        /**
         * Set and cleared by the window attach and detach callbacks; dismiss reads it so
         * super.dismiss runs if the window is attached even when isShowing already reports false.
         */
        boolean mAttached = false;

        /**
         * This constructor registers no download or install listeners, so both listener fields
         * stay null for dialogs built with it.
         */
        public MiniQBDialog(Context context) {
            super(context);
            mContext = context;
        }

        @SuppressLint("NewApi")
        public MiniQBDialog(Context context, int theme) {
            super(context, theme);
            mContext = context;
            if (Build.VERSION.SDK_INT >= 19) {
                this.getWindow().clearFlags(FLAG_TRANSLUCENT_STATUS);
            }

            // Only a silent, successful download has an effect: it refreshes the install tips and
            // may show the install block dialog. The start, progress, pause, resume and failure
            // events are ignored.
            mQbDownloadListener = new QBDownloadListener() {

                @Override
                public void onDownloadStart(boolean isSlient) {
                }

                @Override
                public void onDownloadProgress(boolean isSlient, int progress) {
                }

                @Override
                public void onDownloadPause(boolean isSlient, int progress) {
                }

                @Override
                public void onDownloadResume(boolean isSlient, int progress) {
                }

                @Override
                public void onDownloadFailed(boolean isSlient, Bundle extra) {
                }

                @Override
                public void onDownloadSucess(boolean isSlient, String url,
                        Bundle extra) {
                    if (isSlient) {
                        openInstallPushAndInstallDlg();
                    }
                }
            };
            // When an install finishes the mid page is closed with false. Every callback returns
            // false.
            mQbInstallListener = new QBInstallListener() {

                @Override
                public boolean onInstalling() {
                    return false;
                }

                @Override
                public boolean onInstallFinished() {
                    MidPageController.getInstance().closeMiddlePage(false);
                    return false;
                }

                @Override
                public boolean onUninstallFinished() {
                    return false;
                }	
            };
            // The listeners stay registered with the QBDownloadManager singleton until dismiss
            // unregisters them, so a dialog that is dropped without dismiss stays reachable from
            // that manager.
            QBDownloadManager.getInstance().registerQBInstallListener(
                    mQbInstallListener);
            QBDownloadManager.getInstance().registerQBDownloadListener(
                    mQbDownloadListener);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            mAttached = true;
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            mAttached = false;
        }

        public boolean isAttached() {
            return mAttached;
        }

        /**
         * Each back press closes only the topmost layer, in this order: the browser menu, the
         * multi-window view, the share view, the address search list, and only then web history or
         * the page itself.
         */
        @Override
        public void onBackPressed() {
            LogUtils.d("destoryMini", "onBackPressed");
            if (BrowserMenu.isShowing()) {
                if (mToolbarLayout != null) {
                    mToolbarLayout.hideMoreMenu();
                }
            } else if (MultiWindowController.getInstance().isShowing()) {
                MultiWindowController.getInstance().dismiss(false);
            } else if (mShareLayout != null && mShareLayout.isShowing()) {
                mShareLayout.dismiss(true);
            } else if (AddressSearchController.getInstance().isShowing()) {
                // Focus leaves the address bar before the search list is dismissed, and the outer
                // requestFocus then hands it to the current web view.
                mAddresscontainerLayout.clearFocus();
                AddressSearchController.getInstance().dismiss();
                // 将焦点交给mainWebView
                requestFocus();
            } else {
                MidPageWebView webview = null;
                if (MidPageController.getInstance().getWindowManager() != null) {
                    webview = MidPageController.getInstance()
                            .getWindowManager().getCurrentWebView();
                }
                if (webview != null) {
                    LogUtils.d("destoryMini", "onBackPressed canback?: " + webview.canGoBack());
                    // Stays -1 when there is no window manager, so the night-mode check fails and
                    // the preference is looked up under the key "-1".
                    int posId = -1;
                    if (MidPageController.getInstance().getWindowManager() != null) {
                        posId = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
                    }
                    // With history, index 1 means one more back step reaches the first entry. For
                    // the long-click night-mode position a toast is shown and the page closes
                    // after 1200 ms through MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE. For other positions
                    // a per-position preference picks between going back and closing. At index 3,
                    // for example, doBack runs with no checks.
                    if (webview.canGoBack()) {
                        // This key is later read by switchPageForStat as the statistics key for
                        // the page reached by going back.
                        mBackToHomeBehaviorStatKey = "AATQB43";
                        LogUtils.d("destoryMini", "onBackPressed index: " + webview.getCurrentHistoryItemIndex() + ", url:" + webview.getUrl());
                        if (webview.getCurrentHistoryItemIndex() == 1) {
                            if (posId == MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal()) {
                                LogUtils.d("destoryMini", "onBackPressed nightmode");
                                MttToaster.show("正在退出夜间全屏阅读", 0);
                                mHandler.sendEmptyMessageDelayed(MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE, 1200);
                            } else {
                                boolean config = PreferenceManager.getInstance(mContext)
                                        .isMidpageExitHomePageEnabled(Integer.toString(posId));
                                LogUtils.d("destoryMini", "onBackPressed normalmode: " + posId + ", config:" + config + ",windowType: " + mWindowType);
                                if (config) {
                                    webview.doBack();
                                } else {
                                    MidPageController.getInstance().closeMiddlePage(true);
                                }
                            }
                        } else {
                            webview.doBack();
                        }
                    } else {
                        // With no history to go back to, the night-mode position still gets the
                        // toast and the 1200 ms delayed close, while every other position closes
                        // the mid page at once.
                        LogUtils.d("destoryMini", "onBackPressed 6: " + webview.getUrl());
                        if (posId == MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal()) {
                            LogUtils.d("destoryMini", "onBackPressed 7");
                            MttToaster.show("正在退出夜间全屏阅读", 0);
                            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE, 1200);
                        } else {
                            MidPageController.getInstance().closeMiddlePage(true);
                        }
                    }
                }
            }
        }

        /**
         * Order matters: the download manager stops using this dialog as URL provider and drops
         * both listeners before the window is dismissed. super.dismiss runs only if the window is
         * attached or showing. Exceptions from either step are caught and printed, so the delayed
         * release below is still scheduled.
         */
        @Override
        public void dismiss() {
            try {
                if (mContext != null) {
                    QBDownloadManager.getInstance().onCurrentUrlProviderDismissed(mContext, this);
                    QBDownloadManager.getInstance()
                            .unregisterQBDownloadListener(mQbDownloadListener);
                    QBDownloadManager.getInstance().unregisterQBInstallListener(
                            mQbInstallListener);
                    mQbDownloadListener = null;
                    mQbInstallListener = null;
                }
                try {

                    if (isAttached() || isShowing()) {
                        LogUtils.d("CeasonTestMiniQB", "MyDialg dismiss");
                        super.dismiss();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The window callback is cleared 500 ms later on the main-looper handler rather than
            // inline, and this happens even when the steps above threw.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    release();
                }
            }, 500);
        }

        /**
         * Clears the window callback only while it still points at this dialog, so a callback that
         * something else installed since then is left in place.
         */
        void release() {
            Window window = this.getWindow();
            if (window != null && window.getCallback() == this) {
                window.setCallback(null);
            }
        }

        @Override
        public String getCurrentUrl() {
            MidPageWebView webview = null;
            if (MidPageController.getInstance().getWindowManager() != null) {
                webview = MidPageController.getInstance().getWindowManager()
                        .getCurrentWebView();
            }
            String currentUrl = (webview == null ? null : webview.getUrl());

            if (TextUtils.isEmpty(currentUrl) == true
                    || (currentUrl != null && currentUrl
                            .equalsIgnoreCase(MidPageController.QB_HOME_PAGE) == true)) {
                currentUrl = "qb://home";
            }
            return currentUrl;
        }
    };

    /**
     * Content container created in initContainerLayoutAndDialog. It holds mLlPanel, the
     * full-screen hover button and any views added through addMainAdditionalView, and it is handed
     * to BaseUiManager as the web view frame.
     */
    private FrameLayout mContain;
    // 根容器: 用于监听"布局"改变
    private QBFrameLayout mRootView;
    /**
     * Holds both web frames and is returned as the WebViewManager by getPageFrameParent.
     * enterHomePage calls its onBackForwardFinished.
     */
    private MidPageFrameParent mFrameParent;
    private MidPageAddressBar mAddresscontainerLayout;
    private SimpleQbAddressBar mSimpleQbAdrContainerLayout;
    private ToolBar mToolbarLayout;
    private LinearLayout mMenuLayout;
    /**
     * The two frames are stacked in mFrameParent. enterHomePage and exitHomePage keep one VISIBLE
     * and the other INVISIBLE. exitHomePage moves the current web view into mWebFrame.
     */
    public MidPageWebViewFrame mWebFrame;
    public MidPageWebViewFrame mHomeFrame;
    private MiniqbPushTipsBar mInstallQbTipsContain;
    private LinearLayout mLlPanel;
    private ShareView mShareLayout;
    private Context mContext;
    private MiniQBDialog mDialog;
    private FullScreenHoverButton mFullScreenHoverBtn;
    /**
     * Only window type 0 can start full screen (see initUI). switchFullScreen flips it afterwards
     * and isFullScreen reports it.
     */
    private boolean mIsFullScreen;
    private boolean mHasActivatedQB;
    /**
     * Written by onBackPressed and setBackToHomeStateKey and passed by both switchPageForStat
     * overloads as the statistics key.
     */
    private String mBackToHomeBehaviorStatKey;
    /**
     * While false, doSwitchPage enters the home page and records its home statistic. While true,
     * that home-page entry is skipped once and the flag is cleared.
     */
    private boolean mFirstToHomePage;
    // 首页推荐网址的管理器
    private TopSitesManager mTopSitesManager;
    // 窗口类型
    private int mWindowType;
    //打开Midpage时宿主activity的方向
    private int mHostOrientation = -1;
    public static final String UPDATE_QB_FROM_DOWNLOAD = "update_qb_from_download";

    /**
     * Public state sets for state-list drawables. A negated attribute, as in mDisableState,
     * matches views where that state is not set, following the platform's StateListDrawable rules.
     */
    public static int[] mPressState = { android.R.attr.state_pressed,
            android.R.attr.state_enabled };
    public static int[] mDisableState = { -android.R.attr.state_enabled };
    public static int[] mNormalState = { android.R.attr.state_enabled };
    public static int[] mSelectedState = { android.R.attr.state_selected,
            android.R.attr.state_enabled };

    // 网络变化广播监听
    private AppBroadcastObserver mMidPageObserver = null;
    private AppBroadcastReceiver mMidPageReceiver = null;

    // 打开midpage时当前网页是否为日间模式
    private static boolean mOrigIsDayMode = true;

    // 消息气泡
    private MessageBubbleView mMsgBubbleView = null;
    /**
     * Made true by initMsgBubbleViewIfNeeded and cleared by releaseMemory. checkMsgBubbleValid
     * also needs a non-null context and bubble view, so bubble calls stop once the context is
     * released.
     */
    private boolean mMsgBubbleValid = false;

    /**
     * Resolved once per instance when the object is built, so later theme changes do not alter
     * these three colors.
     */
    private final int THEME_COMMON_COLOR_BLACK = TESResources.getColor("theme_common_color_black");
    private final int THEME_COMMON_COLOR_WHITE = TESResources.getColor("theme_common_color_white");
    private final int THEME_COMMON_COLOR_TRANSPARENT = TESResources.getColor("theme_common_color_transparent");

    /**
     * What codes for mHandler. The two close codes are private. Codes 12 to 14 are public so
     * callers can pass them to showMesssageBuble.
     */
    private static final int MSG_CLOSE_MID_PAGE = 10;
    private static final int MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE = 11;
    public static final int MESSAGE_SHOW_AD_BUBBLE = 12;
    public static final int MESSAGE_HANDLE_AD_BUBBLE = 13;
    public static final int MESSAGE_SHOW_READ_IN_QB_BUBBLE = 14;

    /**
     * Bound to the main looper, so messages sent from any thread run this UI code on the main
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The delayed close from goToHome is dropped while downloads are still ongoing, and
            // the page then stays open.
            case MSG_CLOSE_MID_PAGE:
                if (!DownloadManager.getInstance().hasOnGoingList()) {
                    MidPageController.getInstance().closeMiddlePage(false);
                }
                break;
            case MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE:
                Log.e("destoryMini", "handle close full screen message: ");
                MidPageController.getInstance().closeMiddlePage(true, "fromNativeCall", false);
                break;
            case MESSAGE_SHOW_AD_BUBBLE:
                if (msg.obj != null) {
                    String url = (String) msg.obj;
                    showADBubble(url);
                }
                break;
            case MESSAGE_HANDLE_AD_BUBBLE:
                // The instanceof check means a String posted under this code through
                // showMesssageBuble is ignored.
                if (msg.obj != null && msg.obj instanceof MessageBubbleInfo) {
                    accessADUrl((MessageBubbleInfo) msg.obj, msg.arg1);
                }
                break;
            case MESSAGE_SHOW_READ_IN_QB_BUBBLE:
                if (msg.obj != null) {
                    showReadInQBBubble((String) msg.obj);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Does nothing once the dialog is gone or hidden, so a refresh posted through updateRedSpot
     * after closing is harmless.
     */
    Runnable mUpdateRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (isDialogShow() == false) {
                return ;
            }
            updateInstallQbTips();
        }
    };
    
    /**
     * Counts progress callbacks across all tasks. onTaskProgress resets it to 0 at 5.
     */
    int progTimes = 0;
    
    /**
     * Builds no views; initUI does that later. Passing an Activity records its requested
     * orientation so dialogDismiss can restore it, then asks RotateScreenManager for a new one.
     * The observers registered here are removed in close.
     */
    public MidPageView(Context context, String adsUrl) {
        this.mContext = context;
        this.mFirstToHomePage = false;
        if (context instanceof Activity) {
            mHostOrientation = ((Activity) context).getRequestedOrientation();
            RotateScreenManager.getInstance().request((Activity) context, 3, 2);
        }

        // 记录打开时网页的日夜间模式
        WindowManager wndManager = MidPageController.getInstance().getWindowManager();
        if (wndManager != null && wndManager.getCurrentWebView() != null) {
            mOrigIsDayMode = wndManager.getCurrentWebView().getDayOrNight();
        }

        mTopSitesManager = TopSitesManager.getInstance();

        // hasInstance is checked before getInstance, so the SD-card load and database correction
        // run only when a download manager already existed. Both branches register this view as
        // task observer.
        if (DownloadManager.hasInstance()) {
            LogUtils.d("ZHTAG", "has Instance.");
            // 下载管理器已初始化，注册任务监听
            DownloadManager.getInstance().addTaskObserver(this);
            if (PreferenceManager.getInstance().isMidpageDownloadDataShareEnabled()) {
                DownloadManager.getInstance().loadDataFromSDCard();
            }
            QBDownloadService.create(mContext).correctDB();
        } else {
            LogUtils.d("ZHTAG", "has not Instance.");
            DownloadManager.getInstance().addTaskObserver(this);
        }

        // 绑定AppPollingManager
        AppPollingManager.getInstance().bindAppPolling(this);
        registerReceiver();
    }

    /**
     * Adds an observer to the shared AppBroadcastReceiver singleton and registers it only when a
     * context is present. On a connectivity change with the network up, the home web view is
     * reloaded. close unregisters the receiver.
     */
    private void registerReceiver() {
        mMidPageObserver = new AppBroadcastObserver() {
            @Override
            public void onBroadcastReceiver(Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                // net status change
                if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                    boolean flag = Apn.isNetworkConnected();
                    LogUtils.d("MFLOG-connection", "net changed is connected: " + flag);
                    try {
                        // Connectivity is queried again here; the earlier flag is only logged.
                        // Exceptions from the reload are swallowed, so a failed reload does not
                        // reach the receiver.
                        if (Apn.isNetworkConnected()) {
                            // 网络恢复后刷新首页
                            WindowManager wmManager = MidPageController.getInstance().getWindowManager();
                            if (wmManager != null) {
                                MidPageWebView home = wmManager.getHomeView();
                                if (home != null) {
                                    LogUtils
                                            .d("MFLOG-connection", "net changed url : " + home.getUrl());
                                    home.reload();
                                }
                            }                            
                        }
                    } catch (Exception e) {
                    }

                }
            }
        };

        if (mContext != null) {
            mMidPageReceiver = AppBroadcastReceiver.getInstance();
            mMidPageReceiver.addBroadcastObserver(mMidPageObserver);
            mMidPageReceiver.register(mContext);
        }
    }

    public void setHasActivatedQB(boolean hasActivatedQB) {
        this.mHasActivatedQB = hasActivatedQB;
    }

    public boolean getHasActivatedQB() {
        return mHasActivatedQB;
    }

    protected interface QBFrameSizeChangedListener {
        void onFrameLayoutSizeChanged(QBFrameLayout frameLayout);
    }

    // hook onSizeChanged事件的自定义容器
    protected static class QBFrameLayout extends FrameLayout {
        private QBFrameSizeChangedListener sizeChangedListener = null;

        public QBFrameLayout(Context context) {
            super(context);
        }

        public QBFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public QBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
        
        // 手机切换横竖屏时系统会主动通知view进行measure与layout，从而触发szieChange回调
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (sizeChangedListener != null) {
                sizeChangedListener.onFrameLayoutSizeChanged(this);
            }
        }

        public QBFrameSizeChangedListener getSizeChangedListener() {
            return sizeChangedListener;
        }

        public void setSizeChangedListener(QBFrameSizeChangedListener sizeChangedListener) {
            this.sizeChangedListener = sizeChangedListener;
        }
    }

    /**
     * Precondition: mRootView must already exist, since both branches add to it and set it as the
     * dialog content. Full screen with window type 1 stacks content and bars in a FrameLayout over
     * a full-screen platform theme. Every other case lays the address bars, content and toolbar
     * out vertically in a LinearLayout using the x5_dialogTheme style.
     */
    private void initContainerLayoutAndDialog(boolean isFull, String from,
            int windowType, boolean shouldShowSplash) {
        mContain = new FrameLayout(mContext);
        // Weight 1 with a WRAP_CONTENT height lets the content take whatever height is left
        // between the bars in the vertical branch.
        LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        BaseUiManager.getInstance().setWebViewFrame(mContain);

        // 地址栏
        mAddresscontainerLayout = new MidPageAddressBar(mContext, mIsFullScreen,
                from);

        // 简单地址栏
        mSimpleQbAdrContainerLayout = new SimpleQbAddressBar(mContext, from, "", isFull);

        // 工具栏
        mToolbarLayout = new ToolBar(mContext);

        // In this overlay branch the address bars and toolbar are later children of the same
        // FrameLayout, so they are drawn above the content instead of taking space from it.
        if (isFull == true && windowType == 1) {
            FrameLayout containerLayout = new FrameLayout(mContext);
            FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            containerLayout.setLayoutParams(containerLp);

            containerLayout.addView(mContain, contentlp);
            containerLayout.addView(mAddresscontainerLayout);
            containerLayout.addView(mSimpleQbAdrContainerLayout);
            containerLayout.addView(mToolbarLayout);

            mRootView.addView(containerLayout);
            mDialog = new MiniQBDialog(mContext,
                    android.R.style.Theme_Light_NoTitleBar_Fullscreen);

        } else {
            LinearLayout containerLayout = new LinearLayout(mContext);
            FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            containerLayout.setLayoutParams(containerLp);

            containerLayout.setOrientation(LinearLayout.VERTICAL);
            containerLayout.addView(mAddresscontainerLayout);
            containerLayout.addView(mSimpleQbAdrContainerLayout);
            containerLayout.addView(mContain, contentlp);            
            containerLayout.addView(mToolbarLayout);
            mRootView.addView(containerLayout);
            mDialog = new MiniQBDialog(mContext,
                    TESResources.loadIdentifierResource("x5_dialogTheme", "style"));
        }

        // The no-title feature is requested before setContentView further down, because the
        // platform rejects window features once content has been set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hardware acceleration is requested on the window through its flag on API 10 and above.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mDialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // A transparent window background leaves the root view and its children to supply all
        // visible color.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(THEME_COMMON_COLOR_TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(
                android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The splash is skipped for window type 1 even when the preference allows it. It stays
        // fully opaque for 1000 ms, fades over 250 ms, and removes itself when the fade ends, so
        // it is gone about 1250 ms after starting.
        if (shouldShowSplash == true &&
                windowType != 1) {
            FrameLayout splashView = new FrameLayout(mContext);
            ImageView splash = new ImageView(mContext);
            splash.setBackgroundColor(THEME_COMMON_COLOR_WHITE);


            long startTime = System.currentTimeMillis();
            // A failure while building the splash bitmap is caught, and the splash then shows only
            // its white background.
            try {
                splash.setImageBitmap(SplashManager.getSplashFilter(
                        DeviceUtils.getWidth(mContext),
                        DeviceUtils.getHeight(mContext),
                        TESResources.getBitmap("miniqb_logo"),
                        true).bitmap);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            long endTime = System.currentTimeMillis();
            LogUtils.d(TAG, "init splash bitmap cost: " + (endTime - startTime) + " ms");

            splashView.addView(splash);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setStartOffset(1000);
            fadeOut.setDuration(250);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRootView.removeView(splashView);
                }
            });
            splashView.startAnimation(fadeOut);
            mRootView.addView(splashView);
        }

        // The root view becomes the window content before show; BaseUiManager gets the root only
        // after the dialog is showing.
        mDialog.getWindow().setContentView(mRootView);
        mDialog.show();

        BaseUiManager.getInstance().setRootView(mRootView);

        // 设置对话框内容的背景遮罩
        android.view.WindowManager.LayoutParams sToastLp = mDialog.getWindow()
                .getAttributes();
        sToastLp.dimAmount = 0.75f;
        sToastLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        sToastLp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mDialog.getWindow().setAttributes(sToastLp);
    }

    /**
     * Builds the whole view tree in a fixed order: the root view with its layout hooks, the bars
     * and dialog, the panel, full-screen state, which address bar shows, install tips, the frame
     * parent with both web frames, toolbar visibility, the address click listener, and finally the
     * optional slide-in.
     */
    @SuppressLint("NewApi")
    public void initUI(boolean isFull, String from, int windowType, boolean animation) {
    	mWindowType = windowType;
        // Full screen is kept only for window type 0. initUI still uses the raw isFull parameter
        // below, so type 1 with isFull true hides the bars while mIsFullScreen stays false.
        if (windowType == 0) {
            mIsFullScreen = isFull;
        } else {
            mIsFullScreen = false;
        }
        boolean shouldShowSplash = PreferenceManager.getInstance().isStartQBLogoFeatureEnable();
        Log.e("MFLOG-qblog", "MidPageView:initUI shouldShowSplash: " + shouldShowSplash);
        // 定义最外层根View
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // dispatchDraw runs on every draw pass. A NullPointerException from drawing children is
        // caught and printed. When there is no entry animation, or a splash is showing, each pass
        // reports the window as shown. Otherwise that report comes from the slide-in animation's
        // end.
        mRootView = new QBFrameLayout(mContext) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
			    try {
                    super.dispatchDraw(canvas);
                } catch (NullPointerException e) {
                   e.printStackTrace();
                }
				if (!animation || shouldShowSplash) {
					MiniqbBootManager.getInstance().onBrowserWindowShow();
				}
			}
        };
        // 适配系统状态栏
        if(Build.VERSION.SDK_INT >= 14) {
        	mRootView.setFitsSystemWindows(true);
        }
        mRootView.setLayoutParams(rootLp);
        // 全屏模式布局监听
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mFullScreenHoverBtn != null && mRootView != null) {
                    mFullScreenHoverBtn.restorePosition();
                }
            }
        });

        // 全屏模式尺寸变化监听
        mRootView.setSizeChangedListener(new QBFrameSizeChangedListener() {
            public void onFrameLayoutSizeChanged(QBFrameLayout frameLayout) {
                if (mFullScreenHoverBtn != null && mRootView != null) {
                    mFullScreenHoverBtn.onScreenChange(mRootView.getWidth(), mRootView.getHeight());
                }
            }
        });

        // 步骤 1-2, 地址栏与工具栏的容器
        initContainerLayoutAndDialog(isFull, from, windowType, shouldShowSplash);

        // 步骤 1-3, 网页视图的"父"面板
        mLlPanel = new LinearLayout(mContext);
        FrameLayout.LayoutParams llPanelLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLlPanel.setLayoutParams(llPanelLP);
        mLlPanel.setOrientation(LinearLayout.VERTICAL);
        mContain.addView(mLlPanel);

        // Trace: isFull true with window type 1 calls enterFullScreen but shows no hover button.
        // isFull false with any type shows the bars and hides the button.
        if (isFull) {
            enterFullScreen();
            if (windowType != 1) {
                showFullScreenHoverButton();
            }
        } else {
            exitFullScreen();
            hideFullScreenHoverButton();
        }
        // Window type 0 shows the full address bar and hides the simple one; any other type does
        // the reverse.
        if (windowType != 0) {
        	mAddresscontainerLayout.setVisibility(View.GONE);
        } else {
        	mSimpleQbAdrContainerLayout.setVisibility(View.GONE);
        }

        // The tips bar is added to the vertical panel before the frame parent, so it sits above
        // the web area.
        prepareInstallQBTips(mLlPanel);
        updateInstallQbTips();

        mFrameParent = new MidPageFrameParent(mContext);
        mFrameParent.setBackgroundColor(THEME_COMMON_COLOR_WHITE);
        // Zero height with weight 1 makes the frame parent fill whatever panel height the tips bar
        // leaves.
        LinearLayout.LayoutParams frameParentlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        mFrameParent.setLayoutParams(frameParentlp);

        mLlPanel.addView(mFrameParent);

        FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebFrame = new MidPageWebViewFrame(mContext);
        mHomeFrame = new MidPageWebViewFrame(mContext);

        // Both frames are inserted at index 0, so mHomeFrame ends first in child order and draws
        // beneath mWebFrame. Visibility alone decides which one the user sees.
        mFrameParent.addView(mWebFrame, 0, frameLP);
        mFrameParent.addView(mHomeFrame, 0, frameLP);
        mHomeFrame.setVisibility(View.INVISIBLE);

        // The toolbar shows only for window type 0 when not full screen; this runs after
        // enterFullScreen and exitFullScreen and overrides their toolbar visibility.
        if (windowType != 0 ||
                isFull == true) {
            mToolbarLayout.setVisibility(View.GONE);
        }

        initViewListen();
        
        // 进入miniqb动画
        if (animation && !shouldShowSplash) {
            enterMiniQBAnimator();
        }
    }

    /**
     * When the preference is off or there is no parent, mInstallQbTipsContain stays null, which
     * turns updateInstallQbTips and hideInstallQbTips into no-ops. A tap installs an already
     * downloaded package, or starts the download, with the current position id (-1 if none) in the
     * statistics bundle.
     */
    private void prepareInstallQBTips(LinearLayout parent) {
        if (parent == null
                || PreferenceManager.getInstance().isMidpageInstallQbTipsEnabled() == false) {
            LogUtils.d(TAG, "prepareInstallQBTips: push tips not enabled, return");
            return;
        }

        mInstallQbTipsContain = new MiniqbPushTipsBar(mContext);
        mInstallQbTipsContain.setTipsMessage(TESResources.getString("miniqb_installqb_tips_wording"));
        mInstallQbTipsContain.setTipsClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                int posid = -1;
                if(MidPageController.getInstance().getWindowManager() != null) {
                	posid = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
                }
                bundle.putString("param_key_positionid", Integer.toString(posid));
                bundle.putString("param_key_featureid", "MiniQB");
                bundle.putString("param_key_functionid", "0104");
                if(QBDownloadManager.getInstance().isQBDownloaded()) {
                	QBDownloadManager.getInstance().installDownloadFile(mContext,
                            "AATQB65",
                            "AATQB66",
                            mDialog, bundle);
                	TBSStatManager.getInstance().userBehaviorStatistics("AATQB64");
                } else {
                	QBDownloadManager.getInstance().startDownload(mContext,
                            "AATQB65", "AATQB66", null, null, mDialog, bundle);
                }
            }
        });
        parent.addView(mInstallQbTipsContain);
    }

    /**
     * On API 11 and above the root starts a full screen width to the right and slides to 0 over
     * 200 ms after a 200 ms delay. The 500 ms post, later than that 400 ms, sets the offset to 0
     * again so the view ends in place even if the animation does not complete.
     */
    @SuppressLint("NewApi")
    public void enterMiniQBAnimator() {
        if (Build.VERSION.SDK_INT >= 11) {
            int screenWidth = GdiMeasureImpl.getScreenWidth(BaseUiManager.getInstance().getHostActivity());
            mRootView.setTranslationX(screenWidth);
            mRootView.animate().setDuration(200).setStartDelay(200).translationX(0).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    MiniqbBootManager.getInstance().onBrowserWindowShow();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            }).start();
            mRootView. postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRootView != null) {
                        mRootView.setTranslationX(0);
                    }
                }
            }, 500);
        }
    }

    /**
     * After this the context is null, so initMsgBubbleViewIfNeeded returns false and
     * showFullScreenHoverButton will not create a button. The address bar reference is dropped,
     * but the toolbar is only told to release and stays referenced.
     */
    public void releaseMemory() {
        // 释放上下文引用
        mContext = null;

        // 释放地址栏引用
        if (mAddresscontainerLayout != null) {
            mAddresscontainerLayout.releaseMemory();
            mAddresscontainerLayout = null;
        }

        // 释放ToolBar引用
        if (mToolbarLayout != null) {
            mToolbarLayout.releaseMemory();
        }

        // 释放气泡
        if (mMsgBubbleView != null) {
            mMsgBubbleView = null;
        }
        mMsgBubbleValid = false;
    }

    private void initViewListen() {
        mAddresscontainerLayout.initAddressClickListener();
    }

    /**
     * Posted to the main-looper handler so download callbacks on other threads can request a tips
     * refresh.
     */
    public void updateRedSpot() {
        mHandler.post(mUpdateRunnable);
    }
    
    /**
     * Needs a window manager and a current web view, because the refresh is posted to that web
     * view's view. The install block dialog appears only when its preference is enabled, and
     * mIsDownloadQB is then reset.
     */
    public void openInstallPushAndInstallDlg() {
        MidPageController.getInstance().getWindowManager()
                .getCurrentWebView().getView().post(new Runnable() {

                    @Override
                    public void run() {
                        updateInstallQbTips();
                        if (PreferenceManager.getInstance().isMidPageInstBlockDialogEnabled()) {
                            showInstallBlockDialog(mContext);
                            MidPageController.getInstance().mIsDownloadQB = false;
                        }
                    }
                });
    }

    /**
     * Shows the tips only when the preference is on and the package is already downloaded, and
     * records a statistic each time it does. Every other case hides the tips.
     */
    public void updateInstallQbTips() {
        if (mInstallQbTipsContain != null) {
            if (PreferenceManager.getInstance().isMidpageInstallQbTipsEnabled()) {

                if (QBDownloadManager.getInstance().isQBDownloaded()) {
                    mInstallQbTipsContain.showTips();
                    TBSStatManager.getInstance().userBehaviorStatistics("AATQB63");
                } else {
                    mInstallQbTipsContain.hideTips();
                }
            } else {
                mInstallQbTipsContain.hideTips();
            }
        }
    }

    public void hideInstallQbTips() {
    	if (mInstallQbTipsContain != null) {
    		mInstallQbTipsContain.hideTips();
    	}
    }
    
    /**
     * The share button hidden here belongs to the simple address bar, which is shown only for
     * window type 1.
     */
    public void hideShareBtn() {
        if (mWindowType == 1) {
        	mSimpleQbAdrContainerLayout.hideSharedBtn(true);
        }
    }
    
    public boolean isDialogShow() {
    	return mDialog != null && mDialog.isShowing();
    }

    /**
     * Relies on initUI having created the address bar and on releaseMemory not having run.
     */
    public ProcessCalculator getProgressCalulator() {
        return mAddresscontainerLayout.getProgressCalulator();
    }

    /**
     * Ignores the home view, empty URLs, the two home-page URLs and pages whose URL or origin URL
     * has the mini.html5.qq.com host. For other pages, status 0 fills an empty address bar with
     * the URL, and status 1 stops the progress bar, refreshes the toolbar and shows the page
     * title.
     */
    public void linkAddressBarSource(MidPageWebView view) {
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (view != null
                && (windowMgr == null || view != windowMgr.getHomeView())) {
            String url = view.getUrl();
            String originUrl = view.getOriginUrl();
            boolean isMiniHost = "mini.html5.qq.com".equals(UrlUtils
                    .getHost(url))
                    || "mini.html5.qq.com"
                            .equals(UrlUtils.getHost(originUrl)) ? true : false;
            if (!TextUtils.isEmpty(url)
                    && !MidPageController.QB_HOME_PAGE.equals(url)
                    && !MidPageController.HOME_PAGE.equals(url) && !isMiniHost) {
                AddressBarDataSource addressBarDataSource = view
                        .getAddressBarDataSource();
                // 如果地址栏为空则更新显示该地址
                if (addressBarDataSource.mStatus == 0
                        && TextUtils.isEmpty(mAddresscontainerLayout
                                .getAddressBarTitle())) {
                    mAddresscontainerLayout
                            .updateAddressBarTitle(view.getUrl());
                }

                if (addressBarDataSource.mStatus == 1) {
                    changGoForwardButton(true);
                    mAddresscontainerLayout.updateAddressBarTitle(view
                            .getTitle());
                }
            }
        }
    }

    /**
     * Also gives focus to the current web view on every call; the progress bar is stopped only
     * when stopProgress is true.
     */
    public void changGoForwardButton(boolean stopProgress) {
        if (mToolbarLayout != null) {
            mToolbarLayout.updateGoForwardButtonStatus();
        }
        WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if (windowMgr != null && windowMgr.getCurrentWebView() != null) {
            windowMgr.getCurrentWebView().requestFocus();
        }

        if (mAddresscontainerLayout != null) {
            if(stopProgress) {
                mAddresscontainerLayout.stopProgressBar();
            }
        }
    }

    public void updateMessageBubble() {
        if (initMsgBubbleViewIfNeeded()) {
            mMsgBubbleView.hideBubbleAtOnce();
        }
    }

    /**
     * True only while the context, the bubble view and the validity flag are all set.
     */
    private boolean checkMsgBubbleValid() {
        if (mContext != null && mMsgBubbleView != null && mMsgBubbleValid) {
            return true;
        } else {
            return false;
        }
    }

    // MessageBubbleView API
    public void prepareMsgBubbleData(String url) {
        if (initMsgBubbleViewIfNeeded()) {
            mMsgBubbleView.prepareData(url);
        }
    }

    // MessageBubbleView API
    public void loadMsgBubbleUrl(String url) {
        if (initMsgBubbleViewIfNeeded()) {
            ADWebView adWebview = mMsgBubbleView.getADWebView();
            if (adWebview != null) {
                adWebview.loadUrl(url);
            }
        }
    }

    public boolean isMsgBubbleShown() {
        if (checkMsgBubbleValid()) {
            return mMsgBubbleView.isShown();
        } else {
            return false;
        }
    }

    /**
     * Creates the bubble view lazily on first use and returns false only when the context has been
     * released. Every bubble method calls this before touching mMsgBubbleView.
     */
    public boolean initMsgBubbleViewIfNeeded() {
        if (mContext == null) {
            mMsgBubbleValid = false;
            return false;
        }
        if (mMsgBubbleView == null) {
            mMsgBubbleView = new MessageBubbleView(mContext);
        }
        mMsgBubbleValid = true;
        return true;
    }

    /**
     * Teardown order: a pending delayed close is removed so it cannot fire during shutdown, then
     * the task observer, app polling and network receiver are detached, the dialog is dismissed if
     * it is showing, and the boot state is reset last.
     */
    public void close() {
        LogUtils.d("miniqb", "close:");
        mHandler.removeMessages(MSG_CLOSE_MID_PAGE);
        DownloadManager.getInstance().removeTaskObserver(this);
        AppPollingManager appPollMgr = AppPollingManager.getInstance();
        if (appPollMgr != null) {
            appPollMgr.unBindAppPolling(this);
            appPollMgr.stopPolling(true);
            appPollMgr.releaseMemory();
        }

        // 反注册网络广播接收
        if (mMidPageReceiver != null) {
            // Unregistering is wrapped in try/catch, so a failure there does not stop the dialog
            // dismissal below.
            try {
                mMidPageReceiver.unregister(mContext);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (mDialog != null && mDialog.isShowing()) {
            LogUtils.d("CeasonTestMiniQB", "close call dialogDismiss");
            dialogDismiss();
        }

        // 复位启动状态
        MiniqbBootManager.getInstance().reset();
    }

    /**
     * Runs the restore steps even when the dialog is not showing. It puts the current web view
     * back to the day/night state captured at open, re-enables image loading in web views outside
     * the mini page, restores the host orientation and releases the controller. mDialog is null
     * afterwards, so isDialogShow returns false.
     */
    protected void dialogDismiss() {
        LogUtils.d("miniqb", "dialogDismiss:into");
        if (mDialog != null && mDialog.isShowing()) {

            LogUtils.d("CeasonTestMiniQB", "real close MiniQB dlg");
            mDialog.dismiss();
        }
        // 由于在miniqb界面中有可能切换为日间夜间模式，因此需要将其恢复为原始状态
        boolean isDayMode = isDayMode();
        MidPageWebView webview = null;
        if (MidPageController.getInstance().getWindowManager() != null) {
            webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        }
        // Compares the captured state with the menu's current state, so a page whose mode was
        // toggled twice during the session is left unchanged.
        if (mOrigIsDayMode != isDayMode &&
                webview != null &&
                webview.getSettingsExtension() != null) {
            webview.getSettingsExtension().setDayOrNight(mOrigIsDayMode);
        }
        if (MidPageController.getInstance().getMidPageWrapper() != null) {
            List<WeakReference<IX5WebViewBase>> list = MidPageController.getInstance().getMidPageWrapper().getAllWebViewIgnoreMiniQB();
            if (list != null) {
                // Sets image loading to true on every live outside web view rather than restoring
                // each one's earlier value, which undoes any toggles switchAutoImage made to them.
                for (WeakReference<IX5WebViewBase> reference : list) {
                    if (reference != null && reference.get() != null) {
                        IX5WebSettings settings = reference.get().getSettings();
                        if (settings != null) {
                            settings.setLoadsImagesAutomatically(true);
                        }
                    }
                }
            }
        }
        
        // -1 is the initial value and means no Activity orientation was recorded in the
        // constructor.
        if (mContext instanceof Activity && mHostOrientation != -1) {
            RotateScreenManager.getInstance().request((Activity) mContext, mHostOrientation, 2);
        }
        
        MidPageController.getInstance().releaseMemory();
        mDialog = null;

    }

    public MiniQBDialog getMyDialog() {
        return mDialog;
    }

    public void onClick(View v) {
    }

    public void onFocusChange(View v, boolean hasFocus) {
    }

    public void onDismiss() {
    }
    
    /**
     * Static, so it also works without an open mid page. If the hard-coded package is installed
     * and the debug mini environment is off, it launches the given intent, or the controller's
     * default activity when the intent is null. Otherwise it starts a download with a progress
     * message. A null context does nothing.
     */
    public static void downloadOrInstallQB(Context context, String statKeyInstalling,
            String statKeyInstalled, Intent intent, Bundle bundle) {
        if (context == null) {
            return;
        }
        PackageInfo mttPkg = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", context.getApplicationContext(), 0);
        if (mttPkg != null &&
                !SmttService.getInstance().isDebugMiniQBEnv()) {
            if (intent != null) {
                context.startActivity(intent);
            } else {
                MidPageController.getInstance().callQBActivity(context);
            }
        } else {
            // qb not installed, start download
            QBDownloadManager.getInstance().startDownload(context,
                    statKeyInstalling, statKeyInstalled,
                    "正在下载最新版QQ浏览器",
                    null, intent, bundle);
        }
    }

    /**
     * Passes the root size to the hover button after a configuration change. The root may not have
     * been measured again yet at this point.
     */
    public void onConfigurationChanged() {
        if (mFullScreenHoverBtn != null && mRootView != null) {
            mFullScreenHoverBtn.onScreenChange(mRootView.getWidth(), mRootView.getHeight());
        }
    }
    /**
     * Trace: a URL equal to MINIQB_HOME_PAGE ignoring case, or a null URL, becomes QB_HOME_PAGE,
     * which reloads the home view and makes the home frame visible. Any other URL reloads the
     * current web view, and if that URL itself equals QB_HOME_PAGE the home view is reloaded too.
     */
    public void doRefresh() {
        String url;
        MidPageWebView webview = null;
        if (MidPageController.getInstance().getWindowManager() != null) {
            webview = MidPageController.getInstance().getWindowManager()
                    .getCurrentWebView();
        }
        if (webview != null) {
            url = webview.getUrl();
            if (url != null
                    && url.equalsIgnoreCase(MidPageController.MINIQB_HOME_PAGE) == false) {
                webview.reload();
            } else {
                url = MidPageController.QB_HOME_PAGE;
            }
            if (!TextUtils.isEmpty(url)
                    && url.equalsIgnoreCase(MidPageController.QB_HOME_PAGE)) {
                MidPageController.getInstance().getWindowManager()
                        .getHomeView().reload();
                if (mHomeFrame != null) {
                    mHomeFrame.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * The bubble is hidden and the menu closed before the page closes, so neither outlives the
     * page.
     */
    public void doClose() {
        if (mToolbarLayout != null) {
            mToolbarLayout.hideMoreMenu();
        }

        // 需要隐藏气泡
        updateMessageBubble();
        MidPageController.getInstance().closeMiddlePage(true);
    }
    
    /**
     * The page stays open here; the exit dialog's exit button calls close.
     */
    public void doExit() {
        if (mToolbarLayout != null) {
            mToolbarLayout.hideMoreMenu();
        }

        updateMessageBubble();

        // 显示退出确认框
        showExitMidPageDialog();
    }
    
    /**
     * A new ShareView is created on each call; onBackPressed and closeShareView act only on the
     * most recent one.
     */
    public void doCustomShare() {
        mShareLayout = new ShareView(mContext);
        mShareLayout.show();
    }
    
    /**
     * flag is the current day state, and the whole method moves everything to !flag. For example,
     * in day mode (flag true) the menu switches to night, the home view gets the night flag and a
     * black background, and each window still in day mode is updated along with its scroll thumb.
     */
    public void switchNightMode() {
        boolean flag = true;
        if (BrowserMenu.getInstance() != null) {
            flag = BrowserMenu.getInstance().getDayOrNight();
        }
        BrowserMenu.getInstance().switchNightMode(!flag);
        MidPageWebView homeview = null;
        if (MidPageController.getInstance().getWindowManager() != null
                && MidPageController.getInstance().getWindowManager()
                        .getHomeView() != null) {
            homeview = MidPageController.getInstance().getWindowManager()
                    .getHomeView();
        }

        // 更新相关子控件颜色
        mAddresscontainerLayout.invalidate();
        if (mInstallQbTipsContain != null) {
            mInstallQbTipsContain.invalidate();
        }

        mToolbarLayout.invalidate();

        // 更新信息流气泡样式
        if (checkMsgBubbleValid()) {
            mMsgBubbleView.setNightMode();
        }

        if (homeview != null) {
            // True when the home view is not yet in the new mode; the page solar flag is set
            // before the day/night change.
            if (homeview.getDayOrNight() != !flag) {
                homeview.getSettingsExtension().setPageSolarEnableFlag(true);
                homeview.getSettingsExtension().setDayOrNight(!flag);

                homeview.getView().setBackgroundColor(!flag ?
                        THEME_COMMON_COLOR_WHITE :
                        THEME_COMMON_COLOR_BLACK);

                homeview.getView().postInvalidate();
            }
        }

        List<MidPageWebView> midPageWebViews = null;
        if (MidPageController.getInstance().getWindowManager() != null) {
            midPageWebViews = MidPageController.getInstance()
                    .getWindowManager().getAllWindows();
        }
        if (midPageWebViews != null && midPageWebViews.size() > 0) {
            Iterator<MidPageWebView> iterator = midPageWebViews.iterator();
            while (iterator.hasNext()) {
                Drawable fastTracker = null;
                MidPageWebView webview = iterator.next();
                if (webview != null
                        && webview.getSettingsExtension() != null
                        && webview.getDayOrNight() != !flag) {
                    // updateWebViewDayOrNight decides the new state on its own, so getDayOrNight
                    // is read again afterwards to pick the thumb: the night thumb when the page is
                    // now in night mode and its page solar flag is set, otherwise the normal one.
                    webview.updateWebViewDayOrNight();
                    if (webview != null) {
                        if (!webview.getDayOrNight() &&
                                webview.getSettingsExtension()
                                        .getPageSolarEnableFlag()) {
                            fastTracker = TESResources
                                    .getDrawable("x5_fast_scroller_nightmode");
                        } else {
                            fastTracker = TESResources
                                    .getDrawable("x5_fast_scroller");
                        }
                    }
                    if (webview != null && fastTracker != null) {
                        webview.setVerticalTrackDrawable(fastTracker);
                    }
                    // The home view's thumb is reset for each updated window, so it ends with the
                    // drawable chosen for the last updated window.
                    if (homeview != null && fastTracker != null) {
                        homeview.setVerticalTrackDrawable(fastTracker);
                    }
                }
            }
        }
    }
   
    /**
     * Flips image loading separately on every window, every outside web view and the home view.
     * lastLoadImage ends as the earlier value of the last view flipped, which is the home view
     * when one exists. Trace: if that value was true, images are now off, the no-image toast
     * shows, and MINIQB_STATE_SHOW_IMAGE is reported as false. If it was false, it is reported as
     * true.
     */
    public void switchAutoImage() {
        boolean showImage = true;
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            boolean lastLoadImage = true;
            List<MidPageWebView> allWindows = windowMgr.getAllWindows();
            if (allWindows != null) {
                int size = allWindows.size();
                for (int i = 0; i < size; i++) {
                    MidPageWebView currWebView = allWindows.get(i);
                    if (currWebView != null) {
                        IX5WebSettings currSettings = currWebView.getSettings();
                        if (currSettings != null) {
                            lastLoadImage = currSettings.getLoadsImagesAutomatically();
                            currSettings.setLoadsImagesAutomatically(!lastLoadImage);
                        }
                    }
                }
            }

            if (MidPageController.getInstance().getMidPageWrapper() != null) {
                List<WeakReference<IX5WebViewBase>> list = MidPageController.getInstance().getMidPageWrapper().getAllWebViewIgnoreMiniQB();
                if (list != null) {
                    for (WeakReference<IX5WebViewBase> reference : list) {
                        if (reference != null && reference.get() != null) {
                            IX5WebSettings settings = reference.get().getSettings();
                            if (settings != null) {
                                lastLoadImage = settings.getLoadsImagesAutomatically();
                                settings.setLoadsImagesAutomatically(!lastLoadImage);
                            }
                        }
                    }
                }
            }

            MidPageWebView homeView = windowMgr.getHomeView();
            if (homeView != null) {
                IX5WebSettings settings = homeView.getSettings();
                if (settings != null) {
                    lastLoadImage = settings.getLoadsImagesAutomatically();
                    settings.setLoadsImagesAutomatically(!lastLoadImage);
                }
            }
            if (lastLoadImage == true) {
                MttToaster.show("无图模式已开启",
                        0);
            } else {
                MttToaster.show("无图模式已关闭",
                        0);
            }
            MiniqbStateManager.getInstance().notifyStatChange(
                    "MINIQB_STATE_SHOW_IMAGE",
                    !lastLoadImage ? showImage : false);
        }
    }
    
    /**
     * Keeps mIsFullScreen in step with the bar and hover-button visibility, which initUI leaves
     * unsynced for window type 1.
     */
    public void switchFullScreen() {
        if (mIsFullScreen == false) {
            enterFullScreen();
            mIsFullScreen = true;
            // 动态显示悬浮按钮
            showFullScreenHoverButton();
        } else {
            exitFullScreen();
            mIsFullScreen = false;
            // 隐藏悬浮按钮
            hideFullScreenHoverButton();
        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Hides the toolbar, the full address bar and the menu, and shows the hover button if it
     * exists. The simple address bar is left as it is.
     */
    public void enterFullScreen() {
        if (mToolbarLayout != null) {
            if(mToolbarLayout.getVisibility() != View.GONE) {
            	mToolbarLayout.setVisibility(View.GONE);
            }
        }

        if (mAddresscontainerLayout != null) {
            if(mAddresscontainerLayout.getVisibility() != View.GONE) {
            	mAddresscontainerLayout.setVisibility(View.GONE);
            }
        }

        if (mMenuLayout != null) {
            if(mMenuLayout.getVisibility() != View.GONE) {
            	mMenuLayout.setVisibility(View.GONE);
            }
        }

        if (mFullScreenHoverBtn != null) {
            if(mFullScreenHoverBtn.getVisibility() != View.VISIBLE) {
            	mFullScreenHoverBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of enterFullScreen. It always makes the full address bar visible, whatever the window
     * type.
     */
    public void exitFullScreen() {
        if (mAddresscontainerLayout != null) {
            if(mAddresscontainerLayout.getVisibility() != View.VISIBLE) {
            	mAddresscontainerLayout.setVisibility(View.VISIBLE);
            }
        }
        if (mToolbarLayout != null) {
            if(mToolbarLayout.getVisibility() != View.VISIBLE) {
            	mToolbarLayout.setVisibility(View.VISIBLE);
            }
        }
        if (mMenuLayout != null) {
            if(mMenuLayout.getVisibility() != View.VISIBLE) {
            	mMenuLayout.setVisibility(View.VISIBLE);
            }
        }
        if (mFullScreenHoverBtn != null) {
            if(mFullScreenHoverBtn.getVisibility() != View.GONE) {
            	mFullScreenHoverBtn.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Creates the 38 dp square button once, placed from the current root size, and adds it to
     * mContain. Later calls only make it visible and raise it above the other children. A released
     * context with no button yet returns at once.
     */
    @SuppressLint("NewApi")
    public void showFullScreenHoverButton() {
        if (mFullScreenHoverBtn == null) {
            if (mContext == null) {
                return;
            }
            mFullScreenHoverBtn = new FullScreenHoverButton(mContext, this);
            mFullScreenHoverBtn.setBackgroundDrawable(TESResources.getDrawable(
                    "x5_midpage_fullscreen_btn_normal"));

            FrameLayout.LayoutParams hoverBtnLp = new FrameLayout.LayoutParams(
                    MidPageUtils.dp2px(38),
                    MidPageUtils.dp2px(38));
            mFullScreenHoverBtn.setLayoutParams(hoverBtnLp);
            if (mRootView != null) {
                mFullScreenHoverBtn.onScreenChange(mRootView.getWidth(), mRootView.getHeight());
            }
            mFullScreenHoverBtn.setFocusable(true);

            if (mContain != null) {
                mContain.addView(mFullScreenHoverBtn);
            }
        }

        if (Build.VERSION.SDK_INT < 11) {
            mFullScreenHoverBtn.setAlpha(1);
        } else {
            if (mFullScreenHoverBtn != null) {
                if(mFullScreenHoverBtn.getVisibility() != View.VISIBLE) {
                    mFullScreenHoverBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        if (mFullScreenHoverBtn != null) {
            if(mFullScreenHoverBtn.getParent() != null) {
            	mFullScreenHoverBtn.bringToFront();
            }
        }
    }

    /**
     * On API 16 and above the button becomes INVISIBLE rather than GONE, so it keeps its place in
     * the layout.
     */
    private void hideFullScreenHoverButton() {
        if (mFullScreenHoverBtn != null) {
            if (Build.VERSION.SDK_INT < 16) {
                mFullScreenHoverBtn.setAlpha(0);
            } else {
                if(mFullScreenHoverBtn != null) {
                	if (mFullScreenHoverBtn.getVisibility() == View.VISIBLE) {
                        mFullScreenHoverBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
    
    public void switchPage(IX5WebHistoryItem historyItem) {
        switchPage(historyItem, null);
    }

    /**
     * The forward button and bubble are updated even for an empty URL, which then returns early.
     * Home URLs enter the home frame, other URLs leave it, except one fixed page that leaves the
     * frames unchanged. An ad bubble may be prepared, and each non-empty URL goes through the
     * security check.
     */
    public void doSwitchPage(String url, String statKey, boolean showADWebView) {
        // 工具栏"前进"与"后退"按钮的状态跟随页面变化
        changGoForwardButton(false);
        updateMessageBubble();

        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "switchPage, url==null, return");
            return;
        }
        Log.d("tbs-MidPageView", "switchPage: " + url);
        // Lowercased with a fixed locale so the result does not depend on the device language. The
        // comparisons below use equals, so they match only constants that are themselves
        // lowercase.
        String lowerUrl = url.toLowerCase(Locale.ENGLISH);
        // 如果当前页为home页
        if (lowerUrl.equals(MidPageController.QB_HOME_PAGE) ||
                lowerUrl.equals(MidPageController.HOME_PAGE)) {
            if (!mFirstToHomePage) {
                enterHomePage(true);
            }
            if (!TextUtils.isEmpty(statKey)) {
                TBSStatManager.getInstance().userBehaviorStatistics(statKey);

            }
            if (!mFirstToHomePage) {
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB31");
            } else {
                mFirstToHomePage = false;
            }

        } else {// 当前页为正常页面
            Log.d("tbs-MidPageView", "switchpage exithomepage");
            if (!lowerUrl.equalsIgnoreCase(
                    "http://x5.imtt.qq.com/minafang/miniqb.html")) {
                exitHomePage(true);
            }
        }

        if (showADWebView
                && ADPush.isNeedRequestAD(lowerUrl)) {
            Log.d("tbs-MidPageView", "switchpage showmessagebuble");
             // The debug mini environment switches the bubble data to the debug push URL.
             String adUrl = ADPush.MINIQB_AD_PUSH_URL;
             if (SmttService.getInstance().isDebugMiniQBEnv()) {
             adUrl =
             ADPush.MINIQB_AD_PUSH_DEBUG_URL;
             }                
             if (initMsgBubbleViewIfNeeded()) {
             mMsgBubbleView.prepareData(adUrl);
             }
        }

        SecurityController.getInstance().checkSecurityInfo(
                lowerUrl,
                SecurityController.CHECK_TYPE_URL_SECURITY);
    }
    
    /**
     * All switchPage overloads end here. Passing only the item gives a null statistics key and
     * allows the ad bubble; a null item becomes a null URL, which doSwitchPage returns on early.
     */
    public void switchPage(IX5WebHistoryItem historyItem, String statKey, boolean showADWebView) {
        doSwitchPage(historyItem == null ? null : historyItem.getUrl(),
                statKey, showADWebView);
    }

    public void switchPageForStat(IX5WebHistoryItem historyItem) {
        switchPage(historyItem, mBackToHomeBehaviorStatKey);
    }

    public void switchPageForStat(IX5WebHistoryItem historyItem, boolean needMsgBubble) {
        switchPage(historyItem, mBackToHomeBehaviorStatKey, needMsgBubble);
    }

    public void switchPage(IX5WebHistoryItem historyItem, String statKey) {
        switchPage(historyItem, statKey, true);
    }
    /**
     * Shows the home frame and activates the home view with an empty search-style title. With
     * needUpdateWebIdSet the current web view is deactivated and its id is added to the window
     * manager's set of windows showing home, which exitHomePage removes again.
     */
    public void enterHomePage(boolean needUpdateWebIdSet) {
        LogUtils.d("tbs-MidPageView", "enterHomePage()");
        if (mWebFrame != null) {
            if(mWebFrame.getVisibility() != View.INVISIBLE) {
            	mWebFrame.setVisibility(View.INVISIBLE);
            }
        }
        if (mHomeFrame != null) {
            if(mHomeFrame.getVisibility() != View.VISIBLE) {
            	mHomeFrame.setVisibility(View.VISIBLE);
            }
        }
        
        if (mHomeFrame != null) {
        	mHomeFrame.requestFocus();
        }

        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            MidPageWebView home = windowMgr.getHomeView();
            if (home != null) {
                home.active();
                mAddresscontainerLayout.updateAddressBarTitle("",
                       TESResources.getDrawable("x5_midpage_search_icon"));
                home.getView().postInvalidate();
            }
            if (needUpdateWebIdSet) {
                MidPageWebView currWebView = windowMgr.getCurrentWebView();
                if (currWebView != null) {
                    currWebView.deactive();
                    int webId = currWebView.getWebId();
                    LogUtils.d("tbs-MidPageView", "enterHomePage() webId = " + webId);
                    windowMgr.getWebIdWithHomeSet().add(webId);
                }
            }
            LogUtils.d("tbs-MidPageView",
                    "enterHomePage() mWebIdWithHomeSet = "
                            + windowMgr.getWebIdWithHomeSet());
        }

        if (mToolbarLayout != null) {
            mToolbarLayout.updateGoForwardButtonStatus();
        }

        // Called with 0 after the frames are swapped; the frame parent finishes its back/forward
        // handling there.
        mFrameParent.onBackForwardFinished(0);
        mFirstToHomePage = false;
    }
    
    /**
     * Reverses enterHomePage. The current web view is attached to mWebFrame and activated, the
     * address bar takes its title and the URL icon, its id leaves the home set when
     * needUpdateWebIdSet is true, and the home view is deactivated.
     */
    public void exitHomePage(boolean needUpdateWebIdSet) {
        LogUtils.d("tbs-MidPageView",
                "exitHomePage() needUpdateWebIdSet = " + needUpdateWebIdSet);
        if (mHomeFrame != null) {
            if(mHomeFrame.getVisibility() != View.INVISIBLE) {
            	mHomeFrame.setVisibility(View.INVISIBLE);
            }
        }
        if (mWebFrame != null) {
            if(mWebFrame.getVisibility() != View.VISIBLE) {
            	mWebFrame.setVisibility(View.VISIBLE);
            }
        }
        
        if(mWebFrame != null) {
        	mWebFrame.requestFocus();
        }
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            MidPageWebView currWebView = windowMgr.getCurrentWebView();
            if (currWebView != null) {
                mWebFrame.addWebView(currWebView);
                currWebView.active();
                mAddresscontainerLayout
                        .updateAddressBarTitle(MidPageController.getInstance()
                                .getWindowManager().getCurrentWebView()
                                .getTitle(), TESResources.getDrawable("x5_midpage_url_icon"));
                currWebView.getView().postInvalidate();
                if (needUpdateWebIdSet) {
                    int webId = currWebView.getWebId();
                    LogUtils.d("tbs-MidPageView", "exitHomePage() webId = " + webId);
                    windowMgr.getWebIdWithHomeSet().remove(webId);
                }
            }
            MidPageWebView home = windowMgr.getHomeView();
            if (home != null) {
                home.deactive();
            }
            LogUtils.d("tbs-MidPageView",
            		"exitHomePage() mWebIdWithHomeSet = "
            				+ windowMgr.getWebIdWithHomeSet());
        }
    }
    
    public ToolBar getToolBar() {
        return mToolbarLayout;
    }

    public void startToolBarOpenBackAnim() {
        mToolbarLayout.startOpenBackAnim();
    }

    public void updateAddressTitle(String title, Drawable id) {
        mAddresscontainerLayout.updateAddressBarTitle(title, id);
    }

    // 用户在搜索历史列表中选中某一项时，直接显示选中的内容而不是网页标题
    public void updateAdressTitleWithSelectedData(String title) {
        mAddresscontainerLayout.updateAddressBarTitleWithSelectData(title, null);
    }

    public void updateAddressTitle(String title) {
        mAddresscontainerLayout.updateAddressBarTitle(title, null);
        mSimpleQbAdrContainerLayout.setTitle(title);
    }

    public ArrayList<SearchDataItem> getSites(String hotword, int count) {
        return mTopSitesManager.getSites(hotword,
                count);
    }

   

    /**
     * Static builder for the toast shown when a download is queued. Padding is 12 dp horizontally
     * and 9 dp vertically, and text is 14 dp, with colors picked from the menu's day/night state.
     * The background drawable replaces the background color set just before it.
     */
    public static View getDownloadToastView(Context context) {
        LinearLayout llToast = new LinearLayout(context);
        llToast.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        llToast.setGravity(Gravity.CENTER);
        llToast.setOrientation(LinearLayout.HORIZONTAL);

        int color = TESResources.getColor("theme_common_color_white");
        llToast.setBackgroundColor(color);
        llToast.setBackgroundDrawable(TESResources
                .getDrawable("theme_notification_toast_bkg_normal"));
        int dp10 = MidPageUtils.dp2px(12);
        int dp6 = MidPageUtils.dp2px(9);
        llToast.setPadding(dp10, dp6, dp10, dp6);
        int textSize = MidPageUtils.dp2px(14);
        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvLeftTxt = new TextView(context);
        tvLeftTxt.setLayoutParams(tvLP);
        tvLeftTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (BrowserMenu.getInstance() != null &&
        		BrowserMenu.getInstance().getDayOrNight()) {
            tvLeftTxt.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_a5"));
        } else {
            tvLeftTxt.setTextColor(TESResources.getColor("x5_midpage_theme_night_color_a5"));
        }
        
        tvLeftTxt.setText("已加入下载任务，");
        tvLeftTxt.setClickable(false);
        tvLeftTxt.setFocusable(false);
        llToast.addView(tvLeftTxt);

        TextView tvRightTxt = new TextView(context);
        tvRightTxt.setLayoutParams(tvLP);
        tvRightTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (BrowserMenu.getInstance() != null &&
        		BrowserMenu.getInstance().getDayOrNight()) {
            tvRightTxt.setTextColor(0xFF4C9AFA);
        } else {
            tvRightTxt.setTextColor(0xFF395C86);
        }
        
        tvRightTxt.setText("点击查看");
        tvRightTxt.setClickable(true);
        tvRightTxt.setFocusable(true);
        // The click opens the download view and then re-applies the current page's full-screen
        // state, so the bars match isFullScreen again.
        tvRightTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TBSStatManager
                        .getInstance()
                        .userBehaviorStatistics("AWTQB20");
                DownloadView view = new DownloadView(context);
                view.show();
                MidPageView midpageView = BaseUiManager.getInstance()
                        .getMidpageView();
                if (midpageView != null) {
                    if (midpageView.isFullScreen()) {
                        midpageView.enterFullScreen();
                    } else {
                        midpageView.exitFullScreen();
                    }
                }
            }
        });

        llToast.addView(tvRightTxt);

        return llToast;
    }

    /**
     * Does nothing without a window manager. The dialog comes from the static
     * MidPageController.mMidPage rather than this instance.
     */
    public void showExitMidPageDialog2() {
        WindowManager windowManager = MidPageController.getInstance()
                .getWindowManager();
        if (windowManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString(
                    "param_key_positionid",
                    Integer.toString(windowManager.getCurrentPositionId()));
            bundle.putString("param_key_featureid",
                    "MiniQB");
            bundle.putString("param_key_functionid", "0206");
            
            DownloadManager
            .getInstance()
            .updateQBInMidpage(mContext,
            		"退出将暂停未完成的下载任务，\n升级QQ浏览器实现后台下载？",
                            null, "升级", null, true, true,
                            DownloadBussinesController.ARMB3,
                            DownloadBussinesController.ARMB2,
                            DownloadBussinesController.ARMB4,
                            bundle,
                            MidPageController.mMidPage.getMyDialog(), null, false, null);
            TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.ARMB1);
        }
    }
    
    /**
     * Ongoing downloads are paused first in every path. With animation and a host activity, a
     * second call during a running slide-out cancels it and closes at once; otherwise the
     * slide-out runs and closes when it ends. Without animation any running slide-out is
     * cancelled, which suppresses its callback, and the page closes directly.
     */
    public void closeDialog(final String from, boolean animation) {
        // 暂停所有进行中的下载
        DownloadManager.getInstance().pauseAllOngoingTask();
        Context context = BaseUiManager.getInstance().getHostActivity();
        if (animation && context != null) {
            if (this.isDismissAnimatorRunning()) {
                LogUtils.d("miniqb", "force close mid page!!");
                this.cancelDismisssAnimator();
                doCloseMiddlePage(from);
            } else {
                this.startDismissAnimator(new MidPageHideAnimatorListener() {
                    @Override
                    public void onMidPageHideAnimationEnd() {
                        doCloseMiddlePage(from);
                    }
                });
            }
        } else {
            this.cancelDismisssAnimator();
            LogUtils.d("miniqb", "close midpage without animation !!");
            doCloseMiddlePage(from);
        }
    }

    /**
     * Exceptions in the teardown block are caught, so the status message, exit broadcast and log
     * entry are still sent even if a step fails.
     */
    private void doCloseMiddlePage(String from)
    {
        Log.e("closeMiniqb", "time0: " + System.currentTimeMillis());
        try {
            LogUtils.d("CeasonTestMiniQB", "doCloseMiddlePage begins");
            TBSDialogManager.getInstance().destroy(mContext);

            // The shared download dialog is dismissed only when it belongs to the same application
            // context as this page.
            if (BaseUiManager.getInstance().getDownloadDialog() != null
                    && mContext != null
                    && BaseUiManager.getInstance().getDownloadDialog()
                            .getContext() != null
                    && mContext.getApplicationContext() == BaseUiManager
                            .getInstance().getDownloadDialog().getContext()
                            .getApplicationContext()) {
                BaseUiManager.getInstance().getDownloadDialog().dismiss();
            }
            QBDownloadService.destroy();
            close();
            SecondaryWebviewManager.getInstance().reset();
            MiniQbLoginManager.getInstance().release();

            MiniqbStateManager.getInstance().clearAll();
            LogUtils.d("CeasonTestMiniQB", "doCloseMiddlePage ends");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("closeMiniqb",
                "time: " + System.currentTimeMillis());

        MidPageController.getInstance().sendMiniQbStatus("closeMiniQb", from);

        // 通知宿主应用miniqb已关闭
        Context context = BaseUiManager.getInstance()
                .getHostActivity();
        if (context != null) {
            String packagename = context
                    .getPackageName();
            // The broadcast is limited to the host package and, because a permission is passed to
            // sendBroadcast, reaches only receivers that hold that permission.
            Intent intent = new Intent(
                    MidPageController.MINIQB_EXIT_BROADCAST_ACTION_DESC);
            LogUtils.d("MINIQBbroadcast",
                    "send broadcast " + packagename);
            // corresponding host application should listen
            // to this action
            intent.setPackage(packagename);
            context.sendBroadcast(intent,
                    MidPageController.MINIQB_EXIT_BROADCAST_PERMISSION_DESC);
        }
        LogManager.logL1(29999, null);
    }
    
    /**
     * Three buttons in order: index 0 downloads or installs with the current position id (-1 if
     * none), index 1 closes the page, and index 2 only cancels. Each action button dismisses the
     * dialog first.
     */
    public void showExitMidPageDialog() {

        final TBSListDialog exitListDlg = new TBSListDialog(mContext, 3);
        exitListDlg.setTitle("退出QQ浏览器？");
        exitListDlg.setDescEnable(false);
        exitListDlg.setButtonText(0, "发现新版本，零流量安装", 0xFF4C9AFA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	exitListDlg.dismiss();
            	Bundle bundle = new Bundle();
                int posid = -1;
                if (MidPageController.getInstance().getWindowManager() != null) {
                	posid = MidPageController.getInstance()
                	        .getWindowManager().getCurrentPositionId();
                }
                bundle.putString("param_key_positionid", Integer.toString(posid));
                bundle.putString("param_key_featureid", "MiniQB");
                bundle.putString("param_key_functionid", "0107");
                
                downloadOrInstallQB(mContext, "AATQB32", "AATQB33", null, bundle);
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB31");
            }
        });
        exitListDlg.setButtonText(1, "退出", 0xFF333333, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	exitListDlg.dismiss();
                close();
            }
        });
        exitListDlg.setButtonText(2, "取消");
        exitListDlg.setIsDayMode(isDayMode());
        exitListDlg.show();

        // 弹出退出框统计
        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB42");
    }

    /**
     * Reports day mode when the browser menu does not exist.
     */
    public boolean isDayMode() {
    	return (BrowserMenu.getInstance() != null ?
    			BrowserMenu.getInstance().getDayOrNight() : true);
    }

    /**
     * Gates on getSettingsExtension but reads from getSettings. A missing web view or extension
     * counts as loading images.
     */
    public boolean isLoadImageAutomatically() {
    	MidPageWebView webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
    	if (webview != null &&
    			webview.getSettingsExtension() != null) {
    		return webview.getSettings().getLoadsImagesAutomatically();
    	} else {
    		return true;
    	}
    }

    /**
     * -1 means the dialog was never shown, which allows it regardless of network. Otherwise a
     * connection is required, and the gap must be at least 86,400,000 ms (24 h) on Wi-Fi or
     * 259,200,000 ms (72 h) on other networks. For example, last shown 30 h ago gives 108,000,000
     * ms: shown on Wi-Fi, not on mobile. Offline nothing shows after the first time. The time is
     * saved only after showing.
     */
    public void showInstallBlockDialog(Context context) {
        long currTime = System.currentTimeMillis();
        boolean isAllowShow = false;
        Long lastTime = SharePreferenceUtils.getLastInstBlockDialogShowTime(context);
        Log.d("showBlock", "showInstallBlockDialog lasttime: " + lastTime);
        if (lastTime == -1) {
            //从来没有显示过
            isAllowShow = true;
        } else if (Apn.isNetworkConnected()) {
            if (Apn.isWifiMode()) {
                //wifi下24小时只显示一次
                if ((currTime - SharePreferenceUtils.getLastInstBlockDialogShowTime(context)) >= 24 * 60 * 60 *1000) {
                    isAllowShow = true;
                    Log.d("showBlock", "showInstallBlockDialog  1");
                }
            } else {
                //非wifi下3天显示一次
                if ((currTime - SharePreferenceUtils.getLastInstBlockDialogShowTime(context)) >= 3 * 24 * 60 * 60 *1000) {
                    isAllowShow = true;
                }
            }
        }

        Log.d("showBlock", "showInstallBlockDialog  isAllowShow: " + isAllowShow);

        if (isAllowShow) {
            String title = "上网提速60％！";
            String desc = "升级最新版QQ浏览器，零流量安装。";
            String act = "极速安装";
            Bundle bundle = new Bundle();
            int posid = -1;
            if (MidPageController.getInstance().getWindowManager() != null) {
            	posid = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
            }
            bundle.putString("param_key_positionid", Integer.toString(posid));
            bundle.putString("param_key_featureid", "MiniQB");
            bundle.putString("param_key_functionid", "0105");
            DownloadManager
                    .getInstance()
                    .updateQBInMidpage(
                            mContext,
                            title,
                            desc,
                            act,
                            TESResources
                                    .getDrawable("x5_midpage_update_dlg_banner"),
                            false,
                            false,
                            "AATQB60",
                            "AATQB61",
                            null, bundle,
                            getMyDialog(), null, false, null);

            // 显示过后记录时间
            SharePreferenceUtils.setLastInstBlockDialogShowTime(context, currTime);
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB59");
        }
    }

    /**
     * Based on frame visibility, not on the URL; also false when there is no current web view.
     */
    public boolean isMainPage() {
        MidPageWebView webview = null;
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            webview = windowMgr.getCurrentWebView();
        }
        return (mWebFrame != null && webview != null
                && mWebFrame.getVisibility() == View.VISIBLE) ? true : false;
    }

    /**
     * Counterpart of isMainPage for the home frame and home view.
     */
    public boolean isHomePage() {
        MidPageWebView homeview = null;
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            homeview = windowMgr.getHomeView();
        }
        return (mHomeFrame != null && homeview != null && mHomeFrame
                .getVisibility() == View.VISIBLE) ? true : false;
    }

    public void loadUrl(String url) {
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            windowMgr.openUrlInCurrentWindow(url, mContext);
        }
    }

    /**
     * The address bar loses focus only when a current web view exists to take it.
     */
    public void requestFocus() {
        MidPageWebView webview = null;
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            webview = windowMgr.getCurrentWebView();
        }
        if (webview != null) {
            mAddresscontainerLayout.clearFocus();
            webview.requestFocus();
        }
    }

    public String getMainWebUrl() {
        MidPageWebView webview = null;
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            webview = windowMgr.getCurrentWebView();
        }
        return webview != null ? webview.getUrl() : null;
    }

    public String getMainWebTitle() {
        MidPageWebView webview = null;
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            webview = windowMgr.getCurrentWebView();
        }
        return webview != null ? webview.getTitle() : null;
    }

    public String getHomeWebUrl() {
        MidPageWebView homeview = null;
        WindowManager windowMgr = MidPageController.getInstance()
                .getWindowManager();
        if (windowMgr != null) {
            homeview = windowMgr.getHomeView();
        }
        return homeview != null ? homeview.getUrl() : null;
    }


    public void onTaskCreated(Task task) {

    }


    public void onTaskStarted(Task task) {
     
    }


    /**
     * Every fifth progress callback, counted across all tasks, posts one tips refresh. Callbacks 1
     * to 4 only count; on the 5th the counter resets to 0 and the refresh is posted.
     */
    public void onTaskProgress(Task task) {
    	progTimes++;
        if (progTimes >= 5) {
            progTimes = 0;
            updateRedSpot();
        }
    }


    /**
     * The tips refresh is posted first. A completed APK download is then opened from its folder
     * path joined to its file name with the platform separator.
     */
    public void onTaskCompleted(Task task) {
        updateRedSpot();
        //直接打开
        if (task instanceof DownloadTask) {
            DownloadTask dlTask = (DownloadTask) task;
            if (dlTask != null && dlTask.isApkFile()) {
                DLFileUtils.openFile(new File(dlTask.getFileFolderPath() + File.separator + dlTask.getFileName()), mContext);
            }
        }
    }


    public void onTaskFailed(Task task) {
  
    }


    public void onTaskExtEvent(Task task) {
   
    }


    /**
     * The delayed close still checks for ongoing downloads when it fires in mHandler.
     */
    public void goToHome() {
        // 延迟关闭，离开桌面时可取消
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_MID_PAGE, 1000);
    }


    public void leaveHome() {                                                      
        mHandler.removeMessages(MSG_CLOSE_MID_PAGE);
    }


    public void openApp(String packageName) {
        
    }

    public void setBackToHomeStateKey(String key) {
        mBackToHomeBehaviorStatKey = key;
    }
    
    public int getCurrentWindowType() {
    	return mWindowType;
    }
    
    /**
     * Only a switch to type 0 changes views: it shows the full address bar and toolbar, and hides
     * the simple bar when the previous type was 1. Any other value only records the new type.
     */
    public void swithWindowType(int newWindowType) {
    	if (newWindowType == 0) {
    		if (mAddresscontainerLayout != null) {
    			mAddresscontainerLayout.setVisibility(View.VISIBLE);
    		}
    		if (mToolbarLayout != null) {
    			mToolbarLayout.setVisibility(View.VISIBLE);
    		}
            if(mWindowType == 1) {
                   mSimpleQbAdrContainerLayout.setVisibility(View.GONE);
             }
    	}
        
    	mWindowType = newWindowType;
    }

    /**
     * Brings only the current web view in line with the menu's day/night state, choosing its
     * scroll thumb by the same rule as switchNightMode.
     */
    public void syncCurrentWebNightMode() {
        boolean flag = true;
        if (BrowserMenu.getInstance() != null) {
            flag = BrowserMenu.getInstance().getDayOrNight();
        }

        MidPageWebView webview = null;
        if (MidPageController.getInstance().getWindowManager() != null &&
                MidPageController.getInstance().getWindowManager().getCurrentWebView() != null) {
            webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        }

        if (webview != null && webview.getSettingsExtension() !=
                null) {
            if (webview.getDayOrNight() != flag) {
                webview.updateWebViewDayOrNight();
                if (webview != null) {
                    Drawable fastTracker;
                    if (!webview.getDayOrNight() &&
                            webview
                                    .getSettingsExtension()
                                    .getPageSolarEnableFlag()) {
                        fastTracker = TESResources
                                .getDrawable("x5_fast_scroller_nightmode");
                    } else {
                        fastTracker = TESResources
                                .getDrawable("x5_fast_scroller");
                    }
                    if (webview != null && fastTracker != null) {
                        webview.setVerticalTrackDrawable(fastTracker);
                    }
                }
            }
        }

    }

    public WebViewManager getPageFrameParent() {
        return mFrameParent;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    public interface MidPageHideAnimatorListener {
        abstract void onMidPageHideAnimationEnd();
    }

    /**
     * Non-null exactly while a slide-out is running; the listeners below reset it when it ends or
     * is cancelled.
     */
    private ValueAnimator dismissAnimator = null;

    public boolean isDismissAnimatorRunning()
    {
        return dismissAnimator != null;
    }

    /**
     * Below API 11 the reference is only cleared, since no animator is created there.
     */
    @SuppressLint("NewApi")
    public void cancelDismisssAnimator()
    {
        if (dismissAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dismissAnimator.cancel();
            }
            dismissAnimator = null;
        }
    }

    /**
     * A null listener returns false. The root slides right by its width times the animated value,
     * e.g. 540 px at 0.5 on a 1080 px root. A cancelled run clears the field in onAnimationCancel
     * before the platform calls onAnimationEnd, so the callback fires only after an uncancelled
     * run. Below API 11 the callback runs at once.
     */
    @SuppressLint("NewApi")
    public boolean startDismissAnimator(final MidPageHideAnimatorListener animatorListener)
    {
        if (animatorListener == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Cancelling the previous animator clears the shared field through its own cancel
            // listener before the new one is assigned, so the old callback does not fire.
            if (dismissAnimator != null) {
                dismissAnimator.cancel();
            }
            dismissAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            dismissAnimator.setDuration(200);
            dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    if (mRootView != null) {
                        mRootView.setTranslationX(mRootView.getWidth() * value);
                    }
                }
            });

            dismissAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (dismissAnimator != null && animatorListener != null) {
                        animatorListener.onMidPageHideAnimationEnd();
                    }
                    dismissAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    dismissAnimator = null;
                }
            });
            dismissAnimator.start();

        } else {
            if (animatorListener != null) {
                animatorListener.onMidPageHideAnimationEnd();
            }
            dismissAnimator = null;
        }
        return true;
    }

    public void closeShareView() {
        if(mShareLayout != null && mShareLayout.isShowing()) {
            mShareLayout.dismiss(true);
        }
    }
	
    public void hideToolBarItem() {
        if(mToolbarLayout != null) {
        	mToolbarLayout.hideItem();
        }
    }
    
    public void showToolBarItem() {
        if(mToolbarLayout != null) {
        	mToolbarLayout.showItem();
        }
    }
    
	/**
	 * The layout is updated only for views whose parent is mContain; the floating views are raised
	 * afterwards either way.
	 */
	public void updateMainAdditionalView(View view,ViewGroup.LayoutParams params){
		if(mContain!=null)
		{
			if(view.getParent()==mContain)
				mContain.updateViewLayout(view,params);
			keepFloatViewOnTop();
		}
	}

	/**
	 * The hover button is raised only inside the bubble check, so with no valid bubble nothing is
	 * reordered.
	 */
	public void keepFloatViewOnTop(){
    	//保持HoverButton和Message Buble在最上层,确保不被遮挡
        if(checkMsgBubbleValid())
        {
            if(mMsgBubbleView.getParent()!=null&&mMsgBubbleView.isShown())
            {
            	mMsgBubbleView.bringToFront();
            }
            if(mFullScreenHoverBtn!=null&&mFullScreenHoverBtn.getParent()!=null)
            {
            	mFullScreenHoverBtn.bringToFront();
            }
        }
    }
    
	/**
	 * Removes from mRootView, not mContain, so only direct children of the root are affected.
	 */
	public void removeMainAdditionalView(View view){
		if(mRootView!=null)
		{
			mRootView.removeView(view);
			keepFloatViewOnTop();
		}
	}
	
	/**
	 * Runs on the main thread through mHandler, with the string in obj. The show codes 12 and 14
	 * need a non-null string; code 13 expects a MessageBubbleInfo and ignores a string.
	 */
	public void showMesssageBuble(int message,String args) {
        Message msg = new Message();
        msg.what = message;
        msg.obj = args;
        mHandler.sendMessage(msg);
	}
	
    private void showADBubble(String url) {
        if (initMsgBubbleViewIfNeeded()) {
            mMsgBubbleView.showMessageBubble(200, url);
        }
    }

    private void showReadInQBBubble(String url) {
        if (initMsgBubbleViewIfNeeded()) {
            mMsgBubbleView.showMessageBubble(201, url);
        }
    }

    /**
     * Queued on the main thread; accessADUrl acts only for target 0, loading the main and
     * secondary URLs into the current web view.
     */
    public void openADPushUrl(String url, String secondaryUrl, int target) {
        MessageBubbleInfo msgInfo = new MessageBubbleInfo(url, secondaryUrl);
        Message msg = new Message();
        msg.what = MESSAGE_HANDLE_AD_BUBBLE;
        msg.arg1 = target;
        msg.obj = msgInfo;
        mHandler.sendMessage(msg);
    }

    public void accessADUrl(MessageBubbleInfo msgInfo, int target) {
        // this in UI thread
        if ((msgInfo != null)
                && !TextUtils.isEmpty(msgInfo.getMainUrl())) {
            if (target == 0) {
                if (MidPageController.getInstance().getWindowManager() != null) {
                    MidPageWebView wv = MidPageController.getInstance()
                            .getWindowManager().getCurrentWebView();
                    if (wv != null) {
                        wv.loadUrl(msgInfo.getMainUrl(),
                                msgInfo.getSecondaryUrl());
                    }
                }
            }
        }
    }

    /**
     * Added views live in mContain, so they are covered by later children until keepFloatViewOnTop
     * or updateMainAdditionalView raises the floating views.
     */
    public void addMainAdditionalView(View view,ViewGroup.LayoutParams params){
		if(mContain!=null)
			mContain.addView(view, params);
	}

    // 夜间模式下绘制半透明遮罩的线性布局
    class AddressBarLinearLayout extends LinearLayout {
        Drawable mMask;

        AddressBarLinearLayout(Context context) {
            super(context);
        }

        /**
         * In night mode a mask is drawn over the children after they paint. Integer.MIN_VALUE is
         * the ARGB value 0x80000000, a half-transparent black. The drawable is created on first
         * use and resized to the view on every draw.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (!isDayMode()) {
                if (mMask == null) {
                    mMask = new ColorDrawable(Integer.MIN_VALUE);
                }
                mMask.setBounds(0, 0, getWidth(), getHeight());
                mMask.draw(canvas);
            }
        }
    }
}
