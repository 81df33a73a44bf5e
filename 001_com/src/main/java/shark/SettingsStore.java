package shark;

import android.content.Context;
import android.provider.Settings;

/**
 * Values kept in the device's system settings, so that apps of one maker can share them (the
 * guid copy). Without the permission to write settings, save returns false and load null.
 */
public final class SettingsStore {
    private SettingsStore() {
    }

    public static String load(Context context, String key) {
        try {
            return Settings.System.getString(context.getContentResolver(), key);
        } catch (Throwable t) {
            Logger3.w("SettingsStore", "[shark_w]load(), " + t);
            return null;
        }
    }

    public static boolean save(Context context, String key, String value) {
        try {
            return Settings.System.putString(context.getContentResolver(), key, value);
        } catch (Throwable t) {
            Logger3.w("SettingsStore", "[shark_w]save(), " + t);
            return false;
        }
    }
}
