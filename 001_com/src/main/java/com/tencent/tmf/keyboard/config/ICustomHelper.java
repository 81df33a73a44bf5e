/*
 * Declares setters through which an integrator picks the data and layout config modes, sets a
 * refresh interval in days, and supplies replacement key-position or layout providers.
 */
package com.tencent.tmf.keyboard.config;

import androidx.annotation.NonNull;

public interface ICustomHelper {

    void setKeyboardDataConfigMode(int configMode);

    void setKeyboardLayoutConfigMode(int configMode);

    void setUpdateKeyPositionFrequency(int days);

    void customKeyPositionProvider(@NonNull AbstractKeyPositionProvider keyPositionProvider);

    void customKeyboardLayoutProvider(@NonNull AbsKeyboardLayoutProvider layoutProvider);
}
