/*
 * Activity opened from a URI: it picks a jump target from the URI's query parameters, hands it to
 * PushJumper.doPushJump and finishes at once without showing any UI. The other lifecycle methods
 * only add QAPM tracing hooks around the framework calls.
 */
package com.tencent.tmf.push.impl.manu;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.push.impl.PushJumper;

@QAPMInstrumented
public class HWTransferActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Tracing starts before super.onCreate and ends after finish, so it covers the whole create
    // step.
    QAPMTraceEngine.startTracing(getClass().getName());
    super.onCreate(savedInstanceState);
    Log.d("TMF_PUSH","HWTransferActivity onCreate");

    String jumpUri;
    int jumpType;
    Uri uri = getIntent().getData();
    // intentUri takes precedence over webUri. For example, a query with both intentUri=a and
    // webUri=b gives jump type 3 with target a. With neither parameter, or with no data URI, type
    // 1 is used with an empty target.
    if (uri != null) {
      jumpUri = uri.getQueryParameter("intentUri");
      if (!TextUtils.isEmpty(jumpUri)) {
        jumpType = 3;
      } else {
        jumpUri = uri.getQueryParameter("webUri");
        if (!TextUtils.isEmpty(jumpUri)) {
          jumpType = 2;
        } else {
          jumpUri = "";
          jumpType = 1;
        }
      }
    } else {
      jumpUri = "";
      jumpType = 1;
    }
    PushJumper.doPushJump(this, jumpType, jumpUri);
    // finish() is called right after the jump, so this activity does not stay on the back stack.
    finish();
    QAPMAppInstrumentation.activityCreateEndIns();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onRestart() {
    QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
    super.onRestart();
    QAPMAppInstrumentation.activityRestartEndIns();
  }

  @Override
  protected void onResume() {
    QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
    super.onResume();
    QAPMAppInstrumentation.activityResumeEndIns();
  }

  @Override
  protected void onStart() {
    QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
    super.onStart();
    QAPMAppInstrumentation.activityStartEndIns();
  }

  @Override
  protected void onStop() {
    QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
    super.onStop();
  }
}
