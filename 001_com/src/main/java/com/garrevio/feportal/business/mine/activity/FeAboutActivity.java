package com.garrevio.feportal.business.mine.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.util.TimeUtil;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 关于页面
 */
@QAPMInstrumented
public class FeAboutActivity extends FeWebViewActivity{

    @Override
    public void onFirstDrawFinish() {
        // super runs first. The lookups below expect activity_about, the layout returned by
        // getLayoutId, to hold these three ids.
        super.onFirstDrawFinish();
        final TextView textApp= findViewById(R.id.id_app_name);
        final TextView versionName = findViewById(R.id.id_app_version);
        final TextView copyRight = findViewById(R.id.id_copy_right);
        textApp.setText("示例科技移动门户");
        versionName.setText("版本号:" + "1.0.1");
        // The end year is the current date formatted as yyyy in the default locale, so the range
        // moves forward each calendar year without a code change.
        copyRight.setText("版权所有©️1991-" + TimeUtil.date2String(new Date(),new SimpleDateFormat("yyyy", Locale.getDefault()))+"示例科技集团");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public boolean isWebContainer() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end hook runs after it, so the measured
        // span includes the base class's setup. The other lifecycle overrides follow the same
        // before-and-after pattern.
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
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
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
