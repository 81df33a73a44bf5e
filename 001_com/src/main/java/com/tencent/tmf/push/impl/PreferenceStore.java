/*
 * Wraps one private SharedPreferences file, named by the constructor argument, for string reads
 * and synchronous writes; a single Editor is created on first write and reused by every later
 * putString call.
 */
package com.tencent.tmf.push.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;

  public PreferenceStore(Context context, String s) {
    this.preferences = context.getSharedPreferences(s, Context.MODE_PRIVATE);
  }

  private SharedPreferences.Editor getEditor() {
    if(editor==null){
      editor = preferences.edit();
    }
    return editor;
  }

  public String getString(String key, String def) {
    return this.preferences.getString(key, def);
  }

  public boolean putString(String key, String value) {
    SharedPreferences.Editor localEditor =  getEditor();
    localEditor.putString(key, value);
    // commit() writes synchronously and returns whether the write succeeded.
    return localEditor.commit();
  }
}
