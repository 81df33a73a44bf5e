/*
 * Builds and runs a modal alert dialog whose whole view tree is made in code: a root frame holds a
 * vertical card with an optional title, a scrolling content area that callers fill through the add
 * methods, and an optional bar of up to three buttons under a divider. Both constructors call
 * init, which sets up the window and creates the views. Callers then add content and set fields,
 * and show applies the deferred layout work (height cap, content padding, moving a lone title into
 * the content area, window width) just before the window appears. Button clicks go through
 * onClick, which forwards to one shared listener and then dismisses unless told not to for that
 * click, while back key handling is split between onKeyDown and onKeyUp.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.ui.widget.QBTwoLineItem;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBProgressbar;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

/**
 * The dialog is the click listener of its own buttons, so every button, and every back action
 * routed to a button, passes through onClick, where dismissal is decided in one place.
 */
@SuppressLint("NewApi")
public class NewQBAlertDialog extends DialogBase implements android.view.View.OnClickListener {

    /**
     * Thickness in pixels of the underline the title draws along its bottom edge when
     * mTitleUnderLine is set.
     */
    public static final int splite_line_height = 1;

    /**
     * View ids given to the three bottom buttons, so a shared listener passed to setBtnListener
     * can tell which one was clicked through v.getId().
     */
    public static final int BTN_ID_POSITIVE = 100;
    public static final int BTN_ID_NEGATIVE = 101;
    public static final int BTN_ID_ADDED = 102;

    /**
     * Values for mDialogFrom: the back key is routed in onKeyDown for the first value and in
     * onKeyUp for the second, and mDialogFrom starts at 2, the local value.
     */
    public static final int MTT_DIALOG_FROM_PLUGIN = 1;
    public static final int MTT_DIALOG_FROM_LOCAL = 2;

    boolean mNeedMask = false;
    /**
     * 横竖屏下Dialog的最大高度，由屏幕尺寸乘以mHeightRate得到
     */
    public int mDialogMaxPortritHeight = 0;
    /**
     * Both caps are filled in by init from the screen size, can be replaced with
     * setMaxContentHeight, and are applied to mRoot's height in show through
     * resetContentViewHeight.
     */
    public int mDialogMaxLandscapHeight = 0;
    // 最大高度占屏幕的比例
    public float mHeightRate = 0.85f;

    /**
     * Fraction of the screen's shorter side used as the window width in show when no width was
     * requested; for a 1080 by 1920 screen that is (int)(1080 * 0.84) = 907 pixels.
     */
    public float mWidthRate = 0.84f;
    /**
     * Margin
     */
    public int DIALOG_MARGIN = 0;
    public int DIALOG_ITEM_MARGIN = 0;
    /**
     * Title layout choices for init's titleStyle: only TITLE_TYPE_VERSCROLL changes the layout, by
     * wrapping the title in a fixed-height ScrollView, and any other value puts the title straight
     * into the card.
     */
    public static final byte TITLE_TYPE_IMAGETEXT = 100;
    public static final byte TITLE_TYPE_LABEL = 101;
    public static final byte TITLE_TYPE_VERSCROLL = 102;
    public static final int MTT_DIALOG_ANIMATIONS = android.R.style.Animation_Dialog;
    /**
     * Chooses centered or left-aligned gravity for text added through addToContentArea and
     * addToContentAreaNoTitle; the two-argument addToContentArea overwrites it, so the choice
     * carries over to every later line.
     */
    boolean mIsLastLineCenter = true;
    /**
     * Window size set by setContentSize; 0 means not requested, in which case show keeps the
     * screen-based width and leaves the window height alone.
     */
    private int mRequestedContentHeight;
    private int mRequestedContentWidth;
    public QBTextView mTitle;
    /**
     * Read on every draw of the title, so changing it shows on the next redraw without rebuilding
     * the title view.
     */
    public boolean mTitleUnderLine = false;
    public View mTitleobject;
    /**
     * Vertical list that all content rows are added to; it normally lives inside
     * mContentScrollView and so carries FrameLayout layout params.
     */
    public QBLinearLayout mContentArea;
    public QBLinearLayout mButtonWrapper;
    public QBStyledButtonView mNegativeBtn;
    public QBStyledButtonView mPositiveBtn;
    public QBStyledButtonView mAddedBtn;
    /**
     * Minimum height applied to mContentScrollView in show; -1 means no minimum is applied there.
     */
    public int mCustomContentMinHeight = -1;
    public QBView mBottomLine;
    /**
     * When true, onClick dismisses after forwarding the click; onClick resets it to true each
     * time, so setGodismissed(false) only keeps the dialog open for the click being handled.
     */
    public boolean mGoDismissed = true;
    /**
     * Picks the fixed 32dp top and bottom content padding in setContentAreaSpaceLine when there is
     * no title.
     */
    public boolean mUpdateDialog = false;
    public ScrollView mContentScrollView;
    /**
     * The visible card: a vertical NewAlertView holding the title, the content scroll view, the
     * divider and the button bar, in that order.
     */
    protected NewAlertView mContentView;
    protected int mButtonWidthMargin;
    protected int mButtonWrapperMargin;
    protected int mContentMargin;
    /**
     * Single listener for all buttons, called by onClick before any dismissal; when null, clicks
     * only dismiss.
     */
    protected View.OnClickListener mButtonClickListener;
    /**
     * In onKeyUp this view is tried after mKeyBackDismiss and mHandleBackListener and before the
     * default buttons.
     */
    View mButtonToHandleBack;
    HandleBackListener mHandleBackListener;
    boolean mIsCustomViewAdded = false;
    /**
     * When true, which is the default, and the dialog source matches, back is routed to a handler
     * or a button instead of the plain dismiss path.
     */
    boolean mKeyBackDisable = true;
    int mDialogFrom = 2;
    /**
     * Makes onKeyUp dismiss directly on back for local dialogs, ahead of any listener or button.
     */
    boolean mKeyBackDismiss = false;
    int mHeight = -1;
    boolean mNeedContentSpace = true;
    boolean mIsPushDialog = false;
    /**
     * Pins mContentArea to top gravity in NewAlertView.onLayout; init sets it to whether a title
     * exists.
     */
    boolean mForceTop = true;
    boolean mNeedBottomSpace = true;
    /**
     * Padding on all four sides of the card, also used as the inset of the night-mode overlay so
     * the overlay covers only the area inside it.
     */
    private int mContentPadding = MidPageUtils.dp2px(6);
    /**
     * Set on a back key-down that was not handed to a button; the non-routed branch of onKeyUp
     * dismisses only when it is set, then clears it.
     */
    private boolean mKeyBackDown = false;
    int mContentAreaTopMarginWithoutTitle;
    int mContentAreaBottomMarginWithoutTitle;
    /**
     * Outer frame passed to setContentView; its height is capped in show and the card sits
     * vertically centered inside it.
     */
    private QBFrameLayout mRoot;

