/*
 * Wraps one LocationService built on the application context, using its default options, with this
 * object's LocationListener registered up front. start and stop switch the service and the flag
 * that isStart reports; stop also unregisters the listener.
 */
package com.garrevio.feportal.component.location;

import android.content.Context;

import com.garrevio.feportal.util.LocationListener;
import com.garrevio.feportal.util.LocationService;

/**
 * One location session on the map SDK: start() asks for fixes, which reach
 * locationListener.locationCallBack on the main thread, until stop().
 */
public class FeLocationManager {
    public LocationListener locationListener = new LocationListener();
    private final LocationService locationService;
    private boolean started = false;

    public FeLocationManager(Context context) {
        // The application context is used so that a session kept beyond an Activity does not hold
        // that Activity.
        locationService = new LocationService(context.getApplicationContext());
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.registerListener(locationListener);
    }

    public void start() {
        started = true;
        locationService.start();
    }

    public void stop() {
        started = false;
        locationService.stop();
        locationService.unregisterListener(locationListener);
    }

    public boolean isStart() {
        return started;
    }
}
