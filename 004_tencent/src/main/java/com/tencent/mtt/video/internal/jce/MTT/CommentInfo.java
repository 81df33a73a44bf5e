/*
 * One comment record stored under JCE tags 0 to 8. User id, nickname, face icon and text (tags 0
 * to 3) are required when read. The comment URL, publish time, praise count and the two refer
 * fields (tags 4 to 8) are optional. writeTo uses the same tag numbers and drops only the optional
 * strings when they are null, so instances built with null for those arguments still round-trip
 * through readFrom.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommentInfo extends JceStruct {
    public int iPraiseNum;
    public long lPublishTime;
    public String sCommentUrl;
    public String sFaceIcon;
    public String sNickName;
    public String sReferText;
    public String sReferUser;
    public String sText;
    public String sUserId;

    public CommentInfo() {
        sUserId = "";
        sNickName = "";
        sFaceIcon = "";
        sText = "";
        sCommentUrl = "";
        lPublishTime = 0L;
        iPraiseNum = 0;
        sReferText = "";
        sReferUser = "";
    }

    /**
     * Defaults are assigned and then replaced by the arguments. The strings at tags 0 to 3 are
     * written without null checks, so non-null values belong there.
     */
    public CommentInfo(String sUserId, String sNickName, String sFaceIcon, String sText, String sCommentUrl, long lPublishTime, int iPraiseNum, String sReferText, String sReferUser) {
        this.sUserId = "";
        this.sNickName = "";
        this.sFaceIcon = "";
        this.sText = "";
        this.sCommentUrl = "";
        this.lPublishTime = 0L;
        this.iPraiseNum = 0;
        this.sReferText = "";
        this.sReferUser = "";
        this.sUserId = sUserId;
        this.sNickName = sNickName;
        this.sFaceIcon = sFaceIcon;
        this.sText = sText;
        this.sCommentUrl = sCommentUrl;
        this.lPublishTime = lPublishTime;
        this.iPraiseNum = iPraiseNum;
        this.sReferText = sReferText;
        this.sReferUser = sReferUser;
    }

    public void readFrom(JceInputStream inputStream) {
        sUserId = inputStream.readString(0, true);
        sNickName = inputStream.readString(1, true);
        sFaceIcon = inputStream.readString(2, true);
        sText = inputStream.readString(3, true);
        sCommentUrl = inputStream.readString(4, false);
        // The current field value is the fallback for absent optional numbers, so publish time and
        // praise count stay 0 on a fresh instance.
        lPublishTime = inputStream.read(lPublishTime, 5, false);
        iPraiseNum = inputStream.read(iPraiseNum, 6, false);
        sReferText = inputStream.readString(7, false);
        sReferUser = inputStream.readString(8, false);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(sUserId, 0);
        outputStream.write(sNickName, 1);
        outputStream.write(sFaceIcon, 2);
        outputStream.write(sText, 3);
        if(sCommentUrl != null) {
            outputStream.write(sCommentUrl, 4);
        }

        // Optional numeric fields are always written, even when they are 0, because primitives
        // cannot be null.
        outputStream.write(lPublishTime, 5);
        outputStream.write(iPraiseNum, 6);
        if(sReferText != null) {
            outputStream.write(sReferText, 7);
        }

        if(sReferUser != null) {
            outputStream.write(sReferUser, 8);
        }

    }
}
