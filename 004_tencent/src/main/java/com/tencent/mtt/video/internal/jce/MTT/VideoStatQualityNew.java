/*
 * Holds the quality facts of one play as a Jce struct nested under tag 4 of VideoStatPlayInfo:
 * error codes, player type, rate, resolution, timings, sizes and source addresses. It shares many
 * field names with VideoSrcInfo but uses its own tags, 0 to 22, so values cannot be matched
 * between the two by tag number.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Quality facts of a play stat.
 */
public final class VideoStatQualityNew extends JceStruct {
    public int iErrorCode = 0;
    public int iHttpStatus = 0;
    public int iPlayerErrorCode = 0;
    public int iPlayerType = 0;
    public int iRate = 0;
    public int iResolutionX = 0;
    public int iResolutionY = 0;
    public long lConnectTime = 0;
    public long lDataFlowTime = 0;
    public long lDownloadSize = 0;
    public long lDownloadTime = 0;
    public long lPlayErrorTime = 0;
    public long lPlayStartTime = 0;
    public long lPlayTime = 0;
    public long lTotalTime = 0;
    public long lVideoId = 0;
    public String sCodingFormat = "";
    public String sContainerFormat = "";
    public String sErrorSrcJumpUrl = "";
    public String sJavaLog = "";
    public String sPlayIP = "";
    public String sPlayUrl = "";
    public byte[] strVideoName;

    public void writeTo(JceOutputStream os) {
        // The sixteen numeric fields, seven ints then nine longs, are always written at tags 0 to
        // 15, even when 0.
        os.write(iErrorCode, 0);
        os.write(iHttpStatus, 1);
        os.write(iPlayerErrorCode, 2);
        os.write(iPlayerType, 3);
        os.write(iRate, 4);
        os.write(iResolutionX, 5);
        os.write(iResolutionY, 6);
        os.write(lConnectTime, 7);
        os.write(lDataFlowTime, 8);
        os.write(lDownloadSize, 9);
        os.write(lDownloadTime, 10);
        os.write(lPlayErrorTime, 11);
        os.write(lPlayStartTime, 12);
        os.write(lPlayTime, 13);
        os.write(lTotalTime, 14);
        os.write(lVideoId, 15);
        // Strings at tags 16 to 21 and the name bytes at tag 22 are written only when not null, so
        // a null field leaves its tag out of the stream.
        if (sCodingFormat != null) os.write(sCodingFormat, 16);
        if (sContainerFormat != null) os.write(sContainerFormat, 17);
        if (sErrorSrcJumpUrl != null) os.write(sErrorSrcJumpUrl, 18);
        if (sJavaLog != null) os.write(sJavaLog, 19);
        if (sPlayIP != null) os.write(sPlayIP, 20);
        if (sPlayUrl != null) os.write(sPlayUrl, 21);
        if (strVideoName != null) os.write(strVideoName, 22);
    }

    public void readFrom(JceInputStream is) {
        // Each numeric read uses the field's current value as the default, so with required false
        // a missing tag leaves the field unchanged.
        iErrorCode = is.read(iErrorCode, 0, false);
        iHttpStatus = is.read(iHttpStatus, 1, false);
        iPlayerErrorCode = is.read(iPlayerErrorCode, 2, false);
        iPlayerType = is.read(iPlayerType, 3, false);
        iRate = is.read(iRate, 4, false);
        iResolutionX = is.read(iResolutionX, 5, false);
        iResolutionY = is.read(iResolutionY, 6, false);
        lConnectTime = is.read(lConnectTime, 7, false);
        lDataFlowTime = is.read(lDataFlowTime, 8, false);
        lDownloadSize = is.read(lDownloadSize, 9, false);
        lDownloadTime = is.read(lDownloadTime, 10, false);
        lPlayErrorTime = is.read(lPlayErrorTime, 11, false);
        lPlayStartTime = is.read(lPlayStartTime, 12, false);
        lPlayTime = is.read(lPlayTime, 13, false);
        lTotalTime = is.read(lTotalTime, 14, false);
        lVideoId = is.read(lVideoId, 15, false);
        sCodingFormat = is.readString(16, false);
        sContainerFormat = is.readString(17, false);
        sErrorSrcJumpUrl = is.readString(18, false);
        sJavaLog = is.readString(19, false);
        sPlayIP = is.readString(20, false);
        sPlayUrl = is.readString(21, false);
        // An empty array only tells the read which type to decode at tag 22.
        strVideoName = is.read(new byte[0], 22, false);
    }
}
