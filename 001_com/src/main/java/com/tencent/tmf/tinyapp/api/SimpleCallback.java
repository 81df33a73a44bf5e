package com.tencent.tmf.tinyapp.api;

/**
 * Callback.
 *
 */
public interface SimpleCallback<T> {
    /**
     * callback.
     *
     * @param param 回调参数
     */
    public void callback(T param);
}
