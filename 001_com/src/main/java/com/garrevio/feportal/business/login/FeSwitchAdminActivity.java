/*
 * Lets a signed-in administrator switch to another user by name. The admin's own tokens are set
 * aside, and a request authorized with them returns the new user's tokens. Success then chains a
 * user-info request and a menu request, caches both results, and opens MainActivity. Each later
 * step starts only when the step before it returned status "200". The admin tokens have to be
 * copied before the access and refresh tokens are replaced, which is why onFirstDrawFinish saves
 * them first.
 */
package com.garrevio.feportal.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.component.net.FeSharkWork;
import com.garrevio.feportal.util.MMKVUtil;
import com.garrevio.feportal.util.ToastUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.utils.LogUtils;

@QAPMInstrumented
public class FeSwitchAdminActivity extends FeBaseActivity {

    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();

        // The name field gets focus when the screen opens; clearing focus on tap moves it away
        // before the request starts.
        EditText nameEt = findViewById(R.id.id_user_name_et);
        View loginBtn = findViewById(R.id.id_login_button);

        nameEt.requestFocus();

        loginBtn.setOnClickListener((v) -> {
            nameEt.clearFocus();
            doRelogin(nameEt.getText().toString());
        });

        // Copying the current tokens into the admin slots keeps them after doRelogin overwrites
        // the access and refresh tokens with the new user's.
        if (UserInfoUtil.getUserInfoOfAdmin()) {
            //当前是管理员用户正在向普通用户转变
            UserInfoUtil.setAdminToken(UserInfoUtil.getAccessToken());
            UserInfoUtil.setAdminRefreshToken(UserInfoUtil.getRefreshToken());
        }
    }

    /**
     * Returns silently when no admin token is stored, because the request below uses it for
     * authorization.
     */
    private void doRelogin(String userName) {
        final String refresh_token_admin = UserInfoUtil.getAdminRefreshToken();
        final String admin_token = UserInfoUtil.getAdminToken();
        LogUtils.d("heade_token", admin_token == null ? "admin token missing" : "admin token loaded");
        if (admin_token == null) {
            return;
        }

        FeSharkWork worker =  FeSharkWork.getInstance(this);

        FeSharkWork.RequestParams params = new FeSharkWork.RequestParams("YD158", 1, null);
        // Quotes are stripped from the stored token, so a token stored as "abc" in quotes is sent
        // as Bearer abc. The admin refresh token goes in its own header.
        params.addQuery("clientId", "app")
                .addQuery("username", userName)
                .addHeader("refresh_token_admin", refresh_token_admin)
                .addHeader("Authorization", "Bearer "+admin_token.replace("\"", ""))
                .addHeader("Content-Type", "application/x-www-form-urlencoded");

        worker.send(params, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject json) {
                super.successCallBack(json);

                // A reply with no status is dropped without a message, while a non-200 status
                // shows the whole JSON in a long toast.
                if (!json.has("status")) {
                    //请求失败
                    return;
                }
                if (!"200".equals(json.get("status").getAsString())) {
                    //请求失败
                    Toast.makeText(FeSwitchAdminActivity.this, json.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                //成功 保存用户
                JsonObject data = json.get("data").getAsJsonObject();

                // The new user's tokens replace the current ones, and getUserInfo is then started
                // through runOnUiThread.
                String token = data.get("access_token").getAsString();
                String refreshToken = data.get("refresh_token").getAsString();

                //重新缓存
                UserInfoUtil.setAccessToken(token);
                UserInfoUtil.setRefreshToken(refreshToken);

                //请求用户信息
                runOnUiThread(() -> getUserInfo());

            }
        });

    }


    /**
     * Stores the user object as JSON text and only then requests the menus. A non-200 reply stops
     * the chain without any message.
     */
    void getUserInfo() {

        LoginServer.getUserInfo(this, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject result) {
                super.successCallBack(result);
                if (result.has("status") && "200".equals(result.get("status").getAsString())) {
                    JsonObject user = result.get("data").getAsJsonObject();
                    UserInfoUtil.setUserInfo(user.toString());
                    //再次请求菜单
                    getMenus();
                }
            }
        });
    }

    /**
     * On success, the menu array is cached as a string under menusCommonCache before MainActivity
     * opens. On failure, the server's message is toasted if the reply includes one.
     */
    void getMenus() {
        LoginServer.getMenusInfo(this, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject result) {
                super.successCallBack(result);
                if (result.has("status") && "200".equals(result.get("status").getAsString())) {
                    JsonArray arrayData = result.get("data").getAsJsonArray();
                    MMKVUtil.setKeyAndValue("menusCommonCache", arrayData.toString());
                    //主线程跳转
                    runOnUiThread(() -> {
                        Intent intent = new Intent(FeSwitchAdminActivity.this, MainActivity.class);
                        // Uses the same NEW_TASK and CLEAR_TOP flags as FeLoginActivity.startHome.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        FeSwitchAdminActivity.this.startActivity(intent);
                    });
                }else {
                    if (result.has("message")) {
                        String msg = result.get("message").getAsString();
                        ToastUtil.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fe_switch_admin;
    }


    /**
     * Lifecycle overrides send start and end markers to QAPM around each super call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
