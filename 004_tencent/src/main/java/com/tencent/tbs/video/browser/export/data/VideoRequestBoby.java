package com.tencent.tbs.video.browser.export.data;

/**
 * A request for a drama's episodes: by page address, or by video id and source.
 */
public class VideoRequestBoby {
    public String mWebUrl;
    public long mVideoId;
    public String mDramaId;
    public int iSrc;
    public int mRequestSubId;
    public int mReqMode;
    public int mReqReason;
}
