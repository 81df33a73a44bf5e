/*
 * Carries a package name, an app title and two optional string lists, and encodes and decodes them
 * through a JCE stream under tags 0 to 3. writeTo and readFrom must keep the same tag for each
 * field, because the tag, not the position of the field, pairs a written value with its reader.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ExpandInfo extends JceStruct {

  public String sPkgName = "";

  public String sAppTitle = "";

  public ArrayList<String> vHitWord = null;

  public ArrayList<String> vHitTag = null;

  public ExpandInfo() {

  }

  public ExpandInfo(String sPkgName, String sAppTitle, ArrayList<String> vHitWord,
      ArrayList<String> vHitTag) {
    this.sPkgName = sPkgName;
    this.sAppTitle = sAppTitle;
    this.vHitWord = vHitWord;
    this.vHitTag = vHitTag;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // Tags 0 and 1 are always written and are read back as required, unlike the two lists at tags
    // 2 and 3, which are written only when set.
    _os.write(sPkgName, 0);
    _os.write(sAppTitle, 1);
    if (null != vHitWord) {
      _os.write(vHitWord, 2);
    }
    if (null != vHitTag) {
      _os.write(vHitTag, 3);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    sPkgName = _is.readString(0, true);
    sAppTitle = _is.readString(1, true);
    vHitWord = (ArrayList<String>) _is.read(cache_vHitWord, 2, false);
    vHitTag = (ArrayList<String>) _is.read(cache_vHitTag, 3, false);
  }

  // Prototype values that tell JceInputStream the element types to read.
  static ArrayList<String> cache_vHitWord;
  static {
    cache_vHitWord = new ArrayList<String>();
    String emptyWord = "";
    cache_vHitWord.add(emptyWord);
  }
  static ArrayList<String> cache_vHitTag;
  static {
    cache_vHitTag = new ArrayList<String>();
    String emptyTag = "";
    cache_vHitTag.add(emptyTag);
  }
}
