/*
 * Settings screen built on the web-view base activity. Once the first draw finishes, it fills a
 * grouped list with cache, simulated-login, feedback and exit entries. It also wires up a host
 * editor that switches the service address as the text is edited. Confirmation dialogs guard both
 * the photo-cache clear and the exit, which wipes user info and restarts at the login screen. The
 * lifecycle and key overrides wrap each super call with performance tracing calls and otherwise
 * change nothing.
 */
package com.garrevio.feportal.business.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.business.login.FeLoginActivity;
import com.garrevio.feportal.business.login.FeSwitchAdminActivity;
import com.garrevio.feportal.component.jsapi.pdf.YDWaterMarkThumbnailPlugin;
import com.garrevio.feportal.constant.FeConstant;
import com.garrevio.feportal.util.ToastUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import io.reactivex.rxjava3.functions.Consumer;

import shark.CommonListItemView;
import shark.DisplayUtil;
import shark.QMUIDialog;
import shark.TextViewAfterTextChangeEvent;
import shark.TextViewAfterTextChangeObservable;
import shark.ValueObservable;

/**
 * 设置页面
 */
@QAPMInstrumented
public class FeSetActivity extends FeWebViewActivity {
    QMUIGroupListView mGroupListView;

    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();
        // Must be assigned before initGroupListView runs, because that method creates its items
        // from this view and adds both sections to it.
        mGroupListView = findViewById(R.id.groupListView);
        initGroupListView();

        EditText tv_host = findViewById(R.id.id_set_host);
        tv_host.setText(FeConstant.APP_HOST);
        TextView release_host = findViewById(R.id.id_release_host);
        TextView test_host = findViewById(R.id.id_test_host);
        // Tapping either preset label copies its text into the field. That fires the change
        // subscription below, so the host is switched as well.
        release_host.setOnClickListener(v -> tv_host.setText(release_host.getText().toString()));
        test_host.setOnClickListener(v -> tv_host.setText(test_host.getText().toString()));
        // 地址输入变化后切换服务地址
        ((ValueObservable) new TextViewAfterTextChangeObservable(tv_host)).subscribe((Consumer<TextViewAfterTextChangeEvent>) it -> {
            // Runs after every edit, so text typed one character at a time is applied on each
            // keystroke. An empty field is skipped and the previous host stays in place.
            if (!TextUtils.isEmpty(tv_host.getText().toString())) {
                FeConstant.setAppHost(tv_host.getText().toString());
                FeConstant.switchHost();
            }
        });
    }

    /****************************** ListView ******************************/
    private void initGroupListView() {
        // 20dp converted to pixels for this screen's density, used as the left icon size of both
        // sections.
        int size = DisplayUtil.dp2px(this, 20);

        CommonListItemView act1 = mGroupListView.createItemView("清除数据缓存");// 清除数据缓存按钮
        act1.setAccessoryType(1);
        CommonListItemView act2 = mGroupListView.createItemView("清除照片缓存");// 清除照片缓存按钮
        act2.setAccessoryType(1);
        CommonListItemView login = mGroupListView.createItemView("模拟登陆");// 模拟登陆
        login.setAccessoryType(1);
        CommonListItemView feedback = mGroupListView.createItemView("意见反馈");// 意见反馈
        feedback.setAccessoryType(1);

        // 数据
        QMUIGroupListView.newSection(this).setLeftIconSize(size, size)
                .addItemView(act1, v -> {// 清除数据按钮
                }, null)
                .addItemView(act2, v -> new QMUIDialog.MessageDialogBuilder(FeSetActivity.this)// 清除照片按钮
                        .setTitle("清除")
                        .setMessage("照片缓存将被清除，请确保照片已经上传完毕，是否继续？")
                        .addAction("取消", (dialog, index) -> dialog.dismiss())
                        .addAction("确定", (dialog, index) -> {
                            dialog.dismiss();
                            // The dialog is closed first; the toast then reports whether the
                            // plugin's clear call returned true or false.
                            if (YDWaterMarkThumbnailPlugin.clear()) {
                                ToastUtil.showToast("清除成功");
                            } else {
                                ToastUtil.showToast("清除失败");
                            }
                        })
                        .create(R.style.QMUI_Dialog)
                        .show(), null)
                .addItemView(login, v -> {// 模拟登陆按钮
                    Intent intent = new Intent(FeSetActivity.this, FeSwitchAdminActivity.class);
                    startActivity(intent);
                }, null)
                .addItemView(feedback, v -> {// 意见反馈按钮
                    new QMUIDialog.EditTextDialogBuilder(FeSetActivity.this)
                            .setTitle("意见反馈")
                            .addAction("取消", (dialog, index) -> dialog.dismiss())
                            .addAction("确定", (dialog, index) -> {
                                dialog.dismiss();
                                ToastUtil.showToast("谢谢您的反馈，我们会根据您的意见进行改进");
                            }).create(R.style.QMUI_Dialog).show();
                }, null)
                .addTo(mGroupListView);


        // 功能
        CommonListItemView exit = mGroupListView.createItemView("退出");// 退出
        exit.setAccessoryType(1);
        // Second section, added after the data section so the exit entry is listed below it.
        QMUIGroupListView.newSection(this).setLeftIconSize(size, size)
                .addItemView(exit, v -> {// 退出按钮
                    new QMUIDialog.MessageDialogBuilder(FeSetActivity.this)
                            .setTitle("退出")
                            .setMessage("是否退出应用?")
                            .addAction("取消", (dialog, index) -> dialog.dismiss())
                            .addAction("确定", (dialog, index) -> {
                                dialog.dismiss();
                                // User info is cleared before the login screen is started. With
                                // CLEAR_TASK, every screen of the task, this one included, is
                                // removed, whether or not a login instance is still in it.
                                UserInfoUtil.clear();
                                Intent intent = new Intent(FeSetActivity.this, FeLoginActivity.class);
                                // CLEAR_TASK only takes effect together with NEW_TASK, so both
                                // flags are set.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            })
                            .create(R.style.QMUI_Dialog).show();
                }, null)
                .addTo(mGroupListView);
    }

    @Override
    public int getLayoutId() {
        // This layout must contain groupListView, id_set_host, id_release_host and id_test_host,
        // because onFirstDrawFinish looks them all up without null checks.
        return R.layout.activity_set;
    }

@Override
public void onCreate(Bundle savedInstanceState) {
// Tracing starts before super.onCreate and the end mark follows it, so the recorded span covers
// the base class's creation work.
QAPMTraceEngine.startTracing(getClass().getName());
super.onCreate(savedInstanceState);
QAPMAppInstrumentation.activityCreateEndIns();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The key press is recorded before the base class handles it, and the base class's return
    // value is passed through unchanged.
    QAPMActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
return super.onKeyDown(keyCode, event);
}

@Override
public void onRestart() {
// Begin and end marks bracket the super call so that only the base class's restart work is timed.
QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
super.onRestart();
QAPMAppInstrumentation.activityRestartEndIns();
}

@Override
public void onResume() {
// Begin and end marks bracket the super call so that only the base class's resume work is timed.
QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
super.onResume();
QAPMAppInstrumentation.activityResumeEndIns();
}

@Override
public void onStart() {
// The state monitor is told of the start before super.onStart runs, and an end mark follows it.
QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
super.onStart();
QAPMAppInstrumentation.activityStartEndIns();
}

@Override
public void onStop() {
// The stop is reported to the state monitor before the base class's onStop runs.
QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
super.onStop();
}
}
