package com.tencent.tmf.keyboard.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keeps the system soft keyboard away from secure fields.
 */
public class KeyboardHelper {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The field takes focus and clicks, but never opens the system keyboard.
     */
    public static void hideSystemKeyboard(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
    }
}
