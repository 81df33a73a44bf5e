/*
 * Shows a short text bar, optionally ending in a differently coloured clickable link part, as a
 * separate window near the bottom of the screen, and hides it after a set time. Its state, namely
 * text view, window parameters, duration, click flag, showing flag and host context, is static, so
 * every instance drives the same single bar and each new instance resets it. Callers construct it
 * with text and duration or set them, optionally add a link listener, then call show(): that posts
 * SHOW to a main-looper handler, onShow adds or updates the window with a fade-in and posts a
 * delayed HIDE, and onHide fades the view out and removes its container from the window manager.
 * releaseMemory drops the static context.
 */
package com.tencent.mtt.miniqb.basemodule.ui.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;

/**
 * 通知栏，提醒条显示在屏幕底部
 */
public class NotificationBar {

    /**
     * -1 schedules no automatic hide, 0 and 1 become 2000 and 4000 ms in onShow, and larger values
     * are taken as milliseconds.
     */
    public static final int TOAST_LENGTH_PERMANENT = -1;
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;
    /**
     * Message codes handled by mHandler.
     */
    static final int SHOW = 0;
    static final int HIDE = 1;
    /**
     * Built by the first constructor that has a context and reused by later ones, which only clear
     * its text and listener.
     */
    static QBTextView sToastView;
    static WindowManager.LayoutParams sToastLp;
    static View sCustomView;
    // 显示时长
    static int sDuration = -1;
    // 当前提醒条是否有点击事件
    static boolean sHasOnClickListener = false;
    /**
     * Set true as soon as onShow runs and false as soon as onHide starts, not when the fades
     * finish.
     */
    static boolean sShowing = false;
    /**
     * Host activity held statically until releaseMemory; without it no view is created and no
     * window is added.
     */
    private static Context sContext = null;
    /**
     * Padding around the text inside the bar.
     */
    final int LR_MARGIN = TESResources
            .getDimensionPixelSize("x5_notify_text_lr_margine");
    final int TB_MARGIN = TESResources
            .getDimensionPixelSize("x5_notify_text_tb_margine");
    /**
     * Bound to the main looper so show and hide run on the UI thread whatever thread calls show().
     * Shared by all instances, like the view, so show() cancels any instance's pending hide.
     */
    public static Handler mHandler = null;

