/*
 * Backs KeyValueStore with a private SharedPreferences file. Reads go straight to the preferences,
 * and writes go through one cached Editor that commitEditor persists.
 */
package shark;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;

import com.tencent.tmf.shark.api.SDKUtil;

import java.lang.reflect.Method;

public final class SharedPrefsStore implements KeyValueStore {

	private SharedPreferences prefs;
	/**
	 * Created lazily and reused, so edits made while batchMode is true stay pending in it until a
	 * later call commits.
	 */
	private SharedPreferences.Editor editor;
	private boolean batchMode = false;

	public SharedPrefsStore(Context ctx, String prefName) {
		prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	private Editor getEditor() {
		if (editor == null) {
			editor = prefs.edit();
		}
		
		return editor;
	}

	@Override
	public final String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	@Override
	public final int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
	
	@Override
	public final boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	@Override
	public final boolean setString(String key, String value) {
		Editor editor = getEditor();
		editor.putString(key, value);
		// In batch mode the put is only staged, and true is returned without persisting.
		return batchMode ? true : commitEditor(editor);
	}

	@Override
	public final boolean setInt(String key, int value) {
		Editor editor = getEditor();
		editor.putInt(key, value);
		return batchMode ? true : commitEditor(editor);
	}

	@Override
	public final boolean setBoolean(String key, boolean value) {
		Editor editor = getEditor();
		editor.putBoolean(key, value);
		return batchMode ? true : commitEditor(editor);
	}

	@Override
	public final boolean remove2(String key) {
		Editor editor = getEditor();
		editor.remove(key);
		// Unlike the setters, removal ignores batchMode and persists at once, which also flushes
		// any staged puts in the shared editor.
		return commitEditor(editor);
	}
	
	// 在主线程上通过反射调用 apply()，失败或在其它线程时使用 commit()
	private boolean commitEditor(Editor editor) {
		if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()
		    && SDKUtil.getSDKVersion() >= 9) {
			try {
				Method applyMethod = editor.getClass().getMethod("apply");
				applyMethod.invoke(editor);
				// apply() returns no result, so success is assumed; any reflection failure falls
				// back to the blocking commit().
				return true;
			} catch (Throwable e) {
			    return editor.commit();
			}
		} else {
			return editor.commit();
		}
	}

}
