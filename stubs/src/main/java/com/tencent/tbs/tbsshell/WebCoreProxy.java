/* Stand-in for the web core's entry com.tencent.tbs.tbsshell.WebCoreProxy (the maker's engine, not served), which the
 * browser parts (002) call by reflection for a core web view: here one over android.webkit.WebView. */
package com.tencent.tbs.tbsshell;

import android.content.Context;

import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

public class WebCoreProxy {
    public static Object createSDKWebview(Context context) {
        return new X5WebViewAdapter(context);
    }
}
