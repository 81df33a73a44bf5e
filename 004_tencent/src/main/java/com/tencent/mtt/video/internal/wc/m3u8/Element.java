package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * One media segment of an M3U8 list: its address (as written, maybe relative), its duration in
 * seconds (and as written) and title from #EXTINF, whether a discontinuity precedes it, and the
 * #EXT-X-KEY in force for it (method, key address, IV), if any.
 */
public class Element {
    public String uri;
    public double duration;
    public String durationStr;
    public String title;
    public boolean discontinuity;
    public String keyMethod;
    public String keyUri;
    public String keyIv;
}
