/*
 * Answers JavaScript queries for device and app information. handle parses an action and calls one
 * getter, which replies through the call's callback with a small JSON object. The GUID is read
 * synchronously from Shark and fetched asynchronously only when it is empty. The VID is always
 * fetched asynchronously, so those replies come later from Shark's callback. With no parsed
 * parameters or an unknown action, getAll gathers every field and replies once the VID lookup
 * returns.
 */
package com.garrevio.feportal.component.jsapi;

import android.text.TextUtils;
import android.util.Log;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.component.shark.SharkService;
import com.garrevio.feportal.util.SystemUtil;
import com.google.gson.JsonObject;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.GsonHelper;

public class feSystemInfo extends FeBaseJsApi {

    /**
     * Holds the parsed parameters of the most recent call; mJsCallParam and mBaseTMFWeb used by
     * the getters come from the base class after super.handle.
     */
    private FeSystemInfoParams feSystemInfo;

    @Override
    public String method() {
        return feSystemInfo.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam jsCallParam) {
        super.handle(baseTMFWeb, jsCallParam);

        feSystemInfo = JsCallParam.fromJson(jsCallParam.paramStr, FeSystemInfoParams.class);

        // A null parse result, such as from an unreadable parameter string, is answered with the
        // full getAll set.
        if (feSystemInfo == null) {
            getAll();
        } else {
            switch (feSystemInfo.action) {
                case "getGUID":
                    getGUID();
                    break;
                case "getVid":
                    getVID();
                    break;
                case "getAppVersion":
                    getAppVersion();
                    break;
                case "getCarrierNm":
                    getCarrierNm();
                    break;
                default:
                    getAll();
                    break;
            }
        }
    }

    void getGUID() {
        final JsonObject jsonObject = new JsonObject();

        try {
            final IShark iShark = SharkService.getSharkWithInit();
            String guid = iShark.getGuid();
            // A non-empty cached GUID is answered at once; otherwise the lookup goes asynchronous
            // and the reply is sent from its callback.
            if (!TextUtils.isEmpty(guid)) {
                jsonObject.addProperty("guid", guid);
                mJsCallParam.mCallback.callback(mBaseTMFWeb, GsonHelper.getInstance().toJson(jsonObject.toString()));
                Log.i("getGUID", "callback use syn result: " + guid);
            } else {
                iShark.getGuidAsyn((retCode, guid1) -> {
                    // On failure the reply is still sent, with ret 2, an errMsg holding the
                    // retCode, and an object without "guid".
                    if (retCode == 0 && !TextUtils.isEmpty(guid1)) {
                        jsonObject.addProperty("guid", guid1);
                    } else {
                        mJsCallParam.mCallback.ret = 2;
                        mJsCallParam.mCallback.errMsg = "getGuidAsyn, retCode=" + retCode;
                    }
                    mJsCallParam.mCallback.callback(mBaseTMFWeb, GsonHelper.getInstance().toJson(jsonObject.toString()));
                    Log.i("getGUID", "callback use asyn result: " + guid1);
                });
            }
        } catch (Throwable throwable) {
            // Any Throwable, including one from obtaining Shark, is answered with ret 2 and its
            // message so the page always gets a reply.
            mJsCallParam.mCallback.ret = 2;
            mJsCallParam.mCallback.errMsg = throwable.getMessage();
            mJsCallParam.mCallback.callback(mBaseTMFWeb, GsonHelper.getInstance().toJson(jsonObject.toString()));
            Log.w("getGUID", "callback with exception info: " + throwable.getMessage());
        }
    }

    void getVID() {
        final IShark iShark = SharkService.getSharkWithInit();
        final JsonObject jsonObject = new JsonObject();
        // Always asynchronous; a reply is sent on both outcomes, with ret 2 on a non-zero retCode
        // or an empty vid.
        iShark.getVidAsyn((retCode, vid) -> {
            if (retCode == 0 && !TextUtils.isEmpty(vid)) {
                jsonObject.addProperty("vid", vid);
            } else {
                mJsCallParam.mCallback.ret = 2;
                mJsCallParam.mCallback.errMsg = "getGuidAsyn, retCode=" + retCode;
            }
            mJsCallParam.mCallback.callback(mBaseTMFWeb, GsonHelper.getInstance().toJson(jsonObject.toString()));
            Log.i("vid", "callback use asyn result: " + vid);
        });
    }

    void getDeviceNm() {

    }

    void getAppVersion() {
        // The version name is read using the hosting activity as context.
        String appVersion = SystemUtil.getVerName(mBaseTMFWeb.mActivity);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appVersion", appVersion);
        mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    void getCarrierNm() {
        String operator = SystemUtil.getOperator(mBaseTMFWeb.mActivity);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("carrierName", operator);
        mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    void getSystemNm() {

    }

    void getSystemVersion() {

    }

    /**
     * Every field except vid is filled synchronously; "guid" takes getGuid's current value, with
     * no asynchronous fallback as in getGUID. The single reply is sent only from the getVidAsyn
     * callback, with vid "0" when the lookup fails or returns empty.
     */
    void getAll() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sysSer", SystemUtil.getSystemVersion());
        jsonObject.addProperty("sysModel", SystemUtil.getSystemModel());
        jsonObject.addProperty("DeviceBrand", SystemUtil.getDeviceBrand());
        jsonObject.addProperty("Operator", SystemUtil.getOperator(mBaseTMFWeb.getContext()));
        jsonObject.addProperty("imei", SystemUtil.getIMEI(mBaseTMFWeb.getContext()));
        jsonObject.addProperty("appVersion", SystemUtil.getBuildVersion());
        jsonObject.addProperty("versionName", SystemUtil.getVerName(mBaseTMFWeb.getContext()));
        jsonObject.addProperty("versionCode", SystemUtil.getVersionCode(mBaseTMFWeb.getContext()));
        jsonObject.addProperty("buildNo", "" + SystemUtil.getBuildNo());
        jsonObject.addProperty("vpnStatus", SystemUtil.getIsVpnUsed());
        final IShark iShark = SharkService.getSharkWithInit();
        jsonObject.addProperty("guid", iShark.getGuid());
        jsonObject.addProperty("platform", "Android");

        iShark.getVidAsyn((retCode, vid) -> {
            if (retCode == 0 && !TextUtils.isEmpty(vid)) {
                jsonObject.addProperty("vid", vid);
                mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());

            } else {
                jsonObject.addProperty("vid", "0");
                mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
            }
        });

    }

    /**
     * Adds no fields; only the inherited action is read.
     */
    static class FeSystemInfoParams extends FeJsParams {

    }
}
