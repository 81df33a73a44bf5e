/*
 * Static helpers over the system ClipboardManager. setText replaces the primary clip with a
 * label-less plain-text clip, and getText reads the clip's first item back as text.
 */
package com.tencent.mtt.external.reader.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** The system clipboard: plain text in and out. */
public class ClipboardMangerAdapter {
    public static void setText(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text, or a missing clipboard service, leaves the clipboard unchanged.
        if (cm != null && text != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** The clipboard's text, or null when it holds none. */
    public static CharSequence getText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing service, no primary clip, or a clip with no items all give null.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // coerceToText turns a non-text item, such as a URI or intent, into text. Only the first
        // item is read.
        return cm.getPrimaryClip().getItemAt(0).coerceToText(context);
    }
}
