/*
 * Request struct with seven required JCE fields: a nested BarrageUserBase, a byte-array id, a
 * token, a web URL and three integers for show time, play time and a flag. readFrom creates each
 * decode sample just before the field that needs it, the struct sample before tag 0 and the
 * byte-array sample before tag 1, and keeps both in statics for later reads. writeTo emits the
 * same tags in the same order.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetBarrageReq extends JceStruct {
    static byte[] defaultSQBID;
    static BarrageUserBase defaultStUb;
    public int iFlag;
    public int iPlayTime;
    public int iShowTime;
    public byte[] sQBID;
    public String sToken;
    public String sWebUrl;
    public BarrageUserBase stUb;

    public GetBarrageReq() {
        stUb = null;
        sQBID = null;
        sToken = "";
        sWebUrl = "";
        iShowTime = 0;
        iPlayTime = 0;
        iFlag = 0;
    }

    public void readFrom(JceInputStream inputStream) {
        if(defaultStUb == null) {
            defaultStUb = new BarrageUserBase();
        }

        stUb = (BarrageUserBase)inputStream.read(defaultStUb, 0, true);
        if(defaultSQBID == null) {
            defaultSQBID = new byte[1];
            byte[] defaultBytes = defaultSQBID;
            byte zero = 0;
            defaultBytes[0] = zero;
        }

        sQBID = inputStream.read(defaultSQBID, 1, true);
        sToken = inputStream.readString(2, true);
        sWebUrl = inputStream.readString(3, true);
        // All three integers are required, so a stream missing any of them fails to decode instead
        // of keeping the defaults.
        iShowTime = inputStream.read(iShowTime, 4, true);
        iPlayTime = inputStream.read(iPlayTime, 5, true);
        iFlag = inputStream.read(iFlag, 6, true);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(stUb, 0);
        outputStream.write(sQBID, 1);
        outputStream.write(sToken, 2);
        outputStream.write(sWebUrl, 3);
        outputStream.write(iShowTime, 4);
        outputStream.write(iPlayTime, 5);
        outputStream.write(iFlag, 6);
    }
}
