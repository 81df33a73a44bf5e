package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The advertiser's industry of an ad item (UgDataComm tag 10): its id and name. All tags are optional.
 */
public final class UgIndustry extends JceStruct {

  public int iIndustryId = 0;

  public String sIndustryName = "";

  public UgIndustry() {
  }

  public UgIndustry(int iIndustryId, String sIndustryName) {
    this.iIndustryId = iIndustryId;
    this.sIndustryName = sIndustryName;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iIndustryId, 0);
    if (null != sIndustryName) {
      _os.write(sIndustryName, 1);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    iIndustryId = _is.read(iIndustryId, 0, false);
    sIndustryName = _is.readString(1, false);
  }
}
