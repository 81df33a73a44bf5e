/*
 * Opens QRCodeScanMainActivity with request code 2334 and returns the scanned text to the page.
 * feOnActivityResult passes the result extra to onScanQRCode, which replies with ret 0 and a
 * {"data": ...} JSON, or with ret 2 and no data when nothing was read.
 */
package com.garrevio.feportal.component.jsapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.qrcodescan.QRCodeScanMainActivity;
import com.garrevio.feportal.util.ToastUtil;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.callback.CallbackH5;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.GsonHelper;

/**
 * @function: 扫一扫
 */
public class feScan extends FeBaseJsApi {

    private static final String TAG = "ScanQRCode";
    /**
     * Set on each handle call together with mCallback; this field hides the base class's
     * mBaseTMFWeb.
     */
    private BaseTMFWeb mBaseTMFWeb;
    private CallbackH5 mCallback;

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);
        setEventListener();
        mBaseTMFWeb = baseTMFWeb;
        mCallback = param.mCallback;

        Intent intent = new Intent(mBaseTMFWeb.mActivity, QRCodeScanMainActivity.class);
        // The request code is also passed as an extra, and feOnActivityResult matches the same
        // value.
        intent.putExtra("requestCode", 2334);
        mBaseTMFWeb.mActivity.startActivityForResult(intent, 2334);
    }

    public void onScanQRCode(String scanResultInfo) {
        Log.i(TAG, "onScanQRCode:" + scanResultInfo);
        // Null and empty results both take the ret 2 path.
        if (TextUtils.isEmpty(scanResultInfo)) {
            mCallback.ret = 2;
            mCallback.callback(mBaseTMFWeb, null);
        } else {
            ResultData resultData = new ResultData();
            resultData.data = scanResultInfo;
            mCallback.ret = 0;
            String result = GsonHelper.getInstance().toJson(resultData);
            mCallback.callback(mBaseTMFWeb, result);
        }
    }


    @Override
    public void feOnActivityResult(Context context, int requestCode, int resultCode, @Nullable Intent data) {
        super.feOnActivityResult(context, requestCode, resultCode, data);
        switch (requestCode) {
            case 2334:
                if (data != null) {
                    onScanQRCode(data.getStringExtra("extra_scan_qrcode_result"));
                } else {
                    // A missing Intent shows a toast and then reports an empty result to the page.
                    ToastUtil.showToast("识别失败");
                    onScanQRCode(null);
                }
                break;
        }
    }

    public static class ResultData {
        /**
         * Serialized with GsonHelper, so the page receives {"data":"<text>"}.
         */
        public String data;
    }
}
