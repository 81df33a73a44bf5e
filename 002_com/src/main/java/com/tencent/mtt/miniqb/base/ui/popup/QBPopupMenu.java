/*
 * Builds a dialog-based popup menu whose rows are image-text views stacked in a MenuView. Its
 * window is placed either beside an explicit anchor box or near a stored long-press point. The
 * constructors size a canvas from the screen and orientation, make the window untitled and
 * transparent, optionally dim behind it, and then create the MenuView. Callers add a title and
 * rows through the addMenuItem overloads, which all pass through addItem. An optional
 * MenuItemsSwitch filters rows by id, and an id-to-index map lets later calls enable, check or
 * hide a row. Either show variant writes the window layout params before calling the dialog's own
 * show.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.bottomsheet.QBGridMenuDialogItem;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QBPopupMenu extends DialogBase implements DialogInterface.OnDismissListener {
    protected MenuView mContentView;
    protected String mMenuBg = "popup_page_bkg";
    protected int mFontSize = TESResources.getDimensionPixelSize("textsize_16");
    protected String mFontColorId = "x5_midpage_theme_common_color_a5";
    /**
     * Counts the rows addItem has accepted; each id is mapped to the value this counter held when
     * its row was added, and that value is later used as an index into the MenuView item list.
     */
    private int menuItemPos = 0;
    private int mItemPadingLeft = 0;
    private int mItemPadingRight = 0;
    private int mItemMarginLeft = 0;
    private int mItemMarginRight = 0;
    private int mItemMarginTop = 0;
    private int mItemMarginDown = 0;
    /**
     * Maps row id to that counter value; adding a duplicate id overwrites the earlier entry, so
     * setEnabled, refreshFontSizeItem and removeItem reach only the most recently added row with
     * that id.
     */
    private HashMap<Integer, Integer> itemMap = new HashMap<>();
    private boolean mHasTitle = false;
    private boolean mIsFollowTouch = true;// 是否跟随touch 点移动
    /**
     * When null, or when mIsFollowTouch is false, show() skips both the touch-relative placement
     * and the entry animation.
     */
    private Point mLongClickPoint;

    private boolean mEnableDimAmout = false;
    private boolean canVerberate = false;

    // 控制菜单项是否可用
    private MenuItemsSwitch mMenuItemsSwitch = null;

    /**
     * Rebuilt on every touch-following show(); they are held only so the animation set can be
     * attached to the content view.
     */
    private ScaleAnimation scaleAnimation;
    private Animation alphaAnimation;
    private AnimationSet animationSet;

    /**
     * Field initializers such as mCanvasWidth run right after super(context), so getCanvasWidth
     * sees zeros here and computes the screen-based size before init passes the canvas height to
     * MenuView.
     */
    public QBPopupMenu(Context context, boolean enableDimAmout,
                       boolean enableVibrator) {
        super(context);
        setCanvasSize(getCanvasWidth(), getCanvasHeight());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves the MenuView's own background (set in init) as
        // the only visible frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (enableDimAmout) {
            enableDimAmout();
        }
        init();
        // The enableVibrator flag lands in mEnableDimAmout, whose only use is as the argument
        // passed to Verberate.
        mEnableDimAmout = enableVibrator;
        setOnDismissListener(this);
    }

    /**
     * Same setup as the three-argument constructor, except that the style reaches MenuView and
     * window animations are switched off.
     */
    public QBPopupMenu(Context context, boolean enableDimAmout,
                       boolean enableVibrator, int style) {
        super(context);
        setCanvasSize(getCanvasWidth(), getCanvasHeight());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (enableDimAmout) {
            enableDimAmout();
        }
        init(style);
        mEnableDimAmout = enableVibrator;
        setOnDismissListener(this);
        getWindow().setWindowAnimations(0);
    }

    public QBPopupMenu(Context context) {
        // Defaults to no dimming and passes true for the vibrator flag.
        this(context, false, true);
        // 去掉弹出的动画效果
        getWindow().setWindowAnimations(0);
    }

    private int mCanvasWidth = 0;
    private int mCanvasHeight = 0;

    private void setCanvasSize(int canvasWidth, int canvasHeight) {
        mCanvasWidth = canvasWidth;
        mCanvasHeight = canvasHeight;
    }

    /**
     * Recomputes both dimensions whenever either one is still zero, so a single zero forces a full
     * refresh.
     */
    private int getCanvasWidth() {
        if (mCanvasWidth == 0 || mCanvasHeight == 0)
            initCanvasWidthNHeight();
        return mCanvasWidth;
    }

    private int getCanvasHeight() {
        if (mCanvasWidth == 0 || mCanvasHeight == 0)
            initCanvasWidthNHeight();
        return mCanvasHeight;
    }

    /**
     * In portrait the width is the shorter screen side, and the height is the longer side minus
     * the toolbar minimum height, dp_50 and the status bar. For a 1080x1920 screen that is 1080
     * wide by 1920 minus those three values. In landscape a 1920x1080 screen gives 1920 by 1080,
     * with nothing subtracted.
     */
    private void initCanvasWidthNHeight() {
        mCanvasWidth = 0;
        mCanvasHeight = 0;
        int width = GdiMeasureImpl.getScreenWidth(MidPageController.sContext);
        int height = GdiMeasureImpl.getScreenHeight(MidPageController.sContext);
        boolean isLandscape = DeviceUtils
                .isLandscape(MidPageController.sContext);
        mCanvasWidth = isLandscape ? Math.max(width, height) : Math.min(width,
                height);
        mCanvasHeight = isLandscape ? Math.min(width, height) : Math.max(
                width,
                height)
                - TESResources
                .getDimensionPixelSize("thrdcall_toolbar_min_height")
                - TESResources.getDimensionPixelSize("dp_50")
                - DeviceUtils.getStatusBarHeight();

    }

    public void resetFontColor(String fontColorId) {
        mFontColorId = fontColorId;
    }

    public void resetFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    /**
     * Compares every row to curItem with equals and requests focus on each match; nothing happens
     * when the content view is null or no row matches.
     */
    public void RefreshMenuFoucs(QBImageTextView curItem) {
        if (mContentView != null) {
            ArrayList<QBLinearLayout> menuItems = mContentView
                    .getItemList();
            for (QBLinearLayout item : menuItems) {
                LogUtils.d("CenterPopMenu", "equal ? : "+ item.equals(curItem));
                if (item.equals(curItem))
                    item.requestFocus();
            }
        }
    }

    private void init(int style) {
        mContentView = new MenuView(getContext(), getCanvasHeight(), style);
        setContentView(mContentView);

        setCanceledOnTouchOutside(true);

        // Applies the background named by mMenuBg, so changing that field after construction has
        // no effect unless setViewImageBg is called again.
        setViewImageBg(mMenuBg);
    }

    private void init() {
        mContentView = new MenuView(getContext(), getCanvasHeight());
        setContentView(mContentView);

        // dismiss when touching outside Dialog
        setCanceledOnTouchOutside(true);

        setViewImageBg(mMenuBg);
    }

    public MenuView getContentView() {
        return mContentView;
    }

    /**
     * Writes gravity into the object returned by getAttributes without calling setAttributes,
     * unlike enableDimAmout; setY does the same for y.
     */
    public void setGravity(int gravity) {

        Window window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity;
    }


    public void setY(int y) {
        Window window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = y;
    }

    public void setStyle(int style) {
        mContentView.setStyle(style);
    }

    /**
     * The dim amount alone is not enough; FLAG_DIM_BEHIND must also be set for the window manager
     * to dim what lies behind the dialog.
     */
    public void enableDimAmout() {
        Window window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;

        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void disableDimAmout() {
        Window window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;

        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Returns null when the switch rejects the id. It passes pos 0, so the row goes through
     * addItemByIdx instead of the appending path.
     */
    public QBImageTextView addMenuItem(int id, View.OnClickListener listener) {
        QBImageTextView item = null;
        // set textcolor and textsize
        if (mMenuItemsSwitch == null || mMenuItemsSwitch.isMenuEnabled(id)) {
            item = new QBImageTextView(this.getContext());
            ViewGroup.LayoutParams itemLP = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TESResources
                            .getDimensionPixelSize("center_pop_menu_item_height"));
            item.setLayoutParams(itemLP);

            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            item.setTextSize(mFontSize);
            item.setTextColorNormalPressDisableIds("theme_popup_item_text_normal","theme_popup_item_text_normal", QBViewResourceManager.UNDEFINED, 80);

            item.setFocusable(true);
            item.setClickable(true);

            item.setId(id);
            item.setOnClickListener(listener);
            addItem(item, id, 0);
        }
        return item;
    }

    public QBImageTextView addMenuItem(int id, String imageId,
                                       View.OnClickListener listener, boolean mask) {
        // A position of -1 makes addItem append the row rather than insert it at an index.
        return addMenuItem(id, imageId, listener, -1, mask);
    }

    public QBImageTextView addMenuItem(int id, String imageId,
                                       View.OnClickListener listener, int pos, boolean mask) {

        QBImageTextView item = null;
        // set textcolor and textsize
        if (mMenuItemsSwitch == null || mMenuItemsSwitch.isMenuEnabled(id)) {
            item = new QBImageTextView(this.getContext());
            ViewGroup.LayoutParams itemLP = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TESResources
                            .getDimensionPixelSize("center_pop_menu_item_height"));
            item.setLayoutParams(itemLP);

            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            item.setTextSize(mFontSize);
            item.setTextColorNormalPressDisableIds("theme_popup_item_text_normal","theme_popup_item_text_normal", QBViewResourceManager.UNDEFINED, 80);

            item.setFocusable(true);
            item.setClickable(true);

            item.setId(id);
            Drawable crimeDrawable;
            // With mask set, the resource drawable and the colour 0x80000000 are passed to
            // getColorImage, and the result replaces the plain drawable.
            if (mask == true) {
                crimeDrawable = QBGridMenuDialogItem.getColorImage(
                        TESResources.getDrawable(imageId), 0x80000000);
            } else {
                crimeDrawable = TESResources.getDrawable(imageId);
            }
            item.setImageDrawable(crimeDrawable);
            item.setOnClickListener(listener);
            addItem(item, id, pos);
        }

        return item;
    }

    public QBImageTextView addMenuItem(int id, Drawable imagiDrawable,
                                       String text, View.OnClickListener listener, int pos, boolean mask) {
        // This null check runs before the switch is consulted, so a missing drawable or text
        // returns null even for an enabled id.
        if (imagiDrawable == null || text == null) {
            return null;
        }
        QBImageTextView item = null;
        // set textcolor and textsize
        if (mMenuItemsSwitch == null || mMenuItemsSwitch.isMenuEnabled(id)) {
            item = new QBImageTextView(this.getContext());
            ViewGroup.LayoutParams itemLP = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TESResources
                            .getDimensionPixelSize("center_pop_menu_item_height"));
            item.setLayoutParams(itemLP);

            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            item.setTextSize(mFontSize);
            item.setTextColorNormalPressDisableIds("theme_popup_item_text_normal","theme_popup_item_text_normal", QBViewResourceManager.UNDEFINED, 80);

            item.setFocusable(true);
            item.setClickable(true);

            item.setId(id);

            if (mask == true) {
                Drawable crimeDrawable = QBGridMenuDialogItem.getColorImage(
                        imagiDrawable, 0x80000000);
                item.setImageDrawable(crimeDrawable);
            } else {
                item.setImageDrawable(imagiDrawable);
            }

            item.setText(text);
            item.setOnClickListener(listener);
            addItem(item, id, pos);
        }
        return item;
    }

    /**
     * Builds a row-height title view using the title colour and the current font size; addTitle
     * drops it if a title already exists.
     */
    public void addMenuTitle(String title) {
        QBImageTextView mTitle = new QBImageTextView(this.getContext());
        mTitle.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                TESResources
                        .getDimensionPixelSize("center_pop_menu_item_height")));
        mTitle.setTextColorNormalIds("popup_title_text");
        mTitle.setTextSize(mFontSize);
        mTitle.setText(title);
        mTitle.setUseMaskForNightMode(true);
        addTitle(mTitle);
    }

    /**
     * The switch is checked again here, so views added directly through this method are filtered
     * the same way. The counter advances only when the id is enabled and the content view exists.
     * For example, adding ids 10 then 11 leaves itemMap as {10:0, 11:1}. A negative pos appends
     * the row; any other value goes to addItemByIdx.
     */
    public void addItem(QBLinearLayout item, int id, int pos) {
        if (mMenuItemsSwitch == null || mMenuItemsSwitch.isMenuEnabled(id)) {
            if (null != mContentView) {
                item.setPadding(TESResources.getDimensionPixelSize("center_pop_menu_item_new_padding_left"), 0, 0, 0);
                if (pos < 0)
                    mContentView.addItem(item);
                else
                    mContentView.addItemByIdx(pos, item);
                // Records the insertion counter, not pos, so a row inserted by index still maps to
                // the number of rows accepted before it.
                itemMap.put(id, menuItemPos);
                menuItemPos++;
            }
        }
    }

    /**
     * Only the first title is kept, and only if the content view exists. It is tagged as
     * ITEM_TYPE_TITLE and placed as child 0, which keeps it above every row.
     */
    public void addTitle(View title) {
        if (mHasTitle == false) {
            if (null != mContentView) {
                title.setPadding(0, 0, 0, 0);

                title.setTag(MenuView.ITEM_TYPE_TITLE);
                mContentView.addView(title, 0);

                mHasTitle = true;
            }
        }
    }

    public void setViewImageBg(String idfragment) {
        if (null != mContentView) {
            mContentView
                    .setBackgroundNormalPressIds(idfragment, QBViewResourceManager.UNDEFINED,
                            QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED);
        }
    }

    public void setViewImageBg(Drawable background) {
        if (null != mContentView) {
            mContentView.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns 0 when either the content view or its item list is null.
     */
    public int getItemNum() {
        if (mContentView == null || mContentView.getItemList() == null)
            return 0;
        return mContentView.getItemList().size();
    }

    public void setItemPadingLeft(int padding_left) {
        mItemPadingLeft = padding_left;
    }

    public int getItemPadingLeft() {
        return mItemPadingLeft;
    }

    public int getItemPadingRight() {
        return mItemPadingRight;
    }

    public int getItemMarginLeft() {
        return mItemMarginLeft;
    }

    public int getItemMarginRight() {
        return mItemMarginRight;
    }

    public int getItemMarginTop() {
        return mItemMarginTop;
    }

    public int getItemMarginDown() {
        return mItemMarginDown;
    }

    /**
     * Ids with no itemMap entry are ignored; a known id is resolved to its recorded index in the
     * MenuView item list.
     */
    public void setEnabled(int id, boolean enabled) {
        if (itemMap.get(id) != null) {
            int pos = itemMap.get(id).intValue();
            QBLinearLayout item = mContentView.getItemList().get(pos);
            item.setEnabled(enabled);
        }
    }

    /**
     * Only rows that are PopMenuCheckItem instances get the checked state; other rows at that
     * index are left untouched.
     */
    public void refreshFontSizeItem(int id, boolean isChecked) {
        if (itemMap.get(id) != null) {
            QBLinearLayout item = mContentView.getItemList()
                    .get(itemMap.get(id).intValue());
            PopMenuCheckItem checkItem = null;
            if (item instanceof PopMenuCheckItem) {
                checkItem = ((PopMenuCheckItem) item);
            }
            if (checkItem != null)
                checkItem.setIsChecked(isChecked);
        }
    }

    /**
     * Hides the row with GONE instead of detaching it, so the item list and itemMap keep their
     * indices and the other ids still resolve correctly.
     */
    public void removeItem(int id) {
        if (itemMap.get(id) != null) {
            int pos = itemMap.get(id).intValue();
            QBLinearLayout item = mContentView.getItemList().get(pos);
            item.setVisibility(View.GONE);
        }
    }

    public static void Verberate(boolean enableDimAmout) {

    }

    /**
     * 用来设置点击时，Item 弹出的位置
     *
     * @param longclickpoint
     */
    public void setLongClickPoint(Point longclickpoint) {
        this.mLongClickPoint = longclickpoint;
    }

    public void setCanViberate(boolean bool) {
        this.canVerberate = bool;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public Point getLongClickPoint() {
        return mLongClickPoint;
    }

    /**
     * Consulted once per id when rows are added; returning false keeps the row from being created
     * or counted.
     */
    public interface MenuItemsSwitch {
        boolean isMenuEnabled(int id);
    }

    public void setMenuItemsSwitch(MenuItemsSwitch menuItemsSwitch) {
        mMenuItemsSwitch = menuItemsSwitch;
    }

    public MenuItemsSwitch getMenuItemsSwitch() {
        return mMenuItemsSwitch;
    }

    /**
     * Places the window at the top left of the screen, with x clamped to 0. Suppose the canvas
     * height is 1000: the threshold is (900 - 50) / 2 = 425. An anchor at y = 300 then puts the
     * menu below it at 300 + height + 2, while y = 600 puts it above at 600 minus the current item
     * height minus 2.
     */
    public void show(int x, int y, int width, int height, int index) {
        mContentView.onStart(x, y, width, height, index, mItemMarginTop,
                mItemMarginDown);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        if (x < 0) {
            lp.x = 0;
        } else {
            lp.x = x;
        }
        int mCurItemListHeight = mContentView.getCurItemHeight();
        // A 2-pixel gap between the anchor box and the menu, used in both the below and above
        // cases.
        int selectboxPadding = 2;
        if (y <= (getCanvasHeight() * 0.9 - 50) / 2) {
            lp.y = y + height + selectboxPadding;
        } else {
            lp.y = y - mCurItemListHeight - selectboxPadding;
        }

        // The window takes the passed anchor width and height rather than the menu's own measured
        // size.
        lp.height = height;
        lp.width = width;
        getWindow().setAttributes(lp);

        // canVerberate, set through setCanViberate, gates the Verberate call in both show
        // variants.
        if (canVerberate)
            Verberate(mEnableDimAmout);
        super.show();
    }

    /**
     * mContentView.onStart runs before any size is read. The touch-following branch then takes its
     * position and animation pivot from calcuteLocation, and sizes the window from the MenuView's
     * mWidth and mHeight.
     */
    public void show() {
        mContentView.onStart();
        if (mIsFollowTouch && mLongClickPoint != null) {
            // Starting values: pivot at the right-top and position 0,0; calcuteLocation overwrites
            // all four whenever mLongClickPoint is non-null.
            float[] scale = new float[]{1.0f, 0.0f};
            int[] loca = new int[]{0, 0};
            calcuteLocation(scale, loca);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = loca[0];
            lp.y = loca[1];
            lp.height = mContentView.mHeight;
            lp.width = mContentView.mWidth;
            getWindow().setAttributes(lp);
            animationSet = new AnimationSet(true);
            // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the pivot values are fractions of the
            // menu's size. The menu grows from 90% toward the touch point while it fades in over
            // 80 ms.
            scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, 1, scale[0], 1, scale[1]);
            alphaAnimation = new AlphaAnimation(0f, 1.0f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(80);
            mContentView.setAnimation(animationSet);

        }

        if (canVerberate)
            Verberate(mEnableDimAmout);
        super.show();
    }

    /**
     * Horizontally, the menu flips to the left of the point when it would overflow the right edge
     * and the left side has at least as much room. With canvas width 1080, x 900 and menu width
     * 400, we get 1300 > 1080 and 180 <= 900, so x = 500 with pivot 1.0. Vertically, if the menu
     * fits below the point its top sits at the point. Otherwise it is pinned to the canvas bottom,
     * with the pivot (y - top) / height clamped to 0..1. For height 1500, menu 600 and y 1200, the
     * top is 900 and the pivot is 0.5.
     */
    private void calcuteLocation(float[] scale, int[] loca) {
        if (mLongClickPoint != null) {
            Log.d("TMYPOPUP", "longclickpoint=" + mLongClickPoint.toString());
            int longclickX = mLongClickPoint.x;
            int longclickY = mLongClickPoint.y;

            int width = this.getCanvasWidth();
            int height = this.getCanvasHeight();

            // Always 0, so the bottom limit is simply the canvas height.
            int toolbarheight = 0;

            int viewWidth = mContentView.getMenuWidth();
            int viewHeihgt = mContentView.getMenuHeight();
            if (longclickX + viewWidth > width && width - longclickX <= longclickX) {
                loca[0] = longclickX - viewWidth;
                scale[0] = 1.0f;
            } else {
                loca[0] = longclickX;
                scale[0] = 0.0f;
            }
            // Keeps a flipped menu that is wider than the space to its left from starting off the
            // left edge.
            if (loca[0] < 0)
                loca[0] = 0;
            if (longclickY + viewHeihgt < height - toolbarheight) {
                loca[1] = longclickY;
                scale[1] = 0.0f;
            } else {
                loca[1] = height - toolbarheight - viewHeihgt;
                scale[1] = (float) (longclickY - loca[1]) / viewHeihgt;
                if (scale[1] > 1.0f)
                    scale[1] = 1.0f;
                if (scale[1] < 0.0f)
                    scale[1] = 0.0f;
            }
            // A menu taller than the canvas would get a negative top here, so it is pinned to 0.
            if (loca[1] < 0)
                loca[1] = 0;
        }
    }

    /**
     * Recomputes the position after the MenuView relayouts, but only y, gravity and height are
     * written back; x and width keep the values from the last show.
     */
    public void refreshLayout() {
        mContentView.refreshLayout();
        float[] scale = new float[]{1.0f, 0.0f};
        int[] loca = new int[]{0, 0};
        calcuteLocation(scale, loca);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = loca[1];
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.height = mContentView.mHeight;

        window.setAttributes(lp);
    }

    /**
     * Only an ACTION_DOWN outside the decor view's bounds cancels the dialog and consumes the
     * event; every other event returns false.
     */
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && pointOutOfBounds(event)) {
            cancel();
            return true;
        }
        return false;
    }

    /**
     * Checks only the horizontal bounds of the decor view; y is ignored.
     */
    public boolean pointOutOfWidth(MotionEvent event) {
        int x = (int) event.getX();

        View decor = this.getWindow().getDecorView();

        if (x < 0 || x > decor.getWidth()) {
            return true;
        }
        return false;
    }

    public boolean pointOutOfBounds(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        View decor = this.getWindow().getDecorView();

        // Coordinates equal to the decor width or height still count as inside; only values
        // strictly beyond them are out of bounds.
        if (x < 0 || y < 0 || x > decor.getWidth() || y > decor.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Passing false makes show() skip the touch-relative placement and animation even when a
     * long-click point is set.
     */
    public void setIsFollowTouchPoint(boolean mIsFollowTouch) {
        this.mIsFollowTouch = mIsFollowTouch;
    }

}
