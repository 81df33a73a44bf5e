/*
 * Lays out a vertical popup menu inside a scroll view. Callers queue item rows in a list, and
 * onStart() turns that list into child views once. One onStart variant takes a position and an
 * item height and caps how many rows fit above or below that point within 90% of the canvas
 * height. The no-argument variant takes width and height from resource dimensions for the style,
 * gives each row a pressed background by its position, and inserts separator views. refreshLayout
 * rebuilds the children through the no-argument variant. In the reader style, onDraw also frames
 * the visible area.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.util.ArrayList;

public class MenuView extends QBScrollView {
    /*******************************************
     *
     *  style的类型
     *
     *******************************************/
    /**
     * 默认的中心popup菜单 （按layout显示）
     */
    public final static int STYLE_POPMENU = 200;
    /**
     * 书签菜单
     */
    public final static int STYLE_BOOKMARK = 201;
    /**
     * 自定义框选文字菜单
     */
    public final static int STYLE_TEXT_CONTEXT = 203;

    public final static int STYLE_COPY_TEXT = 209;

    public final static int STYLE_WECHAT_POPMENU = 210;

    public final static int STYLE_READER_POPMENU = 211;

    /**
     * 每行Item布局的类型
     */
    public final static Integer ITEM_TYPE_TITLE = 0;

    /**
     * Height of the area the menu has to fit into, given at construction; both layout paths limit
     * the menu to 90% of it.
     */
    int mCanvasHeight;
    /**
     * Set only by the positioned layout: the height of the rows shown plus padding plus a 2px
     * margin, returned by getCurItemHeight.
     */
    private int mMaxHeight = 0;

    /**
     * Shared by both onStart variants, so whichever runs first blocks the other until
     * refreshLayout clears the flag.
     */
    private boolean mFinishInit = false;

    /**
     * Items in display order, including hidden ones; only visible items become child views.
     * getItemList exposes this same list, so callers can edit it before a rebuild.
     */
    private ArrayList<QBLinearLayout> mContentList;
    private Window mWindow;

    /**
     * Computed menu size. The no-argument layout writes it into this view's layout params; the
     * positioned layout only stores it for getMenuWidth and getMenuHeight.
     */
    int mWidth;
    int mHeight;

    //Item布局的样式
    private int mStyle = STYLE_POPMENU;

    //居中菜单的margin
    private int mCenterPopupTopMargin = 0;
    private int mCenterPopupBottomMargin = 0;
    private int mCenterPopupLeftMargin = 0;
    private int mCenterPopupRightMargin = 0;

    //Item之间是否有分割线
    private boolean mIsItemWithUnderline = true;

    /**
     * Reused by onDraw for the reader-style frame instead of being allocated on each draw.
     */
    Paint mPaint = new Paint();

    /**
     * Frame colour for the reader style, read once when the view is created.
     */
    int mFrameColor = TESResources.getColor("theme_reader_popup_item_line_normal");

    public MenuView(Context context, int canvasHeight) {
        super(context);
        init(canvasHeight);
    }

    /**
     * Sets the style before init because init reads mStyle to decide on separators; the other
     * constructor keeps STYLE_POPMENU. Calling setStyle later does not change the separator
     * choice.
     */
    public MenuView(Context context, int canvasHeight, int style) {
        super(context);
        setStyle(style);
        init(canvasHeight);
    }

    private void init(int canvasHeight) {
        mContentList = new ArrayList<QBLinearLayout>();
        mCanvasHeight = canvasHeight;
        setUseMaskForNightMode(true);

        // 禁止高度拖拽
        setUpDragOutSizeEnable(false);
        setDownDragOutSizeEnable(false);

        // 二级阅读模式写死绝对值,上下padding为0
        if (mStyle == STYLE_WECHAT_POPMENU || mStyle == STYLE_READER_POPMENU) {
            mCenterPopupTopMargin = 0;
            mCenterPopupBottomMargin = 0;
            // Only the WeChat and reader styles get separator views between items; every other
            // style starts with separators off.
            setItemWithUnderline(true);
        } else {
            setItemWithUnderline(false);
        }
    }

    public void addItem(QBLinearLayout item) {
        mContentList.add(item);
    }

    public void addItemByIdx(int idx, QBLinearLayout item) {
        // An index past the end is clamped to the list size, so the item is appended instead of
        // throwing. Negative indexes go straight to ArrayList.
        int i = idx > mContentList.size() ? mContentList.size() : idx;
        mContentList.add(i, item);
    }

    public void addItemByIndex(int index, QBImageTextView item) {
        // No clamping here, so an index beyond the size throws from ArrayList. A QBImageTextView
        // can be stored because it is held as a QBLinearLayout.
        mContentList.add(index, item);
    }


    public ArrayList<QBLinearLayout> getItemList() {
        return mContentList;
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 二级阅读模式下给阅读菜单画边框
        if (mStyle == STYLE_READER_POPMENU) {
            // Saving and restoring the canvas state keeps the translate and clip from affecting
            // later drawing.
            int count = canvas.save();
            mPaint.setColor(mFrameColor);
            mPaint.setStrokeWidth(2);
            mPaint.setStyle(Paint.Style.STROKE);
            // Shifting by the scroll offset keeps the frame around the visible viewport instead of
            // letting it scroll away with the content.
            canvas.translate(0, getScrollY());
            // The 2px stroke is centred on the rectangle's edge, so clipping from y=1 leaves out
            // the top line of the frame.
            canvas.clipRect(0, 1, getWidth(), getHeight());
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        // Any new background resets the padding to the centre-popup margins, replacing padding set
        // earlier; the positioned layout reads this padding back.
        setPadding(mCenterPopupLeftMargin, mCenterPopupTopMargin, mCenterPopupRightMargin, mCenterPopupBottomMargin);
    }

    /**
     * 获取样式style的类型
     *
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * 设置样式style的类型
     *
     */
    public void setStyle(int style) {
        mStyle = style;
    }

    /**
     * 初始化pop显示的item布局填充
     *
     */
    public void onStart(int x, int y, int width, int height, int itemHeight, int itemPaddingUp, int itemPaddingDown) {
        // Later calls return at once until refreshLayout clears the flag.
        if (mFinishInit) {
            return;
        }
        mFinishInit = true;
        addItemViews(x, y, width, height, itemHeight, itemPaddingUp, itemPaddingDown);
    }

    public void onStart() {
        if (mFinishInit) {
            return;
        }
        mFinishInit = true;
        addItemViews();
    }

    /**
     * 再次布局
     */
    public void refreshLayout() {
        // 使 mFinishInit 标志位变为false，使 addItemViews() 生效
        mFinishInit = false;
        // Always rebuilds with the no-argument layout, even when the positioned variant built the
        // menu first.
        onStart();
    }

    public int getCurItemHeight() {
        return mMaxHeight;
    }

    /**
     * 获得当前的菜单真实的width
     *
     */
    public int getMenuWidth() {
        return mWidth;
    }

    /**
     * 获得当前的菜单真实的Height
     *
     */
    public int getMenuHeight() {
        return mHeight;
    }

    /**
     * 初始化itemView
     *
     * @param x              菜单的位置点X
     * @param y              菜单的位置点Y
     * @param width          菜单的宽
     * @param height         菜单的高
     * @param itemHeight
     * @param itemPaddingUp
     * @param itemPaddingDown
     */
    private void addItemViews(int x, int y, int width, int height, int itemHeight, int itemPaddingUp, int itemPaddingDown) {

        // Children are removed first because the same item views are added again, and addView on a
        // view that already has a parent throws.
        removeAllViews();
        mWidth = width;
        mHeight = height;
        addjustItemViews(x, y, itemHeight, itemPaddingUp, itemPaddingDown);
    }

    private void addItemViews() {
        removeAllViews();
        // Widths come from resource dimensions. The starting height is only the vertical padding,
        // and the item loop adds row heights to it. Styles not listed here, including
        // STYLE_BOOKMARK, use the bookmark width and the bookmark dialog margins.
        if (mStyle == STYLE_POPMENU) {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width");
            mHeight = mCenterPopupTopMargin + mCenterPopupBottomMargin;
        } else if (mStyle == STYLE_WECHAT_POPMENU || mStyle == STYLE_READER_POPMENU) {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width_wechat");
            mHeight = mCenterPopupTopMargin + mCenterPopupBottomMargin;
        } else if (mStyle == STYLE_TEXT_CONTEXT) {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width");
            mHeight = mCenterPopupTopMargin + mCenterPopupBottomMargin;
        } else if (mStyle == STYLE_COPY_TEXT) {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width");
            mHeight = mCenterPopupTopMargin + mCenterPopupBottomMargin;
        } else {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width_bookmark");
            mHeight = TESResources.getDimensionPixelSize("bookmark_dialog_margin_top")
                    + TESResources.getDimensionPixelSize("bookmark_dialog_margin_bottom");
        }
        addjustItemViews();

    }

    private void addjustItemViews(int x, int y, int itemHeight, int itemHeightPaddingUp, int itemHeightPaddingDown) {
        // The padding sum is counted once in a row's own height and twice in the slot used to
        // count how many rows fit. Example: itemHeight 40 with paddings 5 and 5 gives an inner
        // height of 50 and a slot of 60.
        int itemPadding = itemHeightPaddingUp + itemHeightPaddingDown;
        int inneritemHeight = itemHeight + itemPadding;
        int itemTotalHeight = inneritemHeight + itemPadding;
        // Stops before the slot height is used as a divisor below.
        if (itemTotalHeight == 0)
            return;
        if (null == mContentList)
            return;
        int selectboxPaddingUp = getPaddingTop();
        int selectboxPaddingDown = getPaddingBottom();
        int selectboxPadding = selectboxPaddingUp
                + selectboxPaddingDown;
        int selectboxMargin = 2;
        int menuHeight = 10;
        // The lowest usable position is 90% of the canvas minus 10. Example: a 1000px canvas gives
        // 890.
        int maxDisplayPosY = (int) (mCanvasHeight
                * 0.9)
                - menuHeight;
        int len = mContentList.size();
        int maxShowCount;
        // A point in the upper half of the usable area (y ≤ (900-50)/2 = 425 on a 1000px canvas)
        // counts slots between y and the lowest position, minus mHeight. Otherwise it counts slots
        // above y. Example: y 200, mHeight 100, slot 60 gives (890-200-100-2)/60 = 9; y 600 gives
        // (600-10-2)/60 = 9.
        if (y <= (mCanvasHeight * 0.9 - 50) / 2) {
            maxShowCount = (maxDisplayPosY - y
                    - mHeight
                    - selectboxMargin)
                    / itemTotalHeight;
        } else {
            maxShowCount = (y - menuHeight
                    - selectboxMargin)
                    / itemTotalHeight;
        }

        // Capped at the list size, which counts hidden items too.
        int indeedShowCount = maxShowCount <= len ? maxShowCount : len;
        int maxSelectHeight = itemTotalHeight
                * indeedShowCount;
        mMaxHeight = maxSelectHeight
                + selectboxPadding
                + selectboxMargin;

        // The stored menu height is the rows plus padding, without the 2px margin included in
        // mMaxHeight.
        mHeight = maxSelectHeight + selectboxPadding;

        int toatalHeight = 0;

        for (int i = 0; i < len; i++) {
            if (mContentList.get(i).getVisibility() == View.VISIBLE) {
                mContentList.get(i).setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, inneritemHeight));
                // After this line inneritemHeight holds the item's current laid-out height, so
                // toatalHeight sums laid-out heights rather than the requested one.
                inneritemHeight = mContentList.get(i).getHeight();

                toatalHeight += inneritemHeight;
                addView(mContentList.get(i));
            }
        }
        for (int i = 0; i < len; i++) {
            if (mContentList.get(i).isFocused()) {
                int ontentScrollY = i * inneritemHeight;
                if (toatalHeight - ontentScrollY < maxSelectHeight) {
                    ontentScrollY = toatalHeight - maxSelectHeight;
                }
                break;
            }
        }
    }

    /**
     * Adds visible items with position-based pressed backgrounds and optional separators. It grows
     * mHeight row by row while the menu stays within maxHeight.
     */
    private void addjustItemViews() {
        int maxHeight = 0;
        int mLineMarginSize = TESResources.getDimensionPixelSize("center_pop_menu_title_line_margin");
        int mLineHeight = TESResources.getDimensionPixelSize("center_pop_menu_line_height");
        if (null == mContentList){
            return;
        }
        boolean isOverScreen = true;

        int len = mContentList.size();
        for (int i = 0; i < len; i++) {
            QBLinearLayout contentItem = mContentList.get(i);
            if (contentItem.getVisibility() != View.VISIBLE) {
                // When the last item is hidden, this drops the last child, normally the separator
                // added after the preceding item, so the menu does not end on a line. It runs only
                // when separators are on and something was already added.
                if (i == (len - 1) && (i > 0) && mIsItemWithUnderline && getChildCount() > 0) {
                    removeViewAt(getChildCount() - 1);
                }
                continue;
            }
            // The pressed background depends on list position: all four corners rounded for a
            // single item, top corners for the first, bottom corners for the last, none in
            // between. Positions count hidden items too.
            if (len == 1) {
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "popup_item_pressed_circular_four_bkg",
                        QBViewResourceManager.UNDEFINED);
            } else if (i == 0) {
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "popup_item_pressed_circular_top_bkg",
                        QBViewResourceManager.UNDEFINED);
            } else if (i == len - 1) {
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "popup_item_pressed_circular_bottom_bkg",
                        QBViewResourceManager.UNDEFINED);
            } else {
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "popup_item_pressed_circular_none_bkg",
                        QBViewResourceManager.UNDEFINED);
            }

            if (mStyle == STYLE_COPY_TEXT || mStyle == STYLE_POPMENU) {
                contentItem.setPadding(TESResources.getDimensionPixelSize("center_pop_menu_item_new_padding_left"), 0, 0, 0);
            }
            // The WeChat and reader styles clear the padding and replace the positional background
            // with their own pressed drawable.
            if (mStyle == STYLE_WECHAT_POPMENU) {
                contentItem.setPadding(0, 0, 0, 0);
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, "file_memu_item_pressed_wechat");
            } else if (mStyle == STYLE_READER_POPMENU) {
                contentItem.setPadding(0, 0, 0, 0);
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, "file_memu_item_pressed");
            }


            // Reads the requested height from the item's layout params, so every visible item must
            // already have LayoutParams with a fixed height.
            int itemHeight = contentItem.getLayoutParams().height;

            if (0 == maxHeight) {
                if ((mStyle == STYLE_POPMENU) || (mStyle == STYLE_COPY_TEXT)) {
                    maxHeight = (int) (mCanvasHeight * 0.9) / (itemHeight + mLineHeight) * (itemHeight + mLineHeight) + mCenterPopupTopMargin + mCenterPopupBottomMargin;
                } else {
                    maxHeight = (int) (mCanvasHeight * 0.9) / (itemHeight + mLineHeight) * (itemHeight + mLineHeight) + TESResources.getDimensionPixelSize("bookmark_dialog_margin_top") + TESResources.getDimensionPixelSize("bookmark_dialog_margin_bottom");
                }
            }

            if (isOverScreen) {
                // The height grows by one row plus one line while it fits. The first row that does
                // not fit takes off the trailing line height and stops growth, but later items are
                // still added and reached by scrolling.
                if (mHeight + itemHeight + mLineHeight <= maxHeight) {
                    mHeight += itemHeight + mLineHeight;
                } else {
                    // 超出最大高度,减去多余的分割线高度
                    mHeight -= mLineHeight;
                    isOverScreen = false;
                }
            }

            this.addView(contentItem);

            // A separator follows each item except the one at the last list position. The WeChat
            // and reader styles use 1px lines; other styles use mLineHeight.
            if (mIsItemWithUnderline && i < len - 1) {
                if (mStyle == STYLE_WECHAT_POPMENU) {
                    QBView underLine = new QBView(getContext());
                    underLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    underLine.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_reader_popup_item_line_normal_wechat");
                    addView(underLine);
                } else if (mStyle == STYLE_READER_POPMENU) {
                    QBView underLine = new QBView(getContext());
                    underLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    underLine.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_reader_popup_item_line_normal_white");
                    addView(underLine);
                } else {
                    QBView underLine = new QBView(getContext());
                    underLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLineHeight));
                    underLine.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_popup_item_line_normal");
                    addView(underLine);
                }
            }
        }
        // This view must already have LayoutParams, since the size is written into the existing
        // object.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = mWidth;
        lp.height = mHeight;
    }


    public void setWindow(Window win) {
        mWindow = win;
    }

    public boolean pointOutOfBounds(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // setWindow must be called first, because the bounds come from that window's decor view.
        final View decorView = mWindow.getDecorView();
        // Coordinates are relative to the view that received the event; anything outside 0..width
        // and 0..height of the decor view counts as outside.
        if ((x < 0) || (y < 0) || (x > decorView.getWidth()) || (y > decorView.getHeight())) {
            return true;
        } else {
            return false;
        }
    }

    public void setItemWithUnderline(boolean isItemWithUnderline) {
        mIsItemWithUnderline = isItemWithUnderline;
    }
}
