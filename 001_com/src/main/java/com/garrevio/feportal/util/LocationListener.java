/*
 * Receives fixes and diagnostics from the Baidu location SDK and turns each into a Gson JsonObject
 * passed to the callback held in locationCallBack. onReceiveLocation handles usable fixes and
 * builds a success payload with coordinates and address parts. onLocDiagnosticMessage builds a
 * failure payload whose message is a prefix plus a diagnosis text. Both hand the payload over
 * through a Handler on the main looper, so the callback runs on the UI thread whatever thread the
 * SDK reports on.
 */
package com.garrevio.feportal.util;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.location.PoiRegion;
import com.google.gson.JsonObject;

public class LocationListener extends BDAbstractLocationListener {
    /**
     * Public and settable at any time; each posted task reads it when it runs, so clearing it
     * between a report and delivery means nothing is delivered.
     */
    public LocationCallBack locationCallBack;

    //以“JSON”对象“格式”实现“定位结果“回调
    public interface LocationCallBack {
        /**
         * Runs on the main thread; isSuccess is true when the object holds a fix and false when it
         * holds only a diagnostic message.
         */
        void currentLocation(JsonObject locationResult);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location or one typed TypeServerError is dropped here with no callback and no log
        // text; a server error can still produce a failure payload through onLocDiagnosticMessage
        // when diagnosticType is 8.
        if (null != location && location.getLocType() != BDLocation.TypeServerError) {
            if (null != locationCallBack) {
                // The field is checked before posting and again when the posted task runs. The
                // JSON is also built at that point, from the same location
                // object.
                new Handler(Looper.getMainLooper()).post(() -> {
                    JsonObject results = new JsonObject();
                    results.addProperty("isSuccess", true);
                    results.addProperty("message", "");
                    results.addProperty("latitude", location.getLatitude());
                    results.addProperty("longitude", location.getLongitude());
                    // Address parts come straight from the getters; when one is null, Gson's
                    // addProperty stores a JSON null under that key.
                    results.addProperty("province", location.getProvince());
                    results.addProperty("country", location.getCountry());
                    results.addProperty("city", location.getCity());
                    results.addProperty("district", location.getDistrict());
                    results.addProperty("town", location.getTown());
                    results.addProperty("street", location.getStreet());
                    results.addProperty("address", location.getAddrStr());
                    results.addProperty("locationDescribe", location.getLocationDescribe());
                    results.addProperty("adCode", location.getAdCode());
                    // The key exists only when the SDK gives a POI region; it joins the name and
                    // direction text with no separator, so "Park" and "inside" give "Parkinside",
                    // and a null part becomes the text null.
                    if (null != location.getPoiRegion()) {
                        results.addProperty("poiRegionName", location.getPoiRegion().getName() + location.getPoiRegion().getDerectionDesc());
                    }
                    if (null != locationCallBack) {
                        locationCallBack.currentLocation(results);
                    }
                });
            }

            // Builds a readable multi-line dump of the fix, including fields the JSON leaves out
            // such as radius, city code, street number and the POI list.
            StringBuffer log = new StringBuffer(256);
            log.append("time : ");
            log.append(location.getTime());
            log.append("\nlocType : ");
            log.append(location.getLocType());
            log.append("\nlocType description : ");
            log.append(location.getLocTypeDescription());
            log.append("\nlatitude : ");
            log.append(location.getLatitude());
            log.append("\nlongtitude : ");
            log.append(location.getLongitude());
            log.append("\nradius : ");
            log.append(location.getRadius());
            log.append("\nCountryCode : ");
            log.append(location.getCountryCode());
            log.append("\nProvince : ");
            log.append(location.getProvince());
            log.append("\nCountry : ");
            log.append(location.getCountry());
            log.append("\ncitycode : ");
            log.append(location.getCityCode());
            log.append("\ncity : ");
            log.append(location.getCity());
            log.append("\nDistrict : ");
            log.append(location.getDistrict());
            log.append("\nTown : ");
            log.append(location.getTown());
            log.append("\nStreet : ");
            log.append(location.getStreet());
            log.append("\naddr : ");
            log.append(location.getAddrStr());
            log.append("\nStreetNumber : ");
            log.append(location.getStreetNumber());
            log.append("\nUserIndoorState: ");
            log.append(location.getUserIndoorState());
            log.append("\nDirection(not all devices have value): ");
            log.append(location.getDirection());
            log.append("\nlocationdescribe: ");
            log.append(location.getLocationDescribe());
            log.append("\nPoi: ");
            // Each POI adds one name and tag pair ending in a newline; an empty or absent list
            // leaves the Poi heading with nothing after it.
            if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                for (int i = 0; i < location.getPoiList().size(); i++) {
                    Poi poi = (Poi) location.getPoiList().get(i);
                    log.append("poiName:");
                    log.append(poi.getName() + ", ");
                    log.append("poiTag:");
                    log.append(poi.getTags() + "\n");
                }
            }
            if (location.getPoiRegion() != null) {
                log.append("PoiRegion: ");
                PoiRegion poiRegion = location.getPoiRegion();
                log.append("DerectionDesc:");
                log.append(poiRegion.getDerectionDesc() + "; ");
                log.append("Name:");
                log.append(poiRegion.getName() + "; ");
                log.append("Tags:");
                log.append(poiRegion.getTags() + "; ");
                log.append("\nSDK版本: ");
            }
            // Only one branch adds text, chosen by fix type. GPS fixes add speed, satellite count,
            // altitude and accuracy status. Network fixes add altitude only when hasAltitude is
            // true, plus the operator. Offline fixes add a description, and other types add
            // nothing more.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS定位结果
                log.append("\nspeed : ").append(location.getSpeed())
                        .append("\nsatellite : ").append(location.getSatelliteNumber())
                        .append("\nheight : ").append(location.getAltitude())
                        .append("\ngps status : ").append(location.getGpsAccuracyStatus())
                        .append("\ndescribe : ").append("gps定位成功");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                if (location.hasAltitude()) {
                    log.append("\nheight : ");
                    log.append(location.getAltitude());
                }
                log.append("\noperationers : ").append(location.getOperators())
                        .append("\ndescribe : ").append("网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位结果
                log.append("\ndescribe : ").append("离线定位成功，离线定位结果也是有效的");
            }
        }
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {
        super.onConnectHotSpotMessage(s, i);
    }


