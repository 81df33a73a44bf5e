/*
 * Wraps one VideoSrcInfo with the client's address and id bytes as a Jce request under tags 0 to
 * 2. Each field is written only when not null and read as optional.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Report of a played video: the client address and id, and the video facts.
 */
public final class VideoSrcReportReq extends JceStruct {
    public String sIp = "";
    public byte[] sGUID;
    public VideoSrcInfo stVideoSrcInfo;

    public void writeTo(JceOutputStream os) {
        if (sIp != null) os.write(sIp, 0);
        if (sGUID != null) os.write(sGUID, 1);
        if (stVideoSrcInfo != null) os.write(stVideoSrcInfo, 2);
    }

    public void readFrom(JceInputStream is) {
        sIp = is.readString(0, false);
        sGUID = is.read(new byte[0], 1, false);
        // A fresh VideoSrcInfo serves as the template the nested struct is decoded into.
        stVideoSrcInfo = (VideoSrcInfo) is.read(new VideoSrcInfo(), 2, false);
    }
}
