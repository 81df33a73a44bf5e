/*
 * Decides, for a WebView URL load, whether the app takes the URL instead of the page loading it.
 * Mail, phone and SMS links, and any URL matching a stored intercept prefix, are taken at once
 * without further action. http and https fall through so that the WebView loads them. Other
 * schemes go to an outside Activity through ACTION_VIEW, but only when schemeValid finds one that
 * can resolve them. Any exception while parsing or launching is printed, and the URL is reported
 * as not handled.
 */
package com.garrevio.feportal.component.webview.InterceptRequest;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.util.List;

public class SpecialHandle {

    private static final String LOGTAG = "SpecialHandle";
    public static boolean shouldOverrideUrlLoading(WebView webView, String url){

        // mailto, tel, smsto协议直接拦截
        if (!TextUtils.isEmpty(url) && (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("smsto:"))) {
            return true;
        }
        //判断是否需要拦截
        if (InterceptRequestMMKV.shouldIntercept(url)){
            return true;
        }
        try {

            final Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                // do nothing and let webview handle it
            } else if (schemeValid(webView, url)) {
                // Built like the query intent in schemeValid, so what gets started is what was
                // just resolved.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                webView.getContext().startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     *  判断是否有app内可处理该url的Activity，避免startActivity时崩溃。
     */

    private static boolean schemeValid(WebView webView, String url) {
        PackageManager packageManager = webView.getContext().getPackageManager();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        // An empty or null result means no Activity takes this intent, and startActivity would
        // throw ActivityNotFoundException.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        if (list != null && list.size() > 0) {

            return true;

        }

        return false;

    }
}
