/*
 * Describes one video entry in a recommendation report as a Jce struct with tags 0 to 5. All six
 * fields are written unconditionally, but only tags 0 to 3 are required on decode.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportTbsRecommendationVideo extends JceStruct
{
  public String url = "";
  public long vid = 0L;
  public int type = 0;
  public int src = 0;
  public int modelId = 0;
  public int strategyId = 0;

  public ReportTbsRecommendationVideo()
  {
  }

  public ReportTbsRecommendationVideo(String url, long vid, int type, int src, int modelId, int strategyId)
  {
    this.url = url;
    this.vid = vid;
    this.type = type;
    this.src = src;
    this.modelId = modelId;
    this.strategyId = strategyId;
  }

  public void writeTo(JceOutputStream os)
  {
    os.write(this.url, 0);
    os.write(this.vid, 1);
    os.write(this.type, 2);
    os.write(this.src, 3);
    os.write(this.modelId, 4);
    os.write(this.strategyId, 5);
  }

  /**
   * Tags 4 and 5 are optional. When they are absent, modelId and strategyId keep their current
   * values, which are 0 on a new object.
   */
  public void readFrom(JceInputStream is)
  {
    this.url = is.readString(0, true);
    this.vid = is.read(this.vid, 1, true);
    this.type = is.read(this.type, 2, true);
    this.src = is.read(this.src, 3, true);
    this.modelId = is.read(this.modelId, 4, false);
    this.strategyId = is.read(this.strategyId, 5, false);
  }
}
