/*
 * Abstract base for the centre panel of the video controller, a RelativeLayout whose subclasses
 * take attach text, a progress value, three int modes and up to four error strings, and report
 * their content size. The shared sizes, colour and gaps are read from VideoResources once, when
 * the class is loaded, so every subclass instance uses the same values.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.mtt.video.internal.resource.VideoResources;

public abstract class VideoMediaControllerCenterViewBase extends RelativeLayout
{
  /**
   * Scale factors per mode: light shrinks content to 80 percent, while fullscreen and page keep
   * full size.
   */
  protected static final float scaleFactorFullscreen = 1.0F;
  protected static final float scaleFactorLight = 0.8F;
  protected static final float scaleFactorPage = 1.0F;
  protected static final int loadingTextColor = VideoResources.getColor("video_loading_text_normal");
  protected static final int loadingTextSize = VideoResources.getDimensionPixelSize("video_dp_13");
  protected static final int loadingTextSizeLight = VideoResources.getDimensionPixelSize("video_dp_11");
  
  /**
   * Gap between an image and its text, with smaller variants for the page and light modes.
   */
  protected static final int imageTextGrap = VideoResources.getDimensionPixelSize("video_dp_11");
  protected static final int imageTextGrapPage = VideoResources.getDimensionPixelSize("video_dp_10");
  protected static final int imageTextGrapLight = VideoResources.getDimensionPixelSize("video_dp_9");
  
  /**
   * Protected and never assigned in this class, so subclasses set and use it.
   */
  protected View.OnClickListener mOnClicklistener;
  
  public VideoMediaControllerCenterViewBase(Context context)
  {
    super(context);
  }
  
  public abstract void setAttachText(String text);
  
  public abstract void setProgress(int progress);
  
  public abstract void setMode(int mode);
  
  public abstract void setPlayMode(int playMode);
  
  public abstract void setUIBaseMode(int uiBaseMode);
  
  public abstract void setErrorText(String first, String second, String third, String fourth);
  
  public abstract void setAttachTextColor(int color);
  
  public abstract int getContentWidth();
  
  public abstract int getContentHeight();
}
