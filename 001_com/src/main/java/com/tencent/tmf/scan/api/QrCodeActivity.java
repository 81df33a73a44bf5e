/*
 * A scanning screen that hosts a QrCodeScanView, forwards each lifecycle callback to it, toggles
 * the flash, and can decode an image picked from the gallery through FileDecoder. Camera results
 * and gallery results both land in resultsCallback. It hands the list to the static listCallback
 * when one is set, then returns the list under the "value" extra with RESULT_OK and finishes.
 * Permission requests use code 0 for the camera and code 1 for storage, and
 * onRequestPermissionsResult branches on those codes. QAPM calls wrap the lifecycle, click and key
 * handlers.
 */
package com.tencent.tmf.scan.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.scan.R;
import com.tencent.tmf.scan.impl.ScanTextUtils;
import com.tencent.tmf.scan.impl.log.ScanLog;
import com.tencent.tmf.utils.ObjectUtils;
import com.tencent.tmf.utils.ScreenUtils;
import com.tencent.tmf.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class QrCodeActivity extends AppCompatActivity implements View.OnClickListener,
        IPreviewRectProvider {
    /**
     * 选择图片
     */
    public static final int REQUEST_CODE_SELECT_PIC = 102;

    /**
     * Static, so every instance shares it and it outlives the activity until setValueCallback
     * replaces it. Set it before starting the screen.
     */
    private static ValueCallback<List<ScanResult>> listCallback;

    private QrCodeScanView scanView;

    private View connectingView;
    private ImageView lightButton;
    private ImageView galleryButton;
    private Rect previewRect;

    /**
     * The cast to ArrayList holds because FileDecoder and QrCodeScanView both build ArrayList
     * instances. Any other List implementation would throw ClassCastException there.
     */
    private ValuesCallback resultsCallback = new ValuesCallback() {
        @Override
        public void onResults(List<ScanResult> scanResults) {
            if (scanResults == null) {
                return;
            }

            ScanLog.i("QrCodeActivity", String.format("scan result: %s", scanResults.toString()));
            if (ObjectUtils.isNotEmpty(listCallback)) {
                listCallback.onResult(scanResults);
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("value", (ArrayList<? extends Parcelable>) scanResults);
            QrCodeActivity.this.setResult(Activity.RESULT_OK, intent);
            QrCodeActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qr_code_activity);

        StatusBarUtils.translucent(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The request is asynchronous. When the camera is granted later,
        // onRequestPermissionsResult restarts the scanner through scanView, which is assigned
        // further down in this method.
        requestCameraPermission();

        connectingView = findViewById(R.id.neo_wifi_connecting_show);
        lightButton = findViewById(R.id.light);
        galleryButton = findViewById(R.id.gallery);
        lightButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        scanView = findViewById(R.id.scanview);
        scanView.setResultCallback(resultsCallback);
        // Installs the camera result handler that forwards each scan into resultsCallback.
        scanView.onCreate();

        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        scanView.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanView.onPause();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped((getClass().getName()));
        super.onStop();
        scanView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanView.onDestroy();
    }


    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // The button's selected state mirrors the flash. It is read before being flipped, so a
        // button that was selected means the flash was on and now gets turned off.
        if (id == com.tencent.tmf.scan.R.id.light) {
            boolean selected = lightButton.isSelected();
            lightButton.setSelected(!selected);
            if (selected) {
                scanView.setFlashLightOff();
            } else {
                scanView.setFlashLightOn();
            }

        } else if (id == com.tencent.tmf.scan.R.id.gallery) {

            // Without storage permission, devices on M and later get a request with code 1. On
            // older versions this tap does nothing.
            if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_SELECT_PIC);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other requestCode reaches the empty default and is ignored.
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PIC:
                if (resultCode != RESULT_OK) {
                    return;
                }

                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }

                // FileDecoder takes a filesystem path, so the picked content URI must be resolved
                // to one first.
                String imagePath = getImagePath(uri);
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                }
                // The current time in milliseconds serves as the task id, which is never zero, so
                // FileDecoder accepts it. Reusing resultsCallback means a picked image finishes
                // the screen just as a camera scan does.
                FileDecoder.get().decode(getApplicationContext(), System.currentTimeMillis(), imagePath, resultsCallback);
                break;
            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // Once camera permission is granted, onResume restarts the scanner. A denial asks
            // again, unless the user chose not to be asked again. An interrupted request (empty
            // arrays, as when the screen is recreated while the dialog shows) asks nothing.
            int isPermission = checkCallingOrSelfPermission(Manifest.permission.CAMERA);
            if (isPermission == PackageManager.PERMISSION_GRANTED) {
                scanView.onResume();
            } else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestCameraPermission();// Go back and redo a dialog box
            }
        } else if (requestCode == 1) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_SELECT_PIC);
        }
    }

    /**
     * Asks only on M and later, and only while the camera is not yet granted. Code 0 routes the
     * answer to the camera branch of onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int isPermission = checkCallingOrSelfPermission(Manifest.permission.CAMERA);
            if (isPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
    }

    /**
     * Reads the MediaStore DATA column of the first matching row. When the query gives no cursor
     * or no rows, it falls back to the URI's own path, and returns null if that path is empty too.
     */
    private String getImagePath(Uri uri) {
        String imagePath = null;

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            int column_index = 0;
            cursor.moveToFirst();
            column_index = cursor.getColumnIndex(projection[0]);
            imagePath = cursor.getString(column_index);
            cursor.close();
        } else {
            if (!ScanTextUtils.isEmpty(uri.getPath())) {
                imagePath = uri.getPath();
            }
        }
        return imagePath;
    }

    /**
     * Sets the static listener that resultsCallback notifies before it returns the Intent result.
     */
    public static void setValueCallback(ValueCallback<List<ScanResult>> valueCallback) {
        QrCodeActivity.listCallback = valueCallback;
    }

    @Override
    public Rect getPreviewRect() {
        // Built once and then cached: 50 px in from each side of the screen and spanning
        // connectingView vertically. With a width of 1080 and connectingView at top 400, height
        // 600, this gives Rect(50, 400, 1030, 1000). A first call before layout would cache a top
        // and height of 0 permanently.
        if (previewRect == null) {
            previewRect = new Rect(50, connectingView.getTop(), ScreenUtils.getScreenWidth(this) - 50, connectingView.getTop() + connectingView.getHeight());
        }
        return previewRect;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());

        super.onRestart();

        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }
}
