/*
 * Callback contract for a finished request, carrying its sequence number, command, return codes
 * and parsed JCE response.
 */
package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * 网络层回调接口
 *
 */
public interface ISharkCallBack {
    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct response);

}
