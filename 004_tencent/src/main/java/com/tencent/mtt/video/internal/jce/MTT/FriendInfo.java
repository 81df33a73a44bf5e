/*
 * Describes a user through a byte-array id, an integer type, a string uid, a nickname and an
 * avatar URL at JCE tags 0 to 4. Every one is required when read and is written without null
 * checks. The byte-array sample used to decode tag 0 is created on the first readFrom call and
 * then shared by all instances.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FriendInfo extends JceStruct {
    static int defaultEType;
    static byte[] defaultSQBID;
    public String sAvatarUrl;
    public String sNickName;
    public String sUID;
    public byte[] sQBID;
    public int eType;

    public FriendInfo() {
        sQBID = null;
        eType = 0;
        sUID = "";
        sNickName = "";
        sAvatarUrl = "";
    }

    public void readFrom(JceInputStream inputStream) {
        if(defaultSQBID == null) {
            defaultSQBID = new byte[1];
            byte[] defaultBytes = defaultSQBID;
            byte zero = 0;
            defaultBytes[0] = zero;
        }

        sQBID = inputStream.read(defaultSQBID, 0, true);
        eType = inputStream.read(eType, 1, true);
        sUID = inputStream.readString(2, true);
        sNickName = inputStream.readString(3, true);
        sAvatarUrl = inputStream.readString(4, true);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(sQBID, 0);
        outputStream.write(eType, 1);
        outputStream.write(sUID, 2);
        outputStream.write(sNickName, 3);
        outputStream.write(sAvatarUrl, 4);
    }
}
