/*
 * Joins a play stat's page address, source and save time with its nested quality and network
 * structs, VideoStatQualityNew and VideoStatBaseInfo, into one Jce struct under tags 0 to 5.
 * Reading mirrors writing tag for tag.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One play stat: its page, source and quality.
 */
public final class VideoStatPlayInfo extends JceStruct {
    public int iFrom = 0;
    public int iSniff = 0;
    public long lSaveTime = 0;
    public String sWebUrl = "";
    public VideoStatQualityNew stVideoStatQuality;
    public VideoStatBaseInfo videoBaseInfo;

    public void writeTo(JceOutputStream os) {
        os.write(iFrom, 0);
        os.write(iSniff, 1);
        os.write(lSaveTime, 2);
        if (sWebUrl != null) os.write(sWebUrl, 3);
        // Nested structs are written only when set; on read, each is decoded into a new instance
        // given as its template.
        if (stVideoStatQuality != null) os.write(stVideoStatQuality, 4);
        if (videoBaseInfo != null) os.write(videoBaseInfo, 5);
    }

    public void readFrom(JceInputStream is) {
        iFrom = is.read(iFrom, 0, false);
        iSniff = is.read(iSniff, 1, false);
        lSaveTime = is.read(lSaveTime, 2, false);
        sWebUrl = is.readString(3, false);
        stVideoStatQuality = (VideoStatQualityNew) is.read(new VideoStatQualityNew(), 4, false);
        videoBaseInfo = (VideoStatBaseInfo) is.read(new VideoStatBaseInfo(), 5, false);
    }
}
