/* Stand-in for the location SDK's result: the result codes and the fields the callers read (empty by default). */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeNone;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    /**
     * This getter and the address, time, radius, speed and altitude getters below return fixed
     * empty values in this stub; the SDK's BDLocation fills them from the located result.
     */
    public String getLocTypeDescription() { return ""; }
    public String getTime() { return ""; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getRadius() { return 0f; }
    public String getCountryCode() { return null; }
    public String getCountry() { return null; }
    public String getProvince() { return null; }
    public String getCity() { return null; }
    public String getCityCode() { return null; }
    public String getDistrict() { return null; }
    public String getTown() { return null; }
    public String getStreet() { return null; }
    public String getStreetNumber() { return null; }
    public String getAddrStr() { return null; }
    public String getAdCode() { return null; }
    public String getLocationDescribe() { return null; }
    public int getUserIndoorState() { return -1; }
    public float getDirection() { return -1f; }
    public List<Poi> getPoiList() { return new ArrayList<>(); }
    public PoiRegion getPoiRegion() { return null; }
    public float getSpeed() { return 0f; }
    public int getSatelliteNumber() { return 0; }
    public double getAltitude() { return 0d; }
    public boolean hasAltitude() { return false; }
    public int getGpsAccuracyStatus() { return 0; }
    public String getOperators() { return null; }
}
