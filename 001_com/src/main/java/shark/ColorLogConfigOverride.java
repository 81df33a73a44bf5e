package shark;

import java.util.List;

/**
 * Colour log settings sent by the server (cloud command 6383: [enabled 1|0, max size of a day's
 * file in bytes, days to keep]); once received they take the place of the app's settings (a size or
 * day count of 0 or less keeps the app's).
 */
public final class ColorLogConfigOverride {
    private volatile boolean overrideEnabled;
    private volatile boolean logEnabled;
    private volatile long logMaxSize;
    private volatile int logMaxKeepDays;

    public static final class ConfigHolder {
        public static final ColorLogConfigOverride INSTANCE = new ColorLogConfigOverride();
    }

    public boolean isOverrideEnabled() {
        return overrideEnabled;
    }

    public boolean overrideColorLogEnabled(boolean configured) {
        return logEnabled;
    }

    public long overrideLogMaxSize(long configured) {
        return logMaxSize > 0 ? logMaxSize : configured;
    }

    public int overrideLogMaxKeepDays(int configured) {
        return logMaxKeepDays > 0 ? logMaxKeepDays : configured;
    }

    /** Takes the command's parameters; false (nothing changed) when they are not three numbers. */
    public boolean update(List<String> params) {
        if (params == null || params.size() < 3) {
            return false;
        }
        try {
            boolean enabled = Integer.parseInt(params.get(0).trim()) == 1;
            long size = Long.parseLong(params.get(1).trim());
            int days = Integer.parseInt(params.get(2).trim());
            logEnabled = enabled;
            logMaxSize = size;
            logMaxKeepDays = days;
            overrideEnabled = true;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
