package com.tencent.mtt.video.internal.player;

import android.view.View;

import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

/**
 *
 * FullScreen player's interface, the implements should provide a Full Screen video View
 */
public interface IRenderWindow
{
    /**
     * The listener is set separately from the view, which getRenderWindowView returns.
     */
    public void setWindowSurfaceListener(IWindowSurfaceListener listener);

    public View getRenderWindowView();
}
