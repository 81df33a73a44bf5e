package com.tencent.tbs.video.export;

/**
 * Bit flags of the features the host lets a player use (e.g. 1, 4, 256 = lite window).
 */
public class FeatureSupport {
    private long mFlags;

    public FeatureSupport() {
    }

    public FeatureSupport(long flags) {
        mFlags = flags;
    }

    public void addFeatureFlag(long flag) {
        mFlags |= flag;
    }

    public void clearFeatrueFlag(long flag) {
        mFlags &= ~flag;
    }

    public boolean support(long flag) {
        return (mFlags & flag) == flag;
    }
}
