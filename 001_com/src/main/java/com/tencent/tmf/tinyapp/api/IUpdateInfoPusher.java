package com.tencent.tmf.tinyapp.api;

/**
 * 更新信息推送接口.
 *
 */
public interface IUpdateInfoPusher {
    /**
     * 在初始化时调用本方法把push信息的接口注册进来，具体通信协议由调用方自己处理.
     *
     * @param impl 实现类
     */
    void registerPush(BaseUpdateInfoListener impl);
}
