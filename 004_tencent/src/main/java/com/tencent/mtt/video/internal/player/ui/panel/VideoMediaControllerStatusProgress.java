/*
 * Mutable snapshot of playback time strings and primary and secondary progress, passed to
 * IProgressStatusChangedListener; reset() restores every field to its initial value.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

public class VideoMediaControllerStatusProgress
{
  public String playTime = "";
  public String totalTime = "";
  public int progress = 0;
  public int secondProgress = 0;
  
  public void reset()
  {
    playTime = "";
    totalTime = "";
    progress = 0;
    secondProgress = 0;
  }
  
  public static abstract interface IProgressStatusChangedListener
  {
    public abstract void onProgressStatusChanged(VideoMediaControllerStatusProgress status);
  }
}
