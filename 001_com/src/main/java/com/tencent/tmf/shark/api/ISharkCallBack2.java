package com.tencent.tmf.shark.api;

/**
 * shark 回调函数。
 *
 */
public interface ISharkCallBack2 {
    /**
     * Result callback for the SharkHttpEntity overloads of sendShark.
     */
    public void onFinish(int serviceId, int subserviceId, int cmdId, int seqNo, SharkHttpEntity response);
}
