/*
 * Bundles a TbsPageInfo and a TbsSessionInfo as nested structs under JCE tags 0 and 1. writeTo
 * hands each non-null struct to the stream, so a default-constructed object writes nothing.
 * readFrom decodes each tag as the type of its static prototype.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TbsReqInfo extends JceStruct {

  public TbsPageInfo stTbsPageInfo = null;

  public TbsSessionInfo stTbsSessionInfo = null;

  public TbsReqInfo() {

  }

  public TbsReqInfo(TbsPageInfo stTbsPageInfo, TbsSessionInfo stTbsSessionInfo) {
    this.stTbsPageInfo = stTbsPageInfo;
    this.stTbsSessionInfo = stTbsSessionInfo;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != stTbsPageInfo) {
      _os.write(stTbsPageInfo, 0);
    }
    if (null != stTbsSessionInfo) {
      _os.write(stTbsSessionInfo, 1);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    stTbsPageInfo = (TbsPageInfo) _is.read(cache_stTbsPageInfo, 0, false);
    stTbsSessionInfo = (TbsSessionInfo) _is.read(cache_stTbsSessionInfo, 1, false);
  }

  /**
   * A fresh default object here serves only to show the reader the struct type; loading this class
   * also runs the static setup of both nested classes.
   */
  static TbsPageInfo cache_stTbsPageInfo;
  static {
    cache_stTbsPageInfo = new TbsPageInfo();
  }
  static TbsSessionInfo cache_stTbsSessionInfo;
  static {
    cache_stTbsSessionInfo = new TbsSessionInfo();
  }
}
