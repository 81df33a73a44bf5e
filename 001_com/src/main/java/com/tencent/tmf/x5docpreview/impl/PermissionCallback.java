/*
 * Receives per-permission denial outcomes, or one all-granted notice, from PermissionActivity.
 */
package com.tencent.tmf.x5docpreview.impl;

public interface PermissionCallback {

    void shouldShowRational(String permission);

    void onPermissionGranted();

    void onPermissonReject(String permission);

}
