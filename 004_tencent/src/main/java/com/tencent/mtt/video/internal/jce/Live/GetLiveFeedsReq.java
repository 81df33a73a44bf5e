/*
 * Paging request made of a start offset, a page size and a tag string, read from and written to a
 * JCE stream under tag numbers 0, 1 and 2.
 */
package com.tencent.mtt.video.internal.jce.Live;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetLiveFeedsReq extends JceStruct {
    public String tag;
    public int limit;
    public int start;

    public GetLiveFeedsReq() {
        // Defaults give start 0 and limit 10.
        start = 0;
        limit = 10;
        tag = "";
    }

    public GetLiveFeedsReq(int start, int limit, String tag) {
        this.start = 0;
        this.limit = 10;
        this.tag = "";
        this.start = start;
        this.limit = limit;
        this.tag = tag;
    }

    public void readFrom(JceInputStream inputStream) {
        start = inputStream.read(start, 0, true);
        limit = inputStream.read(limit, 1, true);
        // Tag 2 is optional here, while start and limit are required.
        tag = inputStream.readString(2, false);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(start, 0);
        outputStream.write(limit, 1);
        // A null tag is left out of the stream, and readFrom treats tag 2 as optional, so the
        // struct still parses on the other side.
        if (tag != null) {
            outputStream.write(tag, 2);
        }
    }
}
