package com.tencent.tbs.common.baseinfo;

import android.os.Build;

/**
 * The product's user agent token (QUA) that requests carry.
 */
public class QUAUtils {
    public static String getQUA2_V3() {
        return "QV=3&PL=ADR&PR=TBS&PB=GE&VE=GA&VN=" + TbsBaseModuleShell.getTesVersionName()
                + "&CO=SYS&RL=0*0&MO=" + Build.MODEL + "&OS=" + Build.VERSION.RELEASE + "&API=" + Build.VERSION.SDK_INT;
    }
}
