/*
 * Describes one page video as it moves between the web core, the player and the video service.
 * copy makes an independent duplicate, and writeToParcel with CREATOR send it between processes.
 * Both the parcel layout and copyFrom list the fields in one fixed order. A new field has to be
 * added at the same place in copyFrom, writeToParcel and createFromParcel, or every value read
 * after it is shifted.
 */
package com.tencent.tbs.video.export;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the web core knows of one page video, handed to the player with each play request (and to
 * the browser app's video service, hence Parcelable).
 */
public class H5VideoInfo implements Parcelable {
    public String mVideoUrl;
    public String mWebUrl;
    public String mWebTitle;
    public String mMimeType;
    public String mSnifferReffer;
    public String mUA;
    public String mVideoCachePath;
    /**
     * -1 means no cache position; copy and the parcel keep the value as it is.
     */
    public long mCacheFilePos = -1;
    public int mPostion;
    public int mScreenMode;
    public int mFromWhere;
    public int mDramaHD;
    public String mDramaId;
    /**
     * Like mCurrentLiveID below, -1 is the unset default.
     */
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
    /**
     * Kept non-null: copyFrom and createFromParcel both put in an empty Bundle when there is none.
     */
    public Bundle mExtraData = new Bundle();

    /** A new info with the same values (and its own copy of the extras); null for null. */
    public static H5VideoInfo copy(H5VideoInfo other) {
        // A null source gives null rather than an empty info.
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
        // The Bundle copy constructor makes a new map with the same values, so changing one info's
        // extras leaves the other's untouched, but mutable objects inside them are still shared.
        mExtraData = other.mExtraData != null ? new Bundle(other.mExtraData) : new Bundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order createFromParcel reads them back; the two must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mVideoUrl);
        out.writeString(mWebUrl);
        out.writeString(mWebTitle);
        out.writeString(mMimeType);
        out.writeString(mSnifferReffer);
        out.writeString(mUA);
        out.writeString(mVideoCachePath);
        out.writeLong(mCacheFilePos);
        out.writeInt(mPostion);
        out.writeInt(mScreenMode);
        out.writeInt(mFromWhere);
        out.writeInt(mDramaHD);
        out.writeString(mDramaId);
        out.writeInt(mCurrentClassifyId);
        out.writeLong(mCurrentLiveID);
        // Booleans go over as ints 1 or 0 and are read back as != 0, so any nonzero int reads as
        // true.
        out.writeInt(mLivePlay ? 1 : 0);
        out.writeInt(mHasClicked ? 1 : 0);
        out.writeInt(mAutoPlayVideo ? 1 : 0);
        out.writeInt(mIsForceSniff ? 1 : 0);
        out.writeInt(mPrivateBrowsingEnabled ? 1 : 0);
        out.writeLong(mVisitTime);
        out.writeInt(mLiteWndPosX);
        out.writeInt(mLiteWndPosY);
        out.writeInt(mLiteWndWidth);
        out.writeInt(mLiteWndHeight);
        // A null mExtraData is written as a null bundle; the reader swaps in an empty Bundle.
        out.writeBundle(mExtraData);
    }

    /**
     * Rebuilds an info by reading each value in writeToParcel's order.
     */
    public static final Creator<H5VideoInfo> CREATOR = new Creator<H5VideoInfo>() {
        @Override
        public H5VideoInfo createFromParcel(Parcel in) {
            // Starting from a fresh instance, fields keep their declared defaults only until they
            // are overwritten by the read below.
            H5VideoInfo info = new H5VideoInfo();
            info.mVideoUrl = in.readString();
            info.mWebUrl = in.readString();
            info.mWebTitle = in.readString();
            info.mMimeType = in.readString();
            info.mSnifferReffer = in.readString();
            info.mUA = in.readString();
            info.mVideoCachePath = in.readString();
            info.mCacheFilePos = in.readLong();
            info.mPostion = in.readInt();
            info.mScreenMode = in.readInt();
            info.mFromWhere = in.readInt();
            info.mDramaHD = in.readInt();
            info.mDramaId = in.readString();
            info.mCurrentClassifyId = in.readInt();
            info.mCurrentLiveID = in.readLong();
            info.mLivePlay = in.readInt() != 0;
            info.mHasClicked = in.readInt() != 0;
            info.mAutoPlayVideo = in.readInt() != 0;
            info.mIsForceSniff = in.readInt() != 0;
            info.mPrivateBrowsingEnabled = in.readInt() != 0;
            info.mVisitTime = in.readLong();
            info.mLiteWndPosX = in.readInt();
            info.mLiteWndPosY = in.readInt();
            info.mLiteWndWidth = in.readInt();
            info.mLiteWndHeight = in.readInt();
            // Passing this class's loader lets Parcelable values inside the extras be found when
            // they are unparceled.
            Bundle extra = in.readBundle(H5VideoInfo.class.getClassLoader());
            info.mExtraData = extra != null ? extra : new Bundle();
            return info;
        }

        @Override
        public H5VideoInfo[] newArray(int size) {
            // Used when a Parcel reads an array of infos; its slots start null.
            return new H5VideoInfo[size];
        }
    };
}
