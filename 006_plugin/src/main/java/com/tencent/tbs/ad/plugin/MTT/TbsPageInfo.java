/*
 * Holds page data made of five strings, a keyword list and two string-to-string maps, and encodes
 * it under JCE tags 0 to 7. Every field is optional in both directions: writeTo skips any null
 * field and readFrom reads each tag as not required. The static prototypes at the end are built
 * once when the class loads and are shared by every readFrom call.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TbsPageInfo extends JceStruct {

  public String sPackageName = "";

  public String sPageDomain = "";

  public String sPageUrl = "";

  public String sPageTitle = "";

  public ArrayList<String> vPageKeyword = null;

  public String sPageContent = "";

  public Map<String, String> mPicInfo = null;

  public Map<String, String> mVideoInfo = null;

  public TbsPageInfo() {

  }

  public TbsPageInfo(String sPackageName, String sPageDomain, String sPageUrl, String sPageTitle,
      ArrayList<String> vPageKeyword, String sPageContent, Map<String, String> mPicInfo,
      Map<String, String> mVideoInfo) {
    this.sPackageName = sPackageName;
    this.sPageDomain = sPageDomain;
    this.sPageUrl = sPageUrl;
    this.sPageTitle = sPageTitle;
    this.vPageKeyword = vPageKeyword;
    this.sPageContent = sPageContent;
    this.mPicInfo = mPicInfo;
    this.mVideoInfo = mVideoInfo;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // A field set to null is left out of the stream, but the default empty string is still
    // written. For example, a fresh object with only sPageUrl set writes strings at tags 0 to 3
    // and 5, and skips the null list and maps at tags 4, 6 and 7.
    if (null != sPackageName) {
      _os.write(sPackageName, 0);
    }
    if (null != sPageDomain) {
      _os.write(sPageDomain, 1);
    }
    if (null != sPageUrl) {
      _os.write(sPageUrl, 2);
    }
    if (null != sPageTitle) {
      _os.write(sPageTitle, 3);
    }
    if (null != vPageKeyword) {
      _os.write(vPageKeyword, 4);
    }
    if (null != sPageContent) {
      _os.write(sPageContent, 5);
    }
    if (null != mPicInfo) {
      _os.write(mPicInfo, 6);
    }
    if (null != mVideoInfo) {
      _os.write(mVideoInfo, 7);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    // Reads go in ascending tag order, matching the order in which writeTo emits the tags, so a
    // new field should take tag 8 or above rather than reuse one of these numbers.
    sPackageName = _is.readString(0, false);
    sPageDomain = _is.readString(1, false);
    sPageUrl = _is.readString(2, false);
    sPageTitle = _is.readString(3, false);
    vPageKeyword = (ArrayList<String>) _is.read(cache_vPageKeyword, 4, false);
    sPageContent = _is.readString(5, false);
    mPicInfo = (Map<String, String>) _is.read(cache_mPicInfo, 6, false);
    mVideoInfo = (Map<String, String>) _is.read(cache_mVideoInfo, 7, false);
  }

  // Prototype values that tell JceInputStream the element types to read.
  static ArrayList<String> cache_vPageKeyword;
  static {
    cache_vPageKeyword = new ArrayList<String>();
    String emptyKeyword = "";
    cache_vPageKeyword.add(emptyKeyword);
  }
  static Map<String, String> cache_mPicInfo;
  static {
    cache_mPicInfo = new HashMap<String, String>();
    String picKey = "";
    String picValue = "";
    cache_mPicInfo.put(picKey, picValue);
  }
  static Map<String, String> cache_mVideoInfo;
  static {
    cache_mVideoInfo = new HashMap<String, String>();
    String videoKey = "";
    String videoValue = "";
    cache_mVideoInfo.put(videoKey, videoValue);
  }
}
