/*
 * Answers the two buttons of a MiUI settings prompt for an H5VideoPlayer: the positive button
 * opens the system app details screen for this app's package, and the negative button calls the
 * player's switchScreen with code 103.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.tbs.video.browser.export.player.ui.IMiUISettingListener;

public class MiUISettingListener implements IMiUISettingListener {
    private H5VideoPlayer mPlayer;
    private Context mAppContext;

    public MiUISettingListener(H5VideoPlayer mPlayer, Context context) {
        this.mPlayer = mPlayer;
        this.mAppContext = context;
    }

    @Override
    public void onPositive() {
        // Any failure, such as the settings activity not existing on the device, is swallowed, so
        // the button then does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetailsTop");
            intent.setData(Uri.parse("package:" + mAppContext.getPackageName()));
            // The activity is started from the application context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onNegative() {
        mPlayer.switchScreen(103);
    }
}
