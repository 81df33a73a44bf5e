/*
 * Request for the video recommendation page, describing the current web page and video in twelve
 * tagged JCE fields. writeTo and readFrom share tag numbers 0 to 11, so both must change together.
 * Every field defaults to an empty string or zero, so an object from the no-argument constructor
 * can be encoded as it is.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 视频推荐页请求
 *
 */


public final class GetRecommendDataReq extends JceStruct {
    public String sQua = "";// QUA

    public String sGuid = "";// GUID
    
    public String sImei = ""; // imei

    public int iApnType = 0;// 网络类型

    public String sChannelId = "";// ChannelId
   
    public String sWebUrl = "";// 网页url

    public String sWebTitle = "";// 视频页面标题

    public int iWebBodyLength = 0;// 页面文本长度

    public int iWebContentLength = 0;// 页面内容长度

    public String sVideoUrl = "";// 视频url
    
    public String sVideoTitle = "";// 视频标题
    
    public String sVideoVid = "";//视频vid
    
    public GetRecommendDataReq() {    
    }

    public GetRecommendDataReq(String sQua, String sGuid, String sImei, int iApnType, 
    		String sChannelId, String sWebUrl, String sWebTitle , 
    		int iWebBodyLength, int iWebContentLength, String sVideoUrl, String sVideoTitle, String sVideoVid) {
        this.sQua = sQua;
        this.sGuid = sGuid;
        this.sImei = sImei;
        this.iApnType = iApnType;
        this.sChannelId = sChannelId;        
        this.sWebUrl = sWebUrl;
        this.sWebTitle = sWebTitle;
        this.iWebBodyLength = iWebBodyLength;
        this.iWebContentLength = iWebContentLength;
        this.sVideoUrl = sVideoUrl;
        this.sVideoTitle = sVideoTitle;
        this.sVideoVid = sVideoVid;
    }

    /**
     * Tags 0, 1, 2, 4, 10 and 11 are skipped when null, matching the optional reads in readFrom.
     * The web URL, web title and video URL are written without a check because readFrom requires
     * tags 5, 6 and 9.
     */
    public void writeTo(JceOutputStream _os) {
        if(null != sQua)
        	_os.write(sQua, 0);
        if(null != sGuid)
        	_os.write(sGuid, 1);
        if(null != sImei)
        	_os.write(sImei, 2);
        // The integer tags 3, 7 and 8 are always written, since a primitive cannot be null.
        _os.write(iApnType, 3);        
        if(null != sChannelId)
        	_os.write(sChannelId, 4);
        _os.write(sWebUrl, 5);
        _os.write(sWebTitle, 6);
        _os.write(iWebBodyLength, 7);
        _os.write(iWebContentLength, 8);
        _os.write(sVideoUrl, 9);
        if(null != sVideoTitle)
        	_os.write(sVideoTitle, 10);
        if(null != sVideoVid)
        	_os.write(sVideoVid, 11);
    }

    /**
     * Only tags 5 through 9 are required, and the rest may be absent. iApnType passes its current
     * value as the default for tag 3, so that value stands when the tag is missing.
     */
    public void readFrom(JceInputStream _is) {
        sQua = _is.readString(0, false);
        sGuid = _is.readString(1, false);    
        sImei = _is.readString(2, false);
        
        iApnType = _is.read(iApnType, 3, false);
        
        sChannelId = _is.readString(4, false);        
        sWebUrl = _is.readString(5, true);
        sWebTitle = _is.readString(6, true);
        iWebBodyLength = _is.read(iWebBodyLength, 7, true);
        iWebContentLength = _is.read(iWebContentLength, 8, true);        
        sVideoUrl = _is.readString(9, true);
        sVideoTitle = _is.readString(10, false);
        sVideoVid = _is.readString(11, false);
    }
}
