package com.tencent.tbs.video.export;

import android.os.Bundle;

/**
 * What the web core knows of one page video, handed to the player with each play request.
 */
public class H5VideoInfo {
    public String mVideoUrl;
    public String mWebUrl;
    public String mWebTitle;
    public String mMimeType;
    public String mSnifferReffer;
    public String mUA;
    public String mVideoCachePath;
    public long mCacheFilePos = -1;
    public int mPostion;
    public int mScreenMode;
    public int mFromWhere;
    public int mDramaHD;
    public String mDramaId;
    public int mCurrentClassifyId = -1;
    public long mCurrentLiveID = -1L;
    public boolean mLivePlay;
    public boolean mHasClicked;
    public boolean mAutoPlayVideo;
    public boolean mIsForceSniff;
    public boolean mPrivateBrowsingEnabled;
    public long mVisitTime;
    public int mLiteWndPosX;
    public int mLiteWndPosY;
    public int mLiteWndWidth;
    public int mLiteWndHeight;
    public Bundle mExtraData = new Bundle();

    /** A new info with the same values (and its own copy of the extras); null for null. */
    public static H5VideoInfo copy(H5VideoInfo other) {
        if (other == null) return null;
        H5VideoInfo info = new H5VideoInfo();
        info.copyFrom(other);
        return info;
    }

    private void copyFrom(H5VideoInfo other) {
        mVideoUrl = other.mVideoUrl;
        mWebUrl = other.mWebUrl;
        mWebTitle = other.mWebTitle;
        mMimeType = other.mMimeType;
        mSnifferReffer = other.mSnifferReffer;
        mUA = other.mUA;
        mVideoCachePath = other.mVideoCachePath;
        mCacheFilePos = other.mCacheFilePos;
        mPostion = other.mPostion;
        mScreenMode = other.mScreenMode;
        mFromWhere = other.mFromWhere;
        mDramaHD = other.mDramaHD;
        mDramaId = other.mDramaId;
        mCurrentClassifyId = other.mCurrentClassifyId;
        mCurrentLiveID = other.mCurrentLiveID;
        mLivePlay = other.mLivePlay;
        mHasClicked = other.mHasClicked;
        mAutoPlayVideo = other.mAutoPlayVideo;
        mIsForceSniff = other.mIsForceSniff;
        mPrivateBrowsingEnabled = other.mPrivateBrowsingEnabled;
        mVisitTime = other.mVisitTime;
        mLiteWndPosX = other.mLiteWndPosX;
        mLiteWndPosY = other.mLiteWndPosY;
        mLiteWndWidth = other.mLiteWndWidth;
        mLiteWndHeight = other.mLiteWndHeight;
        mExtraData = other.mExtraData != null ? new Bundle(other.mExtraData) : new Bundle();
    }
}
