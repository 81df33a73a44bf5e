/*
 * Describes one clicked-video report as a Jce struct with tags 0 to 6. Tags 0 to 3 are always
 * written and are read as required. Tags 4 to 6 are optional, and the two optional strings are
 * left out of the output when null.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportClickedVideosReq extends JceStruct
{
  public String sGuid = "";
  public int iActionId = 0;
  public long iActionTime = 0L;
  public String sExtInfo = "";
  public String sChId = "";
  public int iNetType = 0;
  public String sQua = "";

  public ReportClickedVideosReq()
  {
  }

  public ReportClickedVideosReq(String sGuid, int iActionId, long iActionTime, String sExtInfo, String sChId, int iNetType, String sQua)
  {
    this.sGuid = sGuid;
    this.iActionId = iActionId;
    this.iActionTime = iActionTime;
    this.sExtInfo = sExtInfo;
    this.sChId = sChId;
    this.iNetType = iNetType;
    this.sQua = sQua;
  }

  public void writeTo(JceOutputStream os)
  {
    os.write(this.sGuid, 0);
    os.write(this.iActionId, 1);
    os.write(this.iActionTime, 2);
    os.write(this.sExtInfo, 3);

    // A null sChId omits tag 4, which readFrom accepts because that tag is optional.
    if (this.sChId != null)
      os.write(this.sChId, 4);
    os.write(this.iNetType, 5);

    if (this.sQua != null)
      os.write(this.sQua, 6);
  }

  /**
   * When optional tag 5 is absent, iNetType keeps its current value, which is 0 on a new object.
   */
  public void readFrom(JceInputStream is)
  {
    this.sGuid = is.readString(0, true);
    this.iActionId = is.read(this.iActionId, 1, true);
    this.iActionTime = is.read(this.iActionTime, 2, true);
    this.sExtInfo = is.readString(3, true);
    this.sChId = is.readString(4, false);
    this.iNetType = is.read(this.iNetType, 5, false);
    this.sQua = is.readString(6, false);
  }
}
