package com.tencent.qqlive.mediaplayer.api;

import android.os.Bundle;

/**
 * Video SDK stand-in: what to play (play type, video id, extra info).
 */
public class TVK_PlayerVideoInfo {
    private final int mPlayType;
    private final String mVid;
    private final String mExtra;
    private Bundle mPlayerBundle;

    public TVK_PlayerVideoInfo(int playType, String vid, String extra) {
        mPlayType = playType;
        mVid = vid;
        mExtra = extra;
    }

    public void setPlayerBundle(Bundle bundle) {
        mPlayerBundle = bundle;
    }
}
