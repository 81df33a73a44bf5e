/*
 * Response carrying a list of LiveOfFeeds entries at tag 0 and a hasMore flag at tag 1, both
 * required when read from a JCE stream. The static one-element list is created once when the class
 * loads and shared by every instance as the decode sample.
 */
package com.tencent.mtt.video.internal.jce.Live;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetLiveFeedsResp extends JceStruct {
    static ArrayList<LiveOfFeeds> defaultLivePrograms;
    public boolean hasMore;
    public ArrayList<LiveOfFeeds> livePrograms;

    static {
        // The sample element tells the reader which element type the list holds.
        defaultLivePrograms = new ArrayList<>();
        defaultLivePrograms.add(new LiveOfFeeds());
    }

    public GetLiveFeedsResp() {
        livePrograms = null;
        // hasMore starts true until a caller or a decoded stream replaces it.
        hasMore = true;
    }

    public GetLiveFeedsResp(ArrayList<LiveOfFeeds> livePrograms, boolean hasMore) {
        this.livePrograms = null;
        this.hasMore = true;
        this.livePrograms = livePrograms;
        this.hasMore = hasMore;
    }

    public void readFrom(JceInputStream inputStream) {
        // The sample's LiveOfFeeds element tells the stream how to decode each list entry, and the
        // cast turns the returned object back into a list.
        livePrograms = (ArrayList)inputStream.read(defaultLivePrograms, 0, true);
        hasMore = inputStream.read(hasMore, 1, true);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(livePrograms, 0);
        outputStream.write(hasMore, 1);
    }
}
