/*
 * Holds the login form state and runs the login-flow requests, reporting each outcome to observers
 * as SingleLiveEvent values, 1 for success and 0 for failure. login stores the returned access and
 * refresh tokens in UserInfoUtil's in-memory fields. getUserInfo, registerDevice and requestMenus
 * stop early while that token is empty, so login must succeed first. getUserInfo fills
 * UserInfoUtil.userInfoTemp, which registerDevice persists together with the tokens only when
 * registration succeeds, so getUserInfo has to finish before registerDevice for real user info to
 * be saved. Errors are also shown to the user as toasts.
 */
package com.garrevio.feportal.business.login.viewmodel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garrevio.feportal.business.base.SingleLiveEvent;
import com.garrevio.feportal.business.login.LoginServer;
import com.garrevio.feportal.component.net.FeSharkWork;
import com.garrevio.feportal.component.shark.SharkService;
import com.garrevio.feportal.util.EncodeUtil;
import com.garrevio.feportal.util.MMKVUtil;
import com.garrevio.feportal.util.SystemUtil;
import com.garrevio.feportal.util.ToastUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import shark.TipDialog;

/**
 * <p>
 * 登录
 * </p>
 */

public class LoginViewModel extends AndroidViewModel {
    /**
     * Cleared in onCleared together with dismissing the tip dialog.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Created lazily by getTipDialog and reused afterwards.
     */
    TipDialog tipDialog;

    /**
     * The form inputs are private and change only through the setters; login and registerDevice
     * read their current values when building requests.
     */
    private final SingleLiveEvent<String> nameLiveData = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> passwordLiveData = new SingleLiveEvent<>();

    private final SingleLiveEvent<Integer> loginResultLiveData = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> verifyCodeLiveData = new SingleLiveEvent<>();

    /**
     * Receives the string in the verify-code response's data field when that request succeeds.
     */
    public final SingleLiveEvent<String> requestVerifyCodeLiveData = new SingleLiveEvent<>();
    public final SingleLiveEvent<Boolean> checkBoxLiveData = new SingleLiveEvent<>();

    /**
     * Outcome of registerDevice: 1 after registration succeeded and the session was persisted,
     * otherwise 0.
     */
    public final SingleLiveEvent<Integer> registerResultLiveData = new SingleLiveEvent<>();

    public final SingleLiveEvent<Integer> showTipDialogLiveData = new SingleLiveEvent<>();

    /**
     * Outcome of getUserInfo: 1 once userInfoTemp holds the returned data, otherwise 0.
     */
    public final SingleLiveEvent<Integer> userInfoResultLiveData = new SingleLiveEvent<>();
    /**
     * Outcome of requestMenus: 1 once the menu list is cached, otherwise 0.
     */
    public final SingleLiveEvent<Integer> requestMenusLiveData = new SingleLiveEvent<>();

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Only the first call builds the dialog, using that call's context and icon type 1. Later
     * calls return the same instance and ignore their context argument.
     */
    public TipDialog getTipDialog(Context context) {
        if (tipDialog == null) {
            TipDialog.Builder builder = new TipDialog.Builder(context);
            builder.iconType = 1;
            tipDialog = builder.create(true);
        }
        return tipDialog;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // The dialog is dismissed only if it is still showing when the ViewModel is cleared.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        compositeDisposable.clear();
    }

    /**
     * Unlike the other getters, this one returns the read-only LiveData type, so callers can
     * observe the name but not set it directly.
     */
    public LiveData<String> getNameLiveData() {
        return nameLiveData;
    }

    public MutableLiveData<String> getPasswordLiveData() {
        return passwordLiveData;
    }

    public MutableLiveData<Integer> getLoginResultLiveData() {
        return loginResultLiveData;
    }

    public MutableLiveData<String> getVerifyCodeLiveData() {
        return verifyCodeLiveData;
    }

    public void setName(String value) {
        nameLiveData.setValue(value);
    }

    public void setPassword(String value) {
        passwordLiveData.setValue(value);
    }

    public void setVerifyCode(String value) {
        verifyCodeLiveData.setValue(value);
    }

