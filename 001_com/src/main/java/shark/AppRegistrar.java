/*
 * Handles the results of app register and unregister commands. On a register result with error
 * code 0, it looks up the package in the hybridApps map. If an entry is found, it fills in the
 * registration id, secret and device id, rebuilds the resource and marks the entry valid. It then
 * puts the entry in the store's in-memory map and persists it to preferences. Both commands then
 * report their outcome through CommandResults.
 */
package shark;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interprete app registration
 */
public final class AppRegistrar {
    public static final class AppStatus {
    }

    private static AppStatus status;
    private static Map<String, HybridAppStore.AppInfo> hybridApps = new HashMap<>();
    private static Map<String, Long> appTimestamps = new HashMap<>();

    public static void registerApp(final Context context, AppRegisterCommand cmd) {
        String appPkgName = cmd.packageName;
        // Only a successful result whose package is already in hybridApps is stored; otherwise
        // nothing is written.
        if (cmd.errorCode == 0) {
            HybridAppStore.AppInfo appInfo = hybridApps.get(appPkgName);
            if (appInfo != null) {
                appInfo.regId = cmd.regId;
                appInfo.regSecret = cmd.regSecret;
                appInfo.deviceId = DeviceInfo.getDeviceId(appInfo.appId);
                appInfo.resource = appInfo.buildResource();
                appInfo.valid = true;
                HybridAppStore store = HybridAppStore.getInstance(context);
                store.appInfos.put(appPkgName, appInfo);
                String serialized = HybridAppStore.AppInfo.serialize(appInfo);
                // For package "a.b" the key is "hybrid_app_info_a.b".
                String key = "hybrid_app_info_" + appPkgName;
                HybridAppStore.getPreferences(store.context).edit().putString(key, serialized).commit();
            }
        }
        // An empty regId leaves arguments null rather than an empty list.
        List<String> arguments = null;
        if (!TextUtils.isEmpty(cmd.regId)) {
            arguments = new ArrayList<String>();
            arguments.add(cmd.regId);
        }
        // The report is sent whatever the error code.
        CommandResults.report(CommandType.COMMAND_REGISTER.value, arguments, cmd.errorCode, cmd.reason, null);
        AppStatus appStatus = status;
    }

    public static void unregisterApp(final Context context, AppUnregisterCommand cmd) {
        CommandResults.report(CommandType.COMMAND_UNREGISTER.value, null, cmd.errorCode, cmd.reason, null);
        String appPkgName = cmd.packageName;
        AppStatus appStatus = status;
    }
}
