/*
 * Classifies the SIM operator by matching the leading digits of the subscriber ID, read through
 * TelephonyManager, against three constants. getOperatorType keeps the result in a static field
 * for later calls.
 */
package shark;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class OperatorUtil {

    final static int UNKNOWN = -1;
    public static final int CHINA_MOBILE = 0;
    public static final int CHINA_UNICOM = 1;
    public static final int CHINA_TELECOM = 2;

    private static String getImsi(Context c) {
        String imsi = null;
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = mTelephonyManager.getSubscriberId();
        } catch (Throwable e) {
                Logger3.logError("SimUtil", "getIMSI exception: " , e);
        }

        if (imsi == null) {
            // A fixed fallback that matches none of the prefixes below, so a missing ID classifies
            // as UNKNOWN.
            imsi = "000000000000000";
        }
        return imsi;
    }

    private static int operatorType = -1;

    public static int getOperatorType(Context c) {
        // UNKNOWN equals this -1 sentinel, so an unclassified result is recomputed on every call
        // instead of being cached.
        if (operatorType != -1) {
            return operatorType;
        }

        int result = UNKNOWN;
        String imsi = getImsi(c);
        if (imsi != null) {
                if (imsi.startsWith("46000") ||imsi.startsWith("46002") || imsi.startsWith("46007")) {
                    result = CHINA_MOBILE;
            } else if (imsi.startsWith("46001")) {
                result = CHINA_UNICOM;
            } else if (imsi.startsWith("46003")) {
                result = CHINA_TELECOM;
            }
        }
        operatorType = result;
        return operatorType;
    }
}
