/*
 * Carries one played video's source, network, player and timing facts as a Jce struct for the stat
 * report. writeTo puts every field on the stream under a fixed numeric tag, 0 to 35, and readFrom
 * takes each back by the same tag. Both methods, and any peer that decodes the report, must agree
 * on every field's tag. Numeric fields are always written, while strings and the name bytes are
 * written only when not null. Every read is optional.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Facts of one played video and how its playing went, as the stat report sends them.
 */
public final class VideoSrcInfo extends JceStruct {
    public boolean bAutoPlay = false;
    public int iErrorCode = 0;
    public int iFrom = 0;
    public int iHttpStatus = 0;
    public int iNetType = 0;
    public int iPlayerErrorCode = 0;
    public int iPlayerType = 0;
    public int iProxy = 0;
    public int iRate = 0;
    public int iResolutionX = 0;
    public int iResolutionY = 0;
    public int iSniff = 0;
    public int iVideoType = 0;
    public long lConnectTime = 0;
    public long lDataFlowTime = 0;
    public long lDownloadSize = 0;
    public long lDownloadTime = 0;
    public long lPlayErrorTime = 0;
    public long lPlayRealTime = 0;
    public long lPlayStartTime = 0;
    public long lPlayTotalTime = 0;
    public long lSaveTime = 0;
    public long lStattisticTime = 0;
    public long lTotalTime = 0;
    public long lVideoId = 0;
    public String sCodingFormat = "";
    public String sContainerFormat = "";
    public String sErroInfo = "";
    public String sJavaLog = "";
    public String sPackageName = "";
    public String sPlayIP = "";
    public String sSrcUrl = "";
    public String sTrackLog = "";
    public String sUpgradeQua = "";
    public String sWebUrl = "";
    /**
     * The name is kept as raw bytes, not a String, so its encoding is left to whoever fills and
     * reads it; it starts null and is then left off the stream.
     */
    public byte[] strVideoName;

    public void writeTo(JceOutputStream os) {
        // Tags follow field order here; moving or reusing a tag changes the wire meaning of the
        // report, since a reader matches values by tag, not by position.
        os.write(bAutoPlay, 0);
        os.write(iErrorCode, 1);
        os.write(iFrom, 2);
        os.write(iHttpStatus, 3);
        os.write(iNetType, 4);
        os.write(iPlayerErrorCode, 5);
        os.write(iPlayerType, 6);
        os.write(iProxy, 7);
        os.write(iRate, 8);
        os.write(iResolutionX, 9);
        os.write(iResolutionY, 10);
        os.write(iSniff, 11);
        os.write(iVideoType, 12);
        os.write(lConnectTime, 13);
        os.write(lDataFlowTime, 14);
        os.write(lDownloadSize, 15);
        os.write(lDownloadTime, 16);
        os.write(lPlayErrorTime, 17);
        os.write(lPlayRealTime, 18);
        os.write(lPlayStartTime, 19);
        os.write(lPlayTotalTime, 20);
        os.write(lSaveTime, 21);
        os.write(lStattisticTime, 22);
        os.write(lTotalTime, 23);
        os.write(lVideoId, 24);
        // A null string is skipped rather than written, so its tag is simply absent from the
        // stream.
        if (sCodingFormat != null) os.write(sCodingFormat, 25);
        if (sContainerFormat != null) os.write(sContainerFormat, 26);
        if (sErroInfo != null) os.write(sErroInfo, 27);
        if (sJavaLog != null) os.write(sJavaLog, 28);
        if (sPackageName != null) os.write(sPackageName, 29);
        if (sPlayIP != null) os.write(sPlayIP, 30);
        if (sSrcUrl != null) os.write(sSrcUrl, 31);
        if (sTrackLog != null) os.write(sTrackLog, 32);
        if (sUpgradeQua != null) os.write(sUpgradeQua, 33);
        if (sWebUrl != null) os.write(sWebUrl, 34);
        if (strVideoName != null) os.write(strVideoName, 35);
    }

    public void readFrom(JceInputStream is) {
        // Each numeric read passes the field's current value as the default with required false,
        // so a tag missing from the stream leaves the field as it was, for example 0 after
        // construction.
        bAutoPlay = is.read(bAutoPlay, 0, false);
        iErrorCode = is.read(iErrorCode, 1, false);
        iFrom = is.read(iFrom, 2, false);
        iHttpStatus = is.read(iHttpStatus, 3, false);
        iNetType = is.read(iNetType, 4, false);
        iPlayerErrorCode = is.read(iPlayerErrorCode, 5, false);
        iPlayerType = is.read(iPlayerType, 6, false);
        iProxy = is.read(iProxy, 7, false);
        iRate = is.read(iRate, 8, false);
        iResolutionX = is.read(iResolutionX, 9, false);
        iResolutionY = is.read(iResolutionY, 10, false);
        iSniff = is.read(iSniff, 11, false);
        iVideoType = is.read(iVideoType, 12, false);
        lConnectTime = is.read(lConnectTime, 13, false);
        lDataFlowTime = is.read(lDataFlowTime, 14, false);
        lDownloadSize = is.read(lDownloadSize, 15, false);
        lDownloadTime = is.read(lDownloadTime, 16, false);
        lPlayErrorTime = is.read(lPlayErrorTime, 17, false);
        lPlayRealTime = is.read(lPlayRealTime, 18, false);
        lPlayStartTime = is.read(lPlayStartTime, 19, false);
        lPlayTotalTime = is.read(lPlayTotalTime, 20, false);
        lSaveTime = is.read(lSaveTime, 21, false);
        lStattisticTime = is.read(lStattisticTime, 22, false);
        lTotalTime = is.read(lTotalTime, 23, false);
        lVideoId = is.read(lVideoId, 24, false);
        // Strings are read with no default value to keep, so what an absent tag yields here is
        // decided by readString.
        sCodingFormat = is.readString(25, false);
        sContainerFormat = is.readString(26, false);
        sErroInfo = is.readString(27, false);
        sJavaLog = is.readString(28, false);
        sPackageName = is.readString(29, false);
        sPlayIP = is.readString(30, false);
        sSrcUrl = is.readString(31, false);
        sTrackLog = is.readString(32, false);
        sUpgradeQua = is.readString(33, false);
        sWebUrl = is.readString(34, false);
        // An empty array is passed only as the type template for the byte array read at tag 35.
        strVideoName = is.read(new byte[0], 35, false);
    }
}
