package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.evlabex.tencent.common.utils.SignatureUtil;

import java.util.List;

/** Package facts of the host and of installed apps. */
public class PackageUtils {
    /** The browser app's package: a host under it runs in browser mode. */
    private static final String QB_PACKAGE = "com.tencent.mtt";

    public static PackageInfo getInstalledPKGInfo(String packageName, Context context, int flags) {
        return SignatureUtil.getInstalledPKGInfo(packageName, context, flags);
    }

    public static boolean isQBMode(Context context) {
        return context != null && QB_PACKAGE.equals(context.getPackageName());
    }

    public static String getCurrentPkgName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** True when the host is a home screen (launcher) app. */
    public static boolean isHomePkgs(Context context) {
        if (context == null) {
            return false;
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(home, 0);
        if (homes != null) {
            for (ResolveInfo ri : homes) {
                if (ri.activityInfo != null && context.getPackageName().equals(ri.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
