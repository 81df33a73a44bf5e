/*
 * Base for layout providers that remembers the current keyboard input type and leaves building the
 * letter, number and symbol row layouts from a Context to subclasses.
 */
package com.tencent.tmf.keyboard.config;

import android.content.Context;

import com.tencent.tmf.keyboard.common.KeyboardInputType;
import com.tencent.tmf.keyboard.common.KeyboardLayoutRow;

import java.io.Serializable;
import java.util.List;

public abstract class AbsKeyboardLayoutProvider implements ISwitchInputType, Serializable {
    protected KeyboardInputType mCurrInputType = KeyboardInputType.NONE;

    @Override
    public boolean setInputType(KeyboardInputType inputType) {
        // Returns true only when the type actually changes, so callers can skip a rebuild when the
        // same type is set again.
        boolean needRefresh = mCurrInputType != inputType;
        mCurrInputType = inputType;
        return needRefresh;
    }

    public abstract List<KeyboardLayoutRow> provideLetterKeyboardLayout(Context context);

    public abstract List<KeyboardLayoutRow> provideNumberKeyboardLayout(Context context);

    public abstract List<KeyboardLayoutRow> provideSymbolKeyboardLayout(Context context);
}
