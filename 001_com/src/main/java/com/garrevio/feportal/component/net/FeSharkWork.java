/*
 * Turns a RequestParams into a SharkHttpEntity, sends it over the Shark channel, and delivers the
 * parsed JSON reply to a SharkCallBack on the main thread. send fills in missing header, cookie
 * and query objects, encodes the body and hands off to sendByShark, which logs the exchange and
 * checks the reply's status field. Statuses 401004 and 401009 start refreshToken, which stores new
 * tokens and resends the original entity with a fresh Authorization header; 401000 and 401 go to
 * loginOut. A destroy of the owner sets shouldCancel, which stops new sends and drops replies not
 * yet delivered.
 */
package com.garrevio.feportal.component.net;

import Protocol.MShark.SashimiHeader;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.garrevio.feportal.business.login.FeLoginActivity;
import com.garrevio.feportal.component.shark.SharkService;
import com.garrevio.feportal.component.widget.BaseViewGroup;
import com.garrevio.feportal.tools.FeWindowManager;
import com.garrevio.feportal.util.CarefulNull;
import com.garrevio.feportal.util.JsonUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.SharkHttpEntity;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class FeSharkWork {


    /**
     * Held weakly and read back by refreshToken, which builds a second instance from it, and by
     * loginOut, which may start the login screen from it.
     */
    private WeakReference<LifecycleOwner> mLifecycleOwner;
    private boolean shouldCancel = false;


    /**
     * Fallback used by sendByShark when send is given a null callback.
     */
    public SharkCallBack mSharkCallBack;

    public FeSharkWork(LifecycleOwner owner) {
        mLifecycleOwner = new WeakReference<>(owner);
        // get() is called right away, so owner must be non-null here.
        mLifecycleOwner.get().getLifecycle().addObserver(lifeCycleObserver);

    }

    /**
     * Unlike FeHttp, nothing in flight is cancelled; the flag is only checked at the start of send
     * and before delivery on the main thread.
     */
    private final FeLifeCycleObserver lifeCycleObserver = new FeLifeCycleObserver() {
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            shouldCancel = false;
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            shouldCancel = true;
        }

        @Override
        public void onLifecycleChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {

            if (event == Lifecycle.Event.ON_DESTROY) {
                shouldCancel = true;
            }
        }
    };


    /**
     * Returns a new instance on every call, each registering its own observer, not a shared one.
     */
    public static FeSharkWork getInstance(LifecycleOwner owner) {
        return new FeSharkWork(owner);
    }

    private static void println(String msg) {
        Log.d("FeSharkWork", msg);
    }

    /**
     * Every exception, including the IllegalArgumentException for an empty apiName, is caught and
     * logged at the end without calling the callback. A send after destroy also returns silently.
     */
    public void send(RequestParams params, SharkCallBack sharkCallBack) {
        try {

            if (shouldCancel) return;

            // The defaults are written back into the caller's params, so toString below yields at
            // least "{}" and never throws.
            params.header = CarefulNull.defaultIfNull(params.header, new JsonObject());

            params.cookies = CarefulNull.defaultIfNull(params.cookies, new JsonObject());

            params.query = CarefulNull.defaultIfNull(params.query, new JsonObject());

            String apiName = params.apiName;
            JsonObject data = params.data;


            String header = params.header.toString();
            String cookies = params.cookies.toString();
            String query = params.query.toString();

            if (TextUtils.isEmpty(apiName)) {
                throw new IllegalArgumentException("apiName不能为空！");
            }

            SharkHttpEntity entity = new SharkHttpEntity();

            // With null data, entity.data stays unset. With SendSharkType.json the body is the
            // UTF-8 JSON text; any other sharkType goes through json2Map and map2Form as form
            // text.
            if (data != null) {
                if (params.sharkType == SendSharkType.json) {
                    entity.data = data.toString().getBytes("utf-8");
                } else {
                    entity.data = JsonUtil.map2Form(JsonUtil.json2Map(new JSONObject(data.toString()))).getBytes("utf-8");

                }

            }


            entity.params = new SashimiHeader();
            entity.params.apiName = apiName;

            // Because header, cookies and query were defaulted above, their text is never empty,
            // so each map is set here, empty when nothing was added.
            if (!TextUtils.isEmpty(header))
                entity.params.header = JsonUtil.json2Map(new JSONObject(header));

            if (!TextUtils.isEmpty(cookies))
                entity.params.cookies = JsonUtil.json2Map(new JSONObject(cookies));

            if (!TextUtils.isEmpty(query))
                entity.params.query = JsonUtil.json2Map(new JSONObject(query));


            sendByShark(entity, sharkCallBack);


        } catch (Exception e) {
            println("getInputAndSendShark, exception: " + e);
        }

    }

    private void sendByShark(SharkHttpEntity entity, SharkCallBack sharkCallBack) {

        if (sharkCallBack == null) {
            sharkCallBack = mSharkCallBack;
        }
        SharkCallBack finalSharkCallBack = sharkCallBack;


        IShark shark = SharkService.getSharkWithInit();
        println("\n【请求的内容】");
        println("apiName: " + entity.params.apiName);
        println("----data(in text)-----");

        println("----data(in utf-8)----");
        println("" + (entity.data != null ? Arrays.toString(entity.data) : "null"));

        println("--------params--------");

        println("header: " + entity.params.header);


        println("cookies: " + entity.params.cookies);
        println("query: " + entity.params.query);


        println("----------------------");
        // The reply is posted to the main looper, so callbacks and the shouldCancel check run on
        // the main thread.
        shark.sendShark(entity, 0, (seqNo, cmdId, retCode, dataRetCode, resp) -> {

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> {

                if (shouldCancel) return;

                // Success needs both retCode and dataRetCode to be 0 and a non-null resp; anything
                // else becomes an errorCallBack carrying all of those values.
                if (retCode == 0 && dataRetCode == 0 && resp != null) {
                    try {
                        println("【返回的内容】");
                        println("cmdId: " + cmdId);
                        println("httpCode: " + resp.httpCode);
                        println("----data(in text)-----");
                        println(resp.data != null ? new String(resp.data, "utf-8") : "null");
                        println("----------------------");
                        if (resp.params != null) {
                            println("--------params--------");
                            println("header: " + resp.params.header);
                            println("----------------------");
                        } else {
                            println("resp.params == null");
                        }

                        if (finalSharkCallBack != null) {
                            if (resp.data == null) {
                                finalSharkCallBack.errorCallBack(new NullPointerException("data 为空"));
                            } else {
                                // Decoded with the platform default charset, which is UTF-8 on
                                // Android and matches the logged text above.
                                String result = new String(resp.data);


                                if (!JsonUtil.isJsonString(result)) {
                                    finalSharkCallBack.errorCallBack(new Throwable("无法解析的json格式"));
                                    return;
                                }

                                // statuses that mean the login is no longer valid
                                ArrayList<String> arrayList = new ArrayList<>();
                                arrayList.add("401000");
                                arrayList.add("401004");
                                arrayList.add("401009");
                                arrayList.add("401");


                                // status is compared as text, so {"status":401004} and
                                // {"status":"401004"} both match; "401" is a separate entry and
                                // matches only an exact 401.
                                JsonObject jsonObject = GsonHelper.getInstance().fromJson(result, JsonObject.class);
                                if (jsonObject.has("status") && arrayList.contains(jsonObject.get("status").getAsString())) {


                                    // For 401004 or 401009 the caller still gets this reply at
                                    // once through successCallBack, and if the refresh returns
                                    // 200, it gets a second successCallBack with the retried
                                    // result.
                                    if ("401004".equals(jsonObject.get("status").getAsString()) || "401009".equals(jsonObject.get("status").getAsString())) {
                                        refreshToken(entity, finalSharkCallBack);
                                    } else {
                                        loginOut();
                                    }

                                    finalSharkCallBack.successCallBack(jsonObject);
                                } else {
                                    finalSharkCallBack.successCallBack(jsonObject);

                                }


                            }
                        }
                    } catch (Throwable e) {
                        // The successCallBack calls are inside this try, so an exception thrown by
                        // the caller's own handler also comes back through errorCallBack.
                        e.printStackTrace();
                        println("【解码异常】 " + e.getMessage());
                        if (finalSharkCallBack != null) {
                            finalSharkCallBack.errorCallBack(e);
                        }
                    }
                } else {
                    if (finalSharkCallBack != null) {
                        finalSharkCallBack.errorCallBack(new Throwable("【失败】seqNo: " + seqNo + " cmdId: " + cmdId + " retCode: " + retCode + " dataRetCode: " + dataRetCode + " resp: " + resp));
                    }
                    println("【失败】seqNo: " + seqNo + " cmdId: " + cmdId + " retCode: " + retCode + " dataRetCode: " + dataRetCode + " resp: " + resp);
                }
            });

        }, 100000);

    }

    /**
     * Sends form-encoded API YD008 through a new instance on the same owner. On status 200 it
     * stores both tokens and resends lastReq with the original callback. Statuses 401004, 401009
     * and 401010 log out, and other statuses do nothing.
     */
    private void refreshToken(SharkHttpEntity lastReq, SharkCallBack sharkCallBack) {


        JsonObject data = new JsonObject();
        data.addProperty("scope", "app");
        data.addProperty("grant_type", "refresh_token");
        data.addProperty("client_id", "app");
        data.addProperty("client_secret", "app");
        if (UserInfoUtil.getAdminRefreshToken() != null) {
            // The admin refresh token is preferred, with double quotes stripped, so a stored
            // "\"abc\"" is sent as abc.
            data.addProperty("refresh_token", UserInfoUtil.getAdminRefreshToken().replace(("\""), ""));
        } else {
            data.addProperty("refresh_token", UserInfoUtil.getRefreshToken().replace(("\""), ""));

        }

        RequestParams params = new RequestParams("YD008", SendSharkType.form, data);

        JsonObject header = new JsonObject();
        header.addProperty("Content-Type", "application/x-www-form-urlencoded");

        params.header = header;

        FeSharkWork.getInstance(mLifecycleOwner.get()).send(params, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject jsonObject) {
                super.successCallBack(jsonObject);
                if (jsonObject.has("status")) {
                    if ("401004".equals(jsonObject.get("status").getAsString()) || "401009".equals(jsonObject.get("status").getAsString()) || "401010".equals(jsonObject.get("status").getAsString())) {
                        loginOut();
                        return;
                    }

                    if ("200".equals(jsonObject.get("status").getAsString())) {
                        try {
                            UserInfoUtil.accessToken = jsonObject.get("data").getAsJsonObject().get("access_token").getAsString();
                            UserInfoUtil.refreshToken = jsonObject.get("data").getAsJsonObject().get("refresh_token").getAsString();

                            UserInfoUtil.setAccessToken(UserInfoUtil.accessToken);
                            UserInfoUtil.setRefreshToken(UserInfoUtil.refreshToken);

                            // lastReq.params.header was set by send, so this overwrites any
                            // Authorization entry the first attempt carried.
                            lastReq.params.header.put("Authorization", "Bearer " + UserInfoUtil.accessToken);

                            sendByShark(lastReq, sharkCallBack);

                        } catch (NullPointerException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });
    }

    /**
     * Clears stored user info first, then opens the login screen from the first container's
     * activity (or, with no container, the calling screen) unless that already is one.
     */
    void loginOut() {

        UserInfoUtil.clear();
        // Takes the container at index 0, or null when none are registered.
        BaseViewGroup mContainer = FeWindowManager.getInstance().getAllContainers().size() == 0 ? null : FeWindowManager.getInstance().getAllContainers().valueAt(0);
        if (mContainer != null) {
            if (!(mContainer.getBaseActivity() instanceof FeLoginActivity)) {
                Intent intent = new Intent(mContainer.getBaseActivity(), FeLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContainer.getBaseActivity().startActivity(intent);
            }
        } else if (mLifecycleOwner.get() instanceof Activity && !(mLifecycleOwner.get() instanceof FeLoginActivity)) {
            // No web window is open: the screen that made the call opens the login screen.
            Activity activity = (Activity) mLifecycleOwner.get();
            activity.startActivity(new Intent(activity, FeLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

    }


    /**
     * apiName must be non-empty and sharkType one of SendSharkType; header, cookies and query may
     * stay null, since send replaces them with empty objects.
     */
    public static class RequestParams {

        public RequestParams(String apiName, int sharkType, JsonObject data) {
            this.apiName = apiName;
            this.sharkType = sharkType;
            this.data = data;
        }

        public String apiName;
        public JsonObject data;
        public int sharkType;
        public JsonObject header;
        public JsonObject cookies;
        public JsonObject query;


        /**
         * Creates the query object on first use and returns this for chaining; adding a key again
         * replaces its value.
         */
        public RequestParams addQuery(String key, String val) {
            if (query == null) {
                query = new JsonObject();
            }
            query.addProperty(key, val);

            return this;

        }

        public RequestParams addHeader(String key, String val) {
            if (header == null) {
                header = new JsonObject();
            }
            header.addProperty(key, val);

            return this;

        }

    }

    /**
     * Source-only int constants for RequestParams.sharkType: json sends the JSON text and form
     * sends form-encoded text. send treats any value other than json as form.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SendSharkType {
        int json = 0;
        int form = 1;
    }


    /**
     * Both methods are empty defaults; sendByShark calls them on the main thread.
     */
    public static abstract class SharkCallBack {
        public void successCallBack(JsonObject jsonObject) {

        }

        public void errorCallBack(Throwable t) {

        }
    }


}
