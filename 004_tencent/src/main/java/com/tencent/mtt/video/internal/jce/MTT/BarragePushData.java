/*
 * A pushed batch of BarrageInfo entries at tag 0 plus an integer hash at tag 1, both required when
 * read from a JCE stream.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BarragePushData extends JceStruct {
    static ArrayList<BarrageInfo> defaultBarrageInfos;
    public int iHash;
    public ArrayList<BarrageInfo> vBarrageInfo;

    public BarragePushData() {
        vBarrageInfo = null;
        iHash = 0;
    }

    public void readFrom(JceInputStream inputStream) {
        // The one-element sample list is built on the first read and kept for later reads. Its
        // BarrageInfo element tells the stream how to decode each list entry.
        if(defaultBarrageInfos == null) {
            defaultBarrageInfos = new ArrayList<>();
            BarrageInfo sampleInfo = new BarrageInfo();
            defaultBarrageInfos.add(sampleInfo);
        }

        vBarrageInfo = (ArrayList)inputStream.read(defaultBarrageInfos, 0, true);
        iHash = inputStream.read(iHash, 1, true);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(vBarrageInfo, 0);
        outputStream.write(iHash, 1);
    }
}
