/*
 * Static helpers that ask the Android system about installed and running packages. Package lookups
 * go through PackageManager and fall back to a default (0, "1.0", the package name itself, or
 * false) when the lookup fails. Process queries scan ActivityManager's list of running processes
 * and match entries by pid or by package name. Notification permission is read from AppOpsManager
 * through ReflectUtil, which reaches both the op constant and checkOpNoThrow by name. No state is
 * kept between calls, so the methods can be called in any order.
 */
package shark;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppUtils {

    /**
     * Three-way result of checkNotifyPermission; UNKNOWN covers every case where no answer could
     * be obtained, so callers should not read it as NOT_ALLOWED.
     */
    public enum NotifyPermission {
        UNKNOWN(0),
        ALLOWED(1),
        NOT_ALLOWED(2);

        final int value;

        NotifyPermission(int i) {
            this.value = i;
        }
    }

    @TargetApi(19)
    public static NotifyPermission checkNotifyPermission(Context context, String packageName) {
        // Returns UNKNOWN without querying when context is null, the package name is empty, or the
        // device is below API 19, where AppOpsManager does not exist.
        if (context != null && !TextUtils.isEmpty(packageName) && Build.VERSION.SDK_INT >= 19) {
            try {
                // The op constant is looked up by name through reflection; a null from ReflectUtil
                // gives UNKNOWN rather than a guessed value.
                Integer opNotificationConst = (Integer) ReflectUtil.getStaticField(AppOpsManager.class.getName(), "OP_POST_NOTIFICATION");
                if (opNotificationConst == null) {
                    return NotifyPermission.UNKNOWN;
                }
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
                // App ops are checked for a uid and package pair, so the package's uid is needed;
                // an unknown package throws NameNotFoundException above, and the catch turns that
                // into UNKNOWN.
                Integer result = (Integer) ReflectUtil.invokeMethod(appOpsManager, "checkOpNoThrow", opNotificationConst, Integer.valueOf(appInfo.uid), packageName);
                // Only a result of 0, which is AppOpsManager.MODE_ALLOWED, counts as allowed; a
                // null result or any other mode becomes NOT_ALLOWED.
                if (result != null && result.intValue() == 0) {
                    return NotifyPermission.ALLOWED;
                }
                return NotifyPermission.NOT_ALLOWED;
            } catch (Throwable th) {
                return NotifyPermission.UNKNOWN;
            }
        }
        return NotifyPermission.UNKNOWN;
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Lookup failures are logged and swallowed, so a missing package yields version code
            // 0.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 16384);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }

    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        // Finds the current process by matching its pid in the running-process list; the result is
        // null when the list is null or has no entry for this pid.
        List<ActivityManager.RunningAppProcessInfo> processInfoList = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        if (processInfoList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 16384);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        // Fallback name returned when the lookup above failed and was logged.
        return "1.0";
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        if (processInfos == null || processInfos.size() < 1) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // This counts as the main process only when this pid's process name equals the package
            // name exactly, so a process named with a suffix after the package name does not
            // match; a null or empty list gives false.
            if (info.pid == android.os.Process.myPid() && info.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageRunning(Context context, String packageName) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            // Returns true as soon as any running process lists packageName among the packages
            // loaded into it, so a package hosted inside another app's process also counts.
            if (Arrays.asList(processInfo.pkgList).contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a '#'-separated string holding each distinct package's hashCode modulo 100000, in the
     * order the packages are first seen across all processes; pkgNames skips repeats. For example,
     * a single package "abc" (hashCode 96354) gives "96354". A negative hashCode keeps its sign
     * after %, so an entry can start with '-'. With no running processes the result is an empty
     * string.
     */
    public static String getRunningPackagesHash(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        List<String> pkgNames = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (processInfos != null && processInfos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                String[] pkgList = processInfo.pkgList;
                for (int i = 0; pkgList != null && i < pkgList.length; i++) {
                    if (!pkgNames.contains(pkgList[i])) {
                        pkgNames.add(pkgList[i]);
                        // The first entry is written without a separator; every later one is
                        // prefixed with '#'.
                        if (pkgNames.size() == 1) {
                            sb.append(pkgNames.get(0).hashCode() % 100000);
                        } else {
                            sb.append("#");
                            sb.append(pkgList[i].hashCode() % 100000);
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                packageName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.log(e);
        }
        // Holds the label when it resolved; otherwise it is the unchanged package name.
        return packageName;
    }


    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Only NameNotFoundException is caught; a null packageInfo means the package is not
        // installed.
        return packageInfo != null;
    }
}