    /**
     * Makes show open the window without focus and with the system bars hidden.
     */
    private boolean mIsImmerseMode = false;
    private int mOrientation;

    /**
     * Forwards every look and behaviour choice straight to init, including the button styles and
     * whether the window can take input focus.
     */
    public NewQBAlertDialog(Context context, String title, String positiveButton, int pbColor,
                            String negativeButton, int nbColor, String addedButton, int aBtnColor,
                            BackGroundStyle style, boolean isFocusable, byte titleStyle, int titleheight) {
        super(context);
        init(title, positiveButton, pbColor, negativeButton, nbColor, addedButton, aBtnColor, style,
                isFocusable, titleStyle, titleheight);
    }

    /**
     * Short form with grey buttons, a plain label title, a focusable window and no third button;
     * the orientation is recorded before init builds the views.
     */
    public NewQBAlertDialog(Context context, String title, String positiveButton, String negativeButton) {
        super(context);
        mOrientation = getContext().getResources().getConfiguration().orientation;
        init(title, positiveButton, ButtonStyle.GREY, negativeButton, ButtonStyle.GREY, null, 0, BackGroundStyle.WHITE_WITHOUT_HEADER, true, TITLE_TYPE_LABEL,
                -1);
    }

    /**
     * Loads the animation style by name at run time; any failure, such as a missing resource, is
     * swallowed so the dialog still shows without it. Passing false sets 0, which turns window
     * animations off.
     */
    protected void enableWindowAnimations(boolean enable) {
        try {
            if (enable) {
                getWindow().setWindowAnimations(TESResources.loadIdentifierResource("alertdialogAnimation", "style"));
            } else {
                getWindow().setWindowAnimations(0);
            }
        } catch (Throwable e) {

        }


    }

    public void setIsPushDialog(boolean isPushDialog) {
        this.mIsPushDialog = isPushDialog;
    }

    public void setNeedContentSpace(boolean b) {
        mNeedContentSpace = b;
    }

