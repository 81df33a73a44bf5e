/*
 * Builds and drives the ad-block settings screen: a master switch, a second switch for showing
 * block results with its hint, a read-only total-block count and a clear action. The constructor
 * builds the whole view tree once, and active() later reads PublicSettingManager and pushes the
 * stored switch states and count into those views, so the page shows current values each time it
 * is activated. Switch changes arrive through onSwitched: the master switch goes to
 * AdvertiseBlockController and the result switch goes straight to PublicSettingManager. Turning
 * the master switch off hides the result switch and its hint, and clearing the count goes through
 * a confirmation dialog before the stored total is reset to zero.
 */
package com.tencent.mtt.miniqb.base.ui.page;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.functionwindow.MiniQBFunctionPage;
import com.tencent.mtt.miniqb.base.ui.web.extensions.AdvertiseBlockController;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialogBuilder;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

/**
 * Registers itself as the listener for both switch items and the clear button, so onSwitched and
 * onClick tell the sources apart by comparing references.
 */
public class AdvertiseBlockSettingPage extends MiniQBFunctionPage implements QBSwitch.OnSwitchListener, View.OnClickListener{

    private QBScrollView mContainerView;

    /**
     * Vertical column inside the scroll view; every row and hint is appended to it in the order it
     * appears on screen.
     */
    private QBLinearLayout mSettingContent;

    private MiniQBSettingItem mAdvertiseBlockSwitchItem;

    /**
     * Hint under the result switch; it is shown and hidden together with
     * mShowAdBlockResultSwitchItem.
     */
    private QBTextView mShowResultHint;

    private MiniQBSettingItem mShowAdBlockResultSwitchItem;

    /**
     * Text-style row whose right text holds the formatted total block count; it is updated by
     * active() and after clearing.
     */
    private MiniQBSettingItem mAdBlockStatisticItem;

    /**
     * Disabled and drawn at half alpha whenever the stored count is zero, so the dialog cannot be
     * opened with nothing to clear.
     */
    private QBTextView mClearStatisticsBtn;


    private static final int CONTENT_PADDING_TOP = MidPageUtils.dp2px(16);

    private static final int SETTING_ITEM_HEIGHT = MidPageUtils.dp2px( 48);

    private static final int SETTING_HINT_MARGIN = MidPageUtils.dp2px(10);

    private static final int SETTING_HINT_MARGIN_HORIZONTAL = MidPageUtils.dp2px(20);

    /**
     * These resource values are read once, when the class is initialised, and shared by all
     * instances.
     */
    private static final int HINT_TEXT_SIZE = TESResources.getDimensionPixelSize("common_fontsize_t2");

    private static final int HINT_TEXT_COLOR = TESResources.getColor("x5_midpage_theme_common_color_a2");

    public AdvertiseBlockSettingPage(Context context) {
        super(context);
        initUI();
    }

