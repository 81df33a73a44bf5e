/*
 * Builds the request that reports a list of client data strings for one user, serialized as a JCE
 * struct with tags 0 to 4. The short constructors fix the app ID at 1, take the QUA from
 * TbsInfoUtils.getQUA2() and differ only in the ID type they set. writeTo and readFrom must keep
 * the same tag numbers.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;

import java.util.ArrayList;

/**
 * UG客户端数据上报请求包
 */
public final class UGDataReportReq extends JceStruct
{
    public int iAppID = 1;// 业务标识
    public String sUserID = "";// 用户唯一标识
    public int eUserIDType = 0;// 标识类型 0:GUID 1:QIMEI
    public String sQUA = "";// qua
    public ArrayList<String> vDatas = new ArrayList<String>();// 上报数据

    public UGDataReportReq()
    {
    }

    public UGDataReportReq(String sUserID, ArrayList<String> vDatas)
    {
        // Sets ID type 0, which the field comment lists as GUID.
        this(1, sUserID, 0, TbsInfoUtils.getQUA2(), vDatas);
    }

    // the flag only selects this overload; the ID type is always QIMEI
    public UGDataReportReq(String sUserID, boolean isQIMEI, ArrayList<String> vDatas)
    {
        this(1, sUserID, 1, TbsInfoUtils.getQUA2(), vDatas);
    }
    public UGDataReportReq(int iAppID, String sUserID, int eUserIDType, String sQUA, ArrayList<String> vDatas)
    {
        this.iAppID = iAppID;
        this.sUserID = sUserID;
        this.eUserIDType = eUserIDType;
        this.sQUA = sQUA;
        this.vDatas = vDatas;
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(iAppID, 0);
        _os.write(sUserID, 1);
        _os.write(eUserIDType, 2);
        // A null QUA or a null data list is left out rather than written. Both are read back as
        // optional, while tags 0 to 2 are required.
        if(null != sQUA){
            _os.write(sQUA, 3);
        }
        if(null != vDatas)
            _os.write(vDatas, 4);
    }
    static int cache_eUserIDType;
    static ArrayList<String> cache_vDatas;
    static
    {
        // The one-element list is the sample passed to read() so that tag 4 is decoded as a list
        // of strings.
        cache_vDatas = new ArrayList<String>();
        String _tmp_ = "";
        cache_vDatas.add(_tmp_);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        iAppID = _is.read(iAppID, 0, true);
        sUserID = _is.readString(1, true);
        eUserIDType = _is.read(eUserIDType, 2, true);
        sQUA = _is.readString(3, false);
        vDatas = (ArrayList<String>) _is.read(cache_vDatas, 4, false);
    }
}
