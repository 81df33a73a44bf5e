package com.tencent.mtt.video.internal.wc;

import java.io.File;

/**
 * One file of an M3U8 list in the cache: a media segment at its index i ("i.ts"), or the AES key
 * of segment i at -i-10 ("i.key"). mStatus 3 means the file is complete in the cache folder.
 */
public class M3U8CacheSegment {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_CACHED = 3;

    /** #EXT-X-KEY of a segment: method, key address and IV ("0x..." or empty). */
    public static class EncrypInfo {
        public final String mMethod;
        private final String mIV;

        public EncrypInfo(String method, String iv) {
            mMethod = method;
            mIV = iv;
        }

        public String getIV() {
            return mIV;
        }
    }

    public final int mIndex;
    public final String mUrl;
    public final String mFileFolderPath;
    public final String mFileName;
    public double mDuration;
    public String mDurationStr;
    public boolean mDiscontinuity;
    public EncrypInfo mEncrypInfo;
    public int mStatus = STATUS_NONE;
    public long mSize;

    public M3U8CacheSegment(int index, String url, String folder, String fileName) {
        mIndex = index;
        mUrl = url;
        mFileFolderPath = folder;
        mFileName = fileName;
        File f = getFile();
        if (f.isFile()) {
            mStatus = STATUS_CACHED;
            mSize = f.length();
        }
    }

    public File getFile() {
        return new File(mFileFolderPath, mFileName);
    }

    /** Where the download is written until it is complete. */
    public File getTempFile() {
        return new File(mFileFolderPath, mFileName + WonderCacheTaskBase.DL_FILE_SUFFgIX);
    }
}
