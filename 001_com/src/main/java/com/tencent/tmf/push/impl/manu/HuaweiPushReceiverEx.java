/*
 * Handles Huawei notification events. On an open or a button click, it cancels the shown
 * notification, reports each tmf_kv entry of the pushMsg JSON array as phase 3, and passes the
 * custom_kv string to the push service's click handler. Every path ends by passing the event to
 * the parent receiver.
 */
package com.tencent.tmf.push.impl.manu;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.impl.PushResultReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushReceiverEx extends PushReceiver {

  /**
   * 通知栏事件回调
   *
   * @param context 上下文
   * @param event   通知事件
   * @param extras  事件附带的数据
   */
  @Override
  public void onEvent(Context context, Event event, Bundle extras) {
    if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
      // extras must be non-null. An id of 0 means none was given, so nothing is cancelled.
      int notifyId = extras.getInt("pushNotifyId", 0);
      Log.i("TMF_PUSH", "huawei receive notification click event ,notifyId:" + notifyId);
      if (0 != notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
      }
    }
    String str = extras.getString("pushMsg");
    Log.i("TMF_PUSH", "huawei receive notification message,onEvent:" + str);
    // Other event types, or a click without pushMsg, skip parsing and go straight to the parent.
    if (str == null || !(Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event))) {
      super.onEvent(context, event, extras);
      return;
    }
    String customJsonStr = "";
    try {
      JSONArray array = new JSONArray(str);
      for (int i = 0; i < array.length(); i++) {
        // Each object is checked for tmf_kv first, and if several objects carry custom_kv, the
        // last one wins. A parse error stops the loop, but reports already sent stand.
        JSONObject obj = array.getJSONObject(i);
        if (obj.has("tmf_kv")) {
          String tmfKv = obj.getString("tmf_kv");
          PushResultReporter.getInstance().reportTmfKv(tmfKv, 3);
        } else if (obj.has("custom_kv")) {
          customJsonStr = obj.getString("custom_kv");
          Log.i("TMF_PUSH", "customJsonStr=" + customJsonStr);
        }
      }
    } catch (JSONException e) {
      Log.w("TMF_PUSH", "JSONException:" + e.getMessage());
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(customJsonStr)) {
      PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(customJsonStr);
    }
    super.onEvent(context, event, extras);
  }
}
