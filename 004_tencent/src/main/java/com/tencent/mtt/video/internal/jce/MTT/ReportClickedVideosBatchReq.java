/*
 * Carries a batch of clicked-video reports under one identifier string, encoding the string at Jce
 * tag 0 and the report list at tag 1. Both tags are written without null checks and read as
 * required. The static sample list tells the decoder that each element is a
 * ReportClickedVideosReq.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ReportClickedVideosBatchReq extends JceStruct
{
  static ArrayList<ReportClickedVideosReq> cache_vReportVideos;

  public String sGuid = "";
  public ArrayList<ReportClickedVideosReq> vReportVideos = null;

  public ReportClickedVideosBatchReq()
  {
  }

  public ReportClickedVideosBatchReq(String sGuid, ArrayList<ReportClickedVideosReq> vReportVideos)
  {
    this.sGuid = sGuid;
    this.vReportVideos = vReportVideos;
  }

  public void writeTo(JceOutputStream os)
  {
    os.write(this.sGuid, 0);
    os.write(this.vReportVideos, 1);
  }

  public void readFrom(JceInputStream is)
  {
    this.sGuid = is.readString(0, true);
    // The unchecked cast depends on the sample element type matching the encoded list.
    this.vReportVideos = ((ArrayList)is.read(cache_vReportVideos, 1, true));
  }

  // Sample element tells the Jce reader which element type to decode.
  static
  {
    cache_vReportVideos = new ArrayList();
    ReportClickedVideosReq sampleReq = new ReportClickedVideosReq();
    cache_vReportVideos.add(sampleReq);
  }
}
