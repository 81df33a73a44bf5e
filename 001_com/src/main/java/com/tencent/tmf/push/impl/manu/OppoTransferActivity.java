/*
 * Activity opened when an Oppo push notification is tapped. It splits the intent extras into
 * tmf_kv, tmf_uri and custom keys, and passes the custom keys as a JSON string to the push
 * service's click handler. It then jumps based on tmf_uri, reports tmf_kv as phase 3 and finishes.
 * The other lifecycle methods only add QAPM tracing around the framework calls.
 */
package com.tencent.tmf.push.impl.manu;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.webkit.URLUtil;

import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.impl.PushJumper;
import com.tencent.tmf.push.impl.PushResultReporter;

import java.util.Set;

import org.json.JSONObject;

@QAPMInstrumented
public class OppoTransferActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    QAPMTraceEngine.startTracing(getClass().getName());
    super.onCreate(savedInstanceState);
    Log.d("TMF_PUSH", "OppoTransferActivity onCreate");

    JSONObject customJson = new JSONObject();
    // Both start empty, so a missing extra leads to jump type 1 with an empty target and no tmf_kv
    // report.
    String tmf_kv = "";
    String tmf_uri = "";
    try {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        Log.i("TMF_PUSH", "bundle:" + extras.toString());
        Log.i("TMF_PUSH", "tmf_kv:" + extras.getString("tmf_kv"));
        Log.i("TMF_PUSH", "tmf_uri:" + extras.getString("tmf_uri"));
        //获取外部参数集合，集合内容包括：tmf_kv，tmf_uri以及自定义参数
        Set<String> keys = extras.keySet();
        if (keys != null) {
          for (String key : keys) {
            Log.i("TMF_PUSH", "extra key=" + key + ",value=" + extras.getString(key));
            if (key.equals("tmf_kv")) {
              tmf_kv = extras.getString(key);
            } else if (key.equals("tmf_uri")) {
              tmf_uri = extras.getString(key);
            } else {
              // Every key other than tmf_kv and tmf_uri is copied into customJson with its value
              // read as a String; Bundle.getString returns null for values that are not strings.
              customJson.put(key,extras.getString(key));
            }
          }
        }
      } else {
        Log.w("TMF_PUSH", "OppoTransferActivity onCreate.getExtras() == null");
      }
    } catch (Exception e) {
      Log.w("TMF_PUSH", "OppoTransferActivity onCreate getExtras:" + e.getMessage());
      e.printStackTrace();
    }
    String jsonExtra = customJson.toString();
    Log.i("TMF_PUSH", "jsonExtra=" + jsonExtra);
    if (!TextUtils.isEmpty(jsonExtra)) {
      PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(jsonExtra);
    }
    int jumpType = 1;
    // For example, a tmf_uri starting with intent gives type 3 and a web address gives type 2.
    // Anything else keeps type 1 but is still passed to the jumper.
    if (!TextUtils.isEmpty(tmf_uri)) {
      if (tmf_uri.startsWith("intent")) {
        jumpType = 3;
      } else if (isHttpUrl(tmf_uri)) {
        jumpType = 2;
      }
    }
    PushJumper.doPushJump(this, jumpType, tmf_uri);

    // Runs after the jump; reportTmfKv does nothing when no tmf_kv extra was found.
    PushResultReporter.getInstance().reportTmfKv(tmf_kv, 3);

    finish();
    QAPMAppInstrumentation.activityCreateEndIns();
  }

  public static boolean isHttpUrl(String urls) {
    // Null or empty input is not a URL. Otherwise the text counts as one if it fully matches
    // Patterns.WEB_URL or URLUtil accepts it, so text without a scheme can still pass.
    if (TextUtils.isEmpty(urls)) {
      return false;
    }
    return Patterns.WEB_URL.matcher(urls).matches() || URLUtil.isValidUrl(urls);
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
