/*
 * Finds this process's name by matching its pid in the running-process list and keeps the first
 * name found in a static field for later calls.
 */
package com.tencent.tmf.statistics.impl.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    private static String processName;

    /** The name of this process from the running processes; "" when it is not listed. */
    public static String getCurrentProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info != null && info.pid == pid) {
                    processName = info.processName;
                    return processName;
                }
            }
        }
        // The empty result is not cached, so a later call scans the list again.
        return "";
    }
}
