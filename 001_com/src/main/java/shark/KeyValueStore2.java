/*
 * Declares a typed key-value store. Getters for string, int, long and boolean take a default
 * value, and puts for those types plus float return a boolean. beginTransaction and commit bracket
 * a batch of writes.
 */
package shark;

/**
 * Typed key-value store with transactions (SharedPreferencesStore).
 */
public interface KeyValueStore2 {
    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    boolean putString(String key, String value);

    boolean putInt(String key, int value);

    boolean putFloat(String key, float value);

    boolean putLong(String key, long value);

    boolean putBoolean(String key, boolean value);

    void beginTransaction();

    boolean commit();
}
