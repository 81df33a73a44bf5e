package com.evlabex.tencent.mtt.browser.engine;

import android.content.Intent;

/** Hears the broadcasts AppBroadcastReceiver receives. */
public interface AppBroadcastObserver {
    void onBroadcastReceiver(Intent intent);
}
