package com.tencent.tmf.statistics.impl.page;

/** What the page tracker reports. */
public interface PageEventListener {
    void onSessionTriggered();

    /** A page view: page, referer, duration in ms, type (0 native, 1 H5). */
    void onPageView(String pi, String rf, long du, int t);

    /** The app went to the back after du ms in front. */
    void onAppDisplay(long du);
}
