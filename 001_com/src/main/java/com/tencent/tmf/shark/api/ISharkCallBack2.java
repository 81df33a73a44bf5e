/*
 * Callback for a finished request that delivers its codes together with the response entity.
 */
package com.tencent.tmf.shark.api;

/**
 * shark 回调函数。
 *
 */
public interface ISharkCallBack2 {
    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, SharkHttpEntity response);
}
