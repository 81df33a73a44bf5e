package com.tencent.qqlive.mediaplayer.api;

/**
 * Video SDK stand-in: the viewer's account (id and login cookie).
 */
public class TVK_UserInfo {
    private final String mUin;
    private final String mCookie;

    public TVK_UserInfo(String uin, String cookie) {
        mUin = uin;
        mCookie = cookie;
    }
}
