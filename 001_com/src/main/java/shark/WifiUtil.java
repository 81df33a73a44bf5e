package shark;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.tmf.shark.api.Shark;

/**
 * WIFI related tools
 */
public final class WifiUtil {
    /**
     * WIFI approve callback interface
     */
    public interface WifiApproveCallback {
        void onResult(boolean needWifiApprove, boolean receivedError);
    }

    /**
     * Get currently connected WIFI SSID
     * @return WIFI SSID, if it cannot be read, return is an empty string
     */
    public static String getSSID() {
        String ssid = "";
        try{
            // The application context is used to obtain the wifi service instead of a caller
            // context.
            final WifiManager wifiManager = (WifiManager) Shark.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    ssid = connectionInfo.getSSID();
                }
            }
        } catch (Throwable e) {
            SharkLog.w("WifiUtil", "[shark_w]getSSID: " + e);
        }
        return ssid;
    }
}
