package com.tencent.mtt.miniqb.basemodule.utils;

/** QUA strings of requests (QUA is the older form: the same fields). */
public class TbsInfoUtils {
    public static String getQUA2() {
        return TesQBInfoUtils.getQUA2();
    }

    public static String getQUA() {
        return TesQBInfoUtils.getQUA2();
    }
}
