/*
 * Supplies the player's normal render window view, fetching it from the player once and reusing
 * it, and passes a surface listener to that window.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

public class VideoWindowManager  {

    IRenderWindow mCurRenderWindow;
    private IWindowSurfaceListener mWindowListner;
    private H5VideoPlayer mPlayer;
    private IRenderWindow mNormalRenderWindowView;

    public VideoWindowManager(Context context, H5VideoPlayer playerController) {
        mPlayer = playerController;
    }

    /**
     * Each call reselects the window, so mCurRenderWindow is set from here on.
     */
    public View getRenderWindowView() {
        selectRenderWindow();
        return mCurRenderWindow.getRenderWindowView();
    }
    
    private void selectRenderWindow()
    {
        if (mNormalRenderWindowView == null)
        {
            mNormalRenderWindowView = mPlayer.getNormalWindowRenderView();
        }
        mCurRenderWindow =  mNormalRenderWindowView;
    }

    /**
     * Before any getRenderWindowView call mCurRenderWindow is null, so the listener is only
     * stored; selectRenderWindow does not pass it on.
     */
    public void registWindowSurfaceListener(IWindowSurfaceListener windowListener) {
        mWindowListner = windowListener;
        if (mCurRenderWindow != null)
            mCurRenderWindow.setWindowSurfaceListener(mWindowListner);
    }
    
    
    
   
}
