package com.tencent.tmf.keyboard.net;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * W is the request type and T is the result type passed to INetCallback.
 */
public interface IBaseNetHelper<W, T> extends Serializable {

    /**
     * 执行网络操作
     */
    void execute();

    /**
     * 设置回调
     *
     * @param callback 网络请求结果回调方法 {@link INetCallback}
     */
    void setCallback(INetCallback<T> callback);

    /**
     * 设置请求
     *
     * @param request 请求对象的封装
     */
    void setRequest(@NonNull W request);
}
