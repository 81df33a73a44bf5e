/*
 * Classifies the active network and reads the HTTP proxy host and port. Below API level 11 it uses
 * the android.net.Proxy calls; from 11 on it uses the http.proxyHost and http.proxyPort system
 * properties. A mobile network counts as the proxy type only when a non-empty host and a positive
 * port are both found. It also tells which HTTP codes are redirects.
 */
package shark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;

public class NetUtils {
	
	private final static String TAG = "bqp";
	
	/** No network */
    public static final byte TNET_NETWORK_TYPE_NONE = 0;
    /** Wi-Fi network */
    public static final byte TNET_NETWORK_TYPE_WIFI = 2;
    /** Mobile network with a proxy set */
    public static final byte TNET_NETWORK_TYPE_WAP = 3;
    /** Any other network */
    public static final byte TNET_NETWORK_TYPE_NET = 4;
	
	public static String getProxyHost(Context context) {
		String proxyHost;
		if (Build.VERSION.SDK_INT < 11) {
			if (context != null) {
				proxyHost = Proxy.getHost(context);
				if(TextUtils.isEmpty(proxyHost)){
					proxyHost = Proxy.getDefaultHost();
				}
			} else {
				proxyHost = Proxy.getDefaultHost();
			}
		} else {
			proxyHost = System.getProperty("http.proxyHost");
		}

		return proxyHost;
	}

	public static int getProxyPort(Context context) {
		// Stays -1 when the property is absent or not a number, so callers test for port > 0.
		int port = -1;
		if (Build.VERSION.SDK_INT < 11) {
			if (context != null) {
				port = Proxy.getPort(context);
				if (port < 0) {
					port = Proxy.getDefaultPort();
				}
			} else {
				port = Proxy.getDefaultPort();
			}
		} else {
			String portStr = System.getProperty("http.proxyPort");
			if (!TextUtils.isEmpty(portStr)) {
				try {
					port = Integer.parseInt(portStr);
				} catch (NumberFormatException e) {
				}
			}
		}

		return port;
	}
	
	/**
	 * Returns none when the lookup fails, because getActiveNetworkInfo2 catches every Throwable
	 * and returns null. Types other than Wi-Fi and mobile count as the plain network type.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo ni = null;
		try {
			ni = getActiveNetworkInfo2(context);
		}
		catch (NullPointerException e) {
			Log.w("getActiveNetworkInfo", " getActiveNetworkInfo NullPointerException--- \n"
					+ e.getMessage());
		}

		if (ni == null) {
			return TNET_NETWORK_TYPE_NONE;
		}
		else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return TNET_NETWORK_TYPE_WIFI;
		}
		else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			
			String proxy = getProxyHost(context);
			if (proxy != null && proxy.length() > 0 && getProxyPort(context) > 0) {
				return TNET_NETWORK_TYPE_WAP;
			}
			else {
				return TNET_NETWORK_TYPE_NET;
			}
		}
		else {
			return TNET_NETWORK_TYPE_NET;
		}
	}
	
	private static NetworkInfo getActiveNetworkInfo2(Context context) {
		NetworkInfo ni = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
		} catch (Throwable e) {
			Log.w("getActiveNetworkInfo", " Exception--- \n"
					+ e.getMessage());
		}
		return ni;
	}
	
	public static boolean isRedirectCode(int responseCode) {
		// Covers 300 to 303 plus 307 and 308, so 304 and 305 are not treated as redirects.
		return (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode <= HttpURLConnection.HTTP_SEE_OTHER) 
			|| responseCode == 307 || responseCode == 308;
	}

}