    /**
     * Builds the tree top to bottom: master switch, its hint, result switch, result hint, record
     * header, count row and clear button. Width -1 makes each child fill the column and height -2
     * wraps the hints, while rows get the fixed SETTING_ITEM_HEIGHT.
     */
    private void initUI() {
        mContainerView = new QBScrollView(getContext());
        mContainerView.setOrientation((byte)1);
        mSettingContent = new QBLinearLayout(getContext());
        mSettingContent.setOrientation(LinearLayout.VERTICAL);
        mSettingContent.setPadding(0, CONTENT_PADDING_TOP, 0, 0);
        mContainerView.addView(mSettingContent, new ViewGroup.LayoutParams(-1, -1));
        mAdvertiseBlockSwitchItem = new MiniQBSettingItem(getContext());
        mAdvertiseBlockSwitchItem.setStyle(MiniQBSettingItem.ITEM_RIGHT_STYLE_SWITCH);
        mAdvertiseBlockSwitchItem.setLeftText(TESResources.getString("miniqb_settings_adblock"));
        mAdvertiseBlockSwitchItem.setBorderShow(true, true);
        mAdvertiseBlockSwitchItem.setOnSwitchListener(this);
        LinearLayout.LayoutParams settingLp = new LinearLayout.LayoutParams(-1, SETTING_ITEM_HEIGHT);
        mSettingContent.addView(mAdvertiseBlockSwitchItem, settingLp);
        QBTextView adBlockHint = new QBTextView(getContext());
        adBlockHint.setText(TESResources.getString("miniqb_settings_ad_block_switch_hint"));
        adBlockHint.setGravity(Gravity.CENTER_VERTICAL);
        adBlockHint.setTextSize(HINT_TEXT_SIZE);
        adBlockHint.setTextColor(HINT_TEXT_COLOR);
        LinearLayout.LayoutParams adBlockHintLp = new LinearLayout.LayoutParams(-1, -2);
        adBlockHintLp.topMargin = SETTING_HINT_MARGIN;
        adBlockHintLp.leftMargin = SETTING_HINT_MARGIN_HORIZONTAL;
        mSettingContent.addView(adBlockHint, adBlockHintLp);
        mShowAdBlockResultSwitchItem = new MiniQBSettingItem(getContext());
        mShowAdBlockResultSwitchItem.setLeftText(TESResources.getString("miniqb_settings_ad_block_result_show"));
        // Style 1 is ITEM_RIGHT_STYLE_SWITCH, so this row shows a switch like the master row.
        mShowAdBlockResultSwitchItem.setStyle(1);
        mShowAdBlockResultSwitchItem.setOnSwitchListener(this);
        mShowAdBlockResultSwitchItem.setBorderShow(true, true);
        LinearLayout.LayoutParams showAdBlockLp = new LinearLayout.LayoutParams(-1, SETTING_ITEM_HEIGHT);
        // The doubled margin separates this group from the master hint above; with a 10 dp margin
        // the gap is 20 dp.
        showAdBlockLp.topMargin = SETTING_HINT_MARGIN * 2;
        mSettingContent.addView(mShowAdBlockResultSwitchItem, showAdBlockLp);
        mShowResultHint = new QBTextView(getContext());
        mShowResultHint.setText(TESResources.getString("miniqb_settings_ad_block_show_hint"));
        mShowResultHint.setGravity(16);
        mShowResultHint.setTextSize(HINT_TEXT_SIZE);
        mShowResultHint.setTextColor(HINT_TEXT_COLOR);
        LinearLayout.LayoutParams showResultHintLp = new LinearLayout.LayoutParams(-1, -2);
        showResultHintLp.topMargin = SETTING_HINT_MARGIN;
        showResultHintLp.leftMargin = SETTING_HINT_MARGIN_HORIZONTAL;
        mSettingContent.addView(mShowResultHint, showResultHintLp);
        QBTextView blockResultHint = new QBTextView(getContext());
        blockResultHint.setText(TESResources.getString("miniqb_settings_ad_block_record"));
        blockResultHint.setGravity(16);
        blockResultHint.setTextSize(HINT_TEXT_SIZE);
        blockResultHint.setTextColor(HINT_TEXT_COLOR);
        LinearLayout.LayoutParams blockResultHintLp = new LinearLayout.LayoutParams(-1, -2);
        blockResultHintLp.topMargin = SETTING_HINT_MARGIN * 2;
        blockResultHintLp.leftMargin = SETTING_HINT_MARGIN_HORIZONTAL;
        mSettingContent.addView(blockResultHint, blockResultHintLp);
        mAdBlockStatisticItem = new MiniQBSettingItem(getContext());
        mAdBlockStatisticItem.setBorderShow(true, true);
        // Style 2 is ITEM_RIGHT_STYLE_TEXT: the right text is visible, with no switch or arrow.
        mAdBlockStatisticItem.setStyle(2);
        mAdBlockStatisticItem.setLeftText(TESResources.getString("miniqb_settings_ad_block_statistic"));
        LinearLayout.LayoutParams adStatisticLp = new LinearLayout.LayoutParams(-1, SETTING_ITEM_HEIGHT);
        adStatisticLp.topMargin = SETTING_HINT_MARGIN;
        mSettingContent.addView(mAdBlockStatisticItem, adStatisticLp);
        // A full-width frame holds the wrap-content button so the button's layout gravity can
        // place it horizontally instead of stretching it across the row.
        QBFrameLayout clearContainer = new QBFrameLayout(getContext());
        LinearLayout.LayoutParams clearContainerLp = new LinearLayout.LayoutParams(-1, -2);
        mSettingContent.addView(clearContainer, clearContainerLp);
        mClearStatisticsBtn = new QBTextView(getContext());
        // Top padding spaces it from the count row, and right padding insets it by the same amount
        // the hints use on the left.
        mClearStatisticsBtn.setPadding(0, SETTING_HINT_MARGIN, SETTING_HINT_MARGIN_HORIZONTAL, 0);
        mClearStatisticsBtn.setText(TESResources.getString("miniqb_settings_ad_block_clear_all"));
        mClearStatisticsBtn.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_b1"));
        mClearStatisticsBtn.setTextSize(TESResources.getDimensionPixelSize("common_fontsize_t1"));
        FrameLayout.LayoutParams clearStatisticLp = new FrameLayout.LayoutParams(-2, -2, 5);
        mClearStatisticsBtn.setOnClickListener(this);
        mClearStatisticsBtn.setGravity(17);
        clearContainer.addView(mClearStatisticsBtn, clearStatisticLp);
    }

    public String getTitleText() {
        return TESResources.getString("miniqb_settings_adblock");
    }

    /**
     * Returns the scroll view built in the constructor; the same instance comes back on every
     * call.
     */
    public View createContentView() {
        return this.mContainerView;
    }

    public boolean onBackforward() {
        return false;
    }

