/*
 * A dialog holding an H5VideoTipsView sized to the view's content width and height, with touch,
 * focus and outside-touch handling switched off through base-class setters. The window position is
 * chosen once, at construction. In fullscreen it is centred horizontally and raised from the
 * bottom by video_dp_100, and otherwise it is hung from the top by video_dp_15.
 * VideoTipsController.showTextTip creates it only after its fullscreen check, so that path always
 * takes the bottom placement.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoTipsDialog extends VideoDialogBase
{
    private H5VideoTipsView   mContentView;

    private Context mContext;

    public VideoTipsDialog(IH5VideoMediaControllerInter controller, Context context, int type)
    {
        super(controller, context);
        mContext = context;
        
        mContentView = new H5VideoTipsView(context, type);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mContentView.getContentWidth(), mContentView.getContentHeight());
        setContentView(mContentView, params);
        
        setCanceledOnTouchOutside(false);
        setConsumeTouchEventOutSide(false);
        setTouchable(false);
        setFocusable(false);
        
        WindowManager.LayoutParams pa = null;
        int topMargin = 0;
        if (mMediaController.getWidth() > mMediaController.getHeight())
        {
        }

        // Position follows the fullscreen state at creation only; a later change of mode does not
        // move an open dialog.
        if (mMediaController.isFullscreen())
        {
            topMargin = VideoResources.getDimensionPixelSize("video_dp_100");
            pa = getAttributes();
            if (pa != null)
            {
                pa.y = topMargin;
                pa.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
        }
        else
        {
            topMargin = VideoResources.getDimensionPixelSize("video_dp_15");
            pa = getAttributes();
            if (pa != null)
            {
                pa.y = topMargin;
                pa.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
        }
    }
    
    /**
     * Passes straight to the content view, so one dialog can switch between tip kinds without
     * being rebuilt.
     */
    public void updateTextTip(String text, int type, boolean bReset)
    {
        mContentView.updateTextTip(text, type, bReset);
    }

}
