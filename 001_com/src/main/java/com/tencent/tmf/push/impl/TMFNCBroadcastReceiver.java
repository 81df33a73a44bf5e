/*
 * Handles the click and clear broadcasts of notifications posted for TMF pushes. Both actions
 * cancel the notification named by notify_id and build a PhaseResult from the attached serialized
 * TMFPushMessage. A click also passes the message's jsonExtra to the app, opens its jump target
 * through PushJumper and reports phase 3, while a clear reports phase 4.
 */
package com.tencent.tmf.push.impl;

import Protocol.MMGR.PhaseResult;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;

public class TMFNCBroadcastReceiver extends BroadcastReceiver {

    public static final String NOTIFY_ID = "notify_id";
    public static final String NOTIFY_MESSAGE = "notify_message";
    /**
     * Only these two actions are handled; any other action, or an intent with none, is ignored.
     */
    public static final String NOTIFY_CLICK_ACTION = "com.tencent.tmf.push.notification_clicked";
    public static final String NOTIFY_CLEAR_ACTION = "com.tencent.tmf.push.notification_cancelled";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)) {
            return;
        }
        if(NOTIFY_CLICK_ACTION.equals(action) || NOTIFY_CLEAR_ACTION.equals(action)) {
            //这里也应该取消通知栏的显示
            int notifyId = intent.getIntExtra(NOTIFY_ID, -1);
            // -1 is the default for a missing extra, so then nothing is cancelled, but reporting
            // still runs if a message is attached.
            if(notifyId != -1) {
                NotificationManager scheduler = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                scheduler.cancel(notifyId);
            }
            Log.i("TMF_PUSH", "onReceive notification action=" + action + ", notify_id=" + notifyId);

            TMFPushMessage tmfPushMessage = (TMFPushMessage) intent.getSerializableExtra(NOTIFY_MESSAGE);
            // Without the message there is nothing to report or jump to, even though the
            // notification is already cancelled.
            if(tmfPushMessage == null) {
                return;
            }

            PhaseResult phaseResult = new PhaseResult();
            phaseResult.id = String.valueOf(tmfPushMessage.getTid());
            phaseResult.seqno = tmfPushMessage.getSno();
            phaseResult.busiType = tmfPushMessage.getBiz();
            phaseResult.time = System.currentTimeMillis();
            phaseResult.source = 1;

            if(NOTIFY_CLICK_ACTION.equals(action)) {
                //返回jsonExtra，让业务自己做处理
                String jsonExtra = tmfPushMessage.getJsonExtra();
                Log.i("TMF_PUSH", "jsonExtra=" + jsonExtra);
                if(!TextUtils.isEmpty(jsonExtra)) {
                    PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(jsonExtra);
                }
                // Runs even when jsonExtra is empty; with no jump parameter, PushJumper opens the
                // app's launch screen.
                PushJumper.doPushJump(context, tmfPushMessage.getJumpType(), tmfPushMessage.getJumpParam());

                phaseResult.phase = 3;
                PushResultReporter.getInstance().reportPhase(phaseResult);
            }

            if(NOTIFY_CLEAR_ACTION.equals(action)) {
                phaseResult.phase = 4;
                PushResultReporter.getInstance().reportPhase(phaseResult);
            }
        }
    }
}
