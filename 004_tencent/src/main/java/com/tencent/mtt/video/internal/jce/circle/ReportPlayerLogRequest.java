/*
 * Wraps one CircleLivePlayerLogInfo as tag 0 of a JCE struct. writeTo omits it when null, and
 * readFrom decodes it as optional, using a shared empty instance as the type hint for the nested
 * struct.
 */
package com.tencent.mtt.video.internal.jce.circle;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportPlayerLogRequest extends JceStruct
{
  static CircleLivePlayerLogInfo cache_stLogInfo = new CircleLivePlayerLogInfo();
  public CircleLivePlayerLogInfo stLogInfo = null;

  public ReportPlayerLogRequest()
  {
  }

  public ReportPlayerLogRequest(CircleLivePlayerLogInfo stLogInfo)
  {
    this.stLogInfo = stLogInfo;
  }

  public void writeTo(JceOutputStream os)
  {
    if (this.stLogInfo != null)
      os.write(this.stLogInfo, 0);
  }

  public void readFrom(JceInputStream is)
  {
    this.stLogInfo = ((CircleLivePlayerLogInfo)is.read(cache_stLogInfo, 0, false));
  }
}
