/*
 * Holds five int location fields and encodes them through a JCE stream under tags 0 to 4 in field
 * order. All five are always written, and each one is read as optional.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GeoInfo extends JceStruct {

  public int iCountry = 0;

  public int iCity = 0;

  public int iDistrict = 0;

  public int iLon = 0;

  public int iLat = 0;

  public GeoInfo() {

  }

  public GeoInfo(int iCountry, int iCity, int iDistrict, int iLon, int iLat) {
    this.iCountry = iCountry;
    this.iCity = iCity;
    this.iDistrict = iDistrict;
    this.iLon = iLon;
    this.iLat = iLat;
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(iCountry, 0);
    _os.write(iCity, 1);
    _os.write(iDistrict, 2);
    _os.write(iLon, 3);
    _os.write(iLat, 4);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    // Each read passes the field's current value as the fallback, so a missing tag leaves the
    // field as it was, which is 0 on a fresh object.
    iCountry = _is.read(iCountry, 0, false);
    iCity = _is.read(iCity, 1, false);
    iDistrict = _is.read(iDistrict, 2, false);
    iLon = _is.read(iLon, 3, false);
    iLat = _is.read(iLat, 4, false);
  }
}
