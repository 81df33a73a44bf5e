package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

/**
 * Video SDK stand-in: the SDK's preload cache.
 */
public interface TVK_ICacheMgr {
    void preLoadVideoById(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition);
}
