/*
 * Enum-like type for three result codes, with int constants that mirror each instance's value.
 * Each private constructor call stores its instance into __values at the given index. The static
 * array therefore serves as the lookup table for both convert methods, which scan it linearly, one
 * by numeric value and the other by name.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import java.io.Serializable;

public final class EReportClickedVideosECode implements Serializable {
    public static final int _ERR_ReportClickedVideos_Exception = 1;
    public static final int _ERR_ReportClickedVideos_OK = 0;
    public static final int _ERR_ReportClickedVideos_Unknown = 2;
    // Must be initialized before the instances below, whose constructors register into it.
    private static EReportClickedVideosECode[] __values = new EReportClickedVideosECode[3];
    public static final EReportClickedVideosECode ERR_ReportClickedVideos_OK = new EReportClickedVideosECode(0, 0, "ERR_ReportClickedVideos_OK");
    public static final EReportClickedVideosECode ERR_ReportClickedVideos_Exception = new EReportClickedVideosECode(1, 1, "ERR_ReportClickedVideos_Exception");
    public static final EReportClickedVideosECode ERR_ReportClickedVideos_Unknown = new EReportClickedVideosECode(2, 2, "ERR_ReportClickedVideos_Unknown");
    private String __T = new String();
    private int __value;

    /**
     * The index decides the slot in __values and val is what value() reports. Here the two are
     * equal for all three instances.
     */
    private EReportClickedVideosECode(int index, int val, String s) {
        this.__T = s;
        this.__value = val;
        __values[index] = this;
    }

    /**
     * Scans __values for a matching value(). For example, convert(1) returns
     * ERR_ReportClickedVideos_Exception. Any value outside 0 to 2 trips the assert when assertions
     * are enabled and otherwise returns null, so callers must handle null.
     */
    public static EReportClickedVideosECode convert(int val) {
        EReportClickedVideosECode code;
        int i = 0;
        while (true) {
            if (i >= __values.length) {
                assert false;
                code = null;
                break;
            }
            if (__values[i].value() == val) {
                code = __values[i];
                break;
            }
            ++i;
        }
        return code;
    }

    /**
     * Matches against toString(), which is the exact constant name, case-sensitively.
     * convert("ERR_ReportClickedVideos_OK") returns the OK instance, and an unknown or null name
     * ends at the assert and null.
     */
    public static EReportClickedVideosECode convert(String val) {
        EReportClickedVideosECode code;
        int i = 0;
        while (true) {
            if (i >= __values.length) {
                assert false;
                code = null;
                break;
            }
            if (__values[i].toString().equals(val)) {
                code = __values[i];
                break;
            }
            ++i;
        }
        return code;
    }

    public int value() {
        return this.__value;
    }

    @Override
    public String toString() { return __T; }
}
