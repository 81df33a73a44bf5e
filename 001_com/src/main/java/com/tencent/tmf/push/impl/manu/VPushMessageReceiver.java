/*
 * Vivo push receiver. A notification click copies every param except tmf_kv into a JSON string for
 * the push service's click handler, jumps by the skip content and reports tmf_kv as phase 3. A new
 * regId is saved as the push token in PushTokenStore and ProfileManager.
 */
package com.tencent.tmf.push.impl.manu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.impl.PushJumper;
import com.tencent.tmf.push.impl.PushResultReporter;
import com.tencent.tmf.push.impl.PushTokenStore;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VPushMessageReceiver extends OpenClientPushMessageReceiver {
  @Override
  public void onNotificationMessageClicked(final Context context, UPSNotificationMessage msg) {
    String customContentString = msg.getSkipContent();
    Log.i("TMF_PUSH", "通知点击 msgId " + msg.getMsgId() + " ;skipType=" + msg.getSkipType() + " ;customContent=" + customContentString);
    JSONObject customJson = new JSONObject();
    try {
      // getParams() must be non-null here, and again when tmf_kv is read below.
      for (Map.Entry<String, String> param : msg.getParams().entrySet()) {
        Log.i("TMF_PUSH", "param.getKey=" + param.getKey() + ",param.getValue=" + param.getValue());
        // tmf_kv is left out because it is reported on its own below.
        if (param.getKey().equals("tmf_kv")) {
          continue;
        }
        customJson.put(param.getKey(), param.getValue());
      }
    } catch (JSONException je) {
      Log.w("TMF_PUSH", "vpush param error:" + je.getMessage());
      je.printStackTrace();
    }
    String jsonExtra = customJson.toString();
    Log.i("TMF_PUSH", "jsonExtra=" + jsonExtra);
    if (!TextUtils.isEmpty(jsonExtra)) {
      PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(jsonExtra);
    }
    int jumpType = 1;
    String jumpContent = msg.getSkipContent();//获取跳转内容
    // A prefix of intent gives type 3 and a URL gives type 2; any other content keeps type 1.
    if (!TextUtils.isEmpty(jumpContent)) {
      if (jumpContent.startsWith("intent")) {
        jumpType = 3;
      } else if (isHttpUrl(jumpContent)) {
        jumpType = 2;
      }
    }
    PushJumper.doPushJump(context, jumpType, jumpContent);

    String tmf_kv = msg.getParams().get("tmf_kv");
    PushResultReporter.getInstance().reportTmfKv(tmf_kv, 3);
  }

  @Override
  public void onReceiveRegId(Context context, String regId) {
    //token：regId 厂商推送服务regId
    Log.i("TMF_PUSH", "onReceiveRegId regId = " + regId);
    if (TextUtils.isEmpty(regId)) {
      return;
    }
    // Both stores are written only when regId differs from the saved token, which must be
    // non-null.
    String oldToken = PushTokenStore.getInstance().getPushToken();
    if (!oldToken.equals(regId)) {
      PushTokenStore.getInstance().setPushToken(regId);
      ProfileManager.setPushToken(regId);
    }
  }

  public static boolean isHttpUrl(String urls) {
    // Returns false for null or empty input; otherwise it returns true on a full WEB_URL match or
    // when URLUtil accepts the text.
    if (TextUtils.isEmpty(urls)) {
      return false;
    }
    return Patterns.WEB_URL.matcher(urls).matches() || URLUtil.isValidUrl(urls);
  }
}
