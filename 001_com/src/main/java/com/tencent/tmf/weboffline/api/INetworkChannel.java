/*
 * Sends a JCE request under a function code and user id with a timeout, and returns the result
 * asynchronously through INetworkCallback.
 */
package com.tencent.tmf.weboffline.api;

import com.qq.taf.jce.JceStruct;

public interface INetworkChannel {
    void send(int funcCode, JceStruct request, JceStruct response, int uid, INetworkCallback callback, long timeout);

    public static interface INetworkCallback {
        void onFinish(int requestId, int errorCode, int rettype, int requestType, JceStruct response);
    }
}
