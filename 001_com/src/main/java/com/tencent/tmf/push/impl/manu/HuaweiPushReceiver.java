/*
 * Receives Huawei push callbacks. A new token is saved in PushTokenStore and sent to
 * ProfileManager. Pass-through messages are decoded as UTF-8 and handed to SharkManuPushReporter.
 */
package com.tencent.tmf.push.impl.manu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.impl.PushTokenStore;
import com.tencent.tmf.push.impl.SharkManuPushReporter;

public class HuaweiPushReceiver extends PushReceiver {

  /**
   * 当获取到集成服务的token时，会调用这个方法
   *
   * @param context 上下文
   * @param token   华为推送生成的token
   */
  @Override
  public void onToken(Context context, String token, Bundle extras) {
    Log.i("TMF_PUSH", "huawei Token:" + token);
    if (TextUtils.isEmpty(token)) {
      return;
    }
    // getPushToken must return non-null here. Both stores are updated only when the token differs,
    // so a repeated token causes no writes.
    String oldToken = PushTokenStore.getInstance().getPushToken();
    if (!oldToken.equals(token)) {
      PushTokenStore.getInstance().setPushToken(token);
      ProfileManager.setPushToken(token);
    }
  }

  /**
   * 收到透传消息
   *
   * @param context 上下文
   * @param msg     收到的透传消息
   * @return boolean 返回值为true表示该消息由应用处理，HMS不再进行业务处理；false则仍由HMS进行业务处理
   */
  @Override
  public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
    // Any failure, including a decoding error, is caught, and the method still returns false.
    try {
      String recvData = new String(msg, "UTF-8");
      Log.i("TMF_PUSH", "receive huawei manu push, content:" + recvData);
      SharkManuPushReporter.getInstance().reportIgnoredManuPush(recvData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
