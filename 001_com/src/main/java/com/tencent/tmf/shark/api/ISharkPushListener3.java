package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceStruct;

/**
 * 接收push<br>
 *
 */
public abstract class ISharkPushListener3 implements ISharkPushListener {

    /**
     * 使用 {@link ISharkPushListener#onRecvPush(int, long, int, JceStruct) JceStruct}
     */
    @Override
    public Triple<Long, Integer, JceStruct> onRecvPush(int serviceID, long uin, int cmdId, JceStruct body) {
        // Returns null so subclasses implement only the byte[] variant. This JceStruct path never
        // yields a response triple.
        return null;
    }

    /**
     * 接收push<br>
     * 需要使用请求包序号和关联的uin,然后调用shark::sendSharkPushRsp来响应
     *
     * @param serviceID serviceID
     * @param uin uin
     * @param cmdId 命令id
     * @param body push数据
     * @return 返回值: Triple<seqno, uin, response>
     */
    public abstract Triple<Long, Integer, byte[]> onRecvPush(int serviceID, long uin, int cmdId, byte[] body);

}
