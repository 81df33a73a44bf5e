/*
 * Display model for one key, created only through KeyItemBuilder from a KeyPosition. The builder
 * assigns an id from a process-wide counter, resolves drawable resource ids and copies the text,
 * primary code, backspace flag, magic characters, colors and sizes. Drawing code then asks for the
 * drawable, text, magic text, size and color for a pressed or upper-case state. Primary codes -1
 * to -7 mark special keys, and preview is allowed only for non-blank text starting with an ASCII
 * letter on a key without such a code that is not backspace.
 */
package com.tencent.tmf.keyboard.component.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.tencent.tmf.keyboard.common.KeyPosition;

import java.util.concurrent.atomic.AtomicInteger;

final class KeyItem {
    private int            mKeyId;
    private String         mDisplayText;
    private Drawable       mNormalStateDisplayDrawable;
    private Drawable       mPressStateDisplayDrawable;
    private int            mPrimaryCode;
    private boolean        mCanPreview;
    /**
     * The -1 sizes are replaced every time, because the builder always calls setTextSize.
     */
    private float          mNormalStateTextSize = -1;
    private float          mPressStateTextSize  = -1;
    private int            mNormalStateColor    = 0;
    private int            mPressStateColor     = 0;
    /**
     * '\0' means no magic character, and getMagicText treats it as absent.
     */
    private char           mMagicCodeForLowerCase    = '\0';
    private char           mMagicCodeForUpperCase    = '\0';
    private boolean        isBackSpaceKey            = false;

    private KeyItem(int keyId, String text, Drawable normalDrawable, Drawable pressDrawable, int primaryCode) {
        mKeyId                      = keyId;
        mDisplayText                = text;
        mNormalStateDisplayDrawable = normalDrawable;
        mPressStateDisplayDrawable  = pressDrawable;
        mPrimaryCode                = primaryCode;
        // Examples: "a" with code 97 gives true; "1" gives false because its first char is no
        // letter; " " fails the trim check; "Go" with code -6 fails isPrimaryCode. The backspace
        // flag is still false here, so canPreview checks it again.
        mCanPreview                 = !TextUtils.isEmpty(mDisplayText) && mDisplayText.trim().length() > 0 && !isPrimaryCode() && checkIsLetter(mDisplayText);
    }

    final int getKeyId() {
        return mKeyId;
    }

    final boolean displayDrawable() {
        return mNormalStateDisplayDrawable != null || mPressStateDisplayDrawable != null;
    }

    final Drawable getDisplayDrawable(boolean isPressed) {
        // A pressed key without a press drawable falls back to the normal one, which may itself be
        // null.
        if (isPressed && mPressStateDisplayDrawable != null) return mPressStateDisplayDrawable;
        return mNormalStateDisplayDrawable;
    }

    public final String getDisplayText() {
        return TextUtils.isEmpty(mDisplayText) ? "" : mDisplayText;
    }

    final String getDisplayText(boolean isUpperCase) {
        // toUpperCase uses the default locale.
        return TextUtils.isEmpty(mDisplayText) ? "" : isUpperCase ? mDisplayText.toUpperCase() : mDisplayText;
    }

    private void setMagicCode(char lowerCaseCode, char upperCaseCode) {
        mMagicCodeForLowerCase = lowerCaseCode;
        mMagicCodeForUpperCase = upperCaseCode;
    }

    /*
     * 获取魔术字显示文本
     * isUpperCase - 是否大写
     * return - 要显示的文本
     */
    final String getMagicText(boolean isUpperCase) {
        // Backspace gives a single space ahead of any magic characters. Upper case uses its own
        // character only when set and otherwise falls back to lower case; with neither set the
        // result is "".
        if (isBackSpaceKey) return " ";
        if (isUpperCase && mMagicCodeForUpperCase != '\0') return String.valueOf(mMagicCodeForUpperCase);
        if (mMagicCodeForLowerCase != '\0') return String.valueOf(mMagicCodeForLowerCase);
        return "";
    }

    final boolean isPrimaryCode() {
        // Exactly the seven codes -1 through -7.
        return mPrimaryCode == -7
                || mPrimaryCode == -2
                || mPrimaryCode == -3
                || mPrimaryCode == -4
                || mPrimaryCode == -5
                || mPrimaryCode == -6
                || mPrimaryCode == -1;
    }

    final int getPrimaryCode() {
        return mPrimaryCode;
    }

    final boolean canPreview() {
        return mCanPreview && !isBackSpaceKey;
    }

    final boolean isEnterKey() {
        return mPrimaryCode == -6;
    }

    final boolean isFnKey() {
        // The isPrimaryCode set minus -5 and -6, so the enter key is not counted here.
        return mPrimaryCode == -7
                || mPrimaryCode == -2
                || mPrimaryCode == -3
                || mPrimaryCode == -4
                || mPrimaryCode == -1;
    }

    final boolean isShiftKey() {
        return mPrimaryCode == -1;
    }

    /**
     * The FloatRange bounds are only lint hints; any value, including -1, is stored.
     */
    private void setTextSize(@FloatRange(from = 12.0, to = 100.0) float normalTextSize, @FloatRange(from = 12.0, to = 100.0) float pressTextSize) {
        mNormalStateTextSize = normalTextSize;
        mPressStateTextSize  = pressTextSize;
    }

    private void setTextColor(int normalTextColor, int pressTextColor) {
        mNormalStateColor = normalTextColor;
        mPressStateColor  = pressTextColor;
    }

    final float getTextSize(boolean isPressed) {
        return isPressed ? mPressStateTextSize : mNormalStateTextSize;
    }

    final int getTextColor(boolean isPressed) {
        return isPressed ? mPressStateColor : mNormalStateColor;
    }

    private boolean checkIsLetter(String str) {
        // Assumes non-empty text; the constructor checks this before calling.
        char ch = str.charAt(0);
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    static final class KeyItemBuilder {
        /**
         * Static, so ids increase across all builders in the process and wrap to negative after
         * Integer.MAX_VALUE.
         */
        private static final AtomicInteger ATOMIC_INTEGER  = new AtomicInteger(0);
        private              KeyItem       mKeyItem        = null;

        /**
         * Each call replaces the previous item; build before any from returns null.
         */
        public final KeyItemBuilder from(@NonNull KeyPosition show, @NonNull Context context) {
            int keyId     = ATOMIC_INTEGER.getAndIncrement();
            String text   = show.getText();
            Drawable normalDrawable  = getDrawable(context, show.getNorDrawable());
            Drawable pressDrawable   = getDrawable(context, show.getPreDrawable());
            int primaryCode = show.getPrimaryCode();
            mKeyItem      = new KeyItem(keyId, text, normalDrawable, pressDrawable, primaryCode);
            // Set after construction, so mCanPreview was computed without it.
            mKeyItem.isBackSpaceKey = show.isBackspaceKey();
            mKeyItem.setMagicCode(show.getLowercase(), show.getUppercase());
            mKeyItem.setTextColor(show.getNorTextColor(), show.getPreTextColor());
            mKeyItem.setTextSize(show.getNorTextSize(), show.getPreTextSize());
            return this;
        }

        public final KeyItem build() { return mKeyItem; }

        private Drawable getDrawable(Context context, int drawableId) {
            try {
                // A negative id or null context gives null. A failed lookup is logged and also
                // gives null, so a key simply shows no drawable.
                if (drawableId < 0 || context == null) return null;
                return context.getResources().getDrawable(drawableId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
