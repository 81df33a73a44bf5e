/* Stand-in for the web SDK's com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension (the
 * maker's library, not served): the core's extra settings. */
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebSettingsExtension {
    void setDayOrNight(boolean day);

    void setPageSolarEnableFlag(boolean enable);

    boolean getPageSolarEnableFlag();
}
