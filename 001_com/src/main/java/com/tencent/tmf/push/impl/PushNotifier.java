/*
 * Builds and posts a system notification for a push message, sends its click and dismiss
 * broadcasts to TMFNCBroadcastReceiver, and then reports a display phase through
 * PushResultReporter when notifications are enabled. One lazily created instance holds the
 * NotificationManager. Its constructor tries to set that manager up from PushGlobals.appContext,
 * and showNotification repeats the setup with its own context if the manager is still null. On
 * Android O and later the setup also creates the push channel, which the builder and the enabled
 * check both find by the same id.
 */
package com.tencent.tmf.push.impl;

import Protocol.MMGR.PhaseResult;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tencent.tmf.push.api.TMFPushMessage;

public class PushNotifier {

  /**
   * Shared by all calls and added to the current time, so two notifications in the same
   * millisecond get different ids.
   */
  private static int incrementId = 0;
  private NotificationManager notificationManager;

  private PushNotifier() {
    initChannel(PushGlobals.appContext);
  }

  /**
   * The holder builds the instance on the first getInstance call, and Java class initialisation
   * makes that step thread-safe.
   */
  static class InstanceHolder {
    private static PushNotifier instance = new PushNotifier();
  }

  public static PushNotifier getInstance() {
    return InstanceHolder.instance;
  }

  public void showNotification(Context context, TMFPushMessage pushMessage) {
    if (context == null || pushMessage == null) {
      Log.e("TMF_PUSH", "ShowPushNotification with tmfPushMessage null! Please check the data.");
      return;
    }

    // The long sum is cast to int, which keeps only its low 32 bits, so the id may be negative; it
    // is also the request code of both PendingIntents.
    int notifyId = (int) (System.currentTimeMillis() + (incrementId++));
    Log.i("TMF_PUSH", "notify_id=" + notifyId + "，mIncrementId=" + incrementId);

    Intent notifyIntent = new Intent(context, TMFNCBroadcastReceiver.class);
    notifyIntent.setAction("com.tencent.tmf.push.notification_clicked");
    notifyIntent.putExtra("notify_id", notifyId);
    notifyIntent.putExtra("notify_message", pushMessage);

    int flag = PendingIntent.FLAG_ONE_SHOT;
    // FLAG_ONE_SHOT lets the intent fire once. The click and delete intents share a request code
    // but differ in action, so the system keeps them as separate PendingIntents.
    PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, notifyId, notifyIntent, flag);

    Intent deleteIntent = new Intent(context, TMFNCBroadcastReceiver.class);
    deleteIntent.setAction("com.tencent.tmf.push.notification_cancelled");
    deleteIntent.putExtra("notify_id", notifyId);
    deleteIntent.putExtra("notify_message", pushMessage);

    PendingIntent notifyDeletePendingIntent = PendingIntent.getBroadcast(context, notifyId, deleteIntent, flag);

    int smallIconId = context.getResources().getIdentifier("ic_notification_small", "mipmap", context.getPackageName());
    if (smallIconId <= 0) {
      Log.w("TMF_PUSH", "get notification small icon failed. please check your resource in mipmap.");
      //如果没有找到则用应用的图标
      try {
        // If this lookup also fails, smallIconId keeps the value getIdentifier returned.
        smallIconId = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
      } catch (PackageManager.NameNotFoundException e) {
        Log.w("TMF_PUSH", "get app launcher icon failed, set notification small icon failed");
        e.printStackTrace();
      }
    }

    NotificationCompat.Builder builder;
    // From Android O on, the builder needs the channel id that initChannel creates.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = new NotificationCompat.Builder(context, "tmf_push_channel");
    } else {
      builder = new NotificationCompat.Builder(context);
    }
    builder.setContentTitle(pushMessage.getTitle())
      .setContentText(pushMessage.getContent())
      .setAutoCancel(true)
      .setContentIntent(notifyPendingIntent)
      .setDeleteIntent(notifyDeletePendingIntent)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)//设置该通知优先级
      .setDefaults(NotificationCompat.DEFAULT_SOUND)//设置声音
      .setSmallIcon(smallIconId);

    int largeIconId = context.getResources().getIdentifier("ic_notification_large", "mipmap", context.getPackageName());
    if (largeIconId > 0) {
      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
    } else {
      Log.w("TMF_PUSH", "ic_notification_large not found");
    }
    // Covers the case where PushGlobals.appContext was null when the singleton was built.
    if (notificationManager == null) {
      initChannel(context);
    }
    notificationManager.notify(notifyId, builder.build());

    //上报通知栏展示事件
    if (isNotificationEnabled()) {
      PhaseResult phase = new PhaseResult();
      phase.id = String.valueOf(pushMessage.getTid());
      phase.seqno = pushMessage.getSno();
      phase.busiType = pushMessage.getBiz();
      phase.time = System.currentTimeMillis();
      phase.source = 1;
      phase.phase = 2;
      PushResultReporter.getInstance().reportPhase(phase);
    }
  }

  private void initChannel(Context context) {
    if (context == null) {
      return;
    }

    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "tmf_push_channel";//渠道id
      String channelName = "消息推送";//渠道名称
      final int importance = NotificationManager.IMPORTANCE_DEFAULT;
      // The channel is created only when the manager exists and has no channel with this id yet.
      if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationManager.createNotificationChannel(notificationChannel);
      }
    }
  }

  //是否打开通知
  private boolean isNotificationEnabled() {
    // Starts as true, so below API 24 the phase is always reported. On API 26 and up, a channel
    // set to IMPORTANCE_NONE counts as disabled even when app notifications are on. Any exception,
    // such as a missing channel, leaves ret at the value it last held.
    boolean ret = true;
    if (Build.VERSION.SDK_INT >= 24) {
      try {
        ret = notificationManager.areNotificationsEnabled();
        Log.d("TMF_PUSH", "NC enable=" + ret);
        if (ret) {
          if (Build.VERSION.SDK_INT >= 26) {
            int channelImportance = notificationManager.getNotificationChannel("tmf_push_channel").getImportance();
            ret = channelImportance != NotificationManager.IMPORTANCE_NONE;
            Log.d("TMF_PUSH", "NC channel enable=" + ret);
          }
        }
      } catch (Throwable e) {
        Log.w("TMF_PUSH", "NC enable exception" + e.getMessage());
        e.printStackTrace();
      }
    }
    return ret;
  }
}