    //定位诊断结果回调，以失败结果通知回调方
    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
        // The message is a fixed prefix plus a text chosen from the (locType, diagnosticType)
        // pair, then the SDK's diagnosticMessage on a new line; unlisted pairs, such as a network
        // fix with type 3, leave only the prefix.
        super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        StringBuffer sb = new StringBuffer(256);
        sb.append("诊断结果: ");
        // Types 1 and 2 describe a network fix that succeeded but could be better, yet the payload
        // below still carries isSuccess false.
        if (locType == BDLocation.TypeNetWorkLocation) {
            if (diagnosticType == 1) {
                sb.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                sb.append("\n" + diagnosticMessage);
            } else if (diagnosticType == 2) {
                sb.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                sb.append("\n" + diagnosticMessage);
            }
        } else if (locType == BDLocation.TypeOffLineLocationFail) {
            if (diagnosticType == 3) {
                sb.append("定位失败，请您检查您的网络状态");
                sb.append("\n" + diagnosticMessage);
            }
        } else if (locType == BDLocation.TypeCriteriaException) {
            if (diagnosticType == 4) {
                sb.append("定位失败，无法获取任何有效定位依据");
                sb.append("\n" + diagnosticMessage);
            } else if (diagnosticType == 5) {
                sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                sb.append("\n" + diagnosticMessage);
            } else if (diagnosticType == 6) {
                sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                sb.append("\n" + diagnosticMessage);
            } else if (diagnosticType == 7) {
                sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                sb.append("\n" + diagnosticMessage);
            } else if (diagnosticType == 9) {
                sb.append("定位失败，无法获取任何有效定位依据");
                sb.append("\n" + diagnosticMessage);
            }
        } else if (locType == BDLocation.TypeServerError) {
            if (diagnosticType == 8) {
                sb.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                sb.append("\n" + diagnosticMessage);
            }
        }

        // Like onReceiveLocation, this checks the callback inside the posted task. The payload
        // carries only isSuccess and message, with no coordinates.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (null != locationCallBack) {
                JsonObject results = new JsonObject();
                // There are no coordinate or address keys here, so a consumer must check isSuccess
                // before reading them.
                results.addProperty("isSuccess", false);
                results.addProperty("message", sb.toString());
                locationCallBack.currentLocation(results);
            }
        });
    }
}
