/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