    public void setNeedBottomSpace(boolean b) {
        mNeedBottomSpace = b;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setDialogFrom(int dialogFrom) {
        this.mDialogFrom = dialogFrom;
    }

    /**
     * Only takes effect when a button bar was built by init or setBottomBtn; otherwise nothing
     * happens.
     */
    public void setBottomBtnHeight(int h) {

        if (mButtonWrapper != null) {
            mButtonWrapper.getLayoutParams().height = h;
        }
    }

    public void setCustomContentMinHeight(int h) {
        mCustomContentMinHeight = h;
    }

    /**
     * Applies a ButtonStyle value to each existing button and resets its text size to textsize_18;
     * a missing button is skipped.
     */
    public void setBottomBtnStyle(int left, int right) {
        changeBottomBtnStyle(mPositiveBtn, left);
        changeBottomBtnStyle(mNegativeBtn, right);
    }

    public void changeBottomBtnStyle(QBStyledButtonView btn, int style) {
        if (btn != null) {
            btn.setStyle(style);
            btn.setTextSize(TESResources.getDimensionPixelOffset("textsize_18"));
        }
    }

    /**
     * Builds a divider and a new button bar at the end of the card; left becomes the positive
     * button and right the negative one. Because the negative button is inserted at index 0, the
     * right text ends up on the left, giving negative, divider, positive when both are given.
     * Click handling is not wired here, so setBtnListener has to be called afterwards for these
     * buttons to reach onClick.
     */
    public void setBottomBtn(String left, String right) {
        // With both texts empty nothing is built and the existing views stay as they are.
        if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return;
        }
        mBottomLine = createLandLine();
        mContentView.addView(mBottomLine);
        mButtonWrapper = new QBLinearLayout(getContext());
        mButtonWrapper.setOrientation(LinearLayout.HORIZONTAL);
        mButtonWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                TESResources.getDimensionPixelOffset("dialog_button_height")));

        mContentView.addView(mButtonWrapper);
        // The vertical divider is added only when both buttons will be present, so it ends up
        // between them once the negative button is put in front.
        if (!TextUtils.isEmpty(left)) {
            if (!TextUtils.isEmpty(right)) {
                mButtonWrapper.addView(createPortLine());
            }
            mPositiveBtn = createButton(left, ButtonStyle.GREY, TESResources.getDimensionPixelOffset("textsize_18"));
            mPositiveBtn.setId(BTN_ID_POSITIVE);
            mButtonWrapper.addView(mPositiveBtn);
        }
        if (right != null) {
            mNegativeBtn = createButton(right, ButtonStyle.GREY, TESResources.getDimensionPixelOffset("textsize_18"));
            mNegativeBtn.setId(BTN_ID_NEGATIVE);

            mButtonWrapper.addView(mNegativeBtn, 0);
        }
    }

    /**
     * Sets up the window and creates the card in a fixed order: optional title, the content scroll
     * view holding mContentArea, then a divider and button bar if any button text is given. It
     * runs once per dialog from the constructor, before any other method can touch the views.
     */
    protected void init(String title, String positiveButton, int pbColor, String negativeButton, int nbColor,
                        String addedButton, int aBtnColor, BackGroundStyle style, boolean isFocusable, byte titleStyle, int titleheight) {
        // Must come before setContentView below, since Android rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Animations stay off while the window is being configured and are switched on by
        // enableWindowAnimations further down.
        window.setWindowAnimations(0);

        // 不可获得焦点时，窗口与输入法的交互方式随之切换
        if (isFocusable) {

            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // Pan mode moves the window rather than resizing it when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // A fully transparent window background, so only the card's own drawable is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));

        enableDimAmout();

        // Outside taps and the default back handling never cancel the dialog; back is handled by
        // the onKeyDown and onKeyUp overrides instead.
        setCanceledOnTouchOutside(false);

        setCancelable(false);

        enableWindowAnimations(true);

        // The card is a MATCH_PARENT wide, WRAP_CONTENT tall child of mRoot, centered vertically,
        // so it grows with its content up to the height mRoot gets in show.
        mContentView = new NewAlertView(getContext(), this);
        mContentView.setFocusable(false);
        FrameLayout.LayoutParams FFlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        FFlp.gravity = Gravity.CENTER_VERTICAL;
        mContentView.setLayoutParams(FFlp);

        mContentView.setImageBg(TESResources.getDrawable("common_dialog_background"));
        mContentView.setPadding(mContentPadding, mContentPadding, mContentPadding, mContentPadding);

        mRoot = new QBFrameLayout(getContext());
        mRoot.addView(mContentView);

        // Both caps are fixed here from the current screen: on 1080 by 1920 pixels with the
        // default rate 0.85, the landscape cap is (int)(1080 * 0.85) = 918 and the portrait cap is
        // (int)(1920 * 0.85) = 1632.
        int screenShortestLength = Math.min(DeviceUtils.getWidth(getContext()) , DeviceUtils.getHeight(getContext()));
        int screenLongestLength = Math.max(DeviceUtils.getWidth(getContext()) , DeviceUtils.getHeight(getContext()));

        mDialogMaxLandscapHeight = (int) ((screenShortestLength) * mHeightRate);
        mDialogMaxPortritHeight = (int) (screenLongestLength * mHeightRate);


        DIALOG_MARGIN = TESResources.getDimensionPixelOffset("qb_alert_dialog_content_margin");

        // Errors from setContentView are ignored so building the rest of the views still goes
        // ahead.
        try {

            setContentView(mRoot);
        } catch (Exception e) {
        }
        // 是否存在标题
        if (title != null && !TextUtils.isEmpty(title)) {
            // Title view that draws its own underline over its bottom splite_line_height pixels
            // after normal drawing, in the divider color loaded once when the view is made.
            mTitle = new QBTextView(getContext()) {
                // prepare to draw line
                private Paint mLinePaint = new Paint();
                private int mColor = TESResources.getColor("theme_dialog_space_line");

                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    if (mTitleUnderLine) {
                        mLinePaint.setColor(mColor);
                        canvas.drawRect(0, getHeight() - splite_line_height, getWidth(), getHeight(), mLinePaint);
                    }
                }
            };
            mTitle.setFocusable(false);
            // titleheight is only a minimum; the -1 passed by the short constructor sets no real
            // lower bound.
            mTitle.setMinimumHeight(titleheight);
            mTitle.setPadding(TESResources.getDimensionPixelSize("qb_alert_dialog_title_margin"), // left
                    TESResources.getDimensionPixelOffset("dialog_title_content_margin_top"), // top
                    TESResources.getDimensionPixelSize("qb_alert_dialog_title_margin"), // right
                    TESResources.getDimensionPixelOffset("dialog_title_content_margin_bottom")); // bottom


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mTitle.setLayoutParams(lp);
            mTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            mTitle.setText(title);
            mTitle.setTextColorNormalIds("theme_dialog_title_text");
            mTitle.setTextSize(TESResources.getDimensionPixelOffset("textsize_18"));


            // 标题放入可滚动的容器中，居中显示
            if (titleStyle == TITLE_TYPE_VERSCROLL) {
                ScrollView titleScrollView = new ScrollView(getContext());
                mTitle.setPadding(TESResources.getDimensionPixelSize("qb_alert_dialog_content_margin"), // left
                        TESResources.getDimensionPixelOffset("qb_alert_dialog_vertical_style_title_margin"), // top
                        TESResources.getDimensionPixelSize("qb_alert_dialog_content_margin"), // right
                        TESResources.getDimensionPixelSize("qb_alert_dialog_vertical_style_title_margin")); // bottom


                mTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, TESResources.getDimensionPixelSize("qb_alert_dialog_title_with_verscroller_max_height"));
                titleScrollView.setLayoutParams(titleLp);
                int dp20 = MidPageUtils.dp2px(20);
                int dp15 = MidPageUtils.dp2px(15);
                mTitle.setPadding(dp20, dp15, dp20, 0);
                titleScrollView.addView(mTitle);
                mContentView.addView(titleScrollView);
            } else {
                mContentView.addView(mTitle);
            }
        }

        // Content is pinned to the top whenever a title exists; without a title
        // NewAlertView.onLayout may center it.
        if (mTitle != null)
            mForceTop = true;
        else
            mForceTop = false;

        mContentArea = new QBLinearLayout(getContext());
        mContentArea.setFocusable(false);
        mContentArea.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout params because the normal parent is a ScrollView, which is a FrameLayout;
        // NewAlertView.onLayout and the setAreaMargin methods cast to this type.
        mContentArea.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // 主区域添加到ScrollView中

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // The scroll view comes from a day or night layout resource; if loading fails, a plain
        // ScrollView is built whose setOverScrollMode ignores any failure from the platform.
        try {
            if (BaseUiManager.getInstance().isDayMode()) {
                mContentScrollView = (ScrollView) layoutInflater.inflate(
                        TESResources.loadIdentifierResource("dialog_content_scrollview_day", "layout"), null);
            } else {
                mContentScrollView = (ScrollView) layoutInflater.inflate(
                        TESResources.loadIdentifierResource("dialog_content_scrollview_night", "layout"), null);
            }
        } catch (Throwable e) {
            mContentScrollView = new ScrollView(getContext()) {
                @Override
                public void setOverScrollMode(int mode) {
                    // setOverScrollMode may be unavailable on some systems
                    try {
                        super.setOverScrollMode(mode);
                    } catch (Exception | Error e) {
                    }

                }
            };
        }
        mContentScrollView.setFocusable(false);
        // Weight 1 lets the scroll view give up height when the card would exceed the space it is
        // given, so the divider and button bar below keep their size and the content scrolls
        // instead.
        LinearLayout.LayoutParams scrollEdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        mContentScrollView.setLayoutParams(scrollEdParams);

        try {
            // A ScrollView holds only one child, so whatever the inflated layout brought is
            // removed first; if adding still fails, mContentArea goes straight into the card
            // without scrolling.
            mContentScrollView.removeAllViews();
            mContentScrollView.addView(mContentArea);
            mContentView.addView(mContentScrollView);
        } catch (Exception e) {

            // 内容区域
            LinearLayout.LayoutParams contentAreaParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            mContentView.addView(mContentArea, contentAreaParams);
        }

        // 是否需要底部按钮区域
        if (!TextUtils.isEmpty(positiveButton) || !TextUtils.isEmpty(negativeButton)
                || !TextUtils.isEmpty(addedButton)) {

            // The divider and bar are built when at least one of the three button texts is
            // non-empty.
            mBottomLine = createLandLine();
            mContentView.addView(mBottomLine);
            mButtonWrapper = new QBLinearLayout(getContext());
            mButtonWrapper.setFocusable(false);
            mButtonWrapper.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams buttonWrapperParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    TESResources.getDimensionPixelOffset("dialog_button_height"));

            buttonWrapperParams.gravity = Gravity.BOTTOM;
            mButtonWrapper.setLayoutParams(buttonWrapperParams);
            mContentView.addView(mButtonWrapper);

            mButtonWrapper.setFocusable(false);
            // The positive button is appended after a vertical divider, the negative one is
            // inserted at index 0, and the added one follows another divider, so with all three
            // the order is negative, divider, positive, divider, added.
            if (!TextUtils.isEmpty(positiveButton)) {
                mPositiveBtn = createButton(positiveButton, pbColor, TESResources.getDimensionPixelOffset("textsize_18"));
                mPositiveBtn.setId(BTN_ID_POSITIVE);
                mButtonWrapper.addView(createPortLine());
                mButtonWrapper.addView(mPositiveBtn);
            }
            if (!TextUtils.isEmpty(negativeButton)) {
                mNegativeBtn = createButton(negativeButton, nbColor, TESResources.getDimensionPixelOffset("textsize_18"));
                mNegativeBtn.setId(BTN_ID_NEGATIVE);
                mButtonWrapper.addView(mNegativeBtn, 0);
            }
            if (!TextUtils.isEmpty(addedButton)) {
                mAddedBtn = createButton(addedButton, aBtnColor, TESResources.getDimensionPixelOffset("textsize_18"));
                mAddedBtn.setId(BTN_ID_ADDED);
                mButtonWrapper.addView(createPortLine());
                mButtonWrapper.addView(mAddedBtn);
            }
            // Wires each created button to this dialog's onClick; with a null listener, clicks
            // only dismiss until setBtnListener is called again.
            setBtnListener(null);
        }
    }

    /**
     * Overrides the value init derived from the title; it is read on every layout of the card.
     */
    public void setContentViewGravityForceTop(boolean bForceTop) {
        mForceTop = bForceTop;

    }

    public QBLinearLayout getContentArea() {
        return mContentArea;
    }

    public QBTextView getTitleControl() {
        return mTitle;
    }

    public void setDialogBg(Drawable dw) {
        mContentView.setImageBg(dw);
    }

    public void setContentBgColor(int color) {
        if (mContentArea != null) {
            mContentArea.setBackgroundColor(color);
        }
    }

    public void setBottomBtnBg(Drawable dw) {
        if (mButtonWrapper != null) {
            mButtonWrapper.setBackgroundDrawable(dw);
        }
    }

    public void setTitleAlignType(int type) {
        if (mTitle != null) {
            mTitle.setGravity(type);
        }
    }

    public void removeTitleHeightSpace() {
        if (mTitle != null) {
            mTitle.setPadding(0, 0, 0, 0);
        }
    }

    public void setTitlePadding(int left, int top, int right, int bottom) {
        if (mTitle != null) {
            mTitle.setPadding(left, top, right, bottom);
        }
    }

    public void setTitleUnderLine(boolean bUnderLine) {
        mTitleUnderLine = bUnderLine;
    }

    public void setTitleHeight(int height) {
        if (mTitle != null) {
            mTitle.getLayoutParams().height = height;
        }
    }

    public void setTitleBold(boolean isBold) {
        if (mTitle != null) {
            TextPaint tp = mTitle.getPaint();
            tp.setFakeBoldText(isBold);
        }
    }

    /**
     * Inserts the view at index 0 of the card, above the title, and remembers it in mTitleobject;
     * null is ignored.
     */
    public void addTitleObject(View view) {
        if (view == null) {
            return;
        }
        mTitleobject = view;
        mContentView.addView(mTitleobject, 0);
    }

    /**
     * Dims everything behind the window to half brightness; init calls it once while setting up
     * the window.
     */
    public void enableDimAmout() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.5f;
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    public QBStyledButtonView getPositiveBtn() {
        return mPositiveBtn;
    }

    public QBStyledButtonView getNegativeBtn() {
        return mNegativeBtn;
    }

    public void setKeyBackDisable(boolean disable) {
        mKeyBackDisable = disable;
    }

    public void enableKeyBackDismiss(boolean b) {
        mKeyBackDismiss = b;
    }

    /**
     * For a local dialog with routing on, a back key-up goes to the first handler available:
     * direct dismiss, mHandleBackListener, mButtonToHandleBack, then a default button, else the
     * superclass. Otherwise a back key-up dismisses only after a key-down set mKeyBackDown, the
     * menu key is consumed and does nothing, and other keys go to the superclass. For example, a
     * local dialog with both buttons and no handlers clicks the negative button, which calls the
     * listener and normally dismisses.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mDialogFrom == MTT_DIALOG_FROM_LOCAL && mKeyBackDisable && KeyEvent.KEYCODE_BACK == keyCode) {
            if (mKeyBackDismiss) {
                dismiss();
            } else if (mHandleBackListener != null) {
                mHandleBackListener.onBack();
            } else if (mButtonToHandleBack != null) {
                onClick(mButtonToHandleBack);
            } else {
                // With both buttons present the negative one acts as the back action; with only
                // one, that one is clicked.
                if (mPositiveBtn != null && mNegativeBtn != null) {
                    onClick(mNegativeBtn);
                } else if (mPositiveBtn != null && mNegativeBtn == null) {
                    onClick(mPositiveBtn);
                } else if (mPositiveBtn == null && mNegativeBtn != null) {
                    onClick(mNegativeBtn);

                } else {
                    return super.onKeyUp(keyCode, event);
                }
            }
        } else if ((KeyEvent.KEYCODE_BACK == keyCode) && mKeyBackDown) {
            // The flag is cleared before dismissing, so a later key-up without a new key-down does
            // nothing.
            mKeyBackDown = false;
            dismiss();

        } else if (KeyEvent.KEYCODE_MENU == keyCode) {

        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * For a plugin dialog with routing on, a back key-down clicks a button at once, trying the
     * added button first, then negative, then positive; with no buttons it only sets mKeyBackDown
     * so the key-up dismisses. Any other back key-down sets mKeyBackDown, which for a local dialog
     * with routing on has no effect because onKeyUp routes back before checking that flag. The
     * menu key is consumed on the way down too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDialogFrom == MTT_DIALOG_FROM_PLUGIN && mKeyBackDisable && KeyEvent.KEYCODE_BACK == keyCode) {

            if (mAddedBtn != null) {
                onClick(mAddedBtn);
            } else if (mPositiveBtn != null && mNegativeBtn != null) {
                onClick(mNegativeBtn);
            } else if (mPositiveBtn != null && mNegativeBtn == null) {
                onClick(mPositiveBtn);
            } else if (mPositiveBtn == null && mNegativeBtn != null) {
                onClick(mNegativeBtn);

            } else {
                mKeyBackDown = true;
            }

        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            mKeyBackDown = true;

        } else if (KeyEvent.KEYCODE_MENU == keyCode) {

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void setGravity(int gravity) {
        final Window window = getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = gravity;

    }

    /**
     * 本方法返回的是 DialogBase 内部所使用的自定义布局实例，需要注意的是，在 show()方法执行之后，不能对其进行布局改动操作， 也就是不能引起该
     * view 的 onMeasure() 方法回调
     */
    public ViewGroup getContentViewGroup() {
        return (ViewGroup) mContentView.getParent();
    }

    /**
     * Returns mRoot, the view handed to setContentView, not the card itself.
     */
    public QBFrameLayout getContentView() {
        return mRoot;
    }

    /**
     * Only buttons that exist at the time of the call are wired; the listener itself is stored for
     * onClick either way.
     */
    public void setBtnListener(View.OnClickListener l) {
        mButtonClickListener = l;
        if (mPositiveBtn != null) {
            mPositiveBtn.setOnClickListener(this);
        }
        if (mNegativeBtn != null) {
            mNegativeBtn.setOnClickListener(this);
        }
        if (mAddedBtn != null) {
            mAddedBtn.setOnClickListener(this);
        }
    }

    /**
     * Adds a clickable fixed-height row with a centered two-line item; an empty secondText hides
     * the second line. The leading 1 in the setTextSize calls is Android's dip unit, so the lines
     * are 18dp and 12dp whatever the resource sizes are.
     */
    public View addTwoLineTextLine(String text, String secondText, View.OnClickListener l) {
        QBFrameLayout item = new QBFrameLayout(getContext());
        item.setFocusable(true);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                TESResources.getDimensionPixelOffset("dialog_content_line_height")));
        item.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, "theme_dialog_btn_pressed");


        QBTwoLineItem qBTwoLineItem = new QBTwoLineItem(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        qBTwoLineItem.setLayoutParams(layoutParams);
        item.addView(qBTwoLineItem);

        if (TextUtils.isEmpty(secondText)) {
            qBTwoLineItem.mSecondaryTextView.setVisibility(View.GONE);
        }

        qBTwoLineItem.mMainTextView.setText(text);
        qBTwoLineItem.mSecondaryTextView.setText(secondText);

        qBTwoLineItem.mMainTextView.setGravity(Gravity.CENTER);
        qBTwoLineItem.mSecondaryTextView.setGravity(Gravity.CENTER);

        qBTwoLineItem.mMainTextView.setTextSize(1, 18);
        qBTwoLineItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, "transparent",
                QBViewResourceManager.UNDEFINED, "theme_dialog_btn_pressed");
        qBTwoLineItem.mMainTextView.setTextColorNormalIds("x5_midpage_theme_common_color_c1");
        qBTwoLineItem.mSecondaryTextView.setTextSize(1, 12);
        qBTwoLineItem.mSecondaryTextView.setTextColorNormalIds("x5_midpage_theme_common_color_c3");
        qBTwoLineItem.mMainTextView.setIncludeFontPadding(false);
        qBTwoLineItem.mSecondaryTextView.setIncludeFontPadding(false);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textLp.gravity = Gravity.CENTER_HORIZONTAL;
        textLp2.gravity = Gravity.CENTER_HORIZONTAL;
        textLp2.topMargin = TESResources.getDimensionPixelOffset("list_dialog_twoline_gap");

        qBTwoLineItem.mSecondaryTextView.setLayoutParams(textLp2);

        qBTwoLineItem.mMainTextView.setLayoutParams(textLp);

        item.setOnClickListener(l);
        addToContentArea(item);
        return item;
    }

    /**
     * Same as the four-argument form with index -1, which appends.
     */
    public QBImageTextView addTextLine(String text, View.OnClickListener l, Bitmap bitmap) {
        return addTextLine(text, l, bitmap, -1);
    }

    /**
     * With a bitmap, builds an image-text row and pads the icon's bottom by the text height minus
     * the bitmap height, so 24 pixel text and a 16 pixel bitmap give a padding of 8, and a bitmap
     * taller than the text gives a negative value. Without a bitmap it falls back to the plain
     * text row. Index -1 appends, and any other value inserts at that position in mContentArea.
     */
    public QBImageTextView addTextLine(String text, View.OnClickListener l, Bitmap bitmap, int index) {
        QBImageTextView imageTextItem;
        if (bitmap != null) {

            imageTextItem = new QBImageTextView(getContext());
            imageTextItem.setOnClickListener(l);
            imageTextItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                    QBViewResourceManager.UNDEFINED, "theme_dialog_btn_pressed");
            imageTextItem.setText(text);
            imageTextItem.setTextColorNormalIds("x5_midpage_theme_common_color_c1");

            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    TESResources.getDimensionPixelOffset("dialog_content_line_height"));

            imageTextItem.setLayoutParams(mlp);

            QBImageView iconImage = new QBImageView(getContext());
            iconImage.setImageBitmap(bitmap);
            iconImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            int textSize = TESResources.getDimensionPixelSize("textsize_18");
            int textHeight = MidPageUtils.getTextHeight(textSize);
            int marginBottom = textHeight - bitmap.getHeight();
            iconImage.setPadding(0, 0, 0, marginBottom);
            imageTextItem.addView(iconImage);

            if (index == -1) {
                addToContentArea(imageTextItem);
            } else {
                insertContentArea(imageTextItem, index);
            }
        } else {
            imageTextItem = addTextLine(text, l, index);
        }
        return imageTextItem;
    }

    public QBImageTextView addTextLine(String text, View.OnClickListener l) {
        return addTextLine(text, l, -1);
    }


    /**
     * The row is focusable and uses the pressed-state background; forceUpdateIndex -1 appends, and
     * any other value inserts at that child index.
     */
    public QBImageTextView addTextLine(String text, View.OnClickListener l, int forceUpdateIndex) {
        QBImageTextView tv = new QBImageTextView(getContext());
        tv.setOnClickListener(l);
        tv.setOnClickListener(l);
        tv.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, "transparent",
                QBViewResourceManager.UNDEFINED, "theme_dialog_btn_pressed");
        tv.setText(text);
        tv.setTextColorNormalIds("x5_midpage_theme_common_color_c1");
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                TESResources.getDimensionPixelOffset("dialog_content_line_height")));

        tv.setFocusable(true);

        if (forceUpdateIndex == -1) {

            addToContentArea(tv);
        } else {

            insertContentArea(tv, forceUpdateIndex);
        }

        return tv;
    }

    /**
     * Adds a non-clickable line in the larger textsize_25, with left and top margins from
     * resources.
     */
    public QBTextView addForceUpdateTextLine(String text) {
        QBTextView tv = new QBTextView(getContext());
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                TESResources.getDimensionPixelOffset("dialog_content_line_height"));

        mlp.leftMargin = TESResources.getDimensionPixelSize("dialog_title_left_margin");
        mlp.topMargin = TESResources.getDimensionPixelSize("dialog_content_top_bottom_margin");
        tv.setLayoutParams(mlp);
        tv.setText(text);
        tv.setTextColorNormalIds("theme_dialog_content_text");
        tv.setTextSize(TESResources.getDimensionPixelSize("textsize_25"));

        addToContentArea(tv);
        return tv;
    }

    /**
     * The caller's height is used as is, with a resource top margin and left-aligned text.
     */
    public QBTextView addTextLineWithHeight(String text, int height) {
        QBTextView tv = new QBTextView(getContext());
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        mlp.topMargin = TESResources.getDimensionPixelSize("dialog_content_top_bottom_margin");
        tv.setLayoutParams(mlp);
        tv.setText(text);
        tv.setGravity(Gravity.LEFT);
        tv.setTextColorNormalIds("theme_dialog_content_text");
        tv.setTextSize(TESResources.getDimensionPixelSize("textsize_15"));
        addToContentArea(tv);
        return tv;
    }

    /**
     * The bar's height is the background drawable's intrinsic height, or 0 when that drawable is
     * missing, and progress starts at 0; the background is made fully opaque first.
     */
    public QBProgressbar addProgressBar() {
        QBProgressbar progressBar = new QBProgressbar(getContext());

        final Drawable drawable = TESResources.getDrawable("theme_progress_fg_normal");
        final Drawable bgDrawable = TESResources.getDrawable("theme_progress_bkg_normal");
        int bgDrawableHeight = 0;
        if (bgDrawable != null) {
            bgDrawable.setAlpha(255);
            bgDrawableHeight = bgDrawable.getIntrinsicHeight();
        }
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bgDrawableHeight);


        int marginTopBottom = TESResources.getDimensionPixelSize("dialog_content_checkbox_padding");
        mlp.topMargin = marginTopBottom;
        mlp.bottomMargin = marginTopBottom;
        progressBar.setLayoutParams(mlp);
        progressBar.setProgressDrawable(drawable, bgDrawable);
        progressBar.setProgress(0);

        addToContentArea(progressBar);
        return progressBar;

    }

    public void setTitleColr(int nColor) {
        if (mTitle != null) {
            mTitle.setTextColor(nColor);
        }
    }

    /**
     * 动态设置自定义Text标题的内容
     *
     * @param str 标题内容
     */
    public void setTitleText(String str) {
        if (mTitle != null) {
            mTitle.setText(str);
        }
    }

    public void setTitleText(CharSequence str) {
        if (mTitle != null) {
            mTitle.setText(str);
        }
    }

    public void setTitleBgColr(int nColor) {
        if (mTitle != null) {
            mTitle.setBackgroundColor(nColor);
        }
    }

    /**
     * A size of 0 is ignored and keeps the current size.
     */
    public void setTitleTextSize(int textSize) {
        if (mTitle != null) {
            if (textSize != 0) {
                mTitle.setTextSize(textSize);
            }
        }
    }

    /**
     * Dialog标题的左右边距
     *
     * @param nMargin
     */
    public void setTitleTextMargin(int nMargin) {
        if (mTitle == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTitle.getLayoutParams();
        layoutParams.setMargins(nMargin, 0, nMargin, 0);
    }

    /**
     * Appends to the content area, or does nothing if mContentArea is null.
     */
    public void addToContentArea(View view) {
        if (mContentArea != null) {
            mContentArea.addView(view);
        }
    }

    public void insertContentArea(View view, int index) {
        if (mContentArea != null) {
            mContentArea.addView(view, index);
        }
    }

    /**
     * 可将指定颜色的背景分配给dialog
     *
     * @param nBgColor
     */
    protected void setDialogBgColor(int nBgColor) {
        // Clearing the padding lets the color fill the card edge to edge; the color replaces the
        // card's background drawable.
        mContentView.setPadding(0, 0, 0, 0);
        mContentView.setBackgroundColor(nBgColor);
    }

    public void setContentHeight(int nHeight) {
        mContentArea.getLayoutParams().height = nHeight;
    }

    /**
     * Centered text line with the default content color and textsize_16.
     */
    public QBTextView addToContentArea(String content) {
        return addToContentArea(content, true);
    }

    /**
     * Stores the centering choice in mIsLastLineCenter, where it also affects every later text
     * line.
     */
    public QBTextView addToContentArea(String content, boolean isLastLineCenter) {
        mIsLastLineCenter = isLastLineCenter;
        return addToContentArea(content, TESResources.getColor("x5_midpage_theme_common_color_c1"),
                TESResources.getDimensionPixelOffset("textsize_16"));
    }

    /**
     * 向内容区域添加一行文字，没有title时使用较大的字号
     * @param content
     * @param color
     * @param size
     * @return
     */
    public QBTextView addToContentArea(String content, int color, int size) {
        // Returns null when there is no content area. Without a title the size argument is ignored
        // and textsize_18 is used, so the same call renders larger in a dialog with no title.
        if (mContentArea == null) {
            return null;
        }
        QBTextView tv = new QBTextView(getContext());
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(mlp);
        // Margins are set after setLayoutParams but on the same params object, so they still
        // apply.
        mlp.leftMargin = DIALOG_MARGIN;
        mlp.rightMargin = DIALOG_MARGIN;
        tv.setTextColor(color);
        if (mTitle == null) {
            tv.setTextSize(TESResources.getDimensionPixelSize("textsize_18"));
        } else {
            tv.setTextSize(size);
        }

        if (mIsLastLineCenter) {
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            tv.setGravity(Gravity.LEFT);
        }

        tv.setText(content);

        addToContentArea(tv);
        return tv;
    }

    /**
     * Width of mRoot, which is 0 until the dialog has been laid out.
     */
    public int getContentAreaWidth() {
        return getContentView().getWidth();
    }

    /**
     * 对于没有title的情况的文字显示
     * @param content
     * @param color
     * @param size
     * @return
     */
    public QBTextView addToContentAreaNoTitle(String content, int color, int size) {
        // Like addToContentArea, but the given size is always used, with or without a title.
        if (mContentArea == null) {
            return null;
        }
        QBTextView tv = new QBTextView(getContext());
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(mlp);
        mlp.leftMargin = DIALOG_MARGIN;
        mlp.rightMargin = DIALOG_MARGIN;
        tv.setTextColor(color);

        tv.setTextSize(size);

        if (mIsLastLineCenter) {
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            tv.setGravity(Gravity.LEFT);
        }

        tv.setText(content);

        addToContentArea(tv);
        return tv;
    }

    /**
     * 动态设置Dialog第二层View的上边距
     *
     * @param topMargin
     */
    public void setAreaMarginTop(int topMargin) {
        ((FrameLayout.LayoutParams) mContentArea.getLayoutParams()).topMargin = topMargin;
    }

    /**
     * 动态设置Dialog第二层View的下边距
     *
     * @param bottomMargin
     */
    public void setAreaMarginBottom(int bottomMargin) {
        ((FrameLayout.LayoutParams) mContentArea.getLayoutParams()).bottomMargin = bottomMargin;
    }

    /**
     * 动态设置Dialog第二层View的左边距
     *
     * @param leftMargin
     */
    public void setAreaMarginLeft(int leftMargin) {
        ((FrameLayout.LayoutParams) mContentArea.getLayoutParams()).leftMargin = leftMargin;
    }

    /**
     * 动态设置Dialog第二层View的右边距
     *
     * @param rightMargin
     */
    public void setAreaMarginRight(int rightMargin) {
        ((FrameLayout.LayoutParams) mContentArea.getLayoutParams()).rightMargin = rightMargin;
    }

    public void setIsImmerseMode(boolean isImmerseMode) {
        this.mIsImmerseMode = isImmerseMode;
    }


    /**
     * Both values are read in show: a non-zero width replaces the screen-based width, and a
     * non-zero height sets the window height and makes mRoot MATCH_PARENT instead of capped.
     */
    public void setContentSize(int width, int height) {
        mRequestedContentHeight = height;
        mRequestedContentWidth = width;
    }

    /**
     * Runs the deferred layout work in a fixed order before the window appears: height cap,
     * content padding, then moving a lone title into the content area. setContentAreaSpaceLine
     * runs before correctTitleContent, so a title moved into an empty content area gets no spacing
     * padding during this call.
     */
    @Override
    public void show() {
        if (mIsImmerseMode) {
            // In immerse mode the window is not focusable while it is shown, and focus is allowed
            // again right after super.show().
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // The immersive sticky flag needs API level 19, hence the version check.
            if (DeviceUtils.getSdkVersion() >= 19) {
                int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(newVis);
            }
        }

        resetContentViewHeight();
        setContentAreaSpaceLine();
        correctTitleContent();
        if (mCustomContentMinHeight != -1) {
            mContentScrollView.setMinimumHeight(mCustomContentMinHeight);
        }
        // Default width is 0.84 of the shorter screen side, 907 pixels on a 1080 by 1920 screen;
        // the window height is changed only when a height was requested.
        int screenShortestLength = Math.min(DeviceUtils.getWidth(getContext()) , DeviceUtils.getHeight(getContext()));
        if (mRequestedContentWidth==0) {
            getWindow().getAttributes().width = (int) (screenShortestLength * mWidthRate);
        }
        else {
            getWindow().getAttributes().width = mRequestedContentWidth;
        }
        if (mRequestedContentHeight!=0)
        getWindow().getAttributes().height = mRequestedContentHeight;


        super.show();

        if (mIsImmerseMode) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }

    // 内容区域为空时，把标题文字移到内容区域中显示
    private void correctTitleContent() {
        // Runs only when there is a title and the content area is still empty.
        if (mContentView == null || mContentArea == null || mContentArea.getChildCount() != 0 || mTitle == null) {
            return;
        }
        // The text is read before the title view is removed from the card.
        String title = mTitle.getText().toString();
        // The scrolling title style wraps the title in its own scroll view, which goes with it.
        View titleView = mTitle.getParent() instanceof ScrollView ? (View) mTitle.getParent() : mTitle;
        mContentView.removeView(titleView);
        // With mTitle now null, the minimum height below comes from dialog_min_height, and
        // addToContentArea sees no title and uses textsize_18 rather than the textsize_16 passed
        // to it.
        mTitle = null;
        mContentScrollView
                .setMinimumHeight(mTitle != null ? TESResources.getDimensionPixelOffset("dialog_title_min_height") : TESResources.getDimensionPixelOffset("dialog_min_height"));
        addToContentArea(title, TESResources.getColor("x5_midpage_theme_common_color_a1"),
                TESResources.getDimensionPixelOffset("textsize_16"));
    }

    /**
     * Requests a new layout of the card, which reruns NewAlertView.onLayout and its gravity
     * choice.
     */
    public void layout() {
        mContentView.requestLayout();
    }

    /**
     * Sets the content area padding by case: title spacing resources when there is a title, else
     * 32dp for update dialogs, else the no-title spacing at the top and, if mNeedBottomSpace, at
     * the bottom. Nothing happens when spacing is turned off or the area is empty.
     */
    public void setContentAreaSpaceLine() {
        if (!mNeedContentSpace || mContentArea == null || mContentArea.getChildCount() <= 0) {
            return;
        }
        if (mTitle != null) {
            mContentArea.setPadding(0, TESResources.getDimensionPixelOffset("dialog_content_top_space_height"), 0,
                    TESResources.getDimensionPixelOffset("dialog_content_bottom_space_height"));
        } else if (mUpdateDialog) {
            mContentArea.setPadding(0, MidPageUtils.dp2px(32), 0, MidPageUtils.dp2px(32));
        } else {
            if (mNeedBottomSpace) {
                mContentArea.setPadding(0, TESResources.getDimensionPixelOffset("dialog_content_space_title_null_height"), 0,
                        TESResources.getDimensionPixelOffset("dialog_content_space_title_null_height"));
            } else {
                mContentArea.setPadding(0, TESResources.getDimensionPixelOffset("dialog_content_space_title_null_height"), 0,
                        0);
            }
        }

    }

    public void setContentGravity(int gravity) {
    }

    protected void onOrientationChanged() {

    }

    /**
     * Caps mRoot at the landscape or portrait height for the current orientation, 918 or 1632
     * pixels on a 1080 by 1920 screen; when a content height was requested, mRoot fills the window
     * instead so the window height set in show decides.
     */
    private void resetContentViewHeight() {
        if (mRoot == null || mRoot.getLayoutParams() == null) {
            return;
        }
        if (DeviceUtils.isLandscape(getContext())) {
            mRoot.getLayoutParams().height = mDialogMaxLandscapHeight;
        } else {
            mRoot.getLayoutParams().height = mDialogMaxPortritHeight;

        }
        if (mRequestedContentHeight != 0) {
            mRoot.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

    }

    /**
     * Only init reads mHeightRate, so calling this after construction leaves the caps already
     * computed; setMaxContentHeight changes them directly.
     */
    public void setDialogMaxHeightParam(float nHeight) {
        mHeightRate = nHeight;
    }

    /**
     * Buttons fill the bar's height and, by weight 1, share its width equally with the other
     * buttons.
     */
    public QBStyledButtonView createButton(String text, int nStyle, int nTextSize) {
        QBStyledButtonView button = new QBStyledButtonView(getContext(), nStyle);
        button.setTextSize(nTextSize);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        button.setText(text);
        button.setFocusable(true);
        return button;
    }

    /**
     * One pixel tall divider across the card's width, used above the button bar.
     */
    public QBView createLandLine() {
        QBView line = new QBView(getContext());
        line.setFocusable(false);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(lineParams);
        line.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_dialog_space_line");
        return line;
    }

    /**
     * One pixel wide divider placed between buttons in the bar.
     */
    public QBView createPortLine() {
        QBView line = new QBView(getContext());
        line.setFocusable(false);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        line.setLayoutParams(lineParams);
        line.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_dialog_space_line");
        return line;
    }

    public View getButtonToHandleBack() {
        return mButtonToHandleBack;
    }

    public void setButtonToHandleBack(View buttonToHandleBack) {
        mButtonToHandleBack = buttonToHandleBack;
    }

    public void setHandleBackListener(HandleBackListener listener) {
        mHandleBackListener = listener;
    }

    /**
     * Replaces the caps computed in init; they are applied to mRoot in the next show.
     */
    public void setMaxContentHeight(int portrait, int landscape) {
        mDialogMaxPortritHeight = portrait;
        mDialogMaxLandscapHeight = landscape;
    }

    public int getContentHeightPortri() {
        return mDialogMaxPortritHeight;
    }

    public int getContentHeightLandscap() {
        return mDialogMaxLandscapHeight;
    }

    public void setLastLineCenter(boolean isLastLineCenter) {
        mIsLastLineCenter = isLastLineCenter;
    }

    public void setNeedMask(boolean needMask) {
        mNeedMask = needMask;
    }

    public void setGodismissed(boolean goDismissed) {
        mGoDismissed = goDismissed;
    }

    /**
     * Forwards the click to mButtonClickListener first, so that listener may call
     * setGodismissed(false) to keep the dialog open; either way the flag goes back to true for the
     * next click. The key handlers call this too, so back can take the same path as a button.
     */
    @Override
    public void onClick(View v) {
        if (mButtonClickListener != null) {
            mButtonClickListener.onClick(v);
        }
        if (mGoDismissed) {
            dismiss();
        }
        // 每次点击后恢复为默认的自动关闭
        mGoDismissed = true;
    }

    /**
     * Plain holder of a title resource id, an item id and a checked flag, all set once in the
     * constructor.
     */
    public static class TypeItemInfo {
        int mTitleResId;
        int mId;
        boolean mChecked = false;

        public TypeItemInfo(int titleResId, int id, boolean checked) {
            this.mTitleResId = titleResId;
            this.mId = id;
            this.mChecked = checked;
        }

        public int getTitle() {
            return mTitleResId;
        }

        public int getId() {
            return mId;
        }

        public boolean getChecked() {
            return mChecked;
        }
    }

    /**
     * Callback onKeyUp uses for back on local dialogs when mKeyBackDismiss is off; it takes
     * precedence over mButtonToHandleBack.
     */
    public interface HandleBackListener {
        public void onBack();
    }

    /**
     * The card view: a vertical linear layout that picks the content area's gravity at layout
     * time, can swallow touches, and dims itself outside day mode.
     */
    public class NewAlertView extends QBLinearLayout {
        protected NewQBAlertDialog mParent;
        private Drawable mMask;
        private boolean mToolsBoxCanClick = true;

        public NewAlertView(Context context, NewQBAlertDialog parent) {
            super(context);
            this.mParent = parent;
            // Resets the owning dialog's width rate to the default each time a card is made, which
            // init does once.
            mParent.mWidthRate = 0.84f;
            init();
        }

        /**
         * Content is pinned to the top when mForceTop is set or the content is taller than its
         * scroll view, and otherwise centered in it. The gravity is set before super.onLayout,
         * which lays out the scroll view, so it takes effect in the same pass.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            if (mForceTop || mContentArea.getMeasuredHeight() > mContentScrollView.getMeasuredHeight()) {
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mContentArea.getLayoutParams();
                lParams.gravity = Gravity.TOP;
            } else {
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mContentArea.getLayoutParams();
                lParams.gravity = Gravity.CENTER;
            }

            super.onLayout(changed, l, t, r, b);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        private void init() {
            this.setOrientation(LinearLayout.VERTICAL);

        }

        public void setImageBg(Drawable dw) {
            super.setBackgroundDrawable(dw);
        }

        public void setImageBgForPlugin(Drawable dw) {
            super.setBackgroundDrawable(dw);
        }

        /**
         * When clicks are turned off, touches that reach this view's own handler are consumed and
         * dropped; children still get touches before this method runs.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mToolsBoxCanClick) {
                return true;
            }
            return super.onTouchEvent(event);
        }

        public boolean isToolsBoxCanClick() {
            return mToolsBoxCanClick;
        }

        public void setToolsBoxCanClick(boolean toolsBoxCanClick) {
            this.mToolsBoxCanClick = toolsBoxCanClick;
        }

        /**
         * After the children are drawn, a semi-transparent black overlay is painted over the area
         * inside the padding whenever the UI manager is missing or not in day mode; the drawable
         * is made once and reused.
         */
        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (BaseUiManager.getInstance() == null || !BaseUiManager.getInstance().isDayMode()) {
                if (mMask == null) {
                    mMask = new ColorDrawable(0x80000000);
                }
                mMask.setBounds(mContentPadding, mContentPadding, getWidth() - mContentPadding, getHeight() - mContentPadding);
                mMask.draw(canvas);
            }
        }

    }

    /**
     * 窗体背景风格
     */
    public enum BackGroundStyle {
        WHITE_WITHOUT_HEADER,
        WHITE_WITH_HEADER
    }

    /**
     * Style codes passed to QBStyledButtonView for the bottom buttons, as pbColor, nbColor and
     * aBtnColor in init or through setBottomBtnStyle.
     */
    public static class ButtonStyle {
        public static final int BLUE = 1;
        public static final int RED = 2;
        public static final int GREY = 3;
    }

}
