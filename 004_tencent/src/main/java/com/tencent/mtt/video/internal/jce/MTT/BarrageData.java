/*
 * One barrage entry stored under JCE tags 0 to 5. The byte-array id, the show time and the text
 * content are required when read, while the op flag, the avatar URL and the nickname are optional.
 * readFrom builds a shared one-byte sample array the first time it runs, and writeTo skips the two
 * optional strings when they are null.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BarrageData extends JceStruct {
    /**
     * This array is created on the first readFrom and then reused by every instance. It only tells
     * the stream that tag 0 holds bytes.
     */
    static byte[] defaultSQBID;
    public String avatarUrl;
    public boolean isOp;
    public long iShowTime;
    public String nickname;
    public String sContent;
    public byte[] sQBID;

    public BarrageData() {
        sQBID = null;
        iShowTime = 0L;
        sContent = "";
        isOp = false;
        avatarUrl = "";
        nickname = "";
    }

    public void readFrom(JceInputStream inputStream) {
        if(defaultSQBID == null) {
            defaultSQBID = new byte[1];
            byte[] defaultBytes = defaultSQBID;
            byte zero = 0;
            defaultBytes[0] = zero;
        }

        sQBID = inputStream.read(defaultSQBID, 0, true);
        iShowTime = inputStream.read(iShowTime, 1, true);
        sContent = inputStream.readString(2, true);
        // Optional tags from 3 on fall back to the current field value when absent.
        isOp = inputStream.read(isOp, 3, false);
        avatarUrl = inputStream.readString(4, false);
        nickname = inputStream.readString(5, false);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(sQBID, 0);
        outputStream.write(iShowTime, 1);
        outputStream.write(sContent, 2);
        outputStream.write(isOp, 3);
        // Only the optional strings are null-checked. The required fields at tags 0 to 3 are
        // always written.
        if(avatarUrl != null) {
            outputStream.write(avatarUrl, 4);
        }

        if(nickname != null) {
            outputStream.write(nickname, 5);
        }

    }
}
