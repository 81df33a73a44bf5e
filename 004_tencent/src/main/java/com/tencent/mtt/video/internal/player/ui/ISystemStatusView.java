/*
 * Status bar view for network, battery and time; a false result from a setter makes the controller
 * resend it later.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.graphics.drawable.Drawable;

public interface ISystemStatusView {

    public boolean setNetWorkSymbol(Drawable drawable);

    public boolean setBatteryStatus(int percent, boolean isCharging);

    public void updateTimeView();
}
