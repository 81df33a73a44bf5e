/*
 * Static helpers that read Android connectivity state and proxy settings, open the system network
 * settings screen and probe reachability over TCP or HTTP. getProxy and getNetworkType both
 * combine the active NetworkInfo with getProxyHost and getProxyPort. Those two read the legacy
 * android.net.Proxy API below Honeycomb and the http.proxyHost and http.proxyPort system
 * properties otherwise. Most checks turn a missing service, null context or caught exception into
 * null, false, 0 or -1 instead of throwing. The two probes block the calling thread on network
 * I/O.
 */
package com.garrevio.feportal.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

@QAPMInstrumented
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Immutable host and port pair; only getProxy creates it, with a non-empty host and a port of
     * 0 or more.
     */
    public static class NetworkProxy {
        /**
         * Proxy's host.
         */
        public final String host;

        /**
         * Proxy's port.
         */
        public final int port;

        private NetworkProxy(String host, int port) {
            this.host = host;
            this.port = port;

        }
    }

    /**
     * Try to get the proxy, but only if the active <tt>NetworkInfo</tt> is a
     * mobile network.  In all other cases, no proxy will be applied.
     *
     * @param context application context
     * @return null will be returned when no proxy is in use, a <tt>NetworkProxy</tt> object
     * with host and port otherwise.
     */
    public static NetworkProxy getProxy(Context context) {
        if (null == context) {
            return null;
        }

        ConnectivityManager connManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return null;
        }

        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (null == netInfo) {
            return null;
        }
        // A proxy is reported only for mobile networks; on Wi-Fi or other types this returns null
        // even when a proxy is configured.
        if (isMobileNetwork(netInfo)) {

            String host = getProxyHost(context);
            int port = getProxyPort(context);
            // A missing port, which getProxyPort reports as -1, yields no proxy, while port 0
            // passes this check.
            if (!TextUtils.isEmpty(host) && port >= 0) {
                return new NetworkProxy(host, port);
            }
        }
        return null;
    }

    public static String getProxyHost(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            String host;
            if (context != null) {
                host = android.net.Proxy.getHost(context);
                if (TextUtils.isEmpty(host)) {
                    host = android.net.Proxy.getDefaultHost();
                }
            } else {
                host = android.net.Proxy.getDefaultHost();
            }
            return host;
        }
        // From Honeycomb on, the context is not used and only the process-wide http.proxyHost
        // property is read, which is null when unset.
        return System.getProperty("http.proxyHost");
    }

    public static int getProxyPort(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            int port;
            if (context != null) {
                port = android.net.Proxy.getPort(context);
                // A negative per-context port falls back to the default proxy port.
                if (port < 0) {
                    port = android.net.Proxy.getDefaultPort();
                }
            } else {
                port = android.net.Proxy.getDefaultPort();
            }
            return port;
        }
        // A missing, empty or non-numeric property gives -1; for example "8080" gives 8080 and
        // "80a" gives -1.
        String portString = System.getProperty("http.proxyPort");

        try {
            if (!TextUtils.isEmpty(portString)) {
                return Integer.parseInt(portString);
            }
        } catch (NumberFormatException ignore) {
        }

        return -1;
    }

    public static boolean isMobileNetwork(NetworkInfo activeNetInfo) {
        if (null == activeNetInfo) {
            return false;
        }

        // Besides TYPE_MOBILE, the raw type value 50 is also counted as mobile.
        return activeNetInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE
                || 50 == activeNetInfo.getType();
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        ConnectivityManager connectManager = null;

        try {
            connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return connectManager;
    }

    /**
     * Returns 0 when the activity starts and -1 when startActivity throws, for example when the
     * component is absent; FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static int gotoSystemNetworkSetting(Context context) {


        Intent i = new Intent("android.settings.DATA_ROAMING_SETTINGS");
        ComponentName cn = new ComponentName("com.android.phone", "com.android.phone.Settings");

        i.setComponent(cn);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int stateCode = 0;
        try {
            context.startActivity(i);
        } catch (Exception e) {

            stateCode = -1;
            Log.e(TAG, "[shark_e]savePluginIcon, err: " + e.getMessage(), e);
        }

        return stateCode;
    }

    /*
     * 判断网络是否正常
     */
    public static boolean isNetworkAvaliable(Context context) {
        try {
            // This scans every entry from getAllNetworkInfo, so any single CONNECTED network,
            // active or not, gives true, unlike isNetworkConnected.
            ConnectivityManager conXian = getConnectivityManager(context);
            if (null != conXian) {
                final NetworkInfo[] info = conXian.getAllNetworkInfo();
                if (null != info) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "isNetworkAvaliable, exception: ", e);
            return false;
        }
        return false;
    }

    /**
     * Returns 0 for no active network and 2 for Wi-Fi. Mobile with a proxy host and a port above 0
     * gives 3, and anything else gives 4. For example, mobile with http.proxyPort "80" gives 3,
     * while an unset port gives -1 and so 4.
     */
    public static int getNetworkType(Context context) {

        NetworkInfo activeNetInfo = null;
        try {
            activeNetInfo = getActiveNetworkInfo(context);
        } catch (NullPointerException e) {

            Log.w("getActiveNetworkInfo", " getActiveNetworkInfo NullPointerException--- \n" + e.getMessage());
        }

        if (null == activeNetInfo) {
            return 0;
        }
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String host = getProxyHost(context);
            if (null != host && host.length() > 0) {
                int nPort = getProxyPort(context);
                if (nPort > 0) {
                    return 3; //中国移动GPRS接入方式，需要进行设置APN
                }
            }

            return 4;
        } else {
            return 4;
        }

    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {

        NetworkInfo info = null;

        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any failure, including a null context or missing service, is caught and logged and
            // gives null.
            info = manager.getActiveNetworkInfo();
        } catch (Throwable e) {
            Log.w("getActiveNetworkInfo", " Exception--- \n" + e.getMessage());
        }
        return info;
    }

    public static boolean isNetworkConnected(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);


        if (null == info) {
            return false;
        }

        // Only the active network counts, and it must be fully connected, not just connecting.
        return info.isConnected();

    }

    /**
     * Resolves a fixed host and opens a plain TCP connection to port 80 with a 5000 ms connect
     * timeout. The result is true when the handshake completes and false when lookup or connect
     * fails. The from argument only appears in the log.
     */
    public static boolean detectConnection(String from) {
        String host = "www.qq.com";
        Log.i(TAG, "[detect_conn]detectConnection, host: " + host + " from: " + from);

        long startTime = System.currentTimeMillis();
        boolean result = true;
        Socket connection = null;

        try {
            InetAddress addr = InetAddress.getByName(host);
            InetSocketAddress sockaddr = new InetSocketAddress(addr, 80);
            connection = new Socket();
            // With linger disabled, close returns without waiting for unsent data.
            connection.setSoLinger(false, 0);
            connection.connect(sockaddr, 5 * 1000);
        } catch (IOException e) {
            result = false;
            Log.e(TAG, "[shark_e][detect_conn]detectConnection, exception: " + e.getMessage(), e);
        } catch (Throwable e) {
            result = false;
            Log.e(TAG, "[shark_e][detect_conn]detectConnection, Throwable: " + e.getMessage(), e);
        } finally {
            try {
                if (connection != null && connection.isConnected()) {
                    connection.close();
                }
            } catch (Throwable e) {

                e.printStackTrace();
            }
        }
        // The logged time covers both the DNS lookup and the connect.
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "[detect_conn]detectConnection end, isConnect: " + result + " time cost: " + (endTime - startTime));

        return result;
    }

    /**
     * Counts 300 to 303, 307 and 308 as redirects, so 302 gives true while 304, 305 and 306 give
     * false.
     */
    public static boolean isRedirect(int statusCode) {
        if (statusCode >= 300 && statusCode <= 303) {
            return true;
        }
        if (statusCode == 307 || statusCode == 308) {
            return true;
        }
        return false;
    }

    public static boolean isWebServerAlive(String url) {
        HttpURLConnection connection = null;
        try {
            // The connection is wrapped by QAPM instrumentation before use; only the connect
            // timeout of 30000 ms is set, so reading the response can wait longer.
            connection = (HttpURLConnection) QAPMInstrumentation.openConnection(new URL(url).openConnection());
            connection.setConnectTimeout(1000 * 30);
            connection.connect();
            int statusCode = connection.getResponseCode();
            // Only a 2xx status counts as alive; other codes and any exception give false, and
            // finally disconnects the connection on every path.
            return statusCode >= 200 && statusCode < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
