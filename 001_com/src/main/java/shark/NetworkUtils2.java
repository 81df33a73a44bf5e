/*
 * Reads proxy settings and the current connection to sort the network into a small numeric code,
 * or to tell whether it is Wi-Fi. getNetworkType combines the active network from
 * ConnectivityManager with the proxy host and port. isWifi uses a separate lookup that falls back
 * to any connected network, so the two can disagree when no network is active.
 */
package shark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * Network utilities class.
 */
public final class NetworkUtils2 {

    /**
     * On API 11 and later the host comes from the JVM property http.proxyHost. Earlier releases
     * ask android.net.Proxy for the context's host and fall back to the default host when that is
     * empty or no context is given, and the result may be null.
     */
    public static String getProxyHost(final Context context) {
        String host = null;
        if (Build.VERSION.SDK_INT >= 11) {
            host = System.getProperty("http.proxyHost");
        } else {
            if (null != context) {
                host = Proxy.getHost(context);
                if (TextUtils.isEmpty(host)) {
                    host = Proxy.getDefaultHost();
                }
            } else {
                host = Proxy.getDefaultHost();
            }
        }

        return host;
    }

    /**
     * Uses the same version split as getProxyHost. -1 means no port, including a missing or
     * non-numeric http.proxyPort property.
     */
    public static int getProxyPort(final Context context) {
        int port = -1;

        if (Build.VERSION.SDK_INT >= 11) {
            String portStr = System.getProperty("http.proxyPort");
            if (!TextUtils.isEmpty(portStr)) {
                try {
                    port = Integer.parseInt(portStr);
                } catch (NumberFormatException ex) {
                    port = -1;
                }
            }
        } else {
            if (null != context) {
                port = Proxy.getPort(context);
                if (port < 0) {
                    port = Proxy.getDefaultPort();
                }
            } else {
                port = Proxy.getDefaultPort();
            }
        }
        return port;
    }

    // 0: no network, 2: wifi, 3: mobile through a proxy, 4: any other network
    public static int getNetworkType(final Context context) {
        int networkType = 0;

        NetworkInfo cachedInfo = null;
        try {
            cachedInfo = getActiveNetworkInfo4(context);
        } catch (NullPointerException ex) {
            Log.w("getActiveNetworkInfo", " getActiveNetworkInfo NullPointerException--- \n" + ex.getMessage());
            cachedInfo = null;
        }

        if (null == cachedInfo) {
            networkType = 0;
        } else if (cachedInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = 2;
        } else if (cachedInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String proxy = getProxyHost(context);
            if (null != proxy && proxy.length() > 0) {
                if (getProxyPort(context) > 0) {
                    networkType = 3;
                } else {
                    networkType = 4;
                }
            } else {
                networkType = 4;
            }
        } else {
            networkType = 4;
        }
        return networkType;
    }

    /**
     * Any failure, such as a null context or a missing connectivity service, is logged and turned
     * into null.
     */
    private static NetworkInfo getActiveNetworkInfo4(final Context context) {
        NetworkInfo info = null;

        try {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = conMan.getActiveNetworkInfo();
        } catch (Throwable t) {
            Log.w("getActiveNetworkInfo", " Exception--- \n" + t.getMessage());
            info = null;
        }
        return info;
    }

    /**
     * When the active network is missing or unavailable, the first entry of getAllNetworkInfo
     * whose state is CONNECTED is used instead, and the result is null when there is none.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("NetworkUtil", "getNetworInfo, connectivity == null");
            return null;
        }

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            info = null;
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        info = infos[i];
                        break;
                    }
                }
            }
        }
        return info;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null) {
            return false;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }
}
