/*
 * Wraps one BarrageData together with a friend flag and the sender's FriendInfo, all required when
 * read, plus an optional boolean at tag 3. The nested structs are decoded by passing static sample
 * instances to the stream. readFrom creates each sample lazily, just before the tag that needs it.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BarrageInfo extends JceStruct {
    static BarrageData defaultBarrageData;
    static FriendInfo defaultFriendInfo;
    public boolean OBSOLETE_isOp;
    public BarrageData stBarrageData;
    public FriendInfo stFriendInfo;
    public boolean isFriend;

    public BarrageInfo() {
        stBarrageData = null;
        isFriend = false;
        stFriendInfo = null;
        OBSOLETE_isOp = false;
    }

    public void readFrom(JceInputStream inputStream) {
        if(defaultBarrageData == null) {
            defaultBarrageData = new BarrageData();
        }

        // The sample must exist before this call. The cast is needed because the stream hands back
        // the general struct type.
        stBarrageData = (BarrageData)inputStream.read(defaultBarrageData, 0, true);
        isFriend = inputStream.read(isFriend, 1, true);
        if(defaultFriendInfo == null) {
            defaultFriendInfo = new FriendInfo();
        }

        stFriendInfo = (FriendInfo)inputStream.read(defaultFriendInfo, 2, true);
        // Tag 3 is the only optional field, so an absent value keeps the current field value,
        // false on a new instance.
        OBSOLETE_isOp = inputStream.read(OBSOLETE_isOp, 3, false);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(stBarrageData, 0);
        outputStream.write(isFriend, 1);
        outputStream.write(stFriendInfo, 2);
        outputStream.write(OBSOLETE_isOp, 3);
    }
}
