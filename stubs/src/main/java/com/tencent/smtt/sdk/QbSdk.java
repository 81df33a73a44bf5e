/* Stand-in for the web SDK's com.tencent.smtt.sdk.QbSdk (the maker's library, not served). It answers as an SDK whose
 * web core is this stand-in: the core is always there (the wrapped android.webkit.WebView), nothing to install. */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** There is no static core package to install; the core ships with this SDK. */
    public static boolean preinstallStaticTbs(Context context) {
        return false;
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(true);
        }
    }
}
