/*
 * Asks the GPS provider for updates with zero minimum time and distance, and takes only the first
 * fix. The listener removes itself before answering, so each startLocation yields at most one
 * result. When the provider is off or the service is missing, the answer comes at once with
 * isSuccess false and no coordinates. Answers go out only if gpsCallBack is set when they are
 * built; otherwise they are dropped.
 */
package com.garrevio.feportal.component.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;

/**
 * One position from the device's GPS provider, answered once as JSON {isSuccess, message, latitude, longitude}, the
 * keys of the map SDK's answer (util.LocationListener).
 */
public class GPS {

    public interface GpsCallBack {
        void currentLocation(JsonObject result);
    }

    public GpsCallBack gpsCallBack;
    private final Context mContext;

    public GPS(Context context) {
        mContext = context;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            answer("GPS未开启", null);
            return;
        }
        // Passing the main looper delivers fixes on the main thread, so startLocation can be
        // called from a thread without a looper.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                answer("", location);
            }
        }, Looper.getMainLooper());
    }

    private void answer(String message, Location location) {
        if (gpsCallBack == null) {
            return;
        }
        JsonObject result = new JsonObject();
        // isSuccess follows from whether a location exists: the failure path gives false with its
        // message, and a fix gives true with an empty message.
        result.addProperty("isSuccess", location != null);
        result.addProperty("message", message);
        if (location != null) {
            result.addProperty("latitude", location.getLatitude());
            result.addProperty("longitude", location.getLongitude());
        }
        gpsCallBack.currentLocation(result);
    }
}
