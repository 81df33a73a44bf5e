/*
 * Encodes and decodes one integer result at Jce tag 0, read as required; its layout matches
 * ReportClickedVideosBatchRsp.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportClickedVideosRsp extends JceStruct
{
  public int ret = 0;

  public ReportClickedVideosRsp()
  {
  }

  public ReportClickedVideosRsp(int ret)
  {
    this.ret = ret;
  }

  public void writeTo(JceOutputStream os)
  {
    os.write(this.ret, 0);
  }

  public void readFrom(JceInputStream is)
  {
    this.ret = is.read(this.ret, 0, true);
  }
}
