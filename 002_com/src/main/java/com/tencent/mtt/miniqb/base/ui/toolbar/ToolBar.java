/*
 * Builds the mid page's bottom browser toolbar: a 48dp horizontal strip of back, forward, menu,
 * home and multi-window buttons, all of which send clicks to this class's onClick. Each click
 * first clears any text selection in the current web view. It then acts through the
 * MidPageController singleton, its WindowManager, BrowserMenu or MultiWindowController, and
 * records statistics. updateGoForwardButtonStatus and updateMultiWndNum keep the buttons in step
 * with navigation history and window count, and updateMultiWndNum plays a grow-and-fade animation
 * when the count changes. The menu red spot is decided once, at construction, from preference
 * values, and dispatchDraw dims the whole bar outside day mode.
 */
package com.tencent.mtt.miniqb.base.ui.toolbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.RedSpotImageView;
import com.tencent.mtt.miniqb.basemodule.ui.ripple.QBRippleDrawable;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class ToolBar extends LinearLayout implements View.OnClickListener {

    private String TAG = "toolbar";

    private RedSpotImageView mBack = null;
    private RedSpotImageView mForward = null;
    private RedSpotImageView mMenu = null;
    private RedSpotImageView mHome = null;
    private FrameLayout mMulBox = null;
    private RedSpotImageView mMulNum = null;
    private ImageView mMulBlk = null;
    /**
     * Window count seen by the last updateMultiWndNum call. Starting at -1 means the first call
     * never matches a real count, so that call always animates.
     */
    private int mLastPages = -1;

    /**
     * The Menu click number
     */
    private int mMenuClickNum = 0;

    /**
     * The Menu last show time
     */
    private long mMenuLastShowTime = -1;

    /**
     * Assigned with setId in initUI. onClick matches buttons by view reference, not by these ids.
     */
    private static final byte BTN_ID_BACK = 100;
    private static final byte BTN_ID_FORWARD = 101;
    private static final byte BTN_ID_HOME = 102;
    private static final byte BTN_ID_MENU = 104;
    private static final byte BTN_ID_MULTI = 103;

    /**
     * One state drawable per window count from 1 to 5, built once per toolbar. updateMultiWndNum
     * picks one of them as the multi-window image and background.
     */
    Drawable num1 = UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_1_normal", "x5_midpage_multi_wnd_num_1_press", "x5_midpage_multi_wnd_num_1_press");
    Drawable num2 = UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_2_normal", "x5_midpage_multi_wnd_num_2_press", "x5_midpage_multi_wnd_num_2_press");
    Drawable num3 = UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_3_normal", "x5_midpage_multi_wnd_num_3_press", "x5_midpage_multi_wnd_num_3_press");
    Drawable num4 = UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_4_normal", "x5_midpage_multi_wnd_num_4_press", "x5_midpage_multi_wnd_num_4_press");
    Drawable num5 = UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_5_normal", "x5_midpage_multi_wnd_num_5_press", "x5_midpage_multi_wnd_num_5_press");


    public ToolBar(Context context) {
        super(context);
        initUI();
    }

    public void initUI() {
        // The bar takes the full parent width and a fixed 48dp height.
        android.widget.LinearLayout.LayoutParams toolbarlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48.0F));

        setOrientation(LinearLayout.HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);

        setBackgroundDrawable(TESResources.getDrawable("x5_midpage_toolbar_bg"));
        setLayoutParams(toolbarlp);

        // This one params object is shared by all five items. With width WRAP_CONTENT and weight 1
        // each, the leftover width is split equally, so the buttons sit in five equal columns.
        LinearLayout.LayoutParams toolbarItemLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        toolbarItemLP.gravity = Gravity.CENTER;
        toolbarItemLP.weight = 1;

        // 初始化后退箭头按钮
        {
            mBack = new RedSpotImageView(getContext());
            mBack.setRedSpotAlignType(1);
            mBack.setRedSpotHorizontalMargin(MidPageUtils.dp2px(9.0F));
            mBack.setRedSpotVerticalMargin(MidPageUtils.dp2px(9.0F));
            mBack.setRedSpotRadius(MidPageUtils.dp2px(3.0F));
            mBack.setLayoutParams(toolbarItemLP);
            mBack.setScaleType(ImageView.ScaleType.CENTER);
            mBack.setImageDrawable(MidPageUtils.addStateDrawable(
                    TESResources.getDrawable("x5_midpage_back_normal"),
                    TESResources.getDrawable("x5_midpage_back_press"),
                    TESResources.getDrawable("x5_midpage_back_press")));
            // Setting an id and this class as listener is what routes taps into onClick's
            // reference comparisons below.
            mBack.setId(BTN_ID_BACK);
            mBack.setOnClickListener(this);
            QBRippleDrawable ripeBack = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
            ripeBack.attachToView(mBack, false);
            addView(mBack);
        }


        // 初始化前进箭头按钮
        {
            mForward = new RedSpotImageView(getContext());
            mForward.setRedSpotAlignType(1);
            mForward.setRedSpotHorizontalMargin(MidPageUtils.dp2px(9.0F));
            mForward.setRedSpotVerticalMargin(MidPageUtils.dp2px(9.0F));
            mForward.setRedSpotRadius(MidPageUtils.dp2px(3.0F));
            mForward.setLayoutParams(toolbarItemLP);
            mForward.setScaleType(ImageView.ScaleType.CENTER);

            mForward.setImageDrawable(MidPageUtils.addStateDrawable(
                    TESResources.getDrawable("x5_midpage_forward_normal"),
                    TESResources.getDrawable("x5_midpage_forward_press"),
                    TESResources.getDrawable("x5_midpage_forward_press")));
            mForward.setId(BTN_ID_FORWARD);
            mForward.setOnClickListener(this);

            QBRippleDrawable ripeForward = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
            ripeForward.attachToView(mForward, false);
            addView(mForward);
        }

        // 初始化菜单按钮
        {
            mMenu = new RedSpotImageView(getContext());
            mMenu.setRedSpotAlignType(1);
            mMenu.setRedSpotHorizontalMargin(MidPageUtils.dp2px(13.0F));
            mMenu.setRedSpotVerticalMargin(MidPageUtils.dp2px(12.0F));
            mMenu.setRedSpotRadius(MidPageUtils.dp2px(3.0F));
            mMenu.setLayoutParams(toolbarItemLP);
            mMenu.setScaleType(ImageView.ScaleType.CENTER);
            mMenu.setImageDrawable(MidPageUtils.addStateDrawable(
                    TESResources.getDrawable("x5_midpage_menu_normal"),
                    TESResources.getDrawable("x5_midpage_menu_press"),
                    TESResources.getDrawable("x5_midpage_menu_press")));
            mMenu.setId(BTN_ID_MENU);
            mMenu.setOnClickListener(this);
            // shouldShowMenuRedSpot also writes to preferences, so constructing a toolbar can
            // reset the stored click count and show time.
            if (shouldShowMenuRedSpot()) {
                mMenu.setNeedRedSpot(true);
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB133");
            } else {
                mMenu.setNeedRedSpot(false);
            }

            QBRippleDrawable rippleDrawable = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
            rippleDrawable.attachToView(mMenu, false);
            addView(mMenu);
        }

        // 初始化首页按钮
        {
            mHome = new RedSpotImageView(getContext());
            mHome.setRedSpotAlignType(1);
            mHome.setRedSpotHorizontalMargin(MidPageUtils.dp2px(9.0F));
            mHome.setRedSpotVerticalMargin(MidPageUtils.dp2px(9.0F));
            mHome.setRedSpotRadius(MidPageUtils.dp2px(3.0F));
            mHome.setLayoutParams(toolbarItemLP);
            mHome.setScaleType(ImageView.ScaleType.CENTER);
            mHome.setImageDrawable(MidPageUtils.addStateDrawable(
                    TESResources.getDrawable("x5_midpage_home_normal"),
                    TESResources.getDrawable("x5_midpage_home_press"),
                    TESResources.getDrawable("x5_midpage_home_press")));
            mHome.setId(BTN_ID_HOME);
            mHome.setOnClickListener(this);
            QBRippleDrawable ripeHome = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
            ripeHome.attachToView(mHome, false);
            addView(mHome);
        }

        // 初始化多窗口按钮
        {
            // The frame stacks mMulNum and mMulBlk, both centred with the same params. The
            // animation copy can therefore grow over the number image without moving it.
            mMulBox = new FrameLayout(getContext());
            mMulBox.setLayoutParams(toolbarItemLP);

            addView(mMulBox);

            FrameLayout.LayoutParams boxlayouts = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            boxlayouts.gravity = Gravity.CENTER;

            mMulNum = new RedSpotImageView(getContext());
            mMulNum.setLayoutParams(boxlayouts);
            mMulNum.setRedSpotAlignType(1);
            mMulNum.setRedSpotHorizontalMargin(MidPageUtils.dp2px(9.0F));
            mMulNum.setRedSpotVerticalMargin(MidPageUtils.dp2px(9.0F));
            mMulNum.setRedSpotRadius(MidPageUtils.dp2px(3.0F));
            mMulNum.setScaleType(ImageView.ScaleType.CENTER);

            mMulNum.setImageDrawable(MidPageUtils.addStateDrawable(
                    TESResources.getDrawable("x5_midpage_multi_wnd_num_1_normal"),
                    TESResources.getDrawable("x5_midpage_multi_wnd_num_1_press"),
                    TESResources.getDrawable("x5_midpage_multi_wnd_num_1_press")));
             mMulNum.setId(BTN_ID_MULTI);
             mMulNum.setOnClickListener(this);
             QBRippleDrawable ripeMulti = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
             ripeMulti.attachToView(mMulNum, false);
             mMulBox.addView(mMulNum);

             // Stays invisible except while animateMultiWndNum runs. It serves as the expanding,
             // fading copy of the number drawable.
             mMulBlk = new ImageView(getContext());
             mMulBlk.setLayoutParams(boxlayouts);
             mMulBlk.setScaleType(ImageView.ScaleType.CENTER);
             mMulBlk.setVisibility(View.INVISIBLE);
             mMulBox.addView(mMulBlk);
         }

        // The bar itself also listens for clicks. A tap between buttons reaches onClick, matches
        // no branch, and only clears the web view's text selection.
        setFocusable(false);
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Update multi wnd number.
     */
    public void updateMultiWndNum() {
        if (mMulNum != null) {
            // Defaults to num1 when the count is 1 or outside 1..5. For such other counts the
            // switch leaves the image unchanged, but re is still applied below.
            Drawable re = num1;

            WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
            if (windowMgr != null) {
                // Window count read from the WindowManager. Nothing happens if the manager is
                // null.
                int num = windowMgr.getAllWindows().size();

                LogUtils.d("tbs-" + TAG, "updateMultiWndNum() num = " + num);

                switch (num) {
                    case 1:
                        mMulNum.setImageDrawable(num1);
                        break;
                    case 2:
                        mMulNum.setImageDrawable(num2);
                        re = num2.mutate();
                        break;
                    case 3:
                        mMulNum.setImageDrawable(num3);
                        re = num3.mutate();
                        break;
                    case 4:
                        mMulNum.setImageDrawable(num4);
                        re = num4.mutate();
                        break;
                    case 5:
                        mMulNum.setImageDrawable(num5);
                        re = num5.mutate();
                        break;
                    default:
                        break;
                }

                // Animates only on a change. Example: mLastPages is 2 and three windows exist, so
                // 3 is stored and the num3 copy pulses. A later call with 3 windows just sets the
                // background.
                if (mLastPages != num) {
                    mLastPages = num;
                    animateMultiWndNum(re);
                } else {
                    mMulNum.setBackgroundDrawable(re);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void animateMultiWndNum(Drawable d) {
        // ObjectAnimator, setScaleX and setAlpha need API 11. On older versions neither the
        // animation nor the backgrounds are applied.
        if (Build.VERSION.SDK_INT >= 11) {
            mMulBlk.setVisibility(View.VISIBLE);
            mMulBlk.setBackgroundDrawable(d);
            mMulNum.setBackgroundDrawable(d);

            // The property name only supplies an animated value from 0 to 1. The update listener
            // does the real work on the target view. Example: at value 0.5 it scales to 1 + 0.8 *
            // 0.5 = 1.4 and sets alpha 0.9 - 0.45 = 0.45. At 1 the scale is 1.8 and the alpha is
            // 0.
            ObjectAnimator outerAnimator = ObjectAnimator.ofFloat(mMulBlk, "someproperty", 0f, 1f);
            outerAnimator.setStartDelay(50);
            outerAnimator.setDuration(350);
            outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ObjectAnimator animator = (ObjectAnimator) animation;
                    float value = (Float) animator.getAnimatedValue();
                    View view = (View) animator.getTarget();
                    LogUtils.d("MFLOG-toolbar", "value: " + value + ", " + "view: " + view);
                    view.setScaleX(1 + 0.8f * value);
                    view.setScaleY(1 + 0.8f * value);
                    view.setAlpha(0.9f - 0.9f * value);
                }
            });
            outerAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding on end puts the overlay back in its idle state. The scale and alpha
                    // from the last frame remain until the next run starts from value 0.
                    mMulBlk.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

            });
            outerAnimator.start();
        }
    }

    /**
     * The null check skips work before initUI has built the multi-window button.
     */
    public void startOpenBackAnim() {
        if (mMulNum != null) {
            updateMultiWndNum();
        }
    }

    @Override
    public void onClick(View v) {
        // The current web view may be null when there is no WindowManager or no current view.
        // Every branch below checks for that before using it.
        MidPageWebView webview = null;
        if (MidPageController.getInstance().getWindowManager() != null) {
            webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        }

        if (webview != null && webview.getSelectionListener() != null) {
            webview.getSelectionListener().removeSelectionView();
        }

        if (v == mForward) {
            hideMoreMenu();
            // Closes the menu first. Forward navigation happens only when history allows it, but
            // the night mode sync runs either way.
            if (webview != null && webview.canGoForward()) {
                webview.doForward();
            }

            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.syncCurrentWebNightMode();
            }

        } else if (v == mBack) {
            hideMoreMenu();
            if (webview != null && webview.canGoBack()) {
                if (MidPageController.mMidPage != null) {
                    // The back-to-home key is set only when a back step will actually happen, just
                    // before doBack.
                    MidPageController.mMidPage.setBackToHomeStateKey("AATQB14");
                }

                webview.doBack();
            }

            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.syncCurrentWebNightMode();
            }
        } else if (v == mMenu) {
            // Stores one more than the count loaded in shouldShowMenuRedSpot. Any nonzero stored
            // count stops the first-use case from forcing the red spot on the next construction.
            SharePreferenceUtils.putMenuClickNum(getContext(), mMenuClickNum + 1);
            LogUtils.d("MFLOG-REDSPOT", "hasRedSpot: " + mMenu.hasRedSpot());
            // The red spot flag is read before it is cleared, so the statistic counts only clicks
            // made while the spot was visible.
            if (mMenu.hasRedSpot()) {
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB134");
            }
            mMenu.setNeedRedSpot(false);
            // The menu button toggles: a second click while BrowserMenu is showing closes it.
            if (BrowserMenu.isShowing()) {
                hideMoreMenu();
            } else {
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB34");

                if (BrowserMenu.getInstance() != null) {
                    BrowserMenu.getInstance().show();
                }

                // All three states use the pressed image while the menu is open. hideMoreMenu
                // restores the normal/pressed pair.
                mMenu.setImageDrawable(MidPageUtils.addStateDrawable(
                        TESResources.getDrawable("x5_midpage_menu_press"),
                        TESResources.getDrawable("x5_midpage_menu_press"),
                        TESResources.getDrawable("x5_midpage_menu_press")));

                if (MidPageController.getInstance() != null) {
                    MidPageController.getInstance().removeSelectionView();
                }
            }
        } else if (v == mHome) {
            hideMoreMenu();

            // The home action runs only when a WindowManager exists, but the statistic is recorded
            // regardless.
            WindowManager wndManager = MidPageController.getInstance().getWindowManager();
            if (wndManager != null) {
                wndManager.actionHome();
            }

            TBSStatManager.getInstance().userBehaviorStatistics("AATQB23");
        } else if (v == mMulNum) {
            hideMoreMenu();
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB24");
            onMultiWndPressed();
        }
    }

    /**
     * Toggles the multi-window panel. Dismiss is passed true, and show needs this view's context.
     */
    public void onMultiWndPressed() {
        if (MultiWindowController.getInstance().isShowing()) {
            MultiWindowController.getInstance().dismiss(true);
        } else {
            MultiWindowController.getInstance().show(getContext());
        }
    }

    public RedSpotImageView getMultiBtn() {
        return mMulNum;
    }

    /**
     * Reads history from the WindowManager, not from the current web view. When there is no
     * manager, both buttons keep their previous state.
     */
    public void updateGoForwardButtonStatus() {
        WindowManager windowMgr = MidPageController.getInstance().getWindowManager();

        if (windowMgr != null) {
            if (mBack != null) {
                if (windowMgr.canGoBack()) {
                    setEnable(mBack, true);
                    // Each branch pairs the enabled flag with a matching image. Disabled buttons
                    // use the disable drawable for all three states, so pressing shows no change.
                    mBack.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_back_normal"),
                            TESResources.getDrawable("x5_midpage_back_press"), TESResources.getDrawable("x5_midpage_back_press")));
                } else {
                    setEnable(mBack, false);
                    mBack.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_back_disable"),
                            TESResources.getDrawable("x5_midpage_back_disable"), TESResources.getDrawable("x5_midpage_back_disable")));
                }
            }

            if (mForward != null) {
                if (windowMgr.canGoForward()) {
                    setEnable(mForward, true);
                    mForward.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_forward_normal"),
                            TESResources.getDrawable("x5_midpage_forward_press"), TESResources.getDrawable("x5_midpage_forward_press")));
                } else {
                    setEnable(mForward, false);
                    mForward.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_forward_disable"),
                            TESResources.getDrawable("x5_midpage_forward_disable"), TESResources.getDrawable("x5_midpage_forward_disable")));
                }
            }
        }
    }

    /**
     * Null buttons are ignored. On disable, a ripple attached as the button's background gets its
     * mVisible flag cleared and is redrawn. Enabling does not set that flag back here.
     */
    public void setEnable(RedSpotImageView btn, boolean enabled) {
        if (btn != null) {
            btn.setEnabled(enabled);
        }

        // This checks the button's own background, and only when disabling.
        if (btn != null && !enabled && btn.getBackground() instanceof QBRippleDrawable) {
            ((QBRippleDrawable) btn.getBackground()).mVisible = false;
            ((QBRippleDrawable) btn.getBackground()).invalidateSelf();
        }
    }


    /**
     * Does nothing unless BrowserMenu reports itself as showing. When it is, the menu is hidden
     * and the menu icon returns to its normal/pressed pair, undoing the image set in onClick.
     */
    public void hideMoreMenu() {
        if (BrowserMenu.isShowing()) {
            if (BrowserMenu.getInstance() != null) {
                BrowserMenu.getInstance().hide();
            }

            mMenu.setImageDrawable(MidPageUtils.addStateDrawable(
                    TESResources.getDrawable("x5_midpage_menu_normal"),
                    TESResources.getDrawable("x5_midpage_menu_press"),
                    TESResources.getDrawable("x5_midpage_menu_press")));
        }
    }

    public void releaseMemory() {

    }


    Drawable mMask;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Outside day mode, a half-transparent black layer is drawn over the children after they
        // are drawn. The mask is created once and reused, and its bounds are refreshed on every
        // draw to follow size changes.
        if (MidPageController.mMidPage != null
                && !MidPageController.mMidPage.isDayMode()) {
            if (mMask == null) {
                mMask = new ColorDrawable(0x80000000);
            }

            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    /**
     * INVISIBLE keeps each item's layout space, so the equal-weight columns do not shift. The menu
     * button is not touched and stays visible.
     */
    public void hideItem() {
        mBack.setVisibility(View.INVISIBLE);
        mForward.setVisibility(View.INVISIBLE);
        mHome.setVisibility(View.INVISIBLE);
        mMulBox.setVisibility(View.INVISIBLE);
    }

    public void showItem() {
        mBack.setVisibility(View.VISIBLE);
        mForward.setVisibility(View.VISIBLE);
        mHome.setVisibility(View.VISIBLE);
        mMulBox.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the stored show time and click count into fields, then decides. A zero click count
     * always shows the spot. Otherwise it shows when no show time is stored or the configured
     * number of days has passed. Whenever the spot shows, the current time is saved as the new
     * show time.
     */
    private boolean shouldShowMenuRedSpot() {
        boolean ret = false;
        mMenuLastShowTime = SharePreferenceUtils.getMenuShowTime(getContext());
        mMenuClickNum = SharePreferenceUtils.getMenuClickNum(getContext());
        long currentTime = System.currentTimeMillis();
        String yun = PreferenceManager.getInstance(getContext()).getMidpageMenuShowRedSpotFre();
        // 默认3天出现一次提示
        int frequence = 3;
        if (!TextUtils.isEmpty(yun)) {
            // The configured value must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException for anything else.
            frequence = Integer.parseInt(yun);
        }
        // Days converted to milliseconds. With the default of 3: 86,400,000 * 3 = 259,200,000 ms.
        // A spot last shown four days ago therefore passes the check.
        long condition = 24 * 60 * 60 * 1000L * frequence;
        LogUtils.d("MFLOG-REDSPOT", "lastTime: " + mMenuLastShowTime
                + ", curTime: " + currentTime
                + ", clicknum: " + mMenuClickNum
                + ", config: " + frequence);
        if (mMenuClickNum == 0) {
            ret = true;
        } else if (mMenuLastShowTime == -1
                || (currentTime - mMenuLastShowTime) >= condition) {
            ret = true;
            LogUtils.d("MFLOG-REDSPOT", "showRedSpot");
            // Resetting the stored click count to zero means later constructions keep showing the
            // spot until the menu is clicked again.
            SharePreferenceUtils.putMenuClickNum(getContext(), 0);
            mMenuLastShowTime = -1;
        }

        // The show time is written only when the spot shows. The interval is therefore measured
        // from the last time the spot appeared.
        if (ret) {
            SharePreferenceUtils.putMenuShowTime(getContext(), currentTime);
        }

        return ret;
    }

    /**
     * The type animator image view.
     *
     */
    private class animatorImageView extends QBImageView {

        /**
         * Instantiates a new animator image view.
         *
         * @param context the context
         */
        public animatorImageView(Context context) {
            super(context);
        }

        private Paint mPaint = new Paint();
        private int mScale = 0;

        /**
         * Gets radius.
         *
         * @return the radius
         */
        public int getRadius() {
            return mScale;
        }

        /**
         * Sets radius.
         *
         * @param radius the radius
         */
        public void setRadius(int radius) {
            // The value is applied as the view's horizontal scale factor, so 2 doubles the drawn
            // width. invalidate requests a redraw.
            setScaleX(radius);
            invalidate();
        }

        @Override
        public void setAlpha(int alpha) {
            setAlpha(alpha);
        }

        @Override
        public float getAlpha() {
            return getAlpha();
        }
    }

}
