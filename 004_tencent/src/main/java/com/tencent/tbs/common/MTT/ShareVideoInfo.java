/*
 * Serializes the share's title as JCE tag 0 and its address as tag 1. A null field is skipped on
 * write, and both fields are read back as optional.
 */
package com.tencent.tbs.common.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * What a video share carries: its title and address.
 */
public final class ShareVideoInfo extends JceStruct {
    public String sTitle = "";
    public String sUrl = "";

    public void writeTo(JceOutputStream os) {
        if (sTitle != null) os.write(sTitle, 0);
        if (sUrl != null) os.write(sUrl, 1);
    }

    public void readFrom(JceInputStream is) {
        sTitle = is.readString(0, false);
        sUrl = is.readString(1, false);
    }
}
