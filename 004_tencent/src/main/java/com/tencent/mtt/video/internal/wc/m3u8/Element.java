package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * One entry of an M3U8 play list.
 */
public class Element {
}
