/*
 * Mutable holder of one integer status per controller button, handed whole to
 * IBtnStatusChangedListener callbacks. Each field starts at a fixed default except the share
 * status, which is 0 when H5VideoMediaController reports download/share enabled for the app
 * context and 1 otherwise, evaluated once per instance.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import com.evlabex.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;

public class VideoMediaControllerStatusBtn
{
  public int litewndBtnStatus = 0;
  public int playBtnStatus = 1000;
  public int downloadBtnStatus = 0;
  
  public int seekbarBtnStatus = 0;
  public int vrglassBtnStatus = 1;
  public int menuBtnStatus = 0;
  public int nextBtnStatus = 1;
  public int clarityBtnStatus = 1;
  
  public int episodeBtnStatus = 1;
  public int qblogoBtnStatus = 1;
  public int rotateBtnStatus = 10001;
  public int recommendTextStatus = 1;
  public int lockBtnStatus = 0;
  
  public int shareBtnStatus = H5VideoMediaController.isVideoDownloadShareBtnEnable(ContextHolder.getAppContext()) ? 0 : 1;
  public int fullscreenBtnStatus = 0;
  public int playTimeStatus = 0;
  public int speedPlayBtnStatus = 1;
  
  /**
   * Maps a numeric id to a single field; ids 30 and 82 both set downloadBtnStatus, and any id not
   * listed is ignored without error.
   */
  public void setBtnStatusById(int id, int status)
  {
    if (id == 30) {
      downloadBtnStatus = status;
    } else if (id == 35) {
      menuBtnStatus = status;
    } else if (id == 38) {
      recommendTextStatus = status;
    } else if (id == 39) {
      nextBtnStatus = status;
    } else if (id == 40) {
      clarityBtnStatus = status;
    } else if (id == 41) {
      episodeBtnStatus = status;
    } else if (id == 62) {
      lockBtnStatus = status;
    } else if (id == 82) {
      downloadBtnStatus = status;
    } else if (id == 83) {
      speedPlayBtnStatus = status;
    }
  }
  
  public static abstract interface IBtnStatusChangedListener
  {
    public abstract void onBtnStatusChanged(VideoMediaControllerStatusBtn status);
  }
}
