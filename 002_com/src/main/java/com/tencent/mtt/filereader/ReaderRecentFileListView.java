/*
 * Builds the file reader's full-screen recent-files sub-view: a top bar, a list of recently opened
 * documents filled by ReaderRecentListAdapter and, when a preference allows it and an app check
 * fails, a bottom bar with an upgrade button. All widgets are created once in the constructor
 * through initUI, which reads bar height, float-window state and install listeners from the
 * FileReaderView controller. The top bar's back button and a tapped list row both ask the
 * controller to close this sub-view. onClose should be called when the view is dismissed so the
 * upgrade button can release its memory.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class ReaderRecentFileListView  extends QBFrameLayout {
    int mArcTopMargin;

    int mArcBottomMargin;

    int mBannerWidth;

    int mBannerHeight;

    int mDescTopMargin;

    private static final int TOOL_BAR_HEIGHT = MidPageUtils.dp2px(64);

    QBListView mListView = null;
    ReaderRecentListAdapter mAdapter = null;

    /**
     * Source of bar height, float-window state and navigation; initUI dereferences it, so it must
     * be non-null.
     */
    FileReaderView mController = null;
    ReaderTopBarWeChat mTopbar = null;

    UpdateQBButton mUpdateButton = null;
    String mArcTitle = "升级";

    public ReaderRecentFileListView(Context context, FileReaderView controller) {
        super(context);
        mController = controller;
        // Runs after mController is assigned because every step of initUI reads the controller.
        initUI();
    }

    private void initUI()
    {
        setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_func_content_bkg_normal");
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTopbar = new ReaderTopBarWeChat(getContext(), mController.getBarHeight());
        mTopbar.setWxFw(mController.isWxFloatWindow());
        String pkgName = getContext().getApplicationInfo().packageName;
        // Only when the host package name contains this id is the top bar's log text given a
        // different color; other hosts keep the default.
        if(pkgName.contains("com.tencent.wework")) {
            mTopbar.setLogText(0xffa9c5d9);
        }
        mTopbar.init(mController.getBarHeight());
        mTopbar.setTitle("最近打开文件");
        mTopbar.setLeftBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this sub-view through the controller rather than finishing anything
                // itself.
                mController.closeCurrentSubView();
            }
        });
        mTopbar.setRightBtnShow(false);
        addView(mTopbar);

        // The "list all files" bar is shown only when enabled and QQ Browser is not installed
        boolean showListAllFileButton = PreferenceManager.getInstance(getContext()).isFileReaderListAllFilePrefEnable() && !QBUpGradeManager.getInstance().isQBInstalled();
        mListView = new QBListView(getContext(), false, false);
        mAdapter = new ReaderRecentListAdapter(mListView, mController);
        mListView.setAdapter(mAdapter);
        mListView.setDragEnabled(false);
        mListView.setDividerEnabled(true);
        QBRecyclerView.DividerInfo dividerInfo = new QBRecyclerView.DividerInfo(1, "theme_common_color_item_line", MidPageUtils.dp2px(24), 0);
        mListView.setDividerInfo(dividerInfo);

        FrameLayout.LayoutParams lp_listview = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The list starts one bar height from the top so it sits below the top bar, which is added
        // as a plain child at the top.
        lp_listview.topMargin = mController.getBarHeight();
        // The same height is reserved at the bottom only when the bottom bar exists; for a bar
        // height of 150 px the list then spans from 150 px below the top to 150 px above the
        // bottom, otherwise it reaches the bottom edge.
        lp_listview.bottomMargin = showListAllFileButton? mController.getBarHeight() : 0;
        addView(mListView, lp_listview);
        
        if(showListAllFileButton){
            // The bottom bar is exactly one bar height tall and pinned to the bottom, filling the
            // space the list's bottom margin left free.
            FrameLayout.LayoutParams lp_button = new LayoutParams(LayoutParams.MATCH_PARENT, mController.getBarHeight());
            lp_button.gravity= Gravity.BOTTOM;
            QBFrameLayout bottomLayout = new QBFrameLayout(getContext()){
                Paint mPaint = new Paint();
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    mPaint.setStrokeWidth(2);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(Color.GRAY);
                    canvas.drawLine(0, 0, getWidth(), 0, mPaint);
                }
            };
            bottomLayout.setBackgroundColor(Color.WHITE);
            addView(bottomLayout, lp_button);
            String desc[] = {"升级腾讯文件，立即查看。"};
            desc[0] = "升级QQ浏览器，立即查看。";
            
            Drawable bannerImg = TESResources.getDrawable("filereader_unsupport_downloadqb_banner");
            mUpdateButton = new UpdateQBButton(getContext());
            mUpdateButton.setArcTitle("升级文件服务，查看全部文件");
            mUpdateButton.updateData("","", desc, bannerImg, MidPageUtils.dp2px(30), MidPageUtils.dp2px(24), MidPageUtils.dp2px(6), MidPageUtils.dp2px(43),MidPageUtils.dp2px(76), -1, MidPageUtils.dp2px(264), false, false, null, null);
            mUpdateButton.show();
            FrameLayout.LayoutParams lp_updateQBBtn = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            bottomLayout.addView(mUpdateButton, lp_updateQBBtn);
            Bundle b = UpdateQBView.createLaunchQBBundle(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB", MidPageController.getFuncId("0505"));
            // Download handling, the install listener and the open type are set up only when a
            // launch bundle was created; with a null bundle the button is shown but none of these
            // are wired.
            if (b != null) {
                mUpdateButton.setInstallListener(mController.getQBInstallListener());
                mController.setOpenQBType(1);
                mUpdateButton.handleDownload(b, "AHNG78", "AHNG79", "AHNG77", null, "AHNG1013");
                mUpdateButton.addDownloadListener();
            }
        }
    }

    public void onClose() {
        // The button exists only when the bottom bar was built, so the null check covers views
        // shown without it.
        if (mUpdateButton != null) {
            mUpdateButton.releaseMemory();
        }
    }
}
