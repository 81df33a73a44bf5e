package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * An M3U8 play list.
 */
public class PlayList {
}
