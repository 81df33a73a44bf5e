/*
 * Holds the build's version constants and a user-agent string set at run time; the getters return
 * hard-coded copies of the constants rather than reading the fields.
 */
package com.tencent.mtt.miniqb.utils;

public class MiniQbInfoUtils {
    /**
     * Null until setMiniQBUA is called; every caller shares this one static value.
     */
    public static String mUA = null;

    /**
     * 发布时间，格式为YYYYMMDDHHMMSS
     */
    public static final String APP_RELEASE_TIME = "20210323165127";
    /**
     * UA版本号，两位数字
     */
    public static final String APP_VERSION_UA = "02";
    /**
     * 修订版本号，两位数字
     */
    public static final String APP_VERSION_REVISE = "04";

    /**
     * 构建版本号
     */
    public static final String APP_BUILD = "2055";

    public MiniQbInfoUtils() {
    }

    public static String getWholeMiniQbVersion() {
        return "02042055(20210323165127)";
    }

    /**
     * Drops one leading zero from each two-digit part, so 02 and 04 become 2 and 4, and the result
     * is 2.4.2055.
     */
    public static String getWholeMiniQbVersionName() {
        String high = "02";
        if ("02".startsWith("0")) {
            high = "02".substring(1);
        }

        String middle = "04";
        if ("04".startsWith("0")) {
            middle = "04".substring(1);
        }

        return high + "." + middle + "." + "2055";
    }

    public static String getBuilderNo() {
        return "2055";
    }

    public static void setMiniQBUA(String ua) {
        mUA = ua;
    }

    public static String getMiniQBUA() {
        return mUA;
    }

    public static String getMiniQBBuildTime() {
        return "20210323165127";
    }
}
