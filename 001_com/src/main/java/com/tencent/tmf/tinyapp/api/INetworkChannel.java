package com.tencent.tmf.tinyapp.api;

import com.qq.taf.jce.JceStruct;

/**
 * Network.
 *
 */
public interface INetworkChannel {
    /**
     * Network.
     *
     * @param opType op type
     * @param req request
     * @param resp response
     * @param timeout timeout
     * @param channelCallback 回调
     * @param requestId request id
     */
    public void send(int opType, JceStruct req, JceStruct resp, int timeout,
                     INetworkCallback channelCallback, long requestId);

    /**
     * 回调.
     *
     */
    public interface INetworkCallback {
        /**
         * 回调.
         *
         * @param ret ret
         * @param code code
         * @param type type
         * @param seq seq
         * @param rspData rspData
         */
        public void onFinish(int ret, int code, int type, int seq, JceStruct rspData);
    }
}
