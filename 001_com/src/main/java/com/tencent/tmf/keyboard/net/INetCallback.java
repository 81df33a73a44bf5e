package com.tencent.tmf.keyboard.net;

/**
 * 远程获取数据回调
 */
public interface INetCallback<T> {

    /**
     * 网络请求结束
     *
     * @param t 封装的数据
     */
    void onNetEnd(T t);
}
