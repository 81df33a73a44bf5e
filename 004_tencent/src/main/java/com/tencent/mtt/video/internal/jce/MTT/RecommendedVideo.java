/*
 * Holds one recommended video item and converts it to and from the Jce tagged binary format, with
 * one numbered tag per field from 0 to 33. writeTo and readFrom must give each field the same tag,
 * so any added or moved field has to change in both methods together. The static sample
 * collections tell the decoder the key, value and element types of the map at tag 20 and the list
 * at tag 25. These samples are filled once by the static block and shared by all instances. A
 * default-constructed object starts from the field initialisers and is then filled by readFrom,
 * while the full constructor sets all 34 fields at once.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RecommendedVideo extends JceStruct
{
  /**
   * Sample map given to the decoder for tag 20 only as a type hint, so it can build a
   * String-to-String map.
   */
  static Map<String, String> cache_abTestPra = new HashMap();
  /**
   * Sample list for tag 25, created and given its single OpLongVideo element in the static block.
   */
  static ArrayList<OpLongVideo> cache_vOpLongVideo;
  static int cache_businessId = 0;
  static int cache_playmode = 0;

  public long vid = 0L;
  public int iSrc = 0;
  public int iType = 0;
  public double weight = 0.0D;
  public String sTitle = "";
  public String sPlayUrl = "";
  public String sImgUrl = "";
  public int iRunTime = 0;
  public String reason = "";
  public boolean isBigPic = false;
  public int iCommentNum = 0;
  public int playmode = 0;
  public int playCount = 0;
  public int iTagId = 0;
  public String sPageUrl = "";
  public String sFrom = "";
  public int publishTime = 0;
  public int businessId = 0;
  public boolean isOpVideo = false;
  public int iPosition = 0;
  public Map<String, String> abTestPra = null;
  public int iPraiseNum = 0;
  public String sVideoRefer = "";
  public String sBarePlayUrl = "";
  public boolean bBanner = false;
  public ArrayList<OpLongVideo> vOpLongVideo = null;
  public String sCdnPlayUrl = "";
  public int iSniffTimeOut = 10000;
  public String sCdnFileId = "";
  public long lCdnValidTime = 0L;
  public boolean isQBGuid = false;
  public int iShareNum = 0;
  public String sUserIcon = "";
  public String sMediaId = "";

  public RecommendedVideo()
  {
  }

  /**
   * Stores each of the 34 arguments as given, nulls included; whether a null reference is later
   * encoded or skipped depends on writeTo's per-field null checks.
   */
  public RecommendedVideo(long vid, int iSrc, int iType, double weight, String sTitle, String sPlayUrl, String sImgUrl, int iRunTime, String reason, boolean isBigPic, int iCommentNum, int playmode, int playCount, int iTagId, String sPageUrl, String sFrom, int publishTime, int businessId, boolean isOpVideo, int iPosition, Map<String, String> abTestPra, int iPraiseNum, String sVideoRefer, String sBarePlayUrl, boolean bBanner, ArrayList<OpLongVideo> vOpLongVideo, String sCdnPlayUrl, int iSniffTimeOut, String sCdnFileId, long lCdnValidTime, boolean isQBGuid, int iShareNum, String sUserIcon, String sMediaId)
  {
    this.vid = vid;
    this.iSrc = iSrc;
    this.iType = iType;
    this.weight = weight;
    this.sTitle = sTitle;
    this.sPlayUrl = sPlayUrl;
    this.sImgUrl = sImgUrl;
    this.iRunTime = iRunTime;
    this.reason = reason;
    this.isBigPic = isBigPic;
    this.iCommentNum = iCommentNum;
    this.playmode = playmode;
    this.playCount = playCount;
    this.iTagId = iTagId;
    this.sPageUrl = sPageUrl;
    this.sFrom = sFrom;
    this.publishTime = publishTime;
    this.businessId = businessId;
    this.isOpVideo = isOpVideo;
    this.iPosition = iPosition;
    this.abTestPra = abTestPra;
    this.iPraiseNum = iPraiseNum;
    this.sVideoRefer = sVideoRefer;
    this.sBarePlayUrl = sBarePlayUrl;
    this.bBanner = bBanner;
    this.vOpLongVideo = vOpLongVideo;
    this.sCdnPlayUrl = sCdnPlayUrl;
    this.iSniffTimeOut = iSniffTimeOut;
    this.sCdnFileId = sCdnFileId;
    this.lCdnValidTime = lCdnValidTime;
    this.isQBGuid = isQBGuid;
    this.iShareNum = iShareNum;
    this.sUserIcon = sUserIcon;
    this.sMediaId = sMediaId;
  }

  /**
   * Writes fields in ascending tag order. Primitives and the three strings at tags 4 to 6 are
   * always written, while every other reference field is skipped when null, which leaves its tag
   * out of the output.
   */
  public void writeTo(JceOutputStream os)
  {
    os.write(this.vid, 0);
    os.write(this.iSrc, 1);
    os.write(this.iType, 2);
    os.write(this.weight, 3);
    os.write(this.sTitle, 4);
    os.write(this.sPlayUrl, 5);
    os.write(this.sImgUrl, 6);
    os.write(this.iRunTime, 7);

    // Leaving tag 8 out is accepted on decode because readFrom reads it as optional.
    if (this.reason != null)
      os.write(this.reason, 8);
    os.write(this.isBigPic, 9);
    os.write(this.iCommentNum, 10);
    os.write(this.playmode, 11);
    os.write(this.playCount, 12);
    os.write(this.iTagId, 13);

    if (this.sPageUrl != null)
      os.write(this.sPageUrl, 14);

    if (this.sFrom != null)
      os.write(this.sFrom, 15);
    os.write(this.publishTime, 16);
    os.write(this.businessId, 17);
    os.write(this.isOpVideo, 18);
    os.write(this.iPosition, 19);

    // The map and list fields start out null, so on a default-constructed object tags 20 and 25
    // are omitted unless they have been set.
    if (this.abTestPra != null)
      os.write(this.abTestPra, 20);
    os.write(this.iPraiseNum, 21);

    if (this.sVideoRefer != null)
      os.write(this.sVideoRefer, 22);

    if (this.sBarePlayUrl != null)
      os.write(this.sBarePlayUrl, 23);
    os.write(this.bBanner, 24);

    if (this.vOpLongVideo != null)
      os.write(this.vOpLongVideo, 25);

    if (this.sCdnPlayUrl != null)
      os.write(this.sCdnPlayUrl, 26);
    os.write(this.iSniffTimeOut, 27);

    if (this.sCdnFileId != null)
      os.write(this.sCdnFileId, 28);
    os.write(this.lCdnValidTime, 29);
    os.write(this.isQBGuid, 30);
    os.write(this.iShareNum, 31);

    if (this.sUserIcon != null)
      os.write(this.sUserIcon, 32);

    if (this.sMediaId != null)
      os.write(this.sMediaId, 33);
  }

  /**
   * Tags 0 to 6 are read as required and tags 7 to 33 as optional. Each optional primitive read
   * passes the current field value as its fallback. For example, decoding a message that carries
   * only tags 0 to 6 into a new object leaves iSniffTimeOut at 10000 and iRunTime at 0.
   */
  public void readFrom(JceInputStream is)
  {
    this.vid = is.read(this.vid, 0, true);
    this.iSrc = is.read(this.iSrc, 1, true);
    this.iType = is.read(this.iType, 2, true);
    this.weight = is.read(this.weight, 3, true);
    this.sTitle = is.readString(4, true);
    this.sPlayUrl = is.readString(5, true);
    this.sImgUrl = is.readString(6, true);
    this.iRunTime = is.read(this.iRunTime, 7, false);
    this.reason = is.readString(8, false);
    this.isBigPic = is.read(this.isBigPic, 9, false);
    this.iCommentNum = is.read(this.iCommentNum, 10, false);
    this.playmode = is.read(this.playmode, 11, false);
    this.playCount = is.read(this.playCount, 12, false);
    this.iTagId = is.read(this.iTagId, 13, false);
    this.sPageUrl = is.readString(14, false);
    this.sFrom = is.readString(15, false);
    this.publishTime = is.read(this.publishTime, 16, false);
    this.businessId = is.read(this.businessId, 17, false);
    this.isOpVideo = is.read(this.isOpVideo, 18, false);
    this.iPosition = is.read(this.iPosition, 19, false);
    // The sample map supplies the key and value types. The cast is unchecked, so the declared
    // generic type holds only if the encoded map really has string keys and values.
    this.abTestPra = ((Map)is.read(cache_abTestPra, 20, false));
    this.iPraiseNum = is.read(this.iPraiseNum, 21, false);
    this.sVideoRefer = is.readString(22, false);
    this.sBarePlayUrl = is.readString(23, false);
    this.bBanner = is.read(this.bBanner, 24, false);
    // The element type comes from the sample list, and the unchecked cast depends on the encoded
    // elements being OpLongVideo structs.
    this.vOpLongVideo = ((ArrayList)is.read(cache_vOpLongVideo, 25, false));
    this.sCdnPlayUrl = is.readString(26, false);
    this.iSniffTimeOut = is.read(this.iSniffTimeOut, 27, false);
    this.sCdnFileId = is.readString(28, false);
    this.lCdnValidTime = is.read(this.lCdnValidTime, 29, false);
    this.isQBGuid = is.read(this.isQBGuid, 30, false);
    this.iShareNum = is.read(this.iShareNum, 31, false);
    this.sUserIcon = is.readString(32, false);
    this.sMediaId = is.readString(33, false);
  }

  // Sample entries tell the Jce reader which key, value and element types to decode.
  static
  {
    String key = "";
    String value = "";
    cache_abTestPra.put(key, value);
    cache_vOpLongVideo = new ArrayList();
    // A default OpLongVideo is the element sample that the decoder copies the type from for tag
    // 25.
    OpLongVideo sampleVideo = new OpLongVideo();
    cache_vOpLongVideo.add(sampleVideo);
  }
}
