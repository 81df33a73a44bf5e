package com.tencent.tmf.statistics.impl.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.statistics.impl.StatisticsFacade;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Follows the app's pages: a session starts when the app comes to the front for the first time or
 * after more than the session time in the back, the time in front is reported when it goes to the
 * back, and each page (activity by class name, fragment, named page, H5 page) is reported with its
 * time on screen when it leaves. H5 pages report through URLs of the form
 * {@code tmfstat://pv?pi=<page>&rf=<referer>&du=<ms>}.
 */
public class PageTracker implements Application.ActivityLifecycleCallbacks {
    public static final String H5_SCHEME = "tmfstat";

    private static final PageTracker INSTANCE = new PageTracker();

    private PageEventListener listener;
    private Application application;
    private String referer = "";
    private int started;
    private long frontSince;
    private long backSince = -1;
    private final Map<String, Long> pageStart = new HashMap<String, Long>();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = app;
            app.registerActivityLifecycleCallbacks(this);
            started = 0;
            backSince = -1;
        }
    }

    public void setEventListener(PageEventListener listener) {
        this.listener = listener;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void onActivityResume(String pi) {
        pageBegin(pi);
    }

    public void onActivityPause(String pi) {
        pageEnd(pi, 0);
    }

    /** Fragment fid became visible (pid is its page). */
    public void onPageSelected(String pid, String fid) {
        pageBegin(fid);
    }

    public void onFragmentDestroy(String fid) {
        pageEnd(fid, 0);
    }

    private synchronized void pageBegin(String pi) {
        if (!TextUtils.isEmpty(pi)) {
            pageStart.put(pi, SystemClock.elapsedRealtime());
        }
    }

    private void pageEnd(String pi, int type) {
        Long start;
        synchronized (this) {
            start = pi == null ? null : pageStart.remove(pi);
        }
        if (start == null) {
            return;
        }
        String rf = referer;
        referer = pi;
        if (listener != null) {
            listener.onPageView(pi, rf, SystemClock.elapsedRealtime() - start, type);
        }
    }

    /** Handles an H5 report URL (see the class comment); false for any other URL. */
    public boolean handleWebViewUrl(Context context, String host, String url) {
        if (url == null || !url.startsWith(H5_SCHEME + "://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String pi = uri.getQueryParameter("pi");
        if (TextUtils.isEmpty(pi)) {
            pi = host;
        }
        long du = 0;
        try {
            du = Long.parseLong(uri.getQueryParameter("du"));
        } catch (Exception e) {
            // no duration given
        }
        String rf = uri.getQueryParameter("rf");
        if (listener != null && !TextUtils.isEmpty(pi)) {
            listener.onPageView(pi, rf == null ? "" : rf, du, 1);
        }
        return true;
    }

    /** An H5 report URL is handled here and answered empty; other requests go on (null). */
    public WebResourceResponse shouldInterceptRequest(Context context, String url) {
        if (handleWebViewUrl(context, null, url)) {
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptX5Request(Context context, String url) {
        if (handleWebViewUrl(context, null, url)) {
            return new com.tencent.smtt.export.external.interfaces.WebResourceResponse("text/plain", "UTF-8",
                new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            long now = SystemClock.elapsedRealtime();
            long sessionMillis = StatisticsFacade.config == null ? 0 : StatisticsFacade.config.getSessionDuration() * 60000L;
            if (backSince < 0 || now - backSince > sessionMillis) {
                if (listener != null) {
                    listener.onSessionTriggered();
                }
            }
            frontSince = now;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            backSince = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onAppDisplay(backSince - frontSince);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onActivityResume(activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onActivityPause(activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
