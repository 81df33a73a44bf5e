/*
 * Lets any process of the app record custom events and user ids. The constructor decides whether
 * this is the main process and registers a receiver only there. Other processes call the track and
 * user-id methods, which pack their arguments into a broadcast; the receiver unpacks each one and
 * hands it to StatisticsFacade. The action and permission names are both built from the package
 * name, so sender and receiver agree without shared state.
 */
package com.tencent.tmf.statistics.impl.process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.util.ProcessUtils;

import java.util.HashMap;

/**
 * Calls made in another process of the app are forwarded to the main process by a broadcast
 * (limited to the app's package and its signature permission) that the main process's instance
 * receives and replays.
 */
public class MultiProcessManager {
    /**
     * Operation tags written to the "op" extra; replay picks the StatisticsFacade call from them
     * and ignores any other value.
     */
    private static final String OP_EVENT = "event", OP_TIMED = "timed", OP_USER = "user";

    private final boolean mainProcess;

    public MultiProcessManager(Context context, String mainProcessName) {
        // ProcessUtils returns "" when this process is not listed, so a failed lookup or a null
        // main name counts as a secondary process and registers no receiver.
        mainProcess = mainProcessName != null && mainProcessName.equals(ProcessUtils.getCurrentProcessName(context));
        if (mainProcess) {
            // The permission argument lets only senders that hold it reach this receiver; with a
            // null handler, onReceive runs on the main thread.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    replay(c, intent);
                }
            }, new IntentFilter(action(context)), permission(context), null);
        }
    }

    private static String action(Context context) {
        return context.getPackageName() + ".tmf.statistics.FORWARD";
    }

    private static String permission(Context context) {
        return context.getPackageName() + ".permission.TMF_SHARK";
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public void trackCustomKVEvent(Context context, String eventId, HashMap<String, String> keyValue,
                                   HashMap<String, String> extra, int batch) {
        forward(context, OP_EVENT, eventId, 0, keyValue, extra, batch);
    }

    public void trackCustomKVTimeIntervalEvent(Context context, String eventId, int durationMs,
                                               HashMap<String, String> keyValue, HashMap<String, String> extra, int batch) {
        forward(context, OP_TIMED, eventId, durationMs, keyValue, extra, batch);
    }

    public void setCustomUserId(Context context, String userId, HashMap<String, String> attr, int batch) {
        // User attributes travel in the "kv" extra with no extras, and replay reads them back from
        // there.
        forward(context, OP_USER, userId, 0, attr, null, batch);
    }

    private void forward(Context context, String op, String id, int duration, HashMap<String, String> kv,
                         HashMap<String, String> extra, int batch) {
        // setPackage keeps the broadcast inside this app, and the permission on sendBroadcast
        // limits it to receivers that hold that permission.
        Intent intent = new Intent(action(context)).setPackage(context.getPackageName());
        intent.putExtra("op", op).putExtra("id", id).putExtra("du", duration).putExtra("kv", kv)
            .putExtra("ex", extra).putExtra("batch", batch);
        context.sendBroadcast(intent, permission(context));
    }

    @SuppressWarnings("unchecked")
    private static void replay(Context context, Intent intent) {
        String op = intent.getStringExtra("op");
        String id = intent.getStringExtra("id");
        // The maps arrive as Serializable extras; a missing map comes back null and is passed on
        // as null.
        HashMap<String, String> kv = (HashMap<String, String>) intent.getSerializableExtra("kv");
        HashMap<String, String> ex = (HashMap<String, String>) intent.getSerializableExtra("ex");
        int batch = intent.getIntExtra("batch", 0);
        if (OP_EVENT.equals(op)) {
            StatisticsFacade.trackCustomKVEvent(context, id, kv, ex, batch);
        } else if (OP_TIMED.equals(op)) {
            StatisticsFacade.trackCustomKVTimeIntervalEvent(context, id, intent.getIntExtra("du", 0), kv, ex, batch);
        } else if (OP_USER.equals(op)) {
            StatisticsFacade.setCustomUserId(context, id, kv, batch);
        }
    }
}
