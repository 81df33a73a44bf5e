package com.evlabex.tencent.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/** Intent and process helpers for handing over to other apps. */
public class IntentUtils {
    public static final String QQBROWSER_PACKAGE = "com.tencent.mtt";

    /** The login type the host app reports to the browser app; the host here has no login hand-over: 0. */
    public static int getLoginType(Context context) {
        return 0;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? null : am.getRunningAppProcesses();
    }

    public static String getCurProcessName(Context context) {
        return ThreadUtils.getCurrentProcessName(context);
    }

    /** Starts the browser app if it is installed; false otherwise. */
    public static boolean startQQBrowser(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(QQBROWSER_PACKAGE);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
