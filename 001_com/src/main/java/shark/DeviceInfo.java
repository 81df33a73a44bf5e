package shark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts read by the gateway client: carrier (index of the operator in CARRIERS, -1
 * unknown), operatorMode (3 = no SIM), phoneModel (network generation 1 2G, 2 3G, 3 4G, 4 5G) and
 * networkType (4 = WiFi, 1 = mobile, 0 = none). load() reads them once until loaded is cleared.
 */
public final class DeviceInfo {
    /** MCC+MNC prefixes of the operators carrier indexes. */
    private static final String[] CARRIERS = {"46000", "46001", "46003", "46002", "46007", "46006", "46005", "46011", "46020"};

    public static volatile boolean loaded = false;
    public static int carrier = -1;
    public static int operatorMode = 0;
    public static int phoneModel = 0;
    public static int networkType = 0;

    private DeviceInfo() {
    }

    public static synchronized void load(Context context) {
        if (loaded || context == null) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm != null ? tm.getSimOperator() : null;
            operatorMode = (tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) ? 3 : 0;
            carrier = -1;
            for (int i = 0; operator != null && i < CARRIERS.length; i++) {
                if (operator.startsWith(CARRIERS[i])) {
                    carrier = i;
                }
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                networkType = 0;
                phoneModel = 0;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = 4;
                phoneModel = 0;
            } else {
                networkType = 1;
                phoneModel = generation(info.getSubtype());
            }
        } catch (Throwable t) {
            Logger3.w("DeviceInfo", "[shark_w]load(), " + t);
        }
        loaded = true;
    }

    private static int generation(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 1;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 2;
        }
    }

    /** The IMEI is not readable by apps on current Android: always null. */
    public static String getImei(Context context) {
        return null;
    }

    public static String getSerial(Context context) {
        return Build.UNKNOWN;
    }

    /** The user (space) this app runs in. */
    public static int getSpaceId() {
        return android.os.Process.myUid() / 100000;
    }

    /** An id of this device for appId: the Android id with the app id appended. */
    public static String getDeviceId(String appId) {
        Context context = AppContextHolder.appContext;
        String androidId = context == null ? null
            : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (androidId == null ? "" : androidId) + (appId == null ? "" : appId);
    }
}
