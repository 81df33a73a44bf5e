package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Data of one ad item that only its source reads (UgDataItem tag 1), as named strings. The tag is optional.
 */
public final class UgPrivateData extends JceStruct {

  public Map<String, String> mPrivateData = null;

  public UgPrivateData() {
  }

  public UgPrivateData(Map<String, String> mPrivateData) {
    this.mPrivateData = mPrivateData;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != mPrivateData) {
      _os.write(mPrivateData, 0);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    mPrivateData = (Map<String, String>) _is.read(cache_mPrivateData, 0, false);
  }

  static Map<String, String> cache_mPrivateData;
  static {
    cache_mPrivateData = new HashMap<String, String>();
    cache_mPrivateData.put("", "");
  }
}
