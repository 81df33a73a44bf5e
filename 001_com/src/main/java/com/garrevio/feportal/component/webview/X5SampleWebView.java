/*
 * An X5 WebView that applies the portal's settings at construction and tracks whether scrolling is
 * in progress. Scroll offsets go to an optional FeWebViewListener, and onInterceptTouchEvent keeps
 * the last touch event. computeScroll marks the view as scrolling and re-arms a 100 ms message on
 * a handler that holds the view weakly. When that message finds a finger lift and an unchanged
 * scroll position, isScrolling is cleared.
 */
package com.garrevio.feportal.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garrevio.feportal.feInterface.FeWebViewListener;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

public class X5SampleWebView extends WebView {

    /**
     * Updated only while a FeWebViewListener is set. Without a listener it stays 0, so the
     * end-of-scroll check compares the scroll position against 0.
     */
    public int lastOffsetY = 0;
    public boolean isScrolling = false;
    public MotionEvent motionEvent;
    /**
     * The handler reaches the view only through a WeakReference, so pending delayed messages do
     * not hold a strong reference to it.
     */
    private final ScrollListenHandler handler = new ScrollListenHandler(this);
    public FeWebViewListener feWebViewListener;

    public X5SampleWebView(Context context) {
        super(context);
        init(context);
    }

    public X5SampleWebView(Context context, AttributeSet attrs) {
        // Passes the platform webViewStyle attribute as the default style, so inflated views go
        // through the same three-argument constructor and init.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public X5SampleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void init(Context context) {

        WebView webView = this;

        // WebSettings在针对每个WebView都有各自的状态和设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 移除系统注入的 searchBoxJavaBridge_ 接口
        removeJavascriptInterface("searchBoxJavaBridge_");
        // 允许 Content Provider 访问
        webSettings.setAllowContentAccess(true);
        String userAgent = webSettings.getUserAgentString();
        // 增加 BOB 字符串，标识移动客户端
        if (!userAgent.contains("BOB")) {
            webSettings.setUserAgentString(userAgent + ";BOB");
        }

        // This reads the agent back after the suffix was added, so both markers end up in it. For
        // example, "X" becomes "X;BOB" and then "BOB X;BOB".
        String ua = "BOB " + getSettings().getUserAgentString();

        // 设置UA
        webSettings.setUserAgent(ua);

        // 开启数据库存储
        webSettings.setDatabaseEnabled(true);

        //开启DOM
        webSettings.setDomStorageEnabled(true);

        //开启Cache缓存功能
        webSettings.setAppCacheEnabled(true);

        //关闭密码保存功能
        webSettings.setSavePassword(false);

        webSettings.setSaveFormData(false);

        webSettings.setLoadWithOverviewMode(true);

        // LOAD_NO_CACHE makes page loads skip the HTTP cache, even though app cache is enabled
        // above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Remote debugging of web contents is turned on only when the app is built with the
        // debuggable flag.
        setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        //允许 https 页面加载 http 资源
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.feWebViewListener != null) {
            lastOffsetY = t;
            feWebViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stores the latest intercepted event so the scroll handler can check for ACTION_UP. The
        // base result is returned unchanged, so interception itself is not altered.
        motionEvent = event;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each call cancels the pending message 0 and schedules a new one. The end-of-scroll check
        // therefore runs only after 100 ms pass with no further computeScroll call.
        isScrolling = true;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 100);
    }

    static class ScrollListenHandler extends Handler {
        WeakReference<X5SampleWebView> weakReference;

        public ScrollListenHandler(X5SampleWebView view) {
            super();
            this.weakReference = new WeakReference<X5SampleWebView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // No check is made until at least one touch event has been intercepted.
            if (weakReference.get().motionEvent == null) {
                return;
            }
            // 手指抬起且滚动位置不再变化时视为滚动结束
            if (weakReference.get().motionEvent.getAction() == MotionEvent.ACTION_UP && weakReference.get().getWebScrollY() == weakReference.get().lastOffsetY) {
                weakReference.get().isScrolling = false;
            }
            super.handleMessage(msg);
        }
    }

}
