/*
 * Implements the web offline patch hook by combining a base package with a patch into a new full
 * package.
 */
package com.garrevio.feportal.component.weboffline;

import com.tencent.open.base.BspatchUtil;
import com.tencent.tmf.weboffline.api.IBsPatch;

/**
 * 用于合成补丁包和基础包，合成全量包
 */
public class MyBsPatch implements IBsPatch {
    /**
     * The interface passes the patch before the output path, so the two are swapped when
     * forwarded. The helper's boolean result is returned unchanged.
     */
    @Override
    public boolean patch(String oldApk, String patch, String newApk) {
        //合成apk
        /**第一个参数 基础包
         * 第二个参数 合成的新包
         * 第三个参数 补丁包
         */
        return BspatchUtil.patch(oldApk,newApk,patch);
    }

}
