/*
 * Lets an implementer receive the network helper it should use to fetch remote key-position
 * configuration data.
 */
package com.tencent.tmf.keyboard.config;

import com.tencent.tmf.keyboard.net.IGetKeyPositionDataNetHelper;

public interface IRemoteConfigDataHelper {

    /**
     * 设置获取远程配置数据辅助器
     * @param getKeyPositionDataNetHelper  获取远程配置数据辅助器 {@link IGetKeyPositionDataNetHelper}
     */
    void setFetchRemoteConfigDataNetHelper(IGetKeyPositionDataNetHelper getKeyPositionDataNetHelper);
}
