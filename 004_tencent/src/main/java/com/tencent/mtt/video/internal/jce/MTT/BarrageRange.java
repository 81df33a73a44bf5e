/*
 * A pair of integers, iStart at tag 0 and iEnd at tag 1. Both are required when read from a JCE
 * stream and are written in the same order.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BarrageRange extends JceStruct {
    public int iEnd;
    public int iStart;

    public BarrageRange() {
        iStart = 0;
        iEnd = 0;
    }

    public void readFrom(JceInputStream inputStream) {
        iStart = inputStream.read(iStart, 0, true);
        iEnd = inputStream.read(iEnd, 1, true);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(iStart, 0);
        outputStream.write(iEnd, 1);
    }
}
