/*
 * JavaScript bridge handler that asks the user to confirm and then calls the phone number a web
 * page supplies. handle parses the number, calls setEventListener, and shows a two-button
 * confirmation dialog. On confirm it calls at once, or, if CALL_PHONE is missing, requests it with
 * code 10 and completes the call in feOnRequestPermissionsResult. No result is sent back to the
 * page.
 */
package com.garrevio.feportal.component.jsapi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import shark.QMUIDialog;

public class feCall extends FeBaseJsApi {
    /**
     * Kept in a field because the permission result arrives later and reads the number from here.
     */
    private feCall.FeCallParam feCallParam;

    static class FeCallParam extends FeJsParams {
        String number = "";
    }

    @Override
    public void handle(final BaseTMFWeb tmfWeb, JsCallParam jsCallParam) {
        super.handle(tmfWeb, jsCallParam);
        feCallParam = JsCallParam.fromJson(jsCallParam.paramStr, FeCallParam.class);
        if (feCallParam == null) {
            return;
        }
        setEventListener();
        new QMUIDialog.MessageDialogBuilder(tmfWeb.getContext())
                .setMessage("是否拨打:" + feCallParam.number)
                .addAction("取消", (dialog1, index) -> dialog1.dismiss())
                .addAction(0, "确定", 2, (dialog1, index) -> {
                    Toast.makeText(tmfWeb.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    dialog1.dismiss();
                    // Request code 10 must match the check in feOnRequestPermissionsResult, or the
                    // call is never made after the grant.
                    if (ContextCompat.checkSelfPermission(mBaseTMFWeb.mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                mBaseTMFWeb.mActivity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                10);
                    } else {
                        callPhoneNow(feCallParam.number);

                    }
                })
                .show();
    }

    /**
     * ACTION_CALL dials straight away and needs CALL_PHONE; callPhoneNumber's ACTION_DIAL only
     * opens the dialer with the number filled in.
     */
    public void callPhoneNow(String number){
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:"+number);
        intent.setData(data);
        mBaseTMFWeb.mActivity.startActivity(intent);
    }
    public void callPhoneNumber(String number){
        Intent intent=new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:"+number);
        intent.setData(data);
        mBaseTMFWeb.mActivity.startActivity(intent);
    }

    @Override
    public void feOnRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.feOnRequestPermissionsResult(context, requestCode, permissions, grantResults);
        // Proceeds only when the first result for request 10 is a grant; a denial or an empty
        // result does nothing.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhoneNow(feCallParam.number);
        }
    }
}
