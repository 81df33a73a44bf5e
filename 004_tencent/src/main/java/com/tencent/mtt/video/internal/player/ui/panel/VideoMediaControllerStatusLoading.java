/*
 * Mutable snapshot of loading state, attach text and four error tip lines, handed whole to
 * ILoadingStatusChangedListener; its strings start empty rather than null.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

public class VideoMediaControllerStatusLoading
{
  public int loadingMode = 10;
  public int playMode = -1;
  public int loadingPercent = -1;
  
  public String attachText = "";
  
  public String errorTipsFirst = "";
  public String errorTipsSecond = "";
  public String errorTipsThird = "";
  public String errorTipsFourth = "";
  
  public static abstract interface ILoadingStatusChangedListener
  {
    public abstract void onLoadingStatusChanged(VideoMediaControllerStatusLoading status);
  }
}
