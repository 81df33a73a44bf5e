/*
 * Builds a settings page shown inside a function window: a scroll view holding three fixed-height
 * rows for ad filtering, no-image mode and feedback. The constructor builds the rows once.
 * active() then refreshes the no-image switch and the ad-filter label from the current mid page
 * and PublicSettingManager each time the page is shown. Flipping the no-image switch toggles
 * automatic image loading on the mid page view. A click on the ad-filter row opens its subpage in
 * the owning function window, and a click on the feedback row loads the feedback page into the
 * current web view and dismisses the window.
 */
package com.tencent.mtt.miniqb.base.ui.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.functionwindow.IFunctionWindow;
import com.tencent.mtt.miniqb.base.ui.functionwindow.MiniQBFunctionPage;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

/**
 * 普通设置
 *
 */
public class MiniQBSettingPage
        extends MiniQBFunctionPage implements QBSwitch.OnSwitchListener, View.OnClickListener {


    /**
     * Top padding of the row column and the height of every row, converted from dp to pixels once
     * when the class loads.
     */
    private static final int CONTENT_PADDING_TOP = MidPageUtils.dp2px(16);
    private static final int SETTING_ITEM_HEIGHT = MidPageUtils.dp2px(48);

    private QBScrollView mContainerView;
    private QBLinearLayout mSettingContent;
    private MiniQBSettingItem mNoImageItem;
    private MiniQBSettingItem mAdvertiseBlockItem;
    private MiniQBSettingItem mFeedbackItem;

    public MiniQBSettingPage(Context context) {
        super(context);
        initUI();
    }

    /**
     * Rows are added in display order so their border flags form one framed block: the first row
     * draws only its top border, the middle row none, and the last row only its bottom one.
     */
    private void initUI() {
        // Scroll View
        mContainerView = new QBScrollView(getContext());
        mContainerView.setOrientation((byte) 1);

        mSettingContent = new QBLinearLayout(getContext());
        mSettingContent.setOrientation(LinearLayout.VERTICAL);
        mSettingContent.setPadding(0, CONTENT_PADDING_TOP, 0, 0);

        // The column fills the scroll view while each row keeps a fixed height, so the page
        // scrolls only when the three rows plus the top padding are taller than the view.
        mContainerView.addView(mSettingContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 广告过滤
        mAdvertiseBlockItem = new MiniQBSettingItem(getContext());
        mAdvertiseBlockItem.setStyle(3);
        mAdvertiseBlockItem.setLeftText(TESResources.getString("miniqb_settings_adblock"));
        // 广告过滤 -- 下方有分割线
        mAdvertiseBlockItem.setHasBottomSeperator(true);
        // 广告过滤 -- 只画上边框
        mAdvertiseBlockItem.setBorderShow(true, false);
        // 广告过滤 -- 点击事件
        mAdvertiseBlockItem.setOnClickListener(this);

        LinearLayout.LayoutParams settingLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, SETTING_ITEM_HEIGHT);
        mSettingContent.addView(mAdvertiseBlockItem, settingLp);

        // 无图模式设置项
        mNoImageItem = new MiniQBSettingItem(getContext());
        mNoImageItem.setLeftText(TESResources.getString("miniqb_settings_no_image_mode"));
        mNoImageItem.setStyle(1);
        // This page is the switch listener; onSwitched tells this row apart from other sources by
        // comparing the view with mNoImageItem.
        mNoImageItem.setOnSwitchListener(this);
        // 无图模式 -- 下方有分割线
        mNoImageItem.setHasBottomSeperator(true);
        // 无图模式 -- 上下都不要画边框
        mNoImageItem.setBorderShow(false, false);

        LinearLayout.LayoutParams noImageLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, SETTING_ITEM_HEIGHT);
        mSettingContent.addView(mNoImageItem, noImageLp);


        // 反馈
        mFeedbackItem = new MiniQBSettingItem(getContext());
        mFeedbackItem.setLeftText(TESResources.getString("miniqb_settings_feedback"));
        mFeedbackItem.setStyle(3);
        // 反馈 -- 只画下边框
        mFeedbackItem.setBorderShow(false, true);
        // 反馈 -- 点击事件
        mFeedbackItem.setOnClickListener(this);

        LinearLayout.LayoutParams feedbackLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, SETTING_ITEM_HEIGHT);
        mSettingContent.addView(mFeedbackItem, feedbackLp);
    }

    @Override
    public String getTitleText() {
        return TESResources.getString("miniqb_settings_maine_page_title");
    }

    /**
     * Returns the scroll view built in the constructor, so each call hands back the same content
     * without rebuilding it.
     */
    @Override
    public View createContentView() {
        return mContainerView;
    }

    @Override
    public boolean onBackforward() {
        return false;
    }

    @Override
    public void active() {
        // Reads live state on every activation rather than caching it, so a change made in the
        // ad-filter subpage shows up when returning here. The elapsed time is only written to the
        // log.
        long current = System.currentTimeMillis();
        // 设置自动加载图片选项的当前值
        MidPageView midPageView = MidPageController.mMidPage;
        // Without a mid page, the switch keeps whatever state it had before.
        if (midPageView != null) {
            boolean showImage = midPageView.isLoadImageAutomatically();
            // The switch means "no images", so it is inverted from the view's setting: automatic
            // loading true gives a switch state of false.
            mNoImageItem.setSwitchState(!showImage);
        }

        boolean adBlockEnable = PublicSettingManager.getInstance().isAdBlockEnabled();
        // 更新“广告过滤开关”的显示值
        mAdvertiseBlockItem.setRightText(adBlockEnable
                ? TESResources.getString("miniqb_settings_adblock_enabled")
                : TESResources.getString("miniqb_settings_adblock_disabled"));
        LogUtils.d("MiniQBSettingPage", "COST:" + (System.currentTimeMillis() - current));
    }

    @Override
    public void deactive() {
    }

    @Override
    public void onSwitched(View view, boolean open) {
        // The open flag is not read: switchAutoImage toggles the mid page's current state, relying
        // on active() having synced the switch with it beforehand.
        if (view == mNoImageItem) {
            // 取当前的MidPageView
            MidPageView miniqbView = BaseUiManager.getInstance().getMidpageView();
            if (miniqbView != null) {
                // 切换“加载图片”状态
                miniqbView.switchAutoImage();

                // 刷新全屏模式
                BaseUiManager.getInstance().refreshFullScreenMode();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opening the subpage needs the owning function window; when the page is not attached to
        // one, the click does nothing.
        if (v == mAdvertiseBlockItem) {
            if (mFunctionWnd != null) {
                // 广告设置子页面
                AdvertiseBlockSettingPage abblockSetting = new AdvertiseBlockSettingPage(getContext());
                mFunctionWnd.addFunctionPage(abblockSetting);
            }
        } else if (v == mFeedbackItem) {
            // 反馈项
            IFunctionWindow funcWnd = getFunctionWnd();
            WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
            // Both the window manager and the function window are required, because the page is
            // loaded into the current web view and the window is then dismissed so that page
            // becomes visible.
            if (windowMgr != null && funcWnd != null) {
                // 用当前的webview loadurl打开页面
                MidPageWebView webView = windowMgr.getCurrentWebView();
                if (webView != null) {
                    // 加载反馈页面
                    final String feedbackUrl = "https://feedback.example/mobilefb/fbTree?dr=fb&serviceId=4&serviceId=4&from=miniqb";
                    // The page is loaded only when a current web view exists; otherwise the window
                    // stays open.
                    webView.loadUrl(feedbackUrl);
                    // 退出浮层
                    funcWnd.dismiss();
                }
            }
        }
    }
}
