/*
 * Response to the data report request: a status code at tag 0 and a message at tag 1. Both are
 * written without checks and both are read back as required.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * UG客户端数据上报响应包
 */
public final class UGDataReportResp extends JceStruct
{
    public int eStatus = 0;// 上报状态
    public String sMsg = "";// 返回msg

    public UGDataReportResp()
    {
    }

    public UGDataReportResp(int eStatus, String sMsg)
    {
        this.eStatus = eStatus;
        this.sMsg = sMsg;
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(eStatus, 0);
        _os.write(sMsg, 1);
    }
    static int cache_eStatus;

    @Override
    public void readFrom(JceInputStream _is)
    {
        eStatus = _is.read(eStatus, 0, true);
        sMsg = _is.readString(1, true);
    }
}
