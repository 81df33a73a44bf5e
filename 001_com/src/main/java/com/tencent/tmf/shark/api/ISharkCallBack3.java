/*
 * Adapter for callers that want raw response bytes: the JCE-struct onFinish is an empty stub, so
 * subclasses implement only the byte-array overload.
 */
package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * 网络层回调接口
 *
 */
public abstract class ISharkCallBack3 implements ISharkCallBack {

    @Override
    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct response) {
        // 忽略
    }

    public abstract void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, byte[] response);

}
