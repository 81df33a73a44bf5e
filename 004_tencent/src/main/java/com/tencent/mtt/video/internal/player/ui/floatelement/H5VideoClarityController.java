/*
 * Runs the clarity menu of the video player, keeping at most one dialog at a time in mCurrentDlg.
 * A request builds a dialog from the media controller's clarity count and current level, places it
 * above the given button rectangle, and sets button 40 to status 3. Clicking a different level
 * switches clarity through the media controller, updates the selection and dismisses the dialog.
 * onDismiss then clears mCurrentDlg and resets the button to status 0. onSniffComplete sets the
 * button status from whether playback is local and how many levels exist.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.tbs.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.util.ArrayList;

public class H5VideoClarityController extends VideoMediaAbilityControllerBase implements View.OnClickListener, DialogInterface.OnDismissListener {
	
    public H5VideoClarityDialog mCurrentDlg=null; //当前弹出的清晰度菜单
    private IH5VideoMediaControllerInter mMediaController=null; 
    /**
     * Id of the current clarity level; onClick compares clicked view ids with it, and those ids
     * equal the level indices.
     */
    private int mSlectedItemId;
	

	

    public H5VideoClarityController(Context context,IH5VideoMediaControllerInter mediaControllerInstance) {
        super(context,mediaControllerInstance);
        mMediaController=mediaControllerInstance;

    }
        
	@Override
	public void request(Object bindData)
	{
		super.request(bindData);
		//当前不存在dialog,允许创建新dialog
        if(!(mCurrentDlg!=null && mCurrentDlg.isShowing()))
        {
            
            
            // bindData must be a Rect holding the button's bounds; any other type fails this cast.
            Rect mRect = (Rect)bindData;
            //create a new instance
            mCurrentDlg=createH5VideoMenuDialogNew(mMediaController.getCurrentHDClarity(), mMediaController.getHDClarityCount());
            if(mCurrentDlg!=null)//不存在任何可选清晰度时，不显示。
            {
                 
                // caculatePoint reads mCurrentDlg, so it must be called after the dialog is
                // assigned.
                Point point = caculatePoint(mRect);
                mCurrentDlg.setPopupPoint(point);
                mCurrentDlg.setOnDismissListener(this);
                mCurrentDlg.show();
                //和ClarityBtn建立对应关系，点击ClarityBtn,显示H5VideoMenuDialog
                mMediaController.setControllerBtnStatus(40, 3);
            }    
        
            
        }		
	}
	
	@Override
	public void destory()
	{
		mCurrentDlg=null;
		mContext=null;		
	}
	


    /**
     * Centres the dialog over the rectangle and puts its bottom edge on the rectangle's top.
     * Example: left 500, width 100, dialog 150x200, top 900 gives x = 475 and y = 700.
     */
    public Point caculatePoint(Rect mRect)
    {
        Point pnt=null;
        int width=mCurrentDlg.getContentTotalWidth();
        int mTargetViewWidth = mRect.width();
        pnt = new Point();
        pnt.x = mRect.left - (width-mTargetViewWidth)/2;
        pnt.y = mRect.top  - mCurrentDlg.getContentTotalHeight();
        return pnt;    
    }

    public H5VideoClarityDialog createH5VideoMenuDialogNew(int showingRatio /*00/01/02*/, int clarityNum) {
        H5VideoClarityDialog h5VideoMenuDialog = null;

        // Accepts 1 to 4 levels, matching the four ids below; any other count returns null, so no
        // dialog is shown.
        if (clarityNum <= 0
                || clarityNum > 4)
            return h5VideoMenuDialog;

        //mode:current selected
        mSlectedItemId = showingRatio;

        ArrayList<String> contentTitle = new ArrayList<String>();

        //id of the buttons
        ArrayList<Integer> buttonIds = new ArrayList<Integer>();

        int[] hdButtonsId = {
                MENUITEM_DEFINITION_SMOOTH,
                MENUITEM_DEFINITION_HIGH,
                MENUITEM_DEFINITION_SUPER,
                MENUITEM_DEFINITION_BLUE
        };


        String[] hdButtonsText = VideoResources.getStringArray("video_hd_items_list");

        // Lists levels from highest to lowest. For clarityNum 3, titles are entries 2, 1, 0 and
        // ids are 2, 1, 0, because adding SMOOTH (0) leaves each id equal to its index. The string
        // array must have at least clarityNum entries.
        for(int i = clarityNum - 1; i >= 0; i--) {
            contentTitle.add(hdButtonsText[i]);
            buttonIds.add(hdButtonsId[i] + MENUITEM_DEFINITION_SMOOTH);
        }

        Context activityContext = mMediaController.getActivityContext();
        // Falls back to the controller's own context when no activity context is available.
        if(activityContext == null)
            activityContext = mContext;
        h5VideoMenuDialog = new H5VideoClarityDialog(mMediaController,
                activityContext,
                showingRatio, contentTitle, buttonIds, this, mMediaController.getHeight());
        return h5VideoMenuDialog;

    }
     

    /**
     * These four values serve both as indices into the title array and as item view ids.
     */
    public static final int MENUITEM_DEFINITION_SMOOTH = 0;
    
    public static final int MENUITEM_DEFINITION_HIGH   = 1;
    
 
    public static final int MENUITEM_DEFINITION_SUPER  = 2;


    public static final int MENUITEM_DEFINITION_BLUE  = 3;
    
    @Override
    public void onClick(View btn) {
        //点击不同清晰度时，调用MediaControllerInstance 切换清晰度。
        if(btn.getId() != mSlectedItemId){
           mMediaController.doSwitchHDWithClarity(btn.getId());
           if (mCurrentDlg != null) {
        	   mSlectedItemId = btn.getId();
        	   mCurrentDlg.setSelectItem(mSlectedItemId);
        	   // dismiss leads to onDismiss, which nulls mCurrentDlg and resets the button status.
        	   mCurrentDlg.dismiss();
        	   }    
        }        
    }

    public void onVideoStartShowing() {
      
    }
    
    
    //dialog消失时，将状态恢复到initiate初始状态。 
    @Override
    public void onDismiss(DialogInterface dialog) {
        mCurrentDlg = null;   
        mMediaController.setControllerBtnStatus(40, 0);
    }
    
    @Override
    public void cancel() {
        // mCurrentDlg is nulled even when no dialog was showing.
        if (mCurrentDlg != null && mCurrentDlg.isShowing()) {
            mCurrentDlg.dismiss(); 
        }
        mCurrentDlg = null;
    }
 
    public void onSniffComplete()
    {
       
        //更新控制条按钮状态
        int btnStatus = getClarityBtnStatus();
        mMediaController.setControllerBtnStatus(40,
                                                btnStatus);
        
    }
    public int getClarityBtnStatus()
    {
        // Status 1 for local playback, 2 for one level or none, otherwise current level + 11, so
        // level 2 gives 13.
        int btnStatus = 0;

        if (mMediaController.isLocalVideo()) {//本地播放
            btnStatus = 1;
        } else {
            //清晰度多于一档时，按当前清晰度设置按钮状态
            if (mMediaController.getHDClarityCount() > 1) {
                btnStatus = mMediaController.getCurrentHDClarity() + 11;
            } else {
                btnStatus = 2;
            }
        }        
        return btnStatus;
    }    
}
