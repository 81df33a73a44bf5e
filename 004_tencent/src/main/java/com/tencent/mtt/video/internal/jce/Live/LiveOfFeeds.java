/*
 * One live-stream entry in a feed, stored under JCE tags 0 to 8. Tags 0 to 3 (id, anchor name,
 * title, cover image URL) are required when read, and tags 4 to 8 are optional. writeTo emits the
 * fields in the same tag order and skips only cpWebUrl and gameName when they are null, so the
 * layout it writes matches what readFrom expects.
 */
package com.tencent.mtt.video.internal.jce.Live;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LiveOfFeeds extends JceStruct {
    public String anchorName;
    public String coverImageUrl;
    public String cpWebUrl;
    public String gameName;
    public long liveId;
    public int src;
    public String title;
    public int type;
    public int viewCount;

    public LiveOfFeeds() {
        liveId = 0L;
        anchorName = "";
        title = "";
        coverImageUrl = "";
        viewCount = 0;
        cpWebUrl = "";
        src = 0;
        gameName = "";
        type = 0;
    }

    /**
     * Each field first gets its default and then the argument. Passing null for cpWebUrl or
     * gameName therefore drops those tags on write.
     */
    public LiveOfFeeds(long liveId, String anchorName, String title, String coverImageUrl, int viewCount, String cpWebUrl, int src, String gameName, int type) {
        this.liveId = 0L;
        this.anchorName = "";
        this.title = "";
        this.coverImageUrl = "";
        this.viewCount = 0;
        this.cpWebUrl = "";
        this.src = 0;
        this.gameName = "";
        this.type = 0;
        this.liveId = liveId;
        this.anchorName = anchorName;
        this.title = title;
        this.coverImageUrl = coverImageUrl;
        this.viewCount = viewCount;
        this.cpWebUrl = cpWebUrl;
        this.src = src;
        this.gameName = gameName;
        this.type = type;
    }

    public void readFrom(JceInputStream inputStream) {
        liveId = inputStream.read(liveId, 0, true);
        anchorName = inputStream.readString(1, true);
        title = inputStream.readString(2, true);
        coverImageUrl = inputStream.readString(3, true);
        // For optional numbers the current field value is the fallback, so a fresh instance keeps
        // 0 when the tag is absent.
        viewCount = inputStream.read(viewCount, 4, false);
        cpWebUrl = inputStream.readString(5, false);
        src = inputStream.read(src, 6, false);
        gameName = inputStream.readString(7, false);
        type = inputStream.read(type, 8, false);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(liveId, 0);
        // The required strings at tags 1 to 3 are written without a null check, unlike the
        // optional strings at tags 5 and 7.
        outputStream.write(anchorName, 1);
        outputStream.write(title, 2);
        outputStream.write(coverImageUrl, 3);
        outputStream.write(viewCount, 4);
        if (cpWebUrl != null) {
            outputStream.write(cpWebUrl, 5);
        }

        outputStream.write(src, 6);
        if (gameName != null) {
            outputStream.write(gameName, 7);
        }

        outputStream.write(type, 8);
    }
}
