/*
 * Adapts the web offline network interface onto an IShark instance. Each send is forwarded with
 * the same command id, request, response, timeout and extra value. The Shark completion is relayed
 * to the caller's callback.
 */
package com.garrevio.feportal.component.weboffline;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.weboffline.api.INetworkChannel;

public class MyNetworkChannel implements INetworkChannel {
    private IShark mShark;

    public MyNetworkChannel(IShark shark) {
        this.mShark = shark;
    }

    @Override
    public void send(int cmdId, JceStruct request, JceStruct response, int timeout, INetworkCallback callback, long extra) {

        mShark.sendShark(cmdId, request, response, timeout, new ISharkCallBack() {
            @Override
            public void onFinish(int errorCode, int taskId, int taskseqno, int cmdId, JceStruct response) {
                // A null callback is allowed, and the result is then dropped.
                if (callback != null) {
                    callback.onFinish(errorCode, taskId, taskseqno, cmdId, response);
                }
            }
        }, extra);
    }
}
