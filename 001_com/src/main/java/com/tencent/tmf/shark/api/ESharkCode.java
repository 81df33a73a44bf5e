package com.tencent.tmf.shark.api;

/**
 * Result codes of the gateway client. A failure code is composed: the layer that failed gives the
 * base (e.g. -500000 for a connect, -420000 for a send, -440000 for a receive) and the network
 * reason gives the last digits.
 */
public final class ESharkCode {

    public static final int ERR_NONE = 0;
    /** Network reasons, added to a layer base. */
    public static final int NET_UNKNOWN = -1;
    public static final int NET_REFUSED = -2;
    public static final int NET_TIMEOUT = -3;
    public static final int NET_RESET = -4;
    public static final int NET_UNREACHABLE = -5;
    public static final int NET_UNKNOWN_HOST = -6;
    public static final int NET_NO_ROUTE = -7;
    public static final int NET_PERMISSION = -8;

    private ESharkCode() {
    }

    /** The code as reported to callers (unchanged: codes are composed where they arise). */
    public static int getSharkRet(int code) {
        return code;
    }

    /** base + the reason found in the exception's text. */
    public static int getNetworkErrCode(String exceptionText, int base) {
        String t = exceptionText == null ? "" : exceptionText.toLowerCase();
        int reason = NET_UNKNOWN;
        if (t.contains("refused")) {
            reason = NET_REFUSED;
        } else if (t.contains("timed out") || t.contains("timeout")) {
            reason = NET_TIMEOUT;
        } else if (t.contains("reset") || t.contains("broken pipe") || t.contains("closed")) {
            reason = NET_RESET;
        } else if (t.contains("unreachable")) {
            reason = NET_UNREACHABLE;
        } else if (t.contains("unknownhost") || t.contains("unable to resolve")) {
            reason = NET_UNKNOWN_HOST;
        } else if (t.contains("no route")) {
            reason = NET_NO_ROUTE;
        } else if (t.contains("permission") || t.contains("securityexception")) {
            reason = NET_PERMISSION;
        }
        return base + reason;
    }

    /** The layer part of a code below one million, in steps of ten thousand (-50003 -> -50000). */
    public static int filterNetworkCode(int code) {
        int n = code % 1000000;
        return (n / 10000) * 10000;
    }

    /** The code without its layer part. */
    public static int filterNormalCode(int code) {
        return code % 10000;
    }

    /** Network failures other than a refused permission may succeed when tried again. */
    public static boolean isRetryMaySucc(int code) {
        return code != 0 && filterNetworkCode(code) != 0 && filterNormalCode(code) != NET_PERMISSION;
    }
}
