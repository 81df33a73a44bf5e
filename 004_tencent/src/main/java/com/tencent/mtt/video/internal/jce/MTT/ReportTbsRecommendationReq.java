/*
 * Wraps a list of recommendation-report videos together with two identifier strings and two
 * integer codes, encoded at Jce tags 0 to 4. Every tag is written without a null check and read as
 * required, so a decoded message must contain all five. The static sample list, filled once when
 * the class loads, tells the decoder that tag 4 holds ReportTbsRecommendationVideo elements.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ReportTbsRecommendationReq extends JceStruct
{
  static ArrayList<ReportTbsRecommendationVideo> cache_videos;
  static int cache_actionType = 0;
  static int cache_scene = 0;

  public String guid = "";
  public String qua = "";
  public int actionType = 0;
  public int scene = 0;
  public ArrayList<ReportTbsRecommendationVideo> videos = null;

  public ReportTbsRecommendationReq()
  {
  }

  public ReportTbsRecommendationReq(String guid, String qua, int actionType, int scene, ArrayList<ReportTbsRecommendationVideo> videos)
  {
    this.guid = guid;
    this.qua = qua;
    this.actionType = actionType;
    this.scene = scene;
    this.videos = videos;
  }

  public void writeTo(JceOutputStream os)
  {
    os.write(this.guid, 0);
    os.write(this.qua, 1);
    os.write(this.actionType, 2);
    os.write(this.scene, 3);
    os.write(this.videos, 4);
  }

  public void readFrom(JceInputStream is)
  {
    this.guid = is.readString(0, true);
    this.qua = is.readString(1, true);
    this.actionType = is.read(this.actionType, 2, true);
    this.scene = is.read(this.scene, 3, true);
    // The unchecked cast depends on the sample element type matching the encoded list.
    this.videos = ((ArrayList)is.read(cache_videos, 4, true));
  }

  // Sample element tells the Jce reader which element type to decode.
  static
  {
    cache_videos = new ArrayList();
    ReportTbsRecommendationVideo sampleVideo = new ReportTbsRecommendationVideo();
    cache_videos.add(sampleVideo);
  }
}
