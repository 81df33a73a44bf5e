package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

/**
 * Video SDK stand-in: the SDK's entry. The SDK is not available here: initialising it does
 * nothing and it makes no proxy factory, so no SDK player or cache exists.
 */
public class TVK_SDKMgr {
    public interface OnLogListener {
        int v(String tag, String msg);

        int d(String tag, String msg);

        int i(String tag, String msg);

        int w(String tag, String msg);

        int e(String tag, String msg);
    }

    private static OnLogListener sLogListener;
    private static boolean sAdOn;

    public static void initSdk(Context context, String appKey, String extra) {
    }

    public static void setOnLogListener(OnLogListener listener) {
        sLogListener = listener;
    }

    public static void setAdOn(boolean on) {
        sAdOn = on;
    }

    public static TVK_IProxyFactory getProxyFactory() {
        return null;
    }
}
