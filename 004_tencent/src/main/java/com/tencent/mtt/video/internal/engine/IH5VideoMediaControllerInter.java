/*
 * Extends the exported media controller interface with the operations the internal player code
 * needs. These include showing and hiding the control panel, automatic play and pause, and reading
 * or switching HD clarity. It also covers attaching and removing absolute-positioned views and
 * registering ability controllers. Members for playback state, duration and forced seeking,
 * episode queries, top and bottom layout access, size, fullscreen and source flags, and key
 * handling are declared as well. Only declarations are present, so any behaviour comes from the
 * implementing class. createClarityController is kept but deprecated.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.tbs.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.tbs.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

/**
 * 内部调用接口
 *
 * */

public interface IH5VideoMediaControllerInter extends IH5VideoMediaController {

    public void onVideoStartShowing();

    public void hidePanel();

    public void autoPlayIfNeed();

    public void autoPauseIfNeed();

    public int getCurrentHDClarity();

    public void setCurrentHDClarity(int scale);

    public int getHDClarityCount();

    public void doSwitchHDWithClarity(int clarity);

    @Deprecated
    public VideoMediaAbilityControllerBase createClarityController(IH5VideoMediaControllerInter interface1, Context context);

    public void showPanelNotHide(boolean flag, boolean flag2);

    public void showAbsoluteView(View view, FrameLayout.LayoutParams layoutparams, int i);

    public void dismissAbsoluteView(View view);

    public Context getActivityContext() ;

    public Context getApplicationContext();

    public void showPanel();

    public void setVideoUrl(final String toSetUrl);

    public int getDuration();

    public int getVideoPlayState();

    public void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase base);

    public IMediaPlayer.PlayerType getPlayerType();

    public RelativeLayout getBottomLayout();

    public RelativeLayout getTopLayout();

    public void seekTo(final int position, final boolean force);

    public String getEpisodeUrl();

    public boolean hasEpisode();

    public boolean hasNextEpisode();

    int getWidth();
    int getHeight();

    public void registerController(VideoMediaAbilityControllerBase base);

    public boolean isFullscreen();

    public boolean isVideoFromMttProxy();

    public boolean isCrossedPlayerFromSdk();

    public boolean onKey(View v, int keyCode, KeyEvent event);
}
