/*
 * Implements KeyValueStore2 on a private SharedPreferences file named storeName. Reads go straight
 * to the preferences. Writes go through one lazily created editor that is kept and reused. Outside
 * a transaction each put saves at once. Between beginTransaction and commit, puts accumulate in
 * the editor and return true until commit saves them together. Saving uses apply through
 * reflection on the main thread and a synchronous commit elsewhere.
 */
package shark;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import java.lang.reflect.Method;

public final class SharedPreferencesStore implements KeyValueStore2 {

    private SharedPreferences preferences;

    /**
     * While true, puts return true without saving; commit() clears it.
     */
    private boolean inTransaction;

    /**
     * Created on first write and never reset, so every later put and commit works on the same
     * editor.
     */
    private SharedPreferences.Editor pendingEditor;

    public SharedPreferencesStore(Context context, String storeName) {
        preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        if (pendingEditor == null) {
            pendingEditor = preferences.edit();
        }
        return pendingEditor;
    }

    @Override
    public final String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public final long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public final boolean putString(String key, String value) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        // Short-circuits in a transaction: the value stays in the editor and true is returned
        // without saving.
        return inTransaction || commitEditor(editor);
    }

    @Override
    public final boolean putInt(String key, int value) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        return inTransaction || commitEditor(editor);
    }

    @Override
    public final boolean putFloat(String key, float value) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putFloat(key, value);
        return inTransaction || commitEditor(editor);
    }

    @Override
    public final boolean putLong(String key, long value) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        return inTransaction || commitEditor(editor);
    }

    @Override
    public final boolean putBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        return inTransaction || commitEditor(editor);
    }

    @Override
    public final void beginTransaction() {
        inTransaction = true;
    }

    @Override
    public final boolean commit() {
        // The flag is cleared before saving. With no editor yet, meaning nothing was ever put,
        // there is nothing to save and true is returned.
        inTransaction = false;

        return pendingEditor == null || commitEditor(pendingEditor);
    }

    /**
     * 主线程上通过反射调用apply异步保存，失败或其他线程时同步commit
     */
    private boolean commitEditor(SharedPreferences.Editor editor) {
        // Compares the current thread's id with the main looper thread's id to decide whether a
        // blocking commit would run on the main thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            // apply exists only from SDK 9. It is called through reflection and returns nothing,
            // so true is reported while the write finishes asynchronously.
            if (Build.VERSION.SDK_INT >= 9) {
                try {
                    Method method = editor.getClass().getMethod("apply");
                    method.invoke(editor);
                    return true;
                } catch (Throwable e) {
                    // If the reflective call fails, the edits are saved synchronously instead.
                    return editor.commit();
                }
            }
        }

        // Off the main thread, or below SDK 9, the write is synchronous and its boolean result is
        // returned.
        return editor.commit();
    }
}
