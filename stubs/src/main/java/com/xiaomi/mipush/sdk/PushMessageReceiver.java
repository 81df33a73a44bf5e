package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import shark.CommandResult;
import shark.PushMessage;

/**
 * Stand-in for a phone vendor's push receiver base (Xiaomi). The vendor service that would send it
 * messages and command results is not on this device, so nothing reaches it.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceivePassThroughMessage(Context context, PushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, PushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, PushMessage message) {
    }

    public void onCommandResult(Context context, CommandResult result) {
    }

    public void onReceiveRegisterResult(Context context, CommandResult result) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
