package com.garrevio.feportal.component.qrcodescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tmf.scan.api.QrCodeActivity;
import com.tencent.tmf.scan.api.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's scan screen (feScan, request 2334): the framework's camera/gallery scanner, answering with the first
 * code's text in "extra_scan_qrcode_result" beside the scanner's "value" list.
 */
public class QRCodeScanMainActivity extends QrCodeActivity {
    public static final String EXTRA_RESULT = "extra_scan_qrcode_result";

    private List<ScanResult> results;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setValueCallback(scanResults -> results = scanResults);
    }

    @Override
    public void finish() {
        if (results != null && !results.isEmpty()) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("value", new ArrayList<>(results));
            data.putExtra(EXTRA_RESULT, results.get(0).data);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setValueCallback(null);
    }
}
