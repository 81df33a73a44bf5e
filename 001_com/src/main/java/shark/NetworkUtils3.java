/*
 * Sorts the active network into integer codes: 0 for none, 2 for Wi-Fi, 3 for mobile with a proxy
 * configured, 4 for anything else. Below SDK 11 proxy host and port come from android.net.Proxy;
 * from SDK 11 on they come from the http.proxyHost and http.proxyPort system properties.
 * FileUploadTask fails an upload when the code is 0.
 */
package shark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class NetworkUtils3 {

    private static final String TAG = "bvd";

    /**
     * Returns -1 when no port is known. For example, property "8080" yields 8080, while an empty
     * value or "abc" yields -1.
     */
    private static int getProxyPort(Context ctx) {
        int defaultPort = -1;

        if (Build.VERSION.SDK_INT < 11) {
            if (ctx != null) {
                defaultPort = Proxy.getPort(ctx);
                if (defaultPort < 0) {
                    defaultPort = Proxy.getDefaultPort();
                }
            } else {
                defaultPort = Proxy.getDefaultPort();
            }
        } else {
            String port = System.getProperty("http.proxyPort");
            if (!TextUtils.isEmpty(port)) {
                try {
                    defaultPort = Integer.parseInt(port);
                } catch (NumberFormatException nfe) {
                    defaultPort = -1;
                }
            }
        }

        return defaultPort;
    }

    /**
     * 返回网络类型：0 无网络，2 WIFI，3 移动网络且设置了代理，4 其他
     */
    public static int getNetworkType(Context ctx) {
        NetworkInfo info = null;

        try {
            info = getActiveNetworkInfo3(ctx);
        } catch (NullPointerException e) {
            Log.w("getActiveNetworkInfo", " getActiveNetworkInfo NullPointerException--- \n"
                    + e.getMessage());
        }

        // No active network, a missing service or a null context all give null here, reported as
        // 0.
        if (info == null) {
            return 0;
        }

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String host = null;
            if (Build.VERSION.SDK_INT < 11) {
                if (ctx != null) {
                    host = Proxy.getHost(ctx);
                    if (TextUtils.isEmpty(host)) {
                        host = Proxy.getDefaultHost();
                    }
                } else {
                    host = Proxy.getDefaultHost();
                }
            } else {
                host = System.getProperty("http.proxyHost");
            }

            // Mobile counts as proxied only when the host is non-empty and the port is above 0. A
            // host with a missing port property gives port -1 and thus 4.
            if (host == null || host.length() <= 0 || NetworkUtils3.getProxyPort(ctx) <= 0) {
                return 4;
            } else {
                return 3;
            }
        } else {
            // Any connection type other than Wi-Fi or mobile reports 4.
            return 4;
        }
    }

    /**
     * Any exception, including a null context, is logged and yields null, which getNetworkType
     * reports as no network.
     */
    private static NetworkInfo getActiveNetworkInfo3(Context ctx) {
        NetworkInfo info = null;

        try {
            ConnectivityManager cManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cManager.getActiveNetworkInfo();
        } catch (Throwable t) {
            Log.w("getActiveNetworkInfo", " Exception--- \n" + t.getMessage());
        }

        return info;
    }
}
