/*
 * Response struct with a return code, a play URL and a validity time at required JCE tags 0 to 2,
 * plus an optional video id at tag 3.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCdnPlayUrlRsp extends JceStruct {
  public long lCdnValidTime;
  public long lVideoId;
  public int ret;
  public String sCdnPlayUrl;

  public GetCdnPlayUrlRsp() {
    ret = 0;
    sCdnPlayUrl = "";
    lCdnValidTime = 0L;
    lVideoId = 0L;
  }

  public GetCdnPlayUrlRsp(int ret, String sCdnPlayUrl, long lCdnValidTime, long lVideoId) {
    this.ret = 0;
    this.sCdnPlayUrl = "";
    this.lCdnValidTime = 0L;
    this.lVideoId = 0L;
    this.ret = ret;
    this.sCdnPlayUrl = sCdnPlayUrl;
    this.lCdnValidTime = lCdnValidTime;
    this.lVideoId = lVideoId;
  }

  public void readFrom(JceInputStream inputStream) {
    ret = inputStream.read(ret, 0, true);
    sCdnPlayUrl = inputStream.readString(1, true);
    lCdnValidTime = inputStream.read(lCdnValidTime, 2, true);
    // Only the video id is optional. When it is absent, the field keeps its current value, which
    // is 0 on a new instance.
    lVideoId = inputStream.read(lVideoId, 3, false);
  }

  public void writeTo(JceOutputStream outputStream) {
    outputStream.write(ret, 0);
    // sCdnPlayUrl is written without a null check, unlike the optional strings in the request
    // struct.
    outputStream.write(sCdnPlayUrl, 1);
    outputStream.write(lCdnValidTime, 2);
    outputStream.write(lVideoId, 3);
  }
}
