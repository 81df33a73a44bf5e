/*
 * Holds two int type codes and encodes them under JCE tags 0 and 1, always writing both and
 * reading each as optional.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UITypeInfo extends JceStruct {

  public int eAppType = 0;

  public int eEUiType = 0;

  public UITypeInfo() {

  }

  public UITypeInfo(int eAppType, int eEUiType) {
    this.eAppType = eAppType;
    this.eEUiType = eEUiType;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(eAppType, 0);
    _os.write(eEUiType, 1);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    // Passing the current value as the fallback lets a missing tag keep that value, which is 0 on
    // a fresh object.
    eAppType = _is.read(eAppType, 0, false);
    eEUiType = _is.read(eEUiType, 1, false);
  }

  static int cache_eAppType = 0;
  static int cache_eEUiType = 0;
}
