package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

/**
 * Video SDK stand-in: makes the SDK's players and its preload cache.
 */
public interface TVK_IProxyFactory {
    TVK_IMediaPlayer createMediaPlayer(Context context);

    TVK_ICacheMgr getCacheMgr(Context context);
}
