package com.tencent.mtt.miniqb.base;

/** Cookies of the mini browser's web views: those of the web SDK. */
public class CookieManager {
    private static final CookieManager sInstance = new CookieManager();

    public static CookieManager getInstance() {
        return sInstance;
    }

    public String getCookie(String url) {
        return com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url);
    }
}
