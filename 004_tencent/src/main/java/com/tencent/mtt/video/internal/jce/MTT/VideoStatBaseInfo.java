/*
 * Serializes a play stat's network type, proxy value and address as a Jce struct under tags 0 to
 * 2; the address is skipped when null, and every read is optional.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Network facts of a play stat.
 */
public final class VideoStatBaseInfo extends JceStruct {
    public int iNetType = 0;
    public int iProxy = 0;
    public String sIp = "";

    public void writeTo(JceOutputStream os) {
        os.write(iNetType, 0);
        os.write(iProxy, 1);
        if (sIp != null) os.write(sIp, 2);
    }

    public void readFrom(JceInputStream is) {
        iNetType = is.read(iNetType, 0, false);
        iProxy = is.read(iProxy, 1, false);
        sIp = is.readString(2, false);
    }
}
