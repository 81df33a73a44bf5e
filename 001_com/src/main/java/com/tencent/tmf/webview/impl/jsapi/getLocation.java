/*
 * Starts location updates through LocationHelper and replies with latitude, longitude, accuracy
 * and speed, or with ret 2 and a numeric error code. handle stores its callback in the static
 * LocationHelper.callback and a new helper in LocationHelper.instance, so a later call replaces
 * both for any earlier one. Without fine or coarse location permission it answers code 1 at once,
 * and with a disabled provider it answers code 3. Otherwise it registers a listener with the
 * system LocationManager and returns without replying; the reply comes only through the stored
 * callback.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import shark.LocationHelper;
import shark.PermissionUtil;

/**
 * 获取地理位置
 */
@JSAPI
public class getLocation extends JsApi {

    InnerParam param = null;

    @Override
    public String method() {
        return getLocation.class.getSimpleName();
    }

    @Override
    public void handle(final BaseTMFWeb webView, final JsCallParam jsCallParam) {
        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        final InnerResult result = new InnerResult();
        Context context = webView.getContext().getApplicationContext();
        // The provider type is fixed to GPS, which also sets the "gps" label in the no-permission
        // error.
        LocationHelper.LocationType locationType = LocationHelper.LocationType.GPS;
        // Storing the callback in the static field makes it the one the helper uses, including for
        // the code 3 error below.
        LocationHelper.LocationCallback locationCallback = LocationHelper.callback = new LocationHelper.LocationCallback() {
            @Override
            public void onSuccessResponse(double latitude, double longitude, float accuracy, float speed) {
                try {
                    // The result fields are doubles, so the float accuracy and speed are widened
                    // on assignment.
                    result.latitude = latitude;
                    result.longitude = longitude;
                    result.accuracy = accuracy;
                    result.speed = speed;
                    jsCallParam.mCallback.callback(webView, GsonHelper.getInstance().toJson(result));
                } catch (Throwable e) {
                    // If serializing or the callback throws, the page gets ret 2 with the
                    // exception message and a null payload.
                    jsCallParam.mCallback.ret = 2;
                    jsCallParam.mCallback.errMsg = e.getMessage();
                    jsCallParam.mCallback.callback(webView, null);
                }
            }

            @Override
            public void onErrorResponse(String type, int err) {
                jsCallParam.mCallback.ret = 2;
                // Only the code is forwarded, as a string (1 becomes "1"); the type label is not
                // sent.
                jsCallParam.mCallback.errMsg = String.valueOf(err);
                jsCallParam.mCallback.callback(webView, null);
            }
        };
        // The call fails only when both permissions are missing; either one is enough to go on.
        if (!PermissionUtil.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                && !PermissionUtil.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            //没有定位权限
            locationCallback.onErrorResponse(locationType == LocationHelper.LocationType.GPS ? "gps" : "network", 1);
        } else {
            // Every call that has permission creates a fresh helper and replaces the previous
            // instance.
            LocationHelper.instance = new LocationHelper();
            LocationHelper helper = LocationHelper.instance;
            helper.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (PermissionUtil.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    || PermissionUtil.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                LocationManager locationManager;
                String provider;
                long minTime;
                LocationListener listener;
                switch (locationType) {
                    case NETWORK:
                        if (helper.locationManager.isProviderEnabled("network")) {
                            helper.networkListener = helper.new NetworkLocationListener();
                            locationManager = helper.locationManager;
                            provider = "network";
                            minTime = 500L;
                            listener = helper.networkListener;
                            // Asks for updates at least 500 ms and 0.1 m apart from the network
                            // provider.
                            locationManager.requestLocationUpdates(provider, minTime, 0.1F, listener);
                            return;
                        }
                        // A disabled provider breaks out of the switch into the code 3 reply that
                        // follows it, which is sent with the "network" label through the static
                        // callback.
                        break;
                    case GPS:
                        // With GPS enabled, the start time is recorded and a network listener is
                        // also created, though only the GPS listener is registered below.
                        if (helper.locationManager.isProviderEnabled("gps")) {
                            helper.gpsListener = helper.new GpsLocationListener();
                            helper.startTime = System.currentTimeMillis();
                            helper.networkListener = helper.new NetworkLocationListener();
                            locationManager = helper.locationManager;
                            provider = "gps";
                            minTime = 500L;
                        } else {
                            if (!helper.locationManager.isProviderEnabled("gps")) {
                                break;
                            }
                            helper.gpsListener = helper.new GpsLocationListener();
                            locationManager = helper.locationManager;
                            provider = "gps";
                            minTime = 2000L;
                        }
                        listener = helper.gpsListener;
                        // Registers the GPS listener with the chosen interval, 500 ms on the
                        // enabled path, and a minimum distance of 0.1 m.
                        locationManager.requestLocationUpdates(provider, minTime, 0.1F, listener);
                        return;
                    // Any other type returns without a reply.
                    default:
                        return;
                }
                //定位服务不可用
                LocationHelper.callback.onErrorResponse("network", 3);
            }
        }
    }

    /**
     * Gson target for {"type": ...}.
     */
    public class InnerParam {
        protected InnerParam() {
        }
        public String type;
    }

    /**
     * Serialized as {"latitude", "longitude", "accuracy", "speed"} numbers in the success reply.
     */
    public class InnerResult {
        protected InnerResult() {
        }
        public double latitude;
        public double longitude;
        public double accuracy;
        public double speed;
    }
}
