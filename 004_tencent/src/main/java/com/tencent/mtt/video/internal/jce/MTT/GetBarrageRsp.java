/*
 * Response struct holding a list of BarrageInfo entries, a BarrageRange, a heartbeat integer and a
 * hash integer at JCE tags 0 to 3, all required when read. The decode samples for the list and the
 * range are built lazily inside readFrom, each right before the tag that needs it, and stay in
 * statics afterwards.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetBarrageRsp extends JceStruct {
    static BarrageRange defaultStRange;
    static ArrayList<BarrageInfo> defaultBarrageInfos;
    public int iHash;
    public int iHeartBeat;
    public BarrageRange stRange;
    public ArrayList<BarrageInfo> vBarrageInfo;

    public GetBarrageRsp() {
        vBarrageInfo = null;
        stRange = null;
        iHeartBeat = 0;
        iHash = 0;
    }

    public void readFrom(JceInputStream inputStream) {
        if(defaultBarrageInfos == null) {
            defaultBarrageInfos = new ArrayList<>();
            BarrageInfo sampleInfo = new BarrageInfo();
            defaultBarrageInfos.add(sampleInfo);
        }

        // The sample list's single BarrageInfo tells the stream how to decode each element, and
        // the cast turns the result back into a list.
        vBarrageInfo = (ArrayList)inputStream.read(defaultBarrageInfos, 0, true);
        if(defaultStRange == null) {
            defaultStRange = new BarrageRange();
        }

        stRange = (BarrageRange)inputStream.read(defaultStRange, 1, true);
        iHeartBeat = inputStream.read(iHeartBeat, 2, true);
        iHash = inputStream.read(iHash, 3, true);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(vBarrageInfo, 0);
        outputStream.write(stRange, 1);
        outputStream.write(iHeartBeat, 2);
        outputStream.write(iHash, 3);
    }
}
