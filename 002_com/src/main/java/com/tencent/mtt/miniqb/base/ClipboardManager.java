package com.tencent.mtt.miniqb.base;

import android.content.Context;

import com.tencent.mtt.external.reader.utils.ClipboardMangerAdapter;

/** The mini browser's clipboard (copy and paste of page and address text), on the system one. */
public class ClipboardManager {
    private static final ClipboardManager sInstance = new ClipboardManager();

    public static ClipboardManager getInstance() {
        return sInstance;
    }

    public void setText(Context context, CharSequence text) {
        ClipboardMangerAdapter.setText(context, text);
    }

    /** The clipboard's text, or null. */
    public String getText(Context context) {
        CharSequence text = ClipboardMangerAdapter.getText(context);
        return text == null ? null : text.toString();
    }
}
