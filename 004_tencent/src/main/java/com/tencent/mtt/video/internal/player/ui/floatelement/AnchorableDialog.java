/*
 * Base for a dialog placed at a computed pixel position and size over the video media controller;
 * subclasses supply the content view, the size and the anchor. The constructor runs initUI, which
 * writes the current anchor fields into the window attributes and then calls updateDialog.
 * updateDialog computes size and anchor before the content view is built, so getContentView can
 * read mWidth and mHeight. updateDialog is also the recompute path on orientation change, and it
 * pushes new values into the window only while the dialog is showing.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

public abstract class AnchorableDialog extends VideoDialogBase{
    
    protected static final String TAG = "VideoProductOperationDialog";
    protected H5VideoProductOperationController mProductController;
    
    protected IVideoWebViewProxy mDialogProxy = null;
    protected String mUrl = "";

    /**
     * Computed size in pixels, filled by calcDialogSize from getDialogSize; -1 until the first
     * updateDialog.
     */
    protected int mWidth = -1;
    protected int mHeight = -1;
    /**
     * Window offsets taken from getAnchorPosition; initDialogParams copies them as they stand when
     * it runs.
     */
    protected int mAnchorTopY = 0;
    protected int mAnchorLeftX = 0;
    protected Context mContext;
    /**
     * Starts undefined, so getPanelWidth and getPanelHeight use the controller's raw width and
     * height until onConfirationChanged sets portrait or landscape.
     */
    protected int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    
    protected View.OnClickListener mItemClickListener = null;
    
    protected H5VideoMediaController mMediaControllerInstance = null;
    FrameLayout mContentView;
    
    public AnchorableDialog(H5VideoMediaController mediaController, H5VideoProductOperationController controller, Context context) {
        super(mediaController, context, 1);
        mContext = context;
        mProductController = controller;
        mMediaControllerInstance = mediaController;
        this.setConsumeTouchEventOutSide(true);
        this.setCanceledOnTouchOutside(true);
        
        // Runs inside the superclass constructor, so subclass overrides of getDialogSize,
        // getAnchorPosition and getContentView execute before the subclass's own field
        // initializers and must not depend on them.
        initUI();

        setAnimation(getEnterAnimation(), getExitAnimation());
    }

    private void initUI(){
        // Runs before updateDialog, so params.x and params.y receive the initial anchor of 0, not
        // the computed one.
        initDialogParams();

        // Size must be known before getContentView, which may size children from mWidth;
        // updateContentSize does nothing here because mContentView is still null.
        updateDialog();

        mContentView = getContentView();
        setContentView(mContentView, getContentLayoutParams());
    }

    protected ViewGroup.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
    
    protected void initDialogParams() {
        WindowManager.LayoutParams params = getAttributes();
        params.y = mAnchorTopY;
        params.x = mAnchorLeftX;
    }
    
    public IVideoWebViewProxy getWebViewProxy() {
        return mDialogProxy;
    }

    /**
     * Order matters: the anchor step may read mWidth (the download dialog right-aligns with it),
     * and the content and window steps copy the fields set by the first two.
     */
    public void updateDialog() {
        calcDialogSize();
        calcAnchorPosition();
        updateContentSize();
        updateAttributes();
    }
    
    static final float WIDTH_HEIGHT_FACTOR = 1.54f;
    /**
     * Pixel gap from the top bar and right edge used by the download dialog's anchor; read once
     * when the class loads.
     */
    static final int MARGIN = VideoResources.getDimensionPixelSize("video_dp_8");
    protected int[] getDialogSize() {
        return new int[]{ 0, 0};
    }
    /**
     * Rejects any override that returns other than exactly two entries; index 0 is width, index 1
     * height.
     */
    private void calcDialogSize(){
        int[] size = getDialogSize();
        if(size.length != 2){
            throw new IllegalArgumentException("size length should be two. size[0] for width and size[1] for height");
        }
        mWidth = size[0];
        mHeight = size[1];
    }
    
    protected int[] getAnchorPosition() {
        return new int[] {0, 0};
    }

    /**
     * Same check as calcDialogSize; index 0 is the left x, index 1 the top y.
     */
    private void calcAnchorPosition(){
        int[] position = getAnchorPosition();
        if(position.length != 2){
            throw new IllegalArgumentException("position length should be two. position[0] for LeftX and position[1] for topY");
        }
        mAnchorLeftX = position[0];
        mAnchorTopY = position[1];
    }

    protected void updateContentSize(){
        if(mContentView != null){
            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            if(params != null){
                params.width = mWidth;
                params.height = mHeight;
            }
        }
    }
    
    /**
     * While hidden, only the fields change; the window layout is not touched here.
     */
    private void updateAttributes() {
        if(isShowing()) {
            updateDialogAttributes();
        }
    }
    
    public void updateDialogAttributes() {
        WindowManager.LayoutParams params = getAttributes();
        if(params != null) {
            params.width = mWidth;
            params.height = mHeight;
            params.y = mAnchorTopY;
            params.x = mAnchorLeftX;
            setAttributes(params);
        }
    }
    
    protected abstract FrameLayout getContentView();

    protected Animation getEnterAnimation() {
        Animation animation = VideoResources.getAnimation("video_static_recommend_enter_anim");
        animation.setRepeatCount(0);
        return animation;
    }

    protected Animation getExitAnimation() {
        Animation animation = VideoResources.getAnimation("video_static_recommend_exit_anim");
        animation.setRepeatCount(0);
        return animation;
    }

    /**
     * Only a real change triggers a recompute, so repeated reports of the same orientation do
     * nothing.
     */
    public void onConfirationChanged(int new_Orientation) {
        if (mOrientation != new_Orientation) {
            mOrientation = new_Orientation;
            updateDialog();
        }
    }

    /**
     * Orientation decides which controller side counts as width: a 1080 x 1920 controller gives
     * 1080 in portrait and 1920 in landscape, however the controller reports them; undefined falls
     * back to getWidth.
     */
    int getPanelWidth() {
        int panelWidth = 0;
        if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
            panelWidth = Math.min(mMediaControllerInstance.getWidth(), mMediaControllerInstance.getHeight());
        }else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
            panelWidth = Math.max(mMediaControllerInstance.getWidth(), mMediaControllerInstance.getHeight());
        }else{
            panelWidth = mMediaControllerInstance.getWidth();
        }
        return panelWidth;
    }

    /**
     * Mirror of getPanelWidth: the longer side in portrait, the shorter in landscape, getHeight
     * otherwise.
     */
    int getPanelHeight() {
        int panelHeight = 0;
        if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
            panelHeight = Math.max(mMediaControllerInstance.getWidth(), mMediaControllerInstance.getHeight());
        }else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
            panelHeight = Math.min(mMediaControllerInstance.getWidth(), mMediaControllerInstance.getHeight());
        }else{
            panelHeight = mMediaControllerInstance.getHeight();
        }
        return panelHeight;
    }

}
