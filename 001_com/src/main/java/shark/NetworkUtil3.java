/*
 * Reports on the device's current connection through the ConnectivityManager from
 * Shark.getAppContext(): whether it is connected, and a type code that uses the proxy settings to
 * split mobile connections. isDeviceNetworkOk instead tests reachability by resolving a fixed host
 * and opening a TCP connection to its port 80. Proxy values come from the http.proxyHost and
 * http.proxyPort system properties on API 14 and later, and from android.net.Proxy before that.
 * The carrier and phone-model helpers reload DeviceInfo and map its fields to numeric codes.
 */
package shark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.Shark;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * for the following:
 * <ol>
 * <li>checking WIFI or Access Point</li>
 * <li>checking if network is ready</li>
 * <li>get the network type(wifi, wap or net)</li>
 * </ol>
 */
public final class NetworkUtil3 {
	/**
	 * 判断是否可以联上网络，而不是是否能连上目标地址
	 * @return 当前网络已连接则返回true，否则返回false.
	 */
	public static boolean isNetworkConnected() {
		// getActiveNetworkInfo returns null both when no network is active and when the lookup
		// throws, and both count as disconnected.
		NetworkInfo info = getActiveNetworkInfo();
		if (null == info) {
			return false;
		}
		return info.isConnected();
	}

    /**
     * Get network type
     * @return 0 = none, 2 = wifi, 3 = mobile with proxy, 4 = other
     */
	public static int getNetworkType() {
	    try {
    		NetworkInfo info = getActiveNetworkInfo();
    		if (null == info) {
    			return 0;
    		}
    
    		// Mobile gives 3 only with a non-empty proxy host and a positive port. A host with no
    		// port gives 4, because getProxyPort returns -1. Other types and exceptions also give
    		// 4.
    		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
    			return 2;
    		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
    		    String proxyHost = getProxyHost();
    		    if(proxyHost != null && proxyHost.length() > 0 && getProxyPort() > 0) {
    		        return 3;
    		    }
    			return 4;
    		}
	    } catch (Throwable e) {
            SharkLog.f("NetworkUtil", "[shark_w]getNetworkType, exception: " + e, e);
	    }
		return 4;
	}

	public static NetworkInfo getActiveNetworkInfo() {
		 NetworkInfo info = null;
		 try {
			 // Any failure, such as a null context, is logged and yields null.
			 ConnectivityManager manager = (ConnectivityManager) Shark.getAppContext().getSystemService( Context.CONNECTIVITY_SERVICE);
			 info = manager.getActiveNetworkInfo();
		 } catch (Throwable e) {
	            SharkLog.f("NetworkUtil", "[shark_w]getActiveNetworkInfo, exception: " + e, e);
		 }
		 return info;
	}
	
	
	public static boolean isDeviceNetworkOk(String src) {
        final long beg = System.currentTimeMillis();
        final String host = "www.qq.com";
        boolean ret = false;
        SharkLog.i("NetworkUtil", "[detect_conn]isDeviceNetworkOK(), host: " + host + ", src: " + src);
        Socket s = null;
        
        try {
            // DNS resolution is not bounded by the 5000 ms connect timeout. A failure in either
            // step leaves ret false.
            final InetAddress hostAddr = InetAddress.getByName(host);
            final InetSocketAddress socketAddr = new InetSocketAddress(hostAddr, 80);

            s = new Socket();
            // With linger off, close returns at once instead of waiting for unsent data.
            s.setSoLinger(false, 0);
            s.connect(socketAddr, 5000);
            ret = true;
            
        } catch (Throwable e) {
            SharkLog.f("NetworkUtil", "[shark_w][detect_conn]isDeviceNetworkOK(), exception: " + e, e);
            
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (Throwable e) {
                    
                }
            }
        }
        final long cost = System.currentTimeMillis() - beg;
        SharkLog.i("NetworkUtil", "[detect_conn]isDeviceNetworkOK(), ret: " + ret
                + ", time cost: " + cost);
        
        return ret;
    }
	
	
	public static boolean needWifiApprove2(String src) {
        // Anything getNetworkType does not report as wifi (code 2) returns false.
        if (2 != NetworkUtil3.getNetworkType()) {
            return false;
        }
        
        final String wifiApproveUrl = null;
        SharkLog.i("NetworkUtil", "[detect_conn]needWifiApprove(), src: " + src);
        
        final WifiUtil.WifiApproveCallback callback = new WifiUtil.WifiApproveCallback() {
			
			@Override
			public final void onResult(boolean needWifiApprove, boolean receivedError) {
				 SharkLog.i("NetworkUtil", "[detect_conn][fake]needWifiApprove(), needWifiApprove: " + needWifiApprove + " receivedError: " + receivedError);
			}
		}; 
		
        try {
            if (false) {
                throw (SharkException2) null;
            }
            callback.onResult(false, false);
        } catch (SharkException2 e) {
        	SharkLog.f("NetworkUtil", "[shark_w][detect_conn]needWifiApprove(), exception: " + e.toString(), e);
        }
        return !TextUtils.isEmpty(wifiApproveUrl);
    }
	
	 /**
     * Get current proxy host information
     */
    public static String getProxyHost() {
        String proxyHost = null;
        
        try {
            if (isIcsOrLater()) {
                // Any exception leaves proxyHost null.
                proxyHost = System.getProperty("http.proxyHost");
            } else {
                proxyHost = Proxy.getHost(Shark.getAppContext());
            }
        } catch (Exception e) {
        }
        return proxyHost;
    }

    /**
     * Get current proxy port information
     */
    public static int getProxyPort() {
        int proxyPort = -1;
        
        try {
            if (isIcsOrLater()) {
                String portStr = System.getProperty("http.proxyPort");
                // An unset or non-numeric property makes parseInt throw, and the swallowed
                // exception leaves -1.
                proxyPort = Integer.parseInt(portStr);
            } else {
                proxyPort = Proxy.getPort(Shark.getAppContext());
            }
        } catch (Exception e) {
        }
        return proxyPort;
    }
    
    /**
     * Get carrier code
     */
    public static int getCarrierCode(Context context) {
        DeviceInfo.loaded = false;
        DeviceInfo.load(context);
        // Operator mode 3 overrides the carrier and gives 1. Otherwise carriers 0 to 8 map to
        // their value plus 2 (carrier 4 gives 6), and any other value gives 0.
        if (3 == DeviceInfo.operatorMode) {
            return 1;
        }
        switch (DeviceInfo.carrier) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 8;
            case 7:
                return 9;
            case 8:
                return 10;
        }
        return 0;
    }
    
    /**
     * Get phone model
     */
    public static int getPhoneModelType(Context context) 
    {
        DeviceInfo.loaded = false;
        DeviceInfo.load(context);
        // Models 1 to 21 are returned unchanged, and any other value gives 0.
        switch(DeviceInfo.phoneModel)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
           case 10:
                return 10;
           case 11:
                return 11;
           case 12:
                return 12;
           case 13:
                return 13;
           case 14:
                return 14;
           case 15:
                return 15;
           case 16:
                return 16;
           case 17:
                return 17;
           case 18:
                return 18;
           case 19:
                return 19;
           case 20:
                return 20;
           case 21:
                return 21;
        }
        return 0;
    }
    
    /**
     * For ICS or above check
     */
    private static boolean isIcsOrLater() {
        // API 14 is Android 4.0, the point where proxy settings switch to system properties.
        return Build.VERSION.SDK_INT >= 14;
    }
}
