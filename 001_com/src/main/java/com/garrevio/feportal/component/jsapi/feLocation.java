/*
 * Gets the device position for a page once fine-location permission is held. handle parses the
 * parameters, then checkPermission either goes on at once or requests the permission through
 * RxPermissions and answers a denial with a failure. With permission, a null parameter object or
 * type "baidu" uses the application's shared LocationService via location(); any other type uses
 * the GPS class, whose result is forwarded as text. location() answers after the first successful
 * fix or the third failure, and feOnDestroy stops the service and unregisters the listener.
 */
package com.garrevio.feportal.component.jsapi;

import android.Manifest;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.garrevio.feportal.TmfApplication;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.component.location.GPS;
import com.garrevio.feportal.util.LocationListener;
import com.garrevio.feportal.util.LocationService;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import io.reactivex.rxjava3.functions.Consumer;

public class feLocation extends FeBaseJsApi {
    private FeLocationParams locationParams;
    private LocationService locationService;
    private LocationListener locationListener;
    /**
     * Failed fixes counted within the current location() run; reset to 0 when that run starts.
     */
    private int locationCount = 0;

    @Override
    public String method() {
        return feLocation.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);
        locationParams = JsCallParam.fromJson(param.paramStr, FeLocationParams.class);
        checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
        );
    }

    void checkPermission(String permissions) {
        // The hosting activity must be a FragmentActivity, or this cast throws.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) mBaseTMFWeb.mActivity);
        boolean isGranted = rxPermissions.isGranted(permissions);
        if (!isGranted) {
            rxPermissions.request(permissions)
                    .subscribe((Consumer<Boolean>) aBoolean -> {
                        if (aBoolean) {
                            if (locationParams == null || "baidu".equals(locationParams.type)) {
                                location();
                            } else {
                                GPS gps = new GPS(mBaseTMFWeb.getContext());
                                // The GPS result is sent as its toString text on the base class's
                                // mJsCallParam callback.
                                gps.gpsCallBack = result -> mJsCallParam.mCallback.callback(mBaseTMFWeb, result.toString());
                                gps.startLocation();
                            }
                        } else {
                            jsCallBackFailure(null);
                        }
                    });
        } else {
            if (locationParams == null || "baidu".equals(locationParams.type)) {
                location();
            } else {
                GPS gps = new GPS(mBaseTMFWeb.getContext());
                gps.gpsCallBack = result -> mJsCallParam.mCallback.callback(mBaseTMFWeb, result.toString());
                gps.startLocation();
            }
        }
    }

    void location() {
        // The service instance is shared through TmfApplication, so the activity's application
        // must be that class.
        locationService = ((TmfApplication) mBaseTMFWeb.mActivity.getApplication()).locationService;
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationListener = new LocationListener();
        locationCount = 0;
        locationListener.locationCallBack = result -> {
            if (result.get("isSuccess").getAsBoolean()) {
                locationService.stop();
                mJsCallParam.mCallback.callback(mBaseTMFWeb, result.toString());
                locationService.unregisterListener(locationListener);
            } else if (++locationCount >= 3) {
                locationService.stop();
                mJsCallParam.mCallback.callback(mBaseTMFWeb, result.toString());
                locationService.unregisterListener(locationListener);
            }
        };
        locationService.registerListener(locationListener);
        // Stopped before the delayed start so a run still active is halted and restarted with the
        // new option and listener.
        locationService.stop();
        // A no-argument Handler binds to the calling thread's Looper, so location() must run on a
        // thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            locationService.start();
        }, 500);
    }


    void naturalLocation() {

    }


    @Override
    public void feOnDestroy() {
        super.feOnDestroy();
        // locationService is only assigned in location(), so this cleanup covers that path.
        if (locationService != null) {
            locationService.stop();
            locationService.unregisterListener(locationListener);
        }
    }

    static class FeLocationParams extends FeJsParams {
        /**
         * Kept when the JSON has no type, which sends the request down the location() path.
         */
        String type = "baidu";//baidu Gps
    }
}
