/*
 * Draws a short banner row, a thin grey top rule over a logo with promotional text, which opens an
 * install dialog through the owning FileReaderView when tapped. dispatchDraw paints a white
 * background and, behind the children, a fill whose width follows mDownloadPersent as a
 * percentage. setShowing tracks whether the banner is on screen and records a statistics event on
 * each change from hidden to shown.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class ReaderPageEndAdView extends LinearLayout {

    public static final String TAG = "ReaderPageEndAdView";
    /**
     * Percentage in the range 0 to 100, read on each draw; assigning it does not by itself cause a
     * redraw.
     */
    public float mDownloadPersent = 0;
    /**
     * May be null, in which case tapping the banner shows nothing.
     */
    FileReaderView mController = null;
    /**
     * Last state passed to setShowing; it starts false, so the first call with true counts as a
     * change.
     */
    boolean mAdviewShowing = false;
    
    public ReaderPageEndAdView(Context context, FileReaderView controll) {
        super(context);
        mController = controll;
        initUI();
        
    }
    
    

    void initUI(){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        
        QBView topLine = new QBView(getContext());
        topLine.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2));
        topLine.setBackgroundColor(0xff888888);
        // The params passed to addView here replace those set on the line two above; their 2 px
        // height makes the rule.
        addView(topLine, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
        
        LinearLayout contentLayout = new LinearLayout(getContext());
        // The row's width wraps its children and the parent's CENTER_HORIZONTAL gravity centres
        // it; its height is 48 dp.
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(48)));
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        ImageView downloadQbImage = new ImageView(getContext());
        downloadQbImage.setImageDrawable(TESResources.getDrawable("x5_logo_day"));
        downloadQbImage.setLayoutParams(new LayoutParams(MidPageUtils.dp2px(16), MidPageUtils.dp2px(16)));
        contentLayout.addView(downloadQbImage);
        
        QBLinearLayout textContainer = new QBLinearLayout(getContext());
        textContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams containerParam =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParam.leftMargin = MidPageUtils.dp2px(8);
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        textContainer.setLayoutParams(containerParam);
        
        QBTextView upgradeText = new QBTextView(getContext());
        upgradeText.setGravity(Gravity.CENTER_VERTICAL);
        upgradeText.setText("QQ浏览器支持打开60余种文档格式，");
        upgradeText.setTextColor(0xff888888);
        upgradeText.setTextSize(TESResources.getDimensionPixelSize("textsize_14"));
        
        textContainer.addView(upgradeText);
        
        QBTextView upgradeActionText = new QBTextView(getContext());
        upgradeActionText.setGravity(Gravity.CENTER_VERTICAL);
        upgradeActionText.setText("立即升级");
        upgradeActionText.setTextColor(0xff4c9afa);
        upgradeActionText.setTextSize(TESResources.getDimensionPixelSize("textsize_14"));
        
        textContainer.addView(upgradeActionText);
        
        contentLayout.addView(textContainer);
        
        contentLayout.setOnClickListener(new OnClickListener(){
         
            @Override
            public void onClick(View view) {
                // Builds the dialog content on every tap; the title comes from getResId, and the
                // launch bundle and the three install-state keys are passed through unchanged.
                String title = QBFileDownloadManager.getResId("reader_upgrade_common_title");
                PreferenceManager pref = PreferenceManager.getInstance(getContext());
                String qb71message = "46种文档格式全支持，压缩包轻松查看\nXLSX可编辑，手机快速修改\n查看全部手机文档，便捷分类";
                String qbOriginMessage = "46种文档格式全支持，压缩包轻松查看\n查看全部手机文档，便捷分类";
                // When the QB71 feature preference is enabled, the message gains an extra middle
                // line.
                String message = pref.isFileReaderQB71FeaturePrefEnable() ? qb71message : qbOriginMessage;
                String buttonText = "升级";
                Bundle launchQBBundle= UpdateQBView.createLaunchQBBundle(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB", MidPageController.getFuncId("0506"));
                FileReaderView.InstallStateKeys installKeys = new FileReaderView.InstallStateKeys("AHNG61", "AHNG62", "AHNG63"); 
                // Without a controller the content is still built but no dialog is shown.
                if(mController != null){
                    mController.showInstallBlockDialog(getContext(), title, message, buttonText, TESResources.getDrawable("filereader_downloadqb_banner_small"), true, 0, installKeys, launchQBBundle);
                }
                
            }
            
        });
        
        
     
        addView(contentLayout);
        
    }
    

    
    /**
     * Paints before the children so the logo and text stay on top: first white, then a cyan
     * rectangle from x = 0 to width × mDownloadPersent / 100. For a 1080 px wide view at 25 the
     * right edge is 270; at 0 the rectangle is empty. The int cast truncates toward zero.
     */
    @Override
    protected void dispatchDraw(Canvas canvas){
        canvas.drawColor(0xffffffff);
        mPaint.setColor(0xff00ffff);
        mPaint.setStyle(Paint.Style.FILL);
        mRect.top = 0;
        mRect.left = 0;
        mRect.bottom = getHeight();
        mRect.right = (int) (getWidth() * (mDownloadPersent/100));
        canvas.drawRect(mRect, mPaint);
        super.dispatchDraw(canvas);
    }
    /**
     * Reused on every draw rather than allocated per frame; declared after dispatchDraw but
     * initialised with the instance, before any draw.
     */
    Paint mPaint = new Paint();
    Rect mRect = new Rect();


    /**
     * Acts only on a change of state, so repeated calls with the same value are ignored. The
     * AHNG60 event is recorded once per switch from hidden to shown, and switching back to hidden
     * records nothing.
     */
    public void setShowing(boolean isShowing){
        LogUtils.d(TAG, "setShowing: " + isShowing);
        if(mAdviewShowing != isShowing)
        {
            mAdviewShowing = isShowing;
            if(mAdviewShowing)
            {
                TBSStatManager.getInstance().userBehaviorStatistics("AHNG60");
            }
        }
    }

}
