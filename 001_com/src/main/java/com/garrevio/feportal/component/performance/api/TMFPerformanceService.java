/*
 * A static front over the performance SDK. A caller builds properties with
 * createPerformancePropertyBuilder, then init stores them and pushes each one to the SDK under its
 * numeric key. setProperty passes any further key straight through. beginScene only logs the scene
 * and whether init has run; it does not call the SDK. The Builder is also the property object, so
 * build returns itself, and later setter calls change what the getters return.
 */
package com.garrevio.feportal.component.performance.api;

import android.app.Application;
import android.util.Log;

import com.tencent.qapmsdk.QAPM;

/**
 * The app's front to the performance SDK: hands the properties to it and starts scenes.
 */
public class TMFPerformanceService {
    private static final String TAG = "TMFPerformanceService";
    /**
     * The keys under which the SDK stores each property; init uses all of them except
     * PropertyKeyLogLevel, which callers can set through setProperty.
     */
    public static final int PropertyKeyAppInstance = 101;
    public static final int PropertyKeyAppId = 102;
    public static final int PropertyKeyUserId = 103;
    public static final int PropertyKeyAppVersion = 104;
    public static final int PropertyKeyLogLevel = 105;
    public static final int PropertyKeySymbolId = 106;
    public static final int PropertyKeyHost = 107;
    public static final int PropertyKeyDeviceId = 108;

    /**
     * Non-null once init has run; beginScene logs this as inited.
     */
    private static ITMFPerformanceProperty sProperty;

    public static ITMFPerformancePropertyBuilder createPerformancePropertyBuilder() {
        return new Builder();
    }

    public static void init(Application application, ITMFPerformanceProperty property) {
        sProperty = property;
        QAPM.setProperty(PropertyKeyAppInstance, application);
        QAPM.setProperty(PropertyKeyAppId, property.getAppKey());
        QAPM.setProperty(PropertyKeyUserId, property.getUserId());
        QAPM.setProperty(PropertyKeyAppVersion, property.getAppVersion());
        QAPM.setProperty(PropertyKeySymbolId, property.getSymbolId());
        QAPM.setProperty(PropertyKeyHost, property.getKeyHost());
        // Only the device id is skipped when null; every other value is passed even when it is
        // null.
        if (property.getDeviceId() != null) {
            QAPM.setProperty(PropertyKeyDeviceId, property.getDeviceId());
        }
        Log.i(TAG, "init appKey=" + property.getAppKey() + ", version=" + property.getAppVersion());
    }

    public static boolean setProperty(int key, Object value) {
        // Returns whatever the SDK answers for the key, without checking whether init has run.
        return QAPM.setProperty(key, value);
    }

    public static void beginScene(String sceneName, int mode) {
        Log.i(TAG, "beginScene " + sceneName + ", mode=" + mode + ", inited=" + (sProperty != null));
    }

    static class Builder implements ITMFPerformancePropertyBuilder, ITMFPerformanceProperty {
        private String appKey;
        private String userId;
        private String deviceId;
        private String appVersion;
        private String keyHost;
        private String symbolId;

        public ITMFPerformancePropertyBuilder setAppKey(String appKey) { this.appKey = appKey; return this; }
        public ITMFPerformancePropertyBuilder setUserId(String userId) { this.userId = userId; return this; }
        public ITMFPerformancePropertyBuilder setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }
        public ITMFPerformancePropertyBuilder setAppVersion(String appVersion) { this.appVersion = appVersion; return this; }
        public ITMFPerformancePropertyBuilder setKeyHost(String keyHost) { this.keyHost = keyHost; return this; }
        public ITMFPerformancePropertyBuilder setSymbolId(String symbolId) { this.symbolId = symbolId; return this; }

        /**
         * Returns this builder itself, so the property object and the builder are one instance.
         */
        public ITMFPerformanceProperty build() { return this; }

        public String getAppKey() { return appKey; }
        public String getUserId() { return userId; }
        public String getDeviceId() { return deviceId; }
        public String getAppVersion() { return appVersion; }
        public String getKeyHost() { return keyHost; }
        public String getSymbolId() { return symbolId; }
    }
}
