/*
 * Defines a closed set of two play modes, each pairing an int code with a name, and maps a code or
 * a name back to its shared instance. The static block builds both instances, and each constructor
 * call stores itself in the values table at its index.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import java.io.Serializable;

public final class VideoTagRecommenderPlayMode implements Serializable
{
  public static final int _VideoTagRecommender_Play_Detail = 0;
  public static final VideoTagRecommenderPlayMode VideoTagRecommender_Play_Detail;
  public static final int _VideoTagRecommender_Play_List = 1;
  public static final VideoTagRecommenderPlayMode VideoTagRecommender_Play_List;
  private static VideoTagRecommenderPlayMode[] values = new VideoTagRecommenderPlayMode[2];
  private int value;
  private String name = new String();

  static
  {
    VideoTagRecommender_Play_Detail = new VideoTagRecommenderPlayMode(0, 0, "VideoTagRecommender_Play_Detail");
    VideoTagRecommender_Play_List = new VideoTagRecommenderPlayMode(1, 1, "VideoTagRecommender_Play_List");
  }

  private VideoTagRecommenderPlayMode(int index, int value, String name)
  {
    this.name = name;
    this.value = value;
    values[index] = this;
  }

  /**
   * Searches the table by code, so 1 returns VideoTagRecommender_Play_List. An unknown code trips
   * the assert when assertions are on; otherwise it returns null.
   */
  public static VideoTagRecommenderPlayMode convert(int val)
  {
    for (int i = 0; i < values.length; i++)
    {
      if (values[i].value() == val)
        return values[i];
    }
    assert false;
    return null;
  }

  public static VideoTagRecommenderPlayMode convert(String val)
  {
    for (int i = 0; i < values.length; i++)
    {
      if (values[i].toString().equals(val))
        return values[i];
    }
    assert false;
    return null;
  }

  public int value()
  {
    return this.value;
  }

  public String toString()
  {
    return this.name;
  }
}
