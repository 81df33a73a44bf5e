/*
 * Encodes and decodes a single integer result at Jce tag 0, which readFrom reads as required; its
 * layout matches ReportClickedVideosRsp.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportClickedVideosBatchRsp extends JceStruct
{
  public int ret = 0;

  public ReportClickedVideosBatchRsp()
  {
  }

  public ReportClickedVideosBatchRsp(int ret)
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
