/*
 * Extends the basic callback with an overload that carries service and subservice ids, an error
 * code and the raw response bytes.
 */
package com.tencent.tmf.shark.api;

public interface ISharkCallBackPro extends ISharkCallBack {

    public void onFinish(int cmdId, int serviceId, int subserviceId,
                         int seqNo,
                         int retCode, int errCode, byte[] responseData);
}
