/*
 * Carries a flat record of thirty-one player log fields (strings, ints, one long and one byte
 * array) and converts it to and from the JCE tagged binary format. writeTo and readFrom give each
 * field the same tag, numbered 0 through 30, so a record written by one reads back field for field
 * through the other. Every field is optional on the wire: null references are left out when
 * writing, and every read is made with the not-required flag.
 */
package com.tencent.mtt.video.internal.jce.circle;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CircleLivePlayerLogInfo extends JceStruct
{
  /**
   * Sample array passed to the stream when reading tag 1, so that the tag decodes as bytes. The
   * class only reads it, and its single element is set to 0 in the static block.
   */
  static byte[] cache_sLiveName = new byte['\001'];
  public int iAppCpu = 0;
  public int iCacheFrameNumber = 0;
  public String sBuildDisplay = "";
  public String sVideoUrl = "";
  public String sCdnNode = "";
  public String sLineId = "";
  public int iLagTime = 0;
  public int iResolutionX = 0;
  public String sChannelId = "";
  public String sContainerFormat = "";
  public int iDecType = 0;
  public String sWebUrl = "";
  public int iNetType = 0;
  public int iGlobalCpu = 0;
  public int iLiveStatus = 0;
  public int iStreamRate = 0;
  public int iDecFps = 0;
  public int iPlayerErrorCode = 0;
  public int iEncFps = 0;
  public int iResolutionY = 0;
  public byte[] sLiveName = null;
  public String sPostId = "";
  public String sErrorInfo = "";
  public int iLiveTime = 0;
  public String sBusinessId = "";
  public int iFirstFrameTime = 0;
  public int iShowTime = 0;
  public int iDownloadSpeed = 0;
  public String sCodingFormat = "";
  public long lStartTime = 0L;
  public String sJavaLog = "";

  static
  {
    cache_sLiveName[0] = 0;
  }

  public CircleLivePlayerLogInfo()
  {
  }

  /**
   * Sets every field in tag order and stores arrays and strings by reference. A null passed here
   * means writeTo leaves that field out.
   */
  public CircleLivePlayerLogInfo(String sBusinessId, byte[] sLiveName, String sChannelId, String sPostId, String sLineId, String sContainerFormat, String sCodingFormat, int iResolutionX, int iResolutionY, int iAppCpu, int iGlobalCpu, int iDownloadSpeed, int iStreamRate, int iNetType, String sBuildDisplay, int iDecType, long lStartTime, int iCacheFrameNumber, int iDecFps, int iFirstFrameTime, int iLagTime, int iPlayerErrorCode, int iShowTime, int iLiveTime, int iLiveStatus, String sJavaLog, String sErrorInfo, String sWebUrl, String sVideoUrl, String sCdnNode, int iEncFps)
  {
    this.sBusinessId = sBusinessId;
    this.sLiveName = sLiveName;
    this.sChannelId = sChannelId;
    this.sPostId = sPostId;
    this.sLineId = sLineId;
    this.sContainerFormat = sContainerFormat;
    this.sCodingFormat = sCodingFormat;
    this.iResolutionX = iResolutionX;
    this.iResolutionY = iResolutionY;
    this.iAppCpu = iAppCpu;
    this.iGlobalCpu = iGlobalCpu;
    this.iDownloadSpeed = iDownloadSpeed;
    this.iStreamRate = iStreamRate;
    this.iNetType = iNetType;
    this.sBuildDisplay = sBuildDisplay;
    this.iDecType = iDecType;
    this.lStartTime = lStartTime;
    this.iCacheFrameNumber = iCacheFrameNumber;
    this.iDecFps = iDecFps;
    this.iFirstFrameTime = iFirstFrameTime;
    this.iLagTime = iLagTime;
    this.iPlayerErrorCode = iPlayerErrorCode;
    this.iShowTime = iShowTime;
    this.iLiveTime = iLiveTime;
    this.iLiveStatus = iLiveStatus;
    this.sJavaLog = sJavaLog;
    this.sErrorInfo = sErrorInfo;
    this.sWebUrl = sWebUrl;
    this.sVideoUrl = sVideoUrl;
    this.sCdnNode = sCdnNode;
    this.iEncFps = iEncFps;
  }

  /**
   * Writes fields in ascending tag order. Primitive fields are always written, even when zero,
   * while each reference field is written only if non-null, so the receiver sees its tag as
   * absent.
   */
  public void writeTo(JceOutputStream os)
  {
    if (this.sBusinessId != null)
      os.write(this.sBusinessId, 0);
    // Tag 1 is written as a byte array, unlike the other s-prefixed fields, which are all strings.
    if (this.sLiveName != null)
      os.write(this.sLiveName, 1);
    if (this.sChannelId != null)
      os.write(this.sChannelId, 2);
    if (this.sPostId != null)
      os.write(this.sPostId, 3);
    if (this.sLineId != null)
      os.write(this.sLineId, 4);
    if (this.sContainerFormat != null)
      os.write(this.sContainerFormat, 5);
    if (this.sCodingFormat != null)
      os.write(this.sCodingFormat, 6);
    os.write(this.iResolutionX, 7);
    os.write(this.iResolutionY, 8);
    os.write(this.iAppCpu, 9);
    os.write(this.iGlobalCpu, 10);
    os.write(this.iDownloadSpeed, 11);
    os.write(this.iStreamRate, 12);
    os.write(this.iNetType, 13);
    if (this.sBuildDisplay != null)
      os.write(this.sBuildDisplay, 14);
    os.write(this.iDecType, 15);
    // This is the only 64-bit field, so readFrom must read tag 16 back as a long to keep the types
    // matched.
    os.write(this.lStartTime, 16);
    os.write(this.iCacheFrameNumber, 17);
    os.write(this.iDecFps, 18);
    os.write(this.iFirstFrameTime, 19);
    os.write(this.iLagTime, 20);
    os.write(this.iPlayerErrorCode, 21);
    os.write(this.iShowTime, 22);
    os.write(this.iLiveTime, 23);
    os.write(this.iLiveStatus, 24);
    if (this.sJavaLog != null)
      os.write(this.sJavaLog, 25);
    if (this.sErrorInfo != null)
      os.write(this.sErrorInfo, 26);
    if (this.sWebUrl != null)
      os.write(this.sWebUrl, 27);
    if (this.sVideoUrl != null)
      os.write(this.sVideoUrl, 28);
    if (this.sCdnNode != null)
      os.write(this.sCdnNode, 29);
    os.write(this.iEncFps, 30);
  }

  /**
   * Reads every tag as optional. Each int and long read passes the field's current value as its
   * default, so a field whose tag is absent keeps what it held before. Reusing one instance for
   * several reads can therefore carry old numbers into a new record.
   */
  public void readFrom(JceInputStream is)
  {
    this.sBusinessId = is.readString(0, false);
    // The shared sample array serves only as the type hint for decoding tag 1 as bytes.
    this.sLiveName = is.read(cache_sLiveName, 1, false);
    this.sChannelId = is.readString(2, false);
    this.sPostId = is.readString(3, false);
    this.sLineId = is.readString(4, false);
    this.sContainerFormat = is.readString(5, false);
    this.sCodingFormat = is.readString(6, false);
    this.iResolutionX = is.read(this.iResolutionX, 7, false);
    this.iResolutionY = is.read(this.iResolutionY, 8, false);
    this.iAppCpu = is.read(this.iAppCpu, 9, false);
    this.iGlobalCpu = is.read(this.iGlobalCpu, 10, false);
    this.iDownloadSpeed = is.read(this.iDownloadSpeed, 11, false);
    this.iStreamRate = is.read(this.iStreamRate, 12, false);
    this.iNetType = is.read(this.iNetType, 13, false);
    this.sBuildDisplay = is.readString(14, false);
    this.iDecType = is.read(this.iDecType, 15, false);
    this.lStartTime = is.read(this.lStartTime, 16, false);
    this.iCacheFrameNumber = is.read(this.iCacheFrameNumber, 17, false);
    this.iDecFps = is.read(this.iDecFps, 18, false);
    this.iFirstFrameTime = is.read(this.iFirstFrameTime, 19, false);
    this.iLagTime = is.read(this.iLagTime, 20, false);
    this.iPlayerErrorCode = is.read(this.iPlayerErrorCode, 21, false);
    this.iShowTime = is.read(this.iShowTime, 22, false);
    this.iLiveTime = is.read(this.iLiveTime, 23, false);
    this.iLiveStatus = is.read(this.iLiveStatus, 24, false);
    this.sJavaLog = is.readString(25, false);
    this.sErrorInfo = is.readString(26, false);
    this.sWebUrl = is.readString(27, false);
    this.sVideoUrl = is.readString(28, false);
    this.sCdnNode = is.readString(29, false);
    // Tag 30 is the highest in use. A new field needs the same new tag number and type here and in
    // writeTo.
    this.iEncFps = is.read(this.iEncFps, 30, false);
  }
}
