package com.tencent.tbs.video.browser.export.data;

/**
 * A drama (series) the episodes belong to.
 */
public class H5VideoDramaInfo {
    public String mDramaId;
    public String mDramaName;
    public int mDramaType;
}
