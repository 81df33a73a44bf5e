package com.tencent.tbs.common.baseinfo;

/**
 * Facts of the web core's base module: the request source of the video player and the core's
 * version name.
 */
public class TbsBaseModuleShell {
    public static final int REQ_SRC_TBS_VIDEO = 2;

    public static String getTesVersionName() {
        return "1.0";
    }
}
