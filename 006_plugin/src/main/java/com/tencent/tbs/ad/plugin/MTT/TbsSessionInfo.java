/*
 * Holds a source string and a list of history strings, and encodes them under JCE tags 0 and 1;
 * both are optional when read.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TbsSessionInfo extends JceStruct {

  public String sJumpFromSource = "";

  public ArrayList<String> vHistoryInfo = null;

  public TbsSessionInfo() {

  }

  public TbsSessionInfo(String sJumpFromSource, ArrayList<String> vHistoryInfo) {
    this.sJumpFromSource = sJumpFromSource;
    this.vHistoryInfo = vHistoryInfo;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // A null field is skipped. The string defaults to empty rather than null, so a fresh object
    // still writes tag 0, while the list at tag 1 stays out until it is set.
    if (null != sJumpFromSource) {
      _os.write(sJumpFromSource, 0);
    }
    if (null != vHistoryInfo) {
      _os.write(vHistoryInfo, 1);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    sJumpFromSource = _is.readString(0, false);
    vHistoryInfo = (ArrayList<String>) _is.read(cache_vHistoryInfo, 1, false);
  }

  // Prototype value that tells JceInputStream the element type to read.
  static ArrayList<String> cache_vHistoryInfo;
  static {
    cache_vHistoryInfo = new ArrayList<String>();
    String emptyHistory = "";
    cache_vHistoryInfo.add(emptyHistory);
  }
}
