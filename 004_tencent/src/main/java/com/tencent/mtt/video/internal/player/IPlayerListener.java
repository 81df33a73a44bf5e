/*
 * Owner-side player events. InternalPlayerProxy forwards its completion, error, destroy, attach,
 * play, panel and start-showing callbacks here when a listener is set.
 */
package com.tencent.mtt.video.internal.player;

import android.view.View;

public interface IPlayerListener {
    public void onCompletion();

    public void onError();

    public void onPlayerDestroyed();

    public void onAttachVideoView(View view, int screenMode, int state);

    public void onPlayed();

    public void onPanelShow();

    public void onPanelHide();

    public void onVideoStartShowing();
}