    public NotificationBar() {
        // Read again on every construction, so the latest host activity is used.
        sContext = BaseUiManager.getInstance().getHostActivity();

        // Created by the first constructor that finds it null. The handler keeps that instance as
        // its outer object, but onShow and onHide read only static fields, so the result does not
        // depend on which instance it holds.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SHOW:
                            onShow();
                            break;

                        case HIDE:
                            // A HIDE posted by onShow carries the window manager the bar was added
                            // with; a HIDE without one looks the manager up from the context.
                            if (msg.obj != null) {
                                onHide((WindowManager) (msg.obj));
                            } else {
                                onHide();
                            }
                            break;
                    }
                }
            };
        }

        // Resets the shared view before the default position is written into the freshly built
        // layout params.
        initUI();

        /**
         * 底部提醒条默认位置
         */
        setGravity(Gravity.BOTTOM, 0,
                BaseUiManager.getToolBarHeight()
                        + TESResources.getDimensionPixelSize("x5_push_tips_bar_margine_bottom"));

    }

    /**
     * 从父布局中移除
     * @param v
     */
    private static void removeFromParent(View v) {
        // Detaches the view so it can later be placed in a new container.
        if (v != null) {
            if (v.getParent() != null) {
                ((ViewGroup) (v.getParent())).removeView(v);
            }
        }
    }

    /**
     * 构造函数
     * @param textContent
     * @param linkContent
     * @param duration 显示时间，s/l/p
     */
    public NotificationBar(String textContent, String linkContent,
                           int duration) {
        this();

        sContext = BaseUiManager.getInstance().getHostActivity();

        // Applied after the default setup because setText writes into the shared view created
        // there.
        setDuration(duration);
        setText(textContent, linkContent);
    }

    /**
     * 初始化UI
     */
    void initUI() {
        // Rebuilds the layout params, which is why the constructor sets the position after this
        // call.
        initLpIfNeed();

        // The view is built only when a context exists; until then setText and setTextLinkListener
        // find no view and do nothing.
        if (sToastView == null && sContext != null) {
            sToastView = new QBTextView(sContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            sToastView.setLayoutParams(lp);
            sToastView.setBackgroundDrawable(TESResources.getDrawable("theme_notification_toast_bkg_normal"));
            sToastView
                    .setPadding(LR_MARGIN, TB_MARGIN, LR_MARGIN, TB_MARGIN);
            sToastView.setUseMaskForNightMode(true);
            sToastView.setTextSize(TESResources
                    .getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
        }

        // Drops any custom view and the previous text and listener, so each new bar starts blank
        // and untouchable.
        removeFromParent(sCustomView);
        sCustomView = null;
        if (sToastView != null) {
            sToastView.setText(null);
        }

        sHasOnClickListener = false;
        if (sToastView != null) {
            sToastView.setOnClickListener(null);
        }

    }

    /**
     * 设置提醒条内容，仅提醒信息
     * @param textContent
     */
    public void setText(String textContent) {
        setText(textContent, "");
    }

    /**
     * 设置提醒条内容,带可点击区域链接标题，如：xxxxxxxxx[链接内容]
     * @param textContent 提醒内容
     * @param linkContent 链接标题
     */
    void setText(String textContent, String linkContent) {
        // Link text follows the message; trimming can shorten the string, so the positions below
        // are clamped to its length.
        String strContent = (textContent + linkContent).trim();
        SpannableStringBuilder style = new SpannableStringBuilder(strContent);
        // Message length capped at the trimmed length, e.g. "Saved " with no link trims to "Saved"
        // and gives min(6, 5) = 5, keeping the spans in range.
        int startLinkPos = (textContent == null) ? 0 : Math.min(textContent.length(), strContent.length());
        int endLinkPos = (strContent == null) ? 0 : strContent.length();

        // The message part takes the day colour when the menu reports day, and the night colour
        // otherwise, including when no menu exists.
        if (BrowserMenu.getInstance() != null
                && BrowserMenu.getInstance().getDayOrNight()) {
            style.setSpan(
                    new ForegroundColorSpan(
                            TESResources
                                    .getColor("x5_midpage_theme_common_color_a5")),
                    0, startLinkPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(
                    new ForegroundColorSpan(
                            TESResources
                                    .getColor("x5_midpage_theme_night_color_a5")),
                    0, startLinkPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The link part gets its own colour only when link text was given.
        if (!TextUtils.isEmpty(linkContent)) {
            style.setSpan(
                    new ForegroundColorSpan(
                            TESResources
                                    .getColor("x5_midpage_theme_common_color_b1")),
                    startLinkPos, endLinkPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (sToastView != null) {
            sToastView.setText(style);
        }
    }

    // 初始化窗口布局参数
    private void initLpIfNeed() {
        // Built afresh on every call, each time with a new Binder as the window token.
        sToastLp = new WindowManager.LayoutParams();
        sToastLp.windowAnimations = TESResources.loadIdentifierResource(
                                "x5_notifyAnimation", "style");
        sToastLp.token = new Binder();

        // Above SDK 18 the standard toast window type is used.
        if (DeviceUtils.getSdkVersion() > 18) {
            sToastLp.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            sToastLp.type = 3001;
        }

        sToastLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        sToastLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touches outside the bar reach the windows behind it, and the bar does not take input
        // focus.
        sToastLp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        sToastLp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Transparent format so areas the view does not paint stay see-through.
        sToastLp.format = PixelFormat.TRANSPARENT;

    }

    /**
     * 设置通知栏显示的起始位置的坐标和对齐方式
     * @param gravity 对齐方式
     * @param xOffset
     * @param yOffset
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        // Only changes the shared params; a bar already on screen picks them up at its next show
        // through updateViewLayout.
        setGravity(gravity);
        setX(xOffset);
        setY(yOffset);
    }

    void setGravity(int gravity) {
        if (sToastLp != null) {
            sToastLp.gravity = gravity;
        }
    }

    /**
     * The flag makes onShow clear FLAG_NOT_TOUCHABLE so the bar can be tapped; without a view the
     * call does nothing.
     */
    public void setTextLinkListener(View.OnClickListener listener) {
        if (sToastView != null) {
            sHasOnClickListener = true;
            sToastView.setOnClickListener(listener);
        }
    }

    /**
     * 设置时长，s/l
     * @param duration 毫秒，或TOAST_LENGTH_SHORT/TOAST_LENGTH_LONG
     */
    public static void setDuration(int duration) {
        // Values above 1 are milliseconds and -1/0/1 are the named lengths. Any other negative
        // value leaves sDuration unchanged.
        if (duration > NotificationBar.TOAST_LENGTH_LONG) {
            sDuration = duration;
        } else if (duration == NotificationBar.TOAST_LENGTH_SHORT) {
            sDuration = NotificationBar.TOAST_LENGTH_SHORT;
        } else if (duration == NotificationBar.TOAST_LENGTH_LONG) {
            sDuration = NotificationBar.TOAST_LENGTH_LONG;
        } else if (duration == NotificationBar.TOAST_LENGTH_PERMANENT) {
            sDuration = NotificationBar.TOAST_LENGTH_PERMANENT;
        }

    }

    void setY(int y) {
        if (sToastLp != null) {
            sToastLp.y = y;
        }
    }

    void setX(int x) {
        if (sToastLp != null) {
            sToastLp.x = x;
        }
    }

    /**
     * 显示一条
     */
    public void show() {
        // Drops a pending HIDE so an earlier bar's timer cannot hide this one early; both steps
        // reach the main thread through the handler.
        mHandler.removeMessages(HIDE);
        mHandler.sendEmptyMessage(SHOW);
    }

    /**
     * 显示提醒条内容
     */
    @SuppressWarnings("deprecation")
    private void onShow() {
        if (sToastView == null && sCustomView == null) {
            return;
        }

        View view = null;
        view = sToastView;
        // A custom view, when present, is shown instead of the text view.
        if (sCustomView != null) {
            view = sCustomView;
        }

        WindowManager wm = null;
        try {
            if (sContext != null) {
                wm = (WindowManager) sContext
                        .getSystemService(Context.WINDOW_SERVICE);

                // The window takes touches only when a click listener was set.
                if (sHasOnClickListener) {
                    sToastLp.flags &= (~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    sToastLp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                }

                // Already attached: only the container's layout is updated, so the same view is
                // not added twice.
                if (view.getParent() != null) {
                    wm.updateViewLayout((ViewGroup) view.getParent(), sToastLp);
                } else {
                    // 用FrameLayout包裹后添加到窗口
                    FrameLayout container = new FrameLayout(sContext);
                    container.addView(view);
                    wm.addView(container, sToastLp);
                }

                // 淡入动画
                ViewCompat.setAlpha(view, 0f);
                QBViewPropertyAnimator.animate(view).alpha(1f).setDuration(200)
                        .start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when adding the window threw.
        sShowing = true;

        if (sDuration > -1) {
            // Converts the named lengths to milliseconds in place, so sDuration keeps 2000 or 4000
            // for later shows until setDuration changes it.
            if (sDuration == TOAST_LENGTH_SHORT) {
                sDuration = 2000;
            } else if (sDuration == TOAST_LENGTH_LONG) {
                sDuration = 4000;
            }

            // Skipped for -1, leaving the bar up until a HIDE arrives; wm is null when no context
            // was available.
            Message msg = mHandler.obtainMessage(HIDE);
            msg.obj = wm;
            mHandler.sendMessageDelayed(msg, sDuration);
        }
    }

    private void onHide() {
        onHide(null);
    }

    /**
     * 隐藏控件
     * @param wm
     */
    @SuppressWarnings("deprecation")
    private void onHide(final WindowManager wm) {
        if (sToastView == null && sCustomView == null) {
            return;
        }

        View view = null;
        // Prefers the custom view, matching the choice made in onShow.
        if (sCustomView != null) {
            view = sCustomView;
        } else {
            view = sToastView;
        }

        try {
            // A detached view has nothing to remove, so no fade runs.
            if (view.getParent() != null) {
                final View animatedView = view;
                QBViewPropertyAnimator.animate(view).alpha(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewGroup containter =
                                    (ViewGroup) animatedView.getParent();
                            // Runs after the 200 ms fade-out: takes the view out of its
                            // FrameLayout and then removes that container from the window.
                            containter.removeView(animatedView);
                            if (wm != null) {
                                wm.removeView(containter);
                            } else if (sContext != null) {
                                WindowManager wm =
                                        (WindowManager) (sContext
                                                .getSystemService(Context.WINDOW_SERVICE));
                                wm.removeView(containter);
                            }
                            // Clears the custom view so the next show falls back to the text view;
                            // exceptions during removal are swallowed inside the end action.
                            sCustomView = null;
                        } catch (Exception e1) {
                        }
                    }
                }).setDuration(200).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sShowing = false;
    }

    /**
     * Reports the flag only, not whether a fade is still running.
     */
    public static boolean isShowing() {
        return sShowing;
    }

    /**
     * 释放Context引用
     */
    public static void releaseMemory() {
        // Afterwards onShow adds no window until a new instance sets the context again.
        sContext = null;
    }
}
