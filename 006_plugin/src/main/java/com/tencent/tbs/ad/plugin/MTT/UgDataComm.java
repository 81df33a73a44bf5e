/*
 * Holds an 18-field record and moves it through a JCE stream with one tag per field, from 0 to 17
 * in declaration order. The fields are a float, nine strings, a list of UgPicInfo, two int codes,
 * a map from int keys to string lists, nested UITypeInfo and UgIndustry structs, a
 * string-to-string map and a byte array. writeTo always emits the float and the two ints and skips
 * any other field that is null. readFrom reads every tag as optional, in ascending order, using
 * static prototypes built once when the class loads.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class UgDataComm extends JceStruct {

  public float fPrice = 0;

  public String sLinkUrl = "";

  public String sCreateId = "";

  public ArrayList<UgPicInfo> vPicInfo = null;

  public String sTitle = "";

  public String sDesc = "";

  public int eUGDataSourceType = 0;

  public int eBidType = 0;

  public Map<Integer, ArrayList<String>> mStatUrl = null;

  public UITypeInfo stUgUITypeInfo = null;

  public UgIndustry stUgIndustry = null;

  public String sAttachDesc = "";

  public String sButtonText = "";

  public String sAderId = "";

  public Map<String, String> mUgUgDataCommExt = null;

  public byte[] vbUIDataInfoEx = null;

  public String sUgStatCommonInfo = "";

  public String sItemID = "";

  public UgDataComm() {

  }

  /**
   * Takes all 18 values in tag order, from fPrice for tag 0 through sItemID for tag 17, and stores
   * each reference as given without checks.
   */
  public UgDataComm(float fPrice, String sLinkUrl, String sCreateId,
      ArrayList<UgPicInfo> vPicInfo, String sTitle, String sDesc, int eUGDataSourceType,
      int eBidType, Map<Integer, ArrayList<String>> mStatUrl, UITypeInfo stUgUITypeInfo,
      UgIndustry stUgIndustry, String sAttachDesc, String sButtonText, String sAderId,
      Map<String, String> mUgUgDataCommExt, byte[] vbUIDataInfoEx, String sUgStatCommonInfo,
      String sItemID) {
    this.fPrice = fPrice;
    this.sLinkUrl = sLinkUrl;
    this.sCreateId = sCreateId;
    this.vPicInfo = vPicInfo;
    this.sTitle = sTitle;
    this.sDesc = sDesc;
    this.eUGDataSourceType = eUGDataSourceType;
    this.eBidType = eBidType;
    this.mStatUrl = mStatUrl;
    this.stUgUITypeInfo = stUgUITypeInfo;
    this.stUgIndustry = stUgIndustry;
    this.sAttachDesc = sAttachDesc;
    this.sButtonText = sButtonText;
    this.sAderId = sAderId;
    this.mUgUgDataCommExt = mUgUgDataCommExt;
    this.vbUIDataInfoEx = vbUIDataInfoEx;
    this.sUgStatCommonInfo = sUgStatCommonInfo;
    this.sItemID = sItemID;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // On a default-constructed object every string is empty but not null, and every list, map,
    // struct and array is null. writeTo therefore emits tags 0, 1, 2, 4, 5, 6, 7, 11, 12, 13, 16
    // and 17, and skips tags 3, 8, 9, 10, 14 and 15.
    _os.write(fPrice, 0);
    if (null != sLinkUrl) {
      _os.write(sLinkUrl, 1);
    }
    if (null != sCreateId) {
      _os.write(sCreateId, 2);
    }
    if (null != vPicInfo) {
      _os.write(vPicInfo, 3);
    }
    if (null != sTitle) {
      _os.write(sTitle, 4);
    }
    if (null != sDesc) {
      _os.write(sDesc, 5);
    }
    // Primitive ints have no null state, so tags 6 and 7 are written even at their default of 0.
    _os.write(eUGDataSourceType, 6);
    _os.write(eBidType, 7);
    if (null != mStatUrl) {
      _os.write(mStatUrl, 8);
    }
    if (null != stUgUITypeInfo) {
      _os.write(stUgUITypeInfo, 9);
    }
    if (null != stUgIndustry) {
      _os.write(stUgIndustry, 10);
    }
    if (null != sAttachDesc) {
      _os.write(sAttachDesc, 11);
    }
    if (null != sButtonText) {
      _os.write(sButtonText, 12);
    }
    if (null != sAderId) {
      _os.write(sAderId, 13);
    }
    if (null != mUgUgDataCommExt) {
      _os.write(mUgUgDataCommExt, 14);
    }
    if (null != vbUIDataInfoEx) {
      _os.write(vbUIDataInfoEx, 15);
    }
    if (null != sUgStatCommonInfo) {
      _os.write(sUgStatCommonInfo, 16);
    }
    if (null != sItemID) {
      _os.write(sItemID, 17);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    // The float and the ints at tags 6 and 7 pass their current value as the fallback, so an
    // absent tag leaves that field unchanged.
    fPrice = _is.read(fPrice, 0, false);
    sLinkUrl = _is.readString(1, false);
    sCreateId = _is.readString(2, false);
    vPicInfo = (ArrayList<UgPicInfo>) _is.read(cache_vPicInfo, 3, false);
    sTitle = _is.readString(4, false);
    sDesc = _is.readString(5, false);
    eUGDataSourceType = _is.read(eUGDataSourceType, 6, false);
    eBidType = _is.read(eBidType, 7, false);
    mStatUrl = (Map<Integer, ArrayList<String>>) _is.read(cache_mStatUrl, 8, false);
    stUgUITypeInfo = (UITypeInfo) _is.read(cache_stUgUITypeInfo, 9, false);
    stUgIndustry = (UgIndustry) _is.read(cache_stUgIndustry, 10, false);
    sAttachDesc = _is.readString(11, false);
    sButtonText = _is.readString(12, false);
    sAderId = _is.readString(13, false);
    mUgUgDataCommExt = (Map<String, String>) _is.read(cache_mUgUgDataCommExt, 14, false);
    // The one-byte prototype only marks tag 15 as a byte array for the reader; the length of the
    // returned array comes from the stream.
    vbUIDataInfoEx = _is.read(cache_vbUIDataInfoEx, 15, false);
    sUgStatCommonInfo = _is.readString(16, false);
    sItemID = _is.readString(17, false);
  }

  // Prototype values that tell JceInputStream the element types to read.
  static ArrayList<UgPicInfo> cache_vPicInfo;
  static {
    cache_vPicInfo = new ArrayList<UgPicInfo>();
    UgPicInfo samplePic = new UgPicInfo();
    cache_vPicInfo.add(samplePic);
  }
  static int cache_eUGDataSourceType;
  static int cache_eBidType;
  static Map<Integer, ArrayList<String>> cache_mStatUrl;
  static {
    // A single entry keyed by Integer 0, holding a one-string list, shows the reader that keys
    // decode as Integer and values as lists of strings.
    cache_mStatUrl = new HashMap<Integer, ArrayList<String>>();
    Integer statKey = 0;
    ArrayList<String> statUrls = new ArrayList<String>();
    String emptyUrl = "";
    statUrls.add(emptyUrl);
    cache_mStatUrl.put(statKey, statUrls);
  }
  static UITypeInfo cache_stUgUITypeInfo;
  static {
    cache_stUgUITypeInfo = new UITypeInfo();
  }
  static UgIndustry cache_stUgIndustry;
  static {
    cache_stUgIndustry = new UgIndustry();
  }
  static Map<String, String> cache_mUgUgDataCommExt;
  static {
    cache_mUgUgDataCommExt = new HashMap<String, String>();
    String extKey = "";
    String extValue = "";
    cache_mUgUgDataCommExt.put(extKey, extValue);
  }
  static byte[] cache_vbUIDataInfoEx;
  static {
    cache_vbUIDataInfoEx = new byte[1];
    byte zeroByte = 0;
    cache_vbUIDataInfoEx[0] = zeroByte;
  }
}
