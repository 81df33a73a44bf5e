/*
 * Contract for views whose backgrounds follow day and night skins: the setters take resource id
 * strings for normal, pressed, disabled and night variants, switchSkin handles a theme switch, and
 * a QBViewResourceManager is exposed. It also names a save and restore pair for drawing-cache
 * status and offers show animations with an optional delay and offset.
 */
package com.tencent.mtt.miniqb.uifw2.base.resource;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

public interface QBViewInterface {
    public void setBackgroundNormalIds(String normalid, String nightid);

    public void setBackgroundNormalPressIds(String normalid, String pressid, String nightid,
                                            String nightPressid);

    public void setBackgroundNormalPressDisableIds(String normalid, String pressid, String disableid,
                                                   String nightid, String nightPressid, int nightDisableid);

    public void switchSkin();

    public void setUseMaskForNightMode(boolean useMask);

    public void saveDrawingCacheStatus();

    public void restoreDrawingCacheStatus();

    public void startShowAnimation();

    public void startShowAnimation(long delay, int offset);

    public QBViewResourceManager getQBViewResourceManager();

}
