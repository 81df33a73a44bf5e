/*
 * Identifies a user by an integer type at tag 0 and a string id at tag 1. Both are required when
 * read, and writeTo writes both unconditionally.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BarrageUserBase extends JceStruct {
    static int defaultEType;
    public int eType;
    public String sUID;

    public BarrageUserBase() {
        eType = 0;
        sUID = "";
    }

    public void readFrom(JceInputStream inputStream) {
        eType = inputStream.read(eType, 0, true);
        sUID = inputStream.readString(1, true);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(eType, 0);
        outputStream.write(sUID, 1);
    }
}