    /**
     * 用户登录
     */
    public void login(LifecycleOwner lifecycleOwner) {
        // The request body combines the form values with fixed OAuth-style password-grant fields
        // and this device's id.
        JsonObject property = new JsonObject();
        property.addProperty("username", nameLiveData.getValue());
        //填写编码后的密码
        property.addProperty("password", EncodeUtil.getEncoderString(passwordLiveData.getValue()));
        property.addProperty("scope", "app");
        property.addProperty("grant_type", "password");
        property.addProperty("client_id", "app");
        property.addProperty("client_secret", "app");
        property.addProperty("deviceId", SystemUtil.getDeviceId());
        property.addProperty("verificationCode", verifyCodeLiveData.getValue());

        // The status is compared as a string, so both a numeric 200 and a string "200" count as
        // success.
        LoginServer.login(lifecycleOwner, property, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject resultJson) {
                super.successCallBack(resultJson);
                // A response without a "status" field posts a failure to loginResultLiveData.
                if (resultJson.has("status")) {
                    String s = resultJson.get("status").getAsString();
                    if ("200".equals(s)) {
                        JsonObject data = resultJson.get("data").getAsJsonObject();
                        // The tokens stay only in memory at this point; registerDevice writes them
                        // to storage once registration succeeds.
                        UserInfoUtil.accessToken = data.get("access_token").getAsString();
                        UserInfoUtil.refreshToken = data.get("refresh_token").getAsString();
                        loginResultLiveData.postValue(1);
                    } else {
                        loginResultLiveData.postValue(0);
                        if (resultJson.has("message")) {
                            ToastUtil.showToast(resultJson.get("message").getAsString());
                        }
                    }
                } else {
                    loginResultLiveData.postValue(0);
                }
            }

            @Override
            public void errorCallBack(Throwable error) {
                super.errorCallBack(error);
                // Network failures post 0 like server failures, but show a generic connection
                // toast instead of the server's message.
                loginResultLiveData.postValue(0);
                ToastUtil.showToast("请检查网络连接");
            }
        });
    }

    /**
     * 获取验证码
     */
    public void getCode(LifecycleOwner lifecycleOwner) {
        LoginServer.getVerifyCode(lifecycleOwner, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject resultJson) {
                super.successCallBack(resultJson);
                // A response whose status is present and not "200" only shows its message and
                // posts nothing. A response with no status, or with status "200", posts its data
                // when the data is present and not JSON null. Otherwise nothing happens at all.
                if (resultJson.has("status") && !"200".equals(resultJson.get("status").getAsString())) {
                    if (resultJson.has("message")) {
                        ToastUtil.showToast(resultJson.get("message").getAsString());
                    }
                } else if (resultJson.has("data") && !resultJson.get("data").isJsonNull()) {
                    String base64ImgData = resultJson.get("data").getAsString();
                    requestVerifyCodeLiveData.postValue(base64ImgData);
                }
            }

            @Override
            public void errorCallBack(Throwable error) {
                super.errorCallBack(error);
                ToastUtil.showToast("请检查网络连接");
            }
        });
    }

    /**
     * 注册设备
     */
    public void registerDevice(LifecycleOwner lifecycleOwner) {
        // Without an access token from login, the request is never sent and failure is posted at
        // once.
        if (UserInfoUtil.accessToken.length() == 0) {
            registerResultLiveData.postValue(0);
            return;
        }
        // If the vid request returns a non-zero code or an empty vid, a failure is posted to
        // registerResultLiveData.
        SharkService.getSharkWithInit()
                .getVidAsyn((code, vid) -> {
                    if (code == 0) {
                        if (!TextUtils.isEmpty(vid)) {
                            // The fetched id is kept in SystemUtil.vid and sent as both the imei
                            // and deviceToken fields below.
                            SystemUtil.vid = vid;
                            JsonObject paramsObject = new JsonObject();
                            paramsObject.addProperty("ad", nameLiveData.getValue());
                            //产品类型
                            paramsObject.addProperty("productType", "TMF-APP");
                            //设备平台
                            paramsObject.addProperty("platform", "Android");
                            //设备机型
                            paramsObject.addProperty("model", SystemUtil.getSystemModel() + "");
                            paramsObject.addProperty("imei", SystemUtil.vid);
                            //系统版本
                            paramsObject.addProperty("systemVer", SystemUtil.getSystemVersion() + "");
                            paramsObject.addProperty("operator", "");
                            //设备令牌
                            paramsObject.addProperty("deviceToken", SystemUtil.vid);
                            paramsObject.addProperty("registrationId", SystemUtil.getDeviceId());
                            //当前版本号
                            paramsObject.addProperty("appVer", SystemUtil.getVerName(getApplication().getApplicationContext()) + "");
                            LoginServer.registerDevice(lifecycleOwner, paramsObject, new FeSharkWork.SharkCallBack() {
                                @Override
                                public void successCallBack(JsonObject resultJson) {
                                    super.successCallBack(resultJson);
                                    if (resultJson.has("status")) {
                                        String s = resultJson.get("status").getAsString();
                                        if ("200".equals(s)) {
                                            // On success the temporary user info from getUserInfo
                                            // and both in-memory tokens are persisted. Separate
                                            // admin copies of the tokens are stored only when
                                            // getUserInfoOfAdmin returns true.
                                            UserInfoUtil.setUserInfo(UserInfoUtil.userInfoTemp);
                                            UserInfoUtil.setAccessToken(UserInfoUtil.accessToken);
                                            UserInfoUtil.setRefreshToken(UserInfoUtil.refreshToken);
                                            if (UserInfoUtil.getUserInfoOfAdmin()) {
                                                UserInfoUtil.setAdminToken(UserInfoUtil.accessToken);
                                                UserInfoUtil.setAdminRefreshToken(UserInfoUtil.refreshToken);
                                            }
                                            registerResultLiveData.postValue(1);
                                        } else {
                                            registerResultLiveData.postValue(0);
                                            if (resultJson.has("message")) {
                                                ToastUtil.showToast(resultJson.get("message").getAsString());
                                            }
                                        }
                                    } else {
                                        registerResultLiveData.postValue(0);
                                    }
                                }

                                @Override
                                public void errorCallBack(Throwable error) {
                                    super.errorCallBack(error);
                                    // Clearing the in-memory token makes later registerDevice,
                                    // getUserInfo and requestMenus calls stop early until login
                                    // runs again.
                                    UserInfoUtil.userInfoTemp = "";
                                    UserInfoUtil.accessToken = "";
                                    registerResultLiveData.postValue(0);
                                    // The error's own message is shown here, whereas the other
                                    // requests show a fixed connection text.
                                    ToastUtil.showToast(error.getMessage());
                                }
                            });
                        } else {
                            // An empty id is treated as a failure, the same as a non-zero code.
                            registerResultLiveData.postValue(0);
                        }
                    } else {
                        registerResultLiveData.postValue(0);
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(LifecycleOwner lifecycleOwner) {
        // The same token check as in registerDevice: without a token, failure is posted and no
        // request is sent.
        if (UserInfoUtil.accessToken.length() == 0) {
            userInfoResultLiveData.postValue(0);
            return;
        }
        LoginServer.getUserInfo(lifecycleOwner, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject resultJson) {
                super.successCallBack(resultJson);
                if (resultJson.has("status") && "200".equals(resultJson.get("status").getAsString())) {
                    JsonElement data = resultJson.get("data");
                    //保存当前用户信息
                    UserInfoUtil.userInfoTemp = data.getAsJsonObject().toString();
                    userInfoResultLiveData.postValue(1);
                } else {
                    userInfoResultLiveData.postValue(0);
                    if (resultJson.has("message")) {
                        ToastUtil.showToast(resultJson.get("message").getAsString());
                    }
                    // A response carrying both message and error fields shows two toasts in a row.
                    if (resultJson.has("error")) {
                        ToastUtil.showToast("获取用户信息失败");
                    }
                }
            }

            @Override
            public void errorCallBack(Throwable error) {
                super.errorCallBack(error);
                userInfoResultLiveData.postValue(0);
                ToastUtil.showToast("请检查网络连接");
            }
        });
    }

    /**
     * 获取菜单列表
     */
    public void requestMenus(LifecycleOwner lifecycleOwner) {
        // Unlike getUserInfo and registerDevice, a missing token returns silently without posting
        // 0, so observers get no result at all.
        if (UserInfoUtil.accessToken.length() == 0) {
            return;
        }
        LoginServer.getMenusInfo(lifecycleOwner, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject resultJson) {
                super.successCallBack(resultJson);
                if (resultJson.has("status") && "200".equals(resultJson.get("status").getAsString())) {
                    // The menu array is cached as a JSON string under the key menusCommonCache
                    // before success is posted, so an observer reacting to 1 can read it.
                    MMKVUtil.setKeyAndValue("menusCommonCache", resultJson.get("data").getAsJsonArray().toString());
                    requestMenusLiveData.postValue(1);
                } else {
                    requestMenusLiveData.postValue(0);
                    if (resultJson.has("message")) {
                        ToastUtil.showToast(resultJson.get("message").getAsString());
                    }
                }
            }

            @Override
            public void errorCallBack(Throwable error) {
                super.errorCallBack(error);
                // Network errors here post 0 without a toast.
                requestMenusLiveData.postValue(0);
            }
        });
    }
}
