/*
 * Request struct with a video id, a file id and a guid at JCE tags 0 to 2. Every one is optional
 * when read.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCdnPlayUrlReq extends JceStruct {
  public String sFileId;
  public String sGuid;
  public long lVideoId;

  public GetCdnPlayUrlReq() {
    lVideoId = 0L;
    sFileId = "";
    sGuid = "";
  }

  public GetCdnPlayUrlReq(long lVideoId, String sFileId, String sGuid) {
    this.lVideoId = 0L;
    this.sFileId = "";
    this.sGuid = "";
    this.lVideoId = lVideoId;
    this.sFileId = sFileId;
    this.sGuid = sGuid;
  }

  public void readFrom(JceInputStream inputStream) {
    // Because every tag is optional, an empty stream leaves lVideoId at its current value instead
    // of failing.
    lVideoId = inputStream.read(lVideoId, 0, false);
    sFileId = inputStream.readString(1, false);
    sGuid = inputStream.readString(2, false);
  }

  public void writeTo(JceOutputStream outputStream) {
    outputStream.write(lVideoId, 0);
    // Null strings are skipped on write, and readFrom tolerates this because tags 1 and 2 are
    // optional.
    if (sFileId != null) {
      outputStream.write(sFileId, 1);
    }

    if (sGuid != null) {
      outputStream.write(sGuid, 2);
    }

  }
}
