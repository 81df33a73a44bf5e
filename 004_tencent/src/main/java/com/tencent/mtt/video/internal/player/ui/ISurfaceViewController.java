/*
 * Controls a video surface view: reports hardware decoding, exposes its holder and layout, sets
 * the fixed and video sizes, resets the layout, marks window changes, and shows or hides a poster.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.view.SurfaceHolder;
import android.widget.FrameLayout;

public interface ISurfaceViewController {
    boolean isHwDecode();

    SurfaceHolder getHolder();

    FrameLayout.LayoutParams getLayoutParams();

    void setWindowChanged(boolean changed);

    void setFixedSize(int width, int height);

    void setLayoutParams(FrameLayout.LayoutParams params);

    void resetSurfaceViewLayout(FrameLayout.LayoutParams params);

    void hidePoster();

    void setVideoSize(int videoFrameWidth, int videoFrameHeight);

    void showPoster();
}
