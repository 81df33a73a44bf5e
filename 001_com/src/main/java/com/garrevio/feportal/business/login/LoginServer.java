/*
 * Builds the requests for the login flow: login, verify code, device registration, user info and
 * menu permissions. Each method packs a service code, a numeric flag and an optional body into
 * FeSharkWork.RequestParams, adds a header or query object where needed, and sends it through the
 * FeSharkWork instance tied to the given lifecycle owner. The caller's SharkCallBack gets the
 * result. The three authenticated calls build the same Bearer header from the in-memory token in
 * UserInfoUtil, or from the stored token when that is empty.
 */
package com.garrevio.feportal.business.login;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.garrevio.feportal.component.net.FeSharkWork;
import com.garrevio.feportal.util.SystemUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.JsonObject;

/**
 * <p>
 * 登录
 * </p>
 */

public class LoginServer {

    /**
     * 用户登录
     */
    public static void login(LifecycleOwner lifecycleOwner, JsonObject jsonObject, FeSharkWork.SharkCallBack callBack) {
        // The login body travels as form data, so the Content-Type is form-urlencoded rather than
        // JSON as in the other header-carrying calls.
        FeSharkWork.RequestParams requestParams = new FeSharkWork.RequestParams("YD002", 1, jsonObject);
        JsonObject header = new JsonObject();
        header.addProperty("Content-Type", "application/x-www-form-urlencoded");
        requestParams.header = header;
        FeSharkWork.getInstance(lifecycleOwner).send(requestParams, callBack);
    }

    /**
     * 获取验证码
     */
    public static void getVerifyCode(LifecycleOwner lifecycleOwner, FeSharkWork.SharkCallBack callBack) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("service", "PORTAL");
        jsonObject.addProperty("deviceId", SystemUtil.getDeviceId());
        // No body is passed; the service name and device id travel in the query object instead.
        FeSharkWork.RequestParams requestParams = new FeSharkWork.RequestParams("YD001", 0, null);
        requestParams.query = jsonObject;
        FeSharkWork.getInstance(lifecycleOwner).send(requestParams, callBack);
    }

    /**
     * 注册设备
     */
    public static void registerDevice(LifecycleOwner lifecycleOwner, JsonObject paramsJsonObject, FeSharkWork.SharkCallBack callBack) {
        FeSharkWork.RequestParams requestParams = new FeSharkWork.RequestParams("YD003", 0, paramsJsonObject);
        JsonObject header = new JsonObject();
        header.addProperty("Content-Type", "application/json");
        // The in-memory token is preferred, so a token set by login is used before it has been
        // persisted; the stored token is the fallback, for example after a restart.
        String tempToken = UserInfoUtil.accessToken;
        if (TextUtils.isEmpty(tempToken)) {
            tempToken = UserInfoUtil.getAccessToken();
        }
        // Double quotes are stripped from the token, so a stored value of "abc" wrapped in quotes
        // becomes the header Bearer abc.
        header.addProperty("Authorization", "Bearer " + tempToken.replace("\"", ""));
        requestParams.header = header;
        requestParams.data = paramsJsonObject;
        FeSharkWork.getInstance(lifecycleOwner).send(requestParams, callBack);
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(LifecycleOwner lifecycleOwner, FeSharkWork.SharkCallBack callBack) {
        FeSharkWork.RequestParams requestParams = new FeSharkWork.RequestParams("YD004", 0, null);
        JsonObject header = new JsonObject();
        header.addProperty("Content-Type", "application/json");
        String tempToken = UserInfoUtil.accessToken;
        if (TextUtils.isEmpty(tempToken)) {
            tempToken = UserInfoUtil.getAccessToken();
        }
        header.addProperty("Authorization", "Bearer " + tempToken.replace("\"", ""));
        requestParams.header = header;
        FeSharkWork.getInstance(lifecycleOwner).send(requestParams, callBack);
    }

    /**
     * 获取菜单权限
     */
    public static void getMenusInfo(LifecycleOwner lifecycleOwner, FeSharkWork.SharkCallBack callBack) {
        FeSharkWork.RequestParams requestParams = new FeSharkWork.RequestParams("YD005", 1, null);
        JsonObject header = new JsonObject();
        header.addProperty("Content-Type", "application/json");
        String tempToken = UserInfoUtil.accessToken;
        if (TextUtils.isEmpty(tempToken)) {
            tempToken = UserInfoUtil.getAccessToken();
        }
        header.addProperty("Authorization", "Bearer " + tempToken.replace("\"", ""));
        requestParams.header = header;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("service", "PORTAL");
        // Only the service name goes in the query; the token identifies the user through the
        // header.
        requestParams.query = jsonObject;
        FeSharkWork.getInstance(lifecycleOwner).send(requestParams, callBack);
    }
}
