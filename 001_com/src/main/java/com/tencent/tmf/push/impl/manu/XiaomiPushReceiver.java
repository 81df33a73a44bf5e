/*
 * Receives callbacks from the Xiaomi push SDK's PushMessageReceiver and turns them into TMF push
 * actions. Non-empty pass-through content is reported as an ignored push. Notification arrival and
 * click both convert the message with toTMFPushMessage, forward its custom_kv JSON to the TMF push
 * service and report the tmf_kv value, and a click also performs the jump. Command results
 * overwrite the cached registration id, alias, account, topic and accept-time fields and log a
 * localized message. A successful register result also saves a changed token to PushTokenStore and
 * ProfileManager and notifies the TMF service.
 */
package com.tencent.tmf.push.impl.manu;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.R;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.PushTokenStore;
import com.tencent.tmf.push.impl.PushJumper;
import com.tencent.tmf.push.impl.SharkManuPushReporter;
import com.tencent.tmf.push.impl.PushResultReporter;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import shark.CommandResult;
import shark.PushMessage;

public class XiaomiPushReceiver extends PushMessageReceiver {
    /**
     * Set from the first argument of a successful register result; onReceiveRegisterResult
     * compares it with the stored token.
     */
    private String mRegId;

    /**
     * These fields hold the argument echoed back by the last successful command of each kind; in
     * this class they are only read to build log messages.
     */
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, PushMessage pushMessage) {
        Log.i("TMF_PUSH", "receive xiaomi manu push, message: " + pushMessage.toString());
        final String content = pushMessage.content;
        // Pass-through content is never shown or delivered here: non-empty content goes to the
        // reporter as an ignored push, and empty content is dropped without a report.
        if (!TextUtils.isEmpty(content)) {
            SharkManuPushReporter.getInstance().reportIgnoredManuPush(content);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, PushMessage pushMessage) {
        Log.i("TMF_PUSH", "xiaomi onNotificationMessageClicked is called. " + pushMessage.toString());
        TMFPushMessage tmfPushMessage = toTMFPushMessage(pushMessage);
        // A null result means the message carried no extra map, so the JSON callback, the jump and
        // the tmf_kv report are all skipped.
        if (tmfPushMessage == null) {
            return;
        }
        final String jsonExtra = tmfPushMessage.getJsonExtra();
        Log.i("TMF_PUSH", "onNotificationMsgClicked jsonExtra=" + jsonExtra);
        // The app callback is skipped when custom_kv is absent or empty, but the jump below still
        // runs.
        if (!TextUtils.isEmpty(jsonExtra)) {
            PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(jsonExtra);
        }
        // 进行跳转
        PushJumper.doPushJump(context, tmfPushMessage.getJumpType(), tmfPushMessage.getJumpParam());

        // 上报TMFKv
        String tmfKv = pushMessage.extra.get("tmf_kv");
        // extra is non-null here because toTMFPushMessage returns null without it; tmf_kv itself
        // may be null and is passed on as is. Clicks are reported with 3 and arrivals with 2.
        PushResultReporter.getInstance().reportTmfKv(tmfKv, 3);
    }

    @Override
    public void onNotificationMessageArrived(Context context, PushMessage pushMessage) {
        Log.i("TMF_PUSH", "xiaomi onNotificationMessageArrived is called. " + pushMessage.toString());
        // Arrival follows the same steps as a click but performs no jump.
        TMFPushMessage tmfPushMessage = toTMFPushMessage(pushMessage);
        if (tmfPushMessage == null) {
            return;
        }
        final String jsonExtra = tmfPushMessage.getJsonExtra();
        Log.i("TMF_PUSH", "TMF NotificationMsg arrived jsonExtra=" + jsonExtra);
        if (!TextUtils.isEmpty(jsonExtra)) {
            PushCenter.getTMFPushServiceImpl().onNotificationMsgArrived(jsonExtra);
        }
        // 上报TMFKv
        String tmfKv = pushMessage.extra.get("tmf_kv");
        PushResultReporter.getInstance().reportTmfKv(tmfKv, 2);
    }

    @Override
    public void onCommandResult(Context context, CommandResult commandResult) {
        Log.i("TMF_PUSH", "xiaomi onCommandResult is called. " + commandResult.toString());
        String command = commandResult.command;
        List<String> arguments = commandResult.commandArguments;
        // A null or short argument list yields null for each missing position; for example, a
        // one-element list gives cmdArg1 set and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        // Each known command overwrites its cached field only when resultCode is 0. A failure
        // keeps the previous value and logs the reason instead.
        if ("register".equals(command)) {
            if (commandResult.resultCode == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success) + " mRegId = " + mRegId;

            } else {
                log = context.getString(R.string.register_fail) + "， mRegId = " + cmdArg1
                        + ", reason：" + commandResult.reason;
            }
        } else if ("set-alias".equals(command)) {
            if (commandResult.resultCode == 0L) {
                mAlias = cmdArg1;
                log = context.getString(R.string.set_alias_success, mAlias);
            } else {
                log = context.getString(R.string.set_alias_fail, commandResult.reason);
            }
        } else if ("unset-alias".equals(command)) {
            if (commandResult.resultCode == 0L) {
                mAlias = cmdArg1;
                log = context.getString(R.string.unset_alias_success, mAlias);
            } else {
                log = context.getString(R.string.unset_alias_fail, commandResult.reason);
            }
        } else if ("set-account".equals(command)) {
            if (commandResult.resultCode == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.set_account_success, mAccount);
            } else {
                log = context.getString(R.string.set_account_fail, commandResult.reason);
            }
        } else if ("unset-account".equals(command)) {
            if (commandResult.resultCode == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.unset_account_success, mAccount);
            } else {
                log = context.getString(R.string.unset_account_fail, commandResult.reason);
            }
        } else if ("subscribe-topic".equals(command)) {
            if (commandResult.resultCode == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.subscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, commandResult.reason);
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (commandResult.resultCode == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, commandResult.reason);
            }
        } else if ("accept-time".equals(command)) {
            if (commandResult.resultCode == 0L) {
                // accept-time is the only command that reads two arguments, taking them as start
                // and end.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else {
                log = context.getString(R.string.set_accept_time_fail, commandResult.reason);
            }
        } else {
            // Unrecognized commands update no field and log only the reason.
            log = commandResult.reason;
        }
        // Unlike onReceiveRegisterResult, this method notifies no other component; its only
        // effects are the field updates and this log line.
        Log.i("TMF_PUSH", "xiaomi onCommandResult log: " + log);
    }

    @Override
    public void onReceiveRegisterResult(Context context, CommandResult commandResult) {
        Log.i("TMF_PUSH", "xiaomi onReceiveRegisterResult is called. " + commandResult.toString());
        String command = commandResult.command;
        List<String> arguments = commandResult.commandArguments;
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (commandResult.resultCode == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success) + " mRegId = " + mRegId;
                // regId变化时保存并同步到ProfileManager
                if (!TextUtils.isEmpty(mRegId) && !PushTokenStore.getInstance().getPushToken().equals(mRegId)) {
                    PushTokenStore.getInstance().setPushToken(mRegId);
                    ProfileManager.setPushToken(mRegId);
                }
            } else {
                log = context.getString(R.string.register_fail);
            }
            // The TMF service hears about every register result, success or failure, with the raw
            // code and reason; other commands reach only the log.
            PushCenter.getTMFPushServiceImpl().onRegisterResult(commandResult.resultCode, commandResult.reason);
        } else {
            log = commandResult.reason;
        }
        Log.i("TMF_PUSH", "xiaomi onReceiveRegisterResult log: " + log);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.w("TMF_PUSH", "xiaomi onRequirePermissions is called. need permission" + arrayToString(permissions));
        // Beyond the super call this method only logs. It adds a second warning when the device
        // runs Android 6.0 (API 23) or later and the app targets 23 or higher, the case in which
        // runtime permissions apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            Log.w("TMF_PUSH", "xiaomi onRequirePermissions SDK_INT >= 23");
        }

    }

    /**
     * Each permission is followed by a space after an initial space, so {"a","b"} gives " a b ".
     */
    public String arrayToString(String[] permissions) {
        String ret = " ";
        for (String per : permissions)
            ret += per + " ";
        return ret;
    }

    /**
     * Title and description become title and content, custom_kv becomes the JSON extra, and a jump
     * target is chosen from the URIs. The method returns null only when the extra map is missing.
     */
    private TMFPushMessage toTMFPushMessage(PushMessage pushMessage) {
        Map<String, String> extras = pushMessage.extra;
        if (null == extras) {
            return null;
        }
        String intentUri = extras.get("intent_uri");
        String webUri = extras.get("web_uri");
        String customKv = extras.get("custom_kv");
        Log.i("TMF_PUSH", "intent_uri=" + intentUri + ",web_uri=" + webUri + ",custom_kv=" + customKv);
        TMFPushMessage tmfPushMessage = new TMFPushMessage();
        tmfPushMessage.setTitle(pushMessage.title);
        tmfPushMessage.setContent(pushMessage.description);
        tmfPushMessage.setJsonExtra(customKv);
        // intent_uri takes priority over web_uri. With both set, the jump type is 3 with the
        // intent URI; with only web_uri, type 2 with that URI; with neither, type 1 and no jump
        // parameter is set.
        if (!TextUtils.isEmpty(intentUri)) {
            tmfPushMessage.setJumpType(3);
            tmfPushMessage.setJumpParam(intentUri);
        } else if (!TextUtils.isEmpty(webUri)) {
            tmfPushMessage.setJumpType(2);
            tmfPushMessage.setJumpParam(webUri);
        } else {
            // 默认打开应用
            tmfPushMessage.setJumpType(1);
        }
        Log.i("TMF_PUSH", "TMFPushMessage:"+tmfPushMessage.toString());
        return tmfPushMessage;
    }
}
