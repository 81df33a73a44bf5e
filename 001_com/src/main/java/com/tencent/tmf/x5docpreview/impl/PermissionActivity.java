/*
 * Asks the user for a set of runtime permissions from a short-lived activity and reports the
 * outcome to a PermissionCallback. request() stores the callback in a static field and starts this
 * activity with the permission names as an extra. onCreate passes them to the system on Android M
 * and later. The system result is then split per permission into rationale or rejection callbacks,
 * with onPermissionGranted only when every permission was granted, and the activity then finishes.
 * The remaining lifecycle overrides wrap the platform calls with performance-tracing hooks.
 */
package com.tencent.tmf.x5docpreview.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class PermissionActivity extends Activity{

    private static final int REQUEST_PERMISSION = 0x10;
    public static final String KEY_PERMISSIONS = "permissions";

    /**
     * Only one callback is held, so a second request() made before the first result arrives
     * replaces the earlier callback.
     */
    private static PermissionCallback sCallback;

    public static void request(Context context, String[] permissions, PermissionCallback callback) {
        PermissionActivity.sCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // NEW_TASK lets callers start this activity from a non-activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Without the permissions extra, onCreate returns before any request is made.
        if (!getIntent().hasExtra(KEY_PERMISSIONS)){
            QAPMAppInstrumentation.activityCreateEndIns();
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_PERMISSION);
        }
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                String[] requested = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
                // Here no callback method is called; the activity only finishes.
                if (permissions.length == 0 && requested != null && requested.length > 0) {
                    // The request was interrupted: treat it as a cancellation, nothing was granted.
                    finish();
                    break;
                }
                boolean[] shouldShowRational = new boolean[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    // After a denial, false here usually means the user chose not to be asked
                    // again, which routes that permission to onPermissonReject instead of
                    // shouldShowRational.
                    shouldShowRational[i] = shouldShowRequestPermissionRationale(permissions[i]);
                }
                onRequestPermissionsResult(permissions, grantResults, shouldShowRational);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    void onRequestPermissionsResult(String[] permissions, int[] grantResults,
                                    boolean[] shouldShowRational) {
        // Example: three permissions with results granted, denied with rationale, and granted give
        // one shouldShowRational call and no onPermissionGranted. An empty array gives
        // grantedCount 0, which equals length 0, so onPermissionGranted is called.
        int grantedCount = 0;
        int length = permissions.length;
        for (int i = 0; i < length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRational[i]) {
                    sCallback.shouldShowRational(permissions[i]);
                } else {
                    sCallback.onPermissonReject(permissions[i]);
                }
            } else {
                grantedCount++;
            }
        }
        if (grantedCount == length) {
            sCallback.onPermissionGranted();
        }
        finish();
    }
    /**
     * This override and the ones after it only add tracing around the platform behaviour and
     * change nothing else.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
