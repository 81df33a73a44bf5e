/*
 * Serializes a picture's URL, width and height as JCE tags 0, 1 and 2, and reads each one back as
 * not required, so a missing tag keeps the read going.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One picture of an ad item (UgDataComm tag 3): its address and size. All tags are optional.
 */
public final class UgPicInfo extends JceStruct {

  public String sPicUrl = "";

  public int iWidth = 0;

  public int iHeight = 0;

  public UgPicInfo() {
  }

  public UgPicInfo(String sPicUrl, int iWidth, int iHeight) {
    this.sPicUrl = sPicUrl;
    this.iWidth = iWidth;
    this.iHeight = iHeight;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // A null URL is left out of the stream, while width and height are always written.
    if (null != sPicUrl) {
      _os.write(sPicUrl, 0);
    }
    _os.write(iWidth, 1);
    _os.write(iHeight, 2);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    sPicUrl = _is.readString(0, false);
    iWidth = _is.read(iWidth, 1, false);
    iHeight = _is.read(iHeight, 2, false);
  }
}
