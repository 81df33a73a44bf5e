package com.tencent.tmf.tinyapp.api;

import java.util.List;

/**
 *  请求更新信息.
 *
 */
public abstract class IUpdateInfoGetter {
    /**
     * 检查更新时用户自定义mask.
     *
     * @param mask mask
     */
    public void setMask(int mask) {
    }

    /**
     * 子类重写此方法，请求更新信息.
     *
     * @param bizHver 业务ID列表
     * @param callback 回调
     */
    public abstract void getUpdateInfo(List<String> bizHver,
                                       SimpleCallback<String> callback);
}
