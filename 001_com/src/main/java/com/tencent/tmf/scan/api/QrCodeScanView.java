/*
 * Extends ScanCodeView so that camera scans reach the api callback types. onCreate installs a
 * ScanCallback that turns QBar results into a ScanResult list for a ValuesCallback, or into the
 * first code's text for a plain ValueCallback. Results are dropped while the list or the callback
 * is null. The flash methods swallow failures, and setPreviewProvider writes a field inherited
 * from ScanCodeView.
 */
package com.tencent.tmf.scan.api;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qbar.QBar;
import com.tencent.tmf.scan.impl.ui.ScanCodeView;

import java.util.ArrayList;
import java.util.List;

public class QrCodeScanView extends ScanCodeView {

    /**
     * Read each time a scan result arrives, so it may be set before or after onCreate.
     */
    private ValueCallback<String> resultCallback;

    public QrCodeScanView(Context context) {
        super(context);
    }

    public QrCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QrCodeScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setScanCallBack(new ScanCallback() {

            @Override
            public void onScanSuccess(List<QBar.QBarResult> qBarResults) {
                if (qBarResults == null || resultCallback == null) {
                    return;
                }

                // ValuesCallback is tested first because it is itself a ValueCallback<String>. The
                // else branch therefore only sees plain callbacks.
                if (resultCallback instanceof ValuesCallback) {
                    List<ScanResult> scanResults = new ArrayList<>();
                    for (QBar.QBarResult result : qBarResults) {
                        ScanResult tmp = new ScanResult(result.typeName, result.data, result.charset, Point.create(result.points));
                        scanResults.add(tmp);
                    }
                    ((ValuesCallback) resultCallback).onResults(scanResults);
                } else if (resultCallback instanceof ValueCallback) {
                    resultCallback.onResult(qBarResults.get(0).data);
                }
            }
        });
    }

    /**
     * Any Throwable from scanCamera is swallowed, so callers get no sign of whether the flash
     * changed.
     */
    public void setFlashLightOn() {
        try {
            scanCamera.setFlashLightOn();
        } catch (Throwable throwable) {
        }
    }

    public void setFlashLightOff() {
        try {
            scanCamera.setFlashLightOff();
        } catch (Throwable throwable) {
        }
    }


    public void setResultCallback(ValueCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setPreviewProvider(IPreviewRectProvider previewProvider) {
        this.mPreViewProvider = previewProvider;
    }
}