    /**
     * Both branches post a Runnable, so even with no delay the visibility change lands on a later
     * message-loop pass rather than inside the caller. delay=true waits 200 ms and is used when
     * the user flips the master switch; active() passes false to apply the stored state at once.
     */
    private void setShowAdBlockResultShow(final boolean show, boolean delay) {
        long delayDuration = 200L;
        if(!show) {
            postDelayed(new Runnable() {
                public void run() {
                    mShowAdBlockResultSwitchItem.setVisibility(View.GONE);
                    mShowResultHint.setVisibility(View.GONE);
                }
            }, !delay?0:delayDuration);
        } else {
            postDelayed(new Runnable() {
                public void run() {
                    mShowAdBlockResultSwitchItem.setVisibility(VISIBLE);
                    mShowResultHint.setVisibility(VISIBLE);
                }
            }, !delay?0:delayDuration);
        }

    }

    /**
     * Refreshes every value from PublicSettingManager, so changes stored since construction show
     * up. The result row's visibility follows the master setting, not its own: with adblock
     * disabled the row and hint are hidden even if result display is on, yet the switch still gets
     * its stored state for when it is shown again.
     */
    public void active() {
        PublicSettingManager pbsManager = PublicSettingManager.getInstance();
        boolean adblockEnabled = pbsManager.isAdBlockEnabled();
        this.mAdvertiseBlockSwitchItem.setSwitchState(adblockEnabled);
        boolean showResultEnabled = pbsManager.isAdBlockShowResultEnableByUser();
        this.mShowAdBlockResultSwitchItem.setSwitchState(showResultEnabled);
        this.setShowAdBlockResultShow(adblockEnabled, false);
        int totalBlockCount = pbsManager.getAdblockTotalCount();
        // The count is passed as the format argument of the miniqb_settings_ad_block_count string.
        this.mAdBlockStatisticItem.setRightText(TESResources.getString("miniqb_settings_ad_block_count", new Object[]{Integer.valueOf(totalBlockCount)}));
        if(totalBlockCount == 0) {
            ViewCompat.setAlpha(mClearStatisticsBtn, 0.5F);
            mClearStatisticsBtn.setEnabled(false);
        } else {
            ViewCompat.setAlpha(mClearStatisticsBtn, 1.0F);
            mClearStatisticsBtn.setEnabled(true);
        }
    }

    public void deactive() {

    }

    /**
     * view is the MiniQBSettingItem itself, because the item re-dispatches its inner switch's
     * callback with itself as the source; comparing against the inner QBSwitch would never match.
     */
    public void onSwitched(View view, boolean open) {
        if(view == this.mAdvertiseBlockSwitchItem) {
            // The master switch goes through AdvertiseBlockController rather than writing
            // PublicSettingManager directly; the result row is then shown or hidden after the 200
            // ms delay.
            AdvertiseBlockController.getInstance().switchAdBlockEnabled(open);
            this.setShowAdBlockResultShow(open, true);
        } else if(view == mShowAdBlockResultSwitchItem) {
            PublicSettingManager.getInstance().setAdBlockShowResultEnableByUser(open);
        }

    }

    public void onClick(View v) {
        if(v == mClearStatisticsBtn) {
            confirmClearAdBlockCount();
        }
    }

    /**
     * create() may return null, in which case nothing is shown. Button ids 100 and 101 both
     * dismiss the dialog, and only 100 goes on to clear the count.
     */
    private void confirmClearAdBlockCount() {
        NewQBAlertDialogBuilder dialogBuild = new NewQBAlertDialogBuilder();
        dialogBuild.setTitle(null);
        dialogBuild.setPositiveButton(TESResources.getString("miniqb_settings_ad_block_clear_all"), 2);
        dialogBuild.setNegativeButton(TESResources.getString("cancel"));
        dialogBuild.setMessage(TESResources.getString("miniqb_settings_ad_block_clear_confirm_msg"));
        final NewQBAlertDialog dialog = dialogBuild.create();
        if(dialog != null) {
            dialog.setBtnListener(new View.OnClickListener() {
                public void onClick(View button) {
                    switch(button.getId()) {
                        case 100:
                            dialog.dismiss();
                            // Dismisses first, then resets; the count row and button update
                            // immediately without waiting for the next active().
                            performClearAdBlockCount();
                            break;
                        case 101:
                            dialog.dismiss();
                            break;
                    }

                }
            });
            dialog.show();
        }
    }

    /**
     * Writes zero to the stored total and mirrors the zero branch of active() on the views
     * directly, instead of reading the setting back.
     */
    private void performClearAdBlockCount() {
        PublicSettingManager.getInstance().setAdBlockTotalCount(0);
        this.mAdBlockStatisticItem.setRightText(TESResources.getString("miniqb_settings_ad_block_count", new Object[]{Integer.valueOf(0)}));
        this.mClearStatisticsBtn.setEnabled(false);
        ViewCompat.setAlpha(this.mClearStatisticsBtn, 0.5F);
    }

}
