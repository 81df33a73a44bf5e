package com.tencent.tmf.shark.api;

/**
 * getGuidAsyn callback: retCode 0 and the guid, or an error code and null.
 */
public interface IGuidCallback {
    void onCallback(int retCode, String guid);
}
