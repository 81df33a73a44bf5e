package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * 接收push<br>
 *
 */
public interface ISharkPushListenerPro extends ISharkPushListener {

    /**
     * 接收push<br>
     * 需要使用请求包序号和关联的uin,然后调用shark::sendSharkPushRsp来响应
     *
     * @param serviceID serviceID
     * @param uin uin
     * @param cmdId 命令id
     * @param data 收到的push数据
     * @return 返回值: Triple<seqno, uin, response>
     */
    public Triple<Long, Integer, JceStruct> onRecvPush(int serviceID, long uin, int cmdId, byte[] data);
}
