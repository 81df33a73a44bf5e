package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * One media segment of an M3U8 list: its address (as written, maybe relative), its duration in
 * seconds and title from #EXTINF, and whether a discontinuity precedes it.
 */
public class Element {
    public String uri;
    public double duration;
    public String title;
    public boolean discontinuity;
}
