/*
 * Runs the login screen by binding its fields and buttons to a LoginViewModel and driving a chain
 * of requests, where each step's LiveData result starts the next. The chain runs login, then user
 * info, then device registration, then menus. Success at the end shows a toast and opens
 * MainActivity. A failure at any step fetches a new verification code, clears the code field and
 * hides the loading dialog. A checkbox decides whether the typed user name is kept in MMKV, and a
 * kept name is restored when the screen opens.
 */
package com.garrevio.feportal.business.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.business.login.viewmodel.LoginViewModel;
import com.garrevio.feportal.component.jsapi.pdf.YDPDFReader;
import com.garrevio.feportal.tools.Menu.MenusCacheManager;
import com.garrevio.feportal.util.FileUtil;
import com.garrevio.feportal.util.MMKVUtil;
import com.garrevio.feportal.util.ToastUtil;
import com.jakewharton.rxbinding4.view.RxView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.push.api.PushCenter;

import io.reactivex.rxjava3.disposables.Disposable;

import shark.TextViewChangesKt;

import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class FeLoginActivity extends FeBaseActivity{

    /**
     * MMKV key under which the remembered user name is stored and removed.
     */
    final String USERNAME = "userAccount";

    private LottieAnimationView loadingAnimationView;
    ImageView codeView;


    /**
     * All setup runs here after the first draw. The view model is local to this method, and every
     * listener registered below captures it.
     */
    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();

        //初始化推送
        PushCenter.initFirstActivity(this);

        // Only permissions not yet granted are requested, all under request code 1; if both are
        // already granted, no dialog appears.
        List<String> missingPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Missing permissions are gathered and requested together under request code 1.
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,  missingPermissions.toArray(new String[0]), 1);
        }

        //获取当前放到的ViewModel
        LoginViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(LoginViewModel.class);

        // The animation starts stopped and hidden, and playAnimation makes it visible again.
        loadingAnimationView = findViewById(R.id.id_loading);
        loadingAnimationView.cancelAnimation();
        loadingAnimationView.setVisibility(View.INVISIBLE);

        //登录按钮
        QMUIRoundButton loginButton = findViewById(R.id.id_login_button);
        // postValue keeps only the newest pending value. If 0 and 1 are both posted before the
        // main thread runs, observers see only 1, which shows the dialog.
        loginButton.setOnClickListener(view -> {
            //弹出加载
            viewModel.showTipDialogLiveData.postValue(0);
            viewModel.showTipDialogLiveData.postValue(1);

            viewModel.login(FeLoginActivity.this);
        });

        //刷选验证码按钮
        codeView = findViewById(R.id.id_code_image_view);
        // Tapping either the code image or the loading animation restarts the animation and
        // requests a new code.
        codeView.setOnClickListener(view -> {
            playAnimation();
            viewModel.getCode(FeLoginActivity.this);
        });

        //开始请求验证码
        loadingAnimationView.setOnClickListener(view -> {
            playAnimation();
            viewModel.getCode(FeLoginActivity.this);
        });
        // A first code is fetched as soon as the screen is drawn.
        playAnimation();
        viewModel.getCode(this);

        //监听验证码
        viewModel.requestVerifyCodeLiveData.observe(this, g -> {
            // FileUtil turns the emitted value into a Bitmap. Only after the image is set is the
            // animation swapped back out.
            Bitmap bitmap = FileUtil.GenerateImage(g);
            codeView.setImageBitmap(bitmap);
            stopAnimation();
        });

        //输入用户名、密码、验证码
        EditText nameEdit = findViewById(R.id.id_edit_name);
        // Each change copies the full name text into the view model, then re-posts the current
        // checkbox value. While the box is ticked, the checkbox observer then saves the updated
        // name; while that value is still null, nothing is re-posted.
        Disposable nameDisposableObserver = TextViewChangesKt.textChanges(nameEdit).subscribe(item -> {
            Log.i("TAG", "onFirstDrawFinish: " + item);
            viewModel.setName(nameEdit.getText().toString());
            Boolean checkSelect = viewModel.checkBoxLiveData.getValue();
            if (checkSelect != null) {
                viewModel.checkBoxLiveData.postValue(checkSelect);
            }
        });

        EditText passwordEdit = findViewById(R.id.id_edit_password);
        Disposable passwordDisposableObserver = TextViewChangesKt.textChanges(passwordEdit).subscribe(item -> {
            Log.i("TAG", "onFirstDrawFinish: password changed");
            viewModel.setPassword(passwordEdit.getText().toString());
        });

        EditText codeEdit = findViewById(R.id.id_edit_code);
        Disposable codeObserver = TextViewChangesKt.textChanges(codeEdit).subscribe(item -> {
            viewModel.setVerifyCode(codeEdit.getText().toString());
        });

        CheckBox checkBox = findViewById(R.id.id_login_check_box);
        // RxView.clicks fires on user taps. The resulting checked state is pushed into
        // checkBoxLiveData, whose observer stores or removes the saved name.
        Disposable checkBoxDisposable = RxView.clicks(checkBox).subscribe(item -> {
            viewModel.checkBoxLiveData.setValue(checkBox.isChecked());
            viewModel.checkBoxLiveData.postValue(checkBox.isChecked());
        });

        //添加监听  统一管理
        viewModel.compositeDisposable.addAll(nameDisposableObserver, passwordDisposableObserver, codeObserver, checkBoxDisposable);

        //观测登录结果
        viewModel.getLoginResultLiveData().observe(this, loginResult -> {
            // 0 means the login failed. Any other value counts as success and moves on to fetching
            // user info.
            if (loginResult == 0) {
                //失败 需要将验证码刷新，重新输入
                viewModel.getCode(this);
                codeEdit.setText("");
                //隐藏加载
                viewModel.showTipDialogLiveData.postValue(0);
            } else {
                //请求用户信息
                viewModel.getUserInfo(this);
            }
        });

        //观测用户信息结果
        viewModel.userInfoResultLiveData.observe(this, result -> {
            // Here the test is reversed: only 1 is success and leads to device registration. Any
            // other value, such as 2, is handled as a failure.
            if (result == 1) {
                //请求注册结果
                viewModel.registerDevice(this);
            } else {
                //失败 需要将验证码刷新，重新输入
                viewModel.getCode(this);
                codeEdit.setText("");
                //隐藏加载
                viewModel.showTipDialogLiveData.postValue(0);
            }
        });

        //监听注册设备结果
        viewModel.registerResultLiveData.observe(this, result -> {
            // As with login, only 0 is a failure, and any other value requests the menus.
            if (result == 0) {
                //失败 需要将验证码刷新，重新输入
                viewModel.getCode(this);
                codeEdit.setText("");
                //隐藏加载
                viewModel.showTipDialogLiveData.postValue(0);
            } else {
                //请求菜单栏
                viewModel.requestMenus(this);
            }
        });

        //监听菜单栏结果 直接跳转主页面
        viewModel.requestMenusLiveData.observe(this, result -> {
            //隐藏加载
            viewModel.showTipDialogLiveData.postValue(0);
            // Only 1 completes the chain, and the dialog has already been hidden on both branches.
            if (result == 1) {
                //吐司提示
                ToastUtil.showToast("登录成功");
                startHome();
            } else {
                //失败 需要将验证码刷新，重新输入
                viewModel.getCode(this);
                codeEdit.setText("");
                //隐藏加载
                viewModel.showTipDialogLiveData.postValue(0);
            }
        });

        //观测加载动画
        viewModel.showTipDialogLiveData.observe(this, result -> {
            // 0 dismisses the dialog and any other value shows it; getTipDialog is called again on
            // each change.
            if (result == 0) {
                viewModel.getTipDialog(this).dismiss();
            } else {
                viewModel.getTipDialog(this).show();
            }
        });

        //checkBox选择状态监听
        viewModel.checkBoxLiveData.observe(this, status -> {
            // When the box is ticked, a non-empty name is saved under USERNAME, and an empty name
            // leaves any saved one in place. Unticking deletes the saved name.
            if (status) {
                if (!TextUtils.isEmpty(viewModel.getNameLiveData().getValue())) {
                    MMKVUtil.setKeyAndValue(USERNAME, viewModel.getNameLiveData().getValue());
                }
            } else {
                MMKVUtil.removeValueWithKey(USERNAME);
            }
        });

        //检测用户名
        String userName = MMKVUtil.getMMKV().getString(USERNAME, "");
        // A remembered name fills the field and ticks the box. checkBoxLiveData is set directly
        // because setChecked is not a click and so does not reach the RxView.clicks stream.
        if (!TextUtils.isEmpty(userName)) {
            nameEdit.setText(userName);
            checkBox.setChecked(true);
            viewModel.checkBoxLiveData.setValue(true);
        }

        //隐私政策
        TextView v = findViewById(R.id.id_yinsi);
        v.setOnClickListener(view -> {
            // The bundled PDF is copied to a file when needed, and the resulting path is passed to
            // the reader as the "path" extra.
            String path = FileUtil.copyFileIfNeed(this, "1.pdf");
            Intent intent = new Intent(this, YDPDFReader.class);
            intent.putExtra("path", path);
            FeLoginActivity.this.startActivity(intent);
        });

    }

    /**
     * Wrapped in runOnUiThread so that callers on any thread can use it. CLEAR_TOP finishes any
     * activities above an existing MainActivity in the task.
     */
    void startHome() {
        runOnUiThread(() -> {
            final Intent intent = new Intent(FeLoginActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            FeLoginActivity.this.startActivity(intent);
        });
    }



    /**
     * Tracing starts before super so the measured creation includes the base activity's setup.
     * configMenus therefore runs before the first draw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        configMenus();
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Has MenusCacheManager convert its JSON using this activity, with a callback that does
     * nothing with its two arguments.
     */
    void configMenus() {
        MenusCacheManager.getInstance().config(this).conventJSON2Object((f, x) -> {

        });
    }

    /**
     * The argument is ignored, and true is always passed to the base class.
     */
    @Override
    public void setHideNav(boolean hideNav) {
        super.setHideNav(true);
    }

    /**
     * Cancels a running animation first so that each call starts playback fresh, and hides the
     * code image while it plays.
     */
    void playAnimation() {

        if (loadingAnimationView.isAnimating()) {
            loadingAnimationView.cancelAnimation();
        }
        codeView.setVisibility(View.INVISIBLE);
        loadingAnimationView.setVisibility(View.VISIBLE);
        loadingAnimationView.playAnimation();
    }

    /**
     * Reverses playAnimation. The animation view is set to GONE rather than INVISIBLE, so it takes
     * no layout space.
     */
    void stopAnimation() {
        codeView.setVisibility(View.VISIBLE);
        loadingAnimationView.setVisibility(View.GONE);
        loadingAnimationView.cancelAnimation();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    /**
     * Each lifecycle override below reports to QAPM around its super call and leaves the base
     * behaviour otherwise as it is.
     */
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
