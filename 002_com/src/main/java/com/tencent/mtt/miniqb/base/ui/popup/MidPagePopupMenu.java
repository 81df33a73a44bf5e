/*
 * Builds a popup menu over a web view after a long press or a font-size request, picks which
 * actions to list from the hit-test result, and routes each tap to a window, clipboard, selection,
 * font, promotion or download operation. One constructor maps the hit-test type to a menu type and
 * the other takes a menu type directly. Both reach init, which removes the title, clears the
 * window background and has initUI assemble a root LinearLayout of items built by createItem.
 * createItem adds to the menu's pixel width in mPopMenuWidth as it goes, and setLongClickPoint
 * later reads that width to centre the window on the press point, so it must be called after
 * construction. onClick dismisses the menu first and then dispatches on the tapped view's id,
 * which is the ID_* constant that createItem set.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ClipboardManager;
import com.tencent.mtt.miniqb.base.FontSettingManager;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A cancelable dialog that is the click listener for all its own items; when a long-click handler
 * is given, its clearPopupMenu is called before savePopupMenu registers this instance.
 */
public class MidPagePopupMenu extends Dialog implements View.OnClickListener {
    // 弹出菜单类型
    private enum PopupMenuType {
        TYPE_TEXT_LINK,
        TYPE_OTHER,
        TYPE_PIC_LINK,
        TYPE_PIC,
        TYPE_EDIT_TEXT,
        TYPE_FONTSIZE
    }

    // 弹出菜单Item背景样式
    private enum PopupMenuItemBgType {
        TYPE_FULL,
        TYPE_VER_TOP,
        TYPE_VER_MID,
        TYPE_VER_BOTTOM,
        TYPE_HOR_LEFT,
        TYPE_HOR_MID,
        TYPE_HOR_RIGHT
    }

    private static final String TAG = "MidPagePopupMenu";

    // 弹出菜单项id
    private final int ID_OPEN_BACK = 1; // 后台打开
    /**
     * Like ID_OPEN_BACK above, each ID_* value becomes an item view's id through setId, so the
     * values must stay distinct; onClick and getNameByItemId both switch on them.
     */
    private final int ID_OPEN_NEW = 2; // 新窗口打开
    private final int ID_COPY_LINK = 3; // 复制链接地址
    private final int ID_SELECT_COPY = 4; // 选择复制
    private final int ID_TOOLBOX = 5; // 工具箱
    private final int ID_SAVE_OFFLINE_PAGE = 6; // 保存离线网页
    private final int ID_FONTSIZE = 7; // 字体大小
    private final int ID_SAVE_PIC = 8; // 保存图片

    private final int ID_PASTE = 10; // 粘贴
    private final int ID_SELECT = 11; // 选择
    private final int ID_SELECT_ALL = 12; // 全选

    /**
     * The four font-size ids pair with FontSettingManager sizes 1 to 4: initUI marks the row whose
     * size equals the current setting, and onClick writes the matching byte back.
     */
    private final int ID_FONTSIZE_SMALL = 13; // 字体小号
    private final int ID_FONTSIZE_MID = 14; // 字体中号
    private final int ID_FONTSIZE_LARGE = 15; // 字体大号
    private final int ID_FONTSIZE_SUPER_LARGE = 16; // 字体超大号

    // 弹出菜单项根据dpi动态调整
    private final int ITEM_TEXT_SIZE = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_text_size");   // 文字大小
    /**
     * These dimensions, like the text size above, are read from resources when the dialog is
     * constructed and are used directly as pixel values in the width and height arithmetic of
     * createItem.
     */
    private final int ITEM_MIN_HEIGHT = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_min_height"); // 文字对应的最小高度
    private final int ITEM_HOR_PADDING = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_hor_padding"); // 文字左右padding

    private final int ITEM_ICON_LEN = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_icon_len");     // 图标
    private final int ITEM_ICON_RIGHT_MARGIN = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_icon_right_margin"); // 图标距离右边距值

    /**
     * Extra padding on the outer edge of edge items only: above the top item, below the bottom
     * item, left of the leftmost and right of the rightmost, and counted into that item's height
     * or width.
     */
    private final int ITEM_BG_PADDING = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_bg_padding");   // 背景内边距

    // UI
    private MidPageWebView mWebView;
    private Context mContext;

    /**
     * Created lazily in dispatchDraw the first time night mode is drawn, then reused on later
     * draws.
     */
    private ColorDrawable mMaskColor;   // 遮罩背景
    private LinearLayout mLlRootView;   // 菜单根布局

    // 长按事件数据
    private IX5WebViewBase.HitTestResult mHitTestResult;
    /**
     * Registered in the constructors and passed on to the font-size submenu, so the submenu is
     * registered with the same handler.
     */
    private MidPageWebViewLongClickHandler mLongClickHandler;

    /**
     * Press point in web-view coordinates as given to setLongClickPoint; when it is null the
     * window keeps its default position.
     */
    private Point mLongClickPoint;
    /**
     * Reset to 0 in initUI and grown by every createItem call: a vertical menu keeps the widest
     * item, a horizontal one the sum of item widths.
     */
    private int mPopMenuWidth;  // 弹出菜单宽度

    /**
     * Used for menus that do not come from a hit test, such as the font-size submenu; it builds
     * the UI first and only then registers with the handler.
     */
    public MidPagePopupMenu(Context context, MidPageWebView webview, PopupMenuType type, MidPageWebViewLongClickHandler longClickListener) {
        super(context);

        LogUtils.d("tbs-MidPagePopupMenu", "init() menuType = " + type);
        init(context, webview, type);

        mLongClickHandler = longClickListener;
        if (mLongClickHandler != null) {
            // 避免对话框重叠显示
            mLongClickHandler.clearPopupMenu();
            mLongClickHandler.savePopupMenu(this);
        }

        // A back press and a touch outside the menu both cancel it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * long press popup menu构造函数
     *
     * @param context
     * @param webview
     * @param hitTestResult
     * @param longClickListener
     */
    public MidPagePopupMenu(Context context, MidPageWebView webview,
                            IX5WebViewBase.HitTestResult hitTestResult, MidPageWebViewLongClickHandler longClickListener) {
        super(context);

        // The hit-test result is stored inside init so onClick can later derive URLs from it; a
        // null result produces the TYPE_OTHER menu.
        init(context, webview, hitTestResult);
        mLongClickHandler = longClickListener;
        if (mLongClickHandler != null) {
            // 避免对话框重叠显示
            mLongClickHandler.clearPopupMenu();
            mLongClickHandler.savePopupMenu(this);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Maps the hit-test type to a menu type: 7 gives the text-link menu, 5 the picture menu, 9 the
     * edit-box menu and 8 the picture-link menu, while any other type or a null result falls back
     * to TYPE_OTHER; the two picture cases also record a statistic.
     */
    private void init(Context context, MidPageWebView webview, IX5WebViewBase.HitTestResult hitTestResult) {
        this.mHitTestResult = hitTestResult;
        PopupMenuType eMenuType = PopupMenuType.TYPE_OTHER;

        if (mHitTestResult != null) {
            int nType = mHitTestResult.getType();
            LogUtils.d("tbs-MidPagePopupMenu", "init() type = " + nType);
            switch (nType) {
                case 7: // 文字链接
                    eMenuType = PopupMenuType.TYPE_TEXT_LINK;
                    break;
                case 5: // 图片
                    eMenuType = PopupMenuType.TYPE_PIC;
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB74");
                    break;
                case 9: // 编辑框
                    eMenuType = PopupMenuType.TYPE_EDIT_TEXT;
                    break;
                case 8: // 图片链接
                    eMenuType = PopupMenuType.TYPE_PIC_LINK;
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB75");
                    break;
                default:
                    break;
            }
        }
        LogUtils.d("tbs-MidPagePopupMenu", "init() menuType = " + eMenuType);
        // Delegates to the type-based init, so both constructors share one UI path.
        init(context, webview, eMenuType);
    }

    /**
     * Order matters here: the no-title feature has to be requested before setContentView, and
     * mContext and mWebView have to be set before initUI, which uses them to create views and to
     * probe the clipboard and input field.
     */
    private void init(Context context, MidPageWebView webview, PopupMenuType eMenuType) {
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        mWebView = webview;

        // 设置Dialog背景透明，否则菜单的圆角就显示不出来，就跟直角一样。
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        initUI(eMenuType);
        // The root carries the layout params with the width that initUI computed.
        setContentView(mLlRootView);
    }

    /**
     * 初始化UI
     */
    private void initUI(PopupMenuType eMenuType) {
        // Stays null for every menu type; only the font-size case passes an icon name, for the
        // currently chosen row, so all other items show text only.
        String picResName = null;   // 图片资源名
        mPopMenuWidth = 0;  // 弹出菜单宽度
        // 根布局
        mLlRootView = new LinearLayout(mContext) {
            // Draws the night mask after the children so it darkens the items as well as their
            // backgrounds; in day mode, or when no mid page exists, nothing extra is drawn.
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                boolean bNight = false;
                if (MidPageController.mMidPage != null) {
                    // 白天黑夜模式切换
                    bNight = !MidPageController.mMidPage.isDayMode();
                }

                if (bNight) {
                    if (mMaskColor == null) {
                        mMaskColor = new ColorDrawable(0x80000000); // 黑夜模式使用黑色遮罩
                    }

                    // Bounds are set on every draw because the root's size is only known after
                    // layout and may change.
                    mMaskColor.setBounds(0, 0, getWidth(), getHeight());
                    mMaskColor.draw(canvas);
                }
            }
        };

        // Each vertical case gives TOP to the first item, BOTTOM to the last and MID to the rest
        // so the rounded backgrounds join up; a new item must keep that pattern.
        switch (eMenuType) {
            case TYPE_TEXT_LINK:
                // 文字链接
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                mLlRootView.addView(createItem(ID_OPEN_BACK, PopupMenuItemBgType.TYPE_VER_TOP, picResName, this));
                mLlRootView.addView(createItem(ID_OPEN_NEW, PopupMenuItemBgType.TYPE_VER_MID, picResName, this));
                mLlRootView.addView(createItem(ID_COPY_LINK, PopupMenuItemBgType.TYPE_VER_BOTTOM, picResName, this));

                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB35");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB106");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB128");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB129");
                break;

            case TYPE_OTHER:
                // 其它（非文字非图片）
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                // The generic menu starts with select-copy and ends with the font-size entry,
                // whose click opens the font-size submenu.
                mLlRootView.addView(createItem(ID_SELECT_COPY, PopupMenuItemBgType.TYPE_VER_TOP, picResName, this));
                mLlRootView.addView(createItem(ID_TOOLBOX, PopupMenuItemBgType.TYPE_VER_MID, picResName, this));
                mLlRootView.addView(createItem(ID_SAVE_OFFLINE_PAGE, PopupMenuItemBgType.TYPE_VER_MID, picResName, this));
                mLlRootView.addView(createItem(ID_FONTSIZE, PopupMenuItemBgType.TYPE_VER_BOTTOM, picResName, this));

                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB36");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB76");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB83");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB106");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB107");
                break;

            case TYPE_PIC_LINK:
                // 图片链接
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                mLlRootView.addView(createItem(ID_OPEN_BACK, PopupMenuItemBgType.TYPE_VER_TOP, picResName, this));
                mLlRootView.addView(createItem(ID_OPEN_NEW, PopupMenuItemBgType.TYPE_VER_MID, picResName, this));
                mLlRootView.addView(createItem(ID_SAVE_PIC, PopupMenuItemBgType.TYPE_VER_BOTTOM, picResName, this));

                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB36");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB128");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB129");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB131");
                break;

            case TYPE_PIC:
                // 图片
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                // The picture menu has no open or copy items, only save picture, offline save and
                // toolbox.
                mLlRootView.addView(createItem(ID_SAVE_PIC, PopupMenuItemBgType.TYPE_VER_TOP, picResName, this));
                mLlRootView.addView(createItem(ID_SAVE_OFFLINE_PAGE, PopupMenuItemBgType.TYPE_VER_MID, picResName, this));
                mLlRootView.addView(createItem(ID_TOOLBOX, PopupMenuItemBgType.TYPE_VER_BOTTOM, picResName, this));

                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB36");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB83");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB76");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB131");
                break;

            case TYPE_EDIT_TEXT:
                // 编辑框
                mLlRootView.setOrientation(LinearLayout.HORIZONTAL);
                // 剪切板不为空则显示粘贴选项
                List<Integer> ls = new ArrayList<Integer>(3);
                // Paste is offered only when the clipboard, read through the application context,
                // holds non-empty text.
                if (!TextUtils.isEmpty(ClipboardManager.getInstance().getText(mContext.getApplicationContext()))) {
                    LogUtils.d("tbs-MidPagePopupMenu", "TYPE_EDIT_TEXT 可以粘贴");
                    ls.add(ID_PASTE);
                }

                // Select and select-all need a web view, a focused input that is not a password
                // field, and non-empty candidate text in it.
                if (mWebView != null && !mWebView.inputNodeIsPasswordType() && !TextUtils.isEmpty(mWebView.getFocusCandidateText())) {
                    LogUtils.d("tbs-MidPagePopupMenu", "TYPE_EDIT_TEXT 可以选择+全选");
                    ls.add(ID_SELECT);
                    ls.add(ID_SELECT_ALL);
                }

                // Positions are chosen by index: three items become LEFT, MID, RIGHT; two become
                // LEFT, RIGHT; one item hits only the i == 0 branch and gets LEFT; with none the
                // menu is empty and its width stays 0.
                int nSize = ls.size();
                for (int i = 0; i < nSize; i++) {
                    if (i == 0) {
                        mLlRootView.addView(createItem(ls.get(i), PopupMenuItemBgType.TYPE_HOR_LEFT, picResName, this));
                    } else if (i == nSize - 1) {
                        mLlRootView.addView(createItem(ls.get(i), PopupMenuItemBgType.TYPE_HOR_RIGHT, picResName, this));
                    } else {
                        mLlRootView.addView(createItem(ls.get(i), PopupMenuItemBgType.TYPE_HOR_MID, picResName, this));
                    }
                }

                break;

            case TYPE_FONTSIZE:
                // 字体大小，当前字号显示选中图标
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                // The current size decides which row gets the selected icon; for example a setting
                // of 3 puts the icon on the large row only, and a value outside 1 to 4 marks no
                // row.
                int nFontSize = FontSettingManager.getInstance().getFontSize();
                mLlRootView.addView(createItem(ID_FONTSIZE_SMALL, PopupMenuItemBgType.TYPE_VER_TOP,
                        nFontSize == 1 ? "x5_popup_item_selected_normal" : null, this));

                mLlRootView.addView(createItem(ID_FONTSIZE_MID, PopupMenuItemBgType.TYPE_VER_MID,
                        nFontSize == 2 ? "x5_popup_item_selected_normal" : null, this));

                mLlRootView.addView(createItem(ID_FONTSIZE_LARGE, PopupMenuItemBgType.TYPE_VER_MID,
                        nFontSize == 3 ? "x5_popup_item_selected_normal" : null, this));

                mLlRootView.addView(createItem(ID_FONTSIZE_SUPER_LARGE, PopupMenuItemBgType.TYPE_VER_BOTTOM,
                        nFontSize == 4 ? "x5_popup_item_selected_normal" : null, this));
                break;

            default:
                break;
        }

        // Applies the width accumulated by the createItem calls above, so it must run after all
        // items have been added.
        mLlRootView.setLayoutParams(new ViewGroup.LayoutParams(mPopMenuWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /**
     * 创建一个Item
     *
     * @param nId
     * @param eBgType
     * @param picResName
     * @return
     */
    private LinearLayout createItem(int nId, PopupMenuItemBgType eBgType, String picResName, View.OnClickListener listener) {
        // The id is how onClick tells items apart, since every item shares the same listener.
        LinearLayout llMenuItem = new LinearLayout(mContext);
        llMenuItem.setId(nId);
        llMenuItem.setOrientation(LinearLayout.HORIZONTAL);

        // Width starts at 0 and collects edge padding, text width and icon width; height starts at
        // the minimum and gains edge padding for top and bottom items.
        int nItemWidth = 0;
        int nItemHeight = ITEM_MIN_HEIGHT;
        boolean bVer = true;

        // 根据菜单项所处位置设置背景
        switch (eBgType) {
            case TYPE_FULL:
                bVer = false;
                llMenuItem.setGravity(Gravity.CENTER);
                llMenuItem.setPadding(ITEM_BG_PADDING, ITEM_BG_PADDING, ITEM_BG_PADDING, ITEM_BG_PADDING);
                llMenuItem.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_popup_menu_item_bg_full"));
                // Full items are padded on all four sides, so both width and height grow by twice
                // the padding.
                nItemWidth = nItemWidth + (ITEM_BG_PADDING << 1);
                nItemHeight = nItemHeight + (ITEM_BG_PADDING << 1);
                break;

            case TYPE_VER_TOP:
                llMenuItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                llMenuItem.setPadding(0, ITEM_BG_PADDING, 0, 0);
                llMenuItem.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_popup_menu_item_bg_top"));
                // For example, with a minimum height of 40 px and padding of 4 px, a top item is
                // 44 px tall while a middle item stays 40 px.
                nItemHeight = nItemHeight + ITEM_BG_PADDING;
                break;

            case TYPE_VER_MID:
                llMenuItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                llMenuItem.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_popup_menu_item_bg_mid"));
                break;

            case TYPE_VER_BOTTOM:
                llMenuItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                llMenuItem.setPadding(0, 0, 0, ITEM_BG_PADDING);
                llMenuItem.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_popup_menu_item_bg_bottom"));
                nItemHeight = nItemHeight + ITEM_BG_PADDING;
                break;

            case TYPE_HOR_LEFT:
                bVer = false;
                llMenuItem.setGravity(Gravity.CENTER);
                llMenuItem.setPadding(ITEM_BG_PADDING, 0, 0, 0);
                llMenuItem.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_popup_menu_item_bg_left"));
                // Only the outer edge is padded, so a left or right item is one padding wider than
                // a middle item with the same text.
                nItemWidth = nItemWidth + ITEM_BG_PADDING;
                break;

            case TYPE_HOR_MID:
                bVer = false;
                llMenuItem.setGravity(Gravity.CENTER);
                llMenuItem.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_popup_menu_item_bg_mid"));
                break;

            case TYPE_HOR_RIGHT:
                bVer = false;
                llMenuItem.setGravity(Gravity.CENTER);
                llMenuItem.setPadding(0, 0, ITEM_BG_PADDING, 0);
                llMenuItem.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_popup_menu_item_bg_right"));
                nItemWidth = nItemWidth + ITEM_BG_PADDING;
                break;

            default:
                break;
        }

        // A null listener yields an item that cannot be clicked or focused; every call in this
        // class passes this dialog.
        if (listener != null) {
            llMenuItem.setClickable(true);
            llMenuItem.setFocusable(true);
            llMenuItem.setOnClickListener(listener);
        } else {
            llMenuItem.setClickable(false);
            llMenuItem.setFocusable(false);
        }

        // Ids without a name get no text view and so add nothing to the width.
        String strItemName = getNameByItemId(nId);
        if (!TextUtils.isEmpty(strItemName)) {
            TextView tvName = new TextView(mContext);
            tvName.setGravity(Gravity.CENTER);
            tvName.setIncludeFontPadding(false);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
            tvName.setTextColor(Color.WHITE);
            tvName.setText(strItemName);
            llMenuItem.addView(tvName);

            // 计算文字的宽度
            final int txtWidth = (int) tvName.getPaint().measureText(strItemName) + (ITEM_HOR_PADDING << 1);
            // Text width is the measured string plus horizontal padding on both sides; for
            // example, text measuring 60 px with 12 px padding gives 84 px, and a left item with 4
            // px edge padding reaches 88 px.
            nItemWidth = nItemWidth + txtWidth;

            // The text view is given exactly that width so the computed total matches what is laid
            // out.
            LinearLayout.LayoutParams tvNameLP = new LinearLayout.LayoutParams(txtWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvName.setLayoutParams(tvNameLP);
        }

        // The icon is added only when the name is non-empty and resolves to a drawable; otherwise
        // it does not count toward the width.
        Drawable tmpDrawable = null;
        if (!TextUtils.isEmpty(picResName)) {
            tmpDrawable = TESResources.getDrawable(picResName);
            if (tmpDrawable != null) {
                ImageView ivPic = new ImageView(mContext);
                LinearLayout.LayoutParams ivPicLP = new LinearLayout.LayoutParams(ITEM_ICON_LEN, ITEM_ICON_LEN);
                ivPicLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                ivPicLP.rightMargin = ITEM_ICON_RIGHT_MARGIN;
                ivPic.setLayoutParams(ivPicLP);
                ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
                ivPic.setImageDrawable(tmpDrawable);
                llMenuItem.addView(ivPic);

                // The icon's size and its right margin both count toward the item width.
                nItemWidth = nItemWidth + ITEM_ICON_LEN + ITEM_ICON_RIGHT_MARGIN;
            }
        }

        LogUtils.d("tbs-MidPagePopupMenu", "itemWidth = " + nItemWidth);
        // Vertical items fill the menu width, so the menu takes the widest item; other items keep
        // their own width and the menu becomes their sum. For example, items of 88, 60 and 88 px
        // give a 236 px horizontal menu but an 88 px vertical one.
        if (bVer) {
            llMenuItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nItemHeight));
            if (nItemWidth > mPopMenuWidth) {
                mPopMenuWidth = nItemWidth;
            }
        } else {
            llMenuItem.setLayoutParams(new LinearLayout.LayoutParams(nItemWidth, nItemHeight));
            mPopMenuWidth += nItemWidth;
        }

        return llMenuItem;
    }

    /**
     * 通过菜单项的id找到对应的name
     *
     * @param nItemID
     * @return
     */
    private String getNameByItemId(int nItemID) {
        // Stays null for an id without a label, which createItem treats as no text.
        String strName = null;
        switch (nItemID) {
            case ID_OPEN_BACK:
                strName = "后台打开";
                break;
            case ID_OPEN_NEW:
                strName = "新窗口打开";
                break;
            case ID_COPY_LINK:
                strName = "复制链接地址";
                break;
            case ID_SELECT_COPY:
                strName = "选择复制";
                break;
            case ID_TOOLBOX:
                strName = "工具箱";
                break;
            case ID_SAVE_OFFLINE_PAGE:
                strName = "保存离线网页";
                break;
            case ID_FONTSIZE:
                strName = "字体大小";
                break;
            case ID_SAVE_PIC:
                strName = "保存图片";
                break;

            case ID_PASTE:
                strName = "粘贴";
                break;
            case ID_SELECT:
                strName = "选择";
                break;
            case ID_SELECT_ALL:
                strName = "全选";
                break;

            case ID_FONTSIZE_SMALL:
                strName = "小号";
                break;

            case ID_FONTSIZE_MID:
                strName = "中号";
                break;
            case ID_FONTSIZE_LARGE:
                strName = "大号";
                break;

            case ID_FONTSIZE_SUPER_LARGE:
                strName = "超大号";
                break;

            default:
                break;
        }
        return strName;
    }

    /**
     * 设置长按选择对话框坐标值
     *
     * @param longClickPoint
     */
    public void setLongClickPoint(Point longClickPoint) {
        // Stores the point and then turns it into a window position; a null point leaves the
        // window attributes unchanged.
        this.mLongClickPoint = longClickPoint;
        if (mLongClickPoint != null) {
            int[] nLocations = new int[2];
            mWebView.getView().getLocationInWindow(nLocations); // 长按坐标相对于WebView, 转换为窗口坐标

            // Adds the press offset to the web view's window location; for example, a view at (0,
            // 100) and a press at (200, 300) give (200, 400).
            nLocations[0] = nLocations[0] + mLongClickPoint.x;
            nLocations[1] = nLocations[1] + mLongClickPoint.y;

            final WindowManager.LayoutParams windowLP = getWindow().getAttributes();
            windowLP.gravity = Gravity.LEFT | Gravity.TOP;
            // Shifts left by half the menu width so the menu is centred on the press horizontally
            // with its top at the press; for example, x = 200 with a 160 px menu becomes 120. This
            // relies on mPopMenuWidth having been set by initUI.
            windowLP.x = nLocations[0] - (mPopMenuWidth >> 1); // 修正弹出对话框坐标, 居中显示
            windowLP.y = nLocations[1];
            windowLP.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowLP.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Pushes the changed attributes to the window through its callback when one is set.
            if (getWindow().getCallback() != null) {
                getWindow().getCallback().onWindowAttributesChanged(windowLP);
            }
        }
    }

    /**
     * Copies the URL derived from the hit test, or the current page URL when none can be derived,
     * then shows a toast; without a web view nothing happens.
     */
    private void copyLink() {
        if (mWebView != null) {
            Context context = mContext.getApplicationContext();
            final String strSrcUrl = getUrl(mHitTestResult);
            if (!TextUtils.isEmpty(strSrcUrl)) {
                ClipboardManager.getInstance().setText(context, strSrcUrl);
            } else {
                // 如果获取不到链接地址, 则复制当前页面的Url
                ClipboardManager.getInstance().setText(context, mWebView.getUrl());
            }

            MttToaster.show("已复制到剪贴板", 0);
        }
    }

    /**
     * 粘贴
     */
    private void pasteText() {
        // Reads the clipboard text and passes it to the web view as it is; without a web view
        // nothing happens.
        if (mWebView != null) {
            Context context = mContext.getApplicationContext();
            String strContext = ClipboardManager.getInstance().getText(context);
            mWebView.pasteText(strContext);
        }
    }

    /**
     * 进入选择模式
     *
     * @param bAllSelect
     */
    private void enterSelectionMode(boolean bAllSelect) {
        // true selects all of the input, false starts an ordinary selection.
        if (mWebView != null) {
            mWebView.enterSelectionMode(bAllSelect);
        }
    }

    /**
     * 从WebView长按事件获取HTTP链接
     *
     * @param webViewHitTestResult
     * @return
     */
    public static String getUrl(IX5WebViewBase.HitTestResult webViewHitTestResult) {
        // Returns null for a null result, an unhandled type, or data of an unexpected class.
        String strUrl = null;
        if (webViewHitTestResult != null) {
            // Type 5 reads the picture URL from image data, type 8 the anchor href from
            // image-anchor data, and type 7 the result's extra string; these are the types init
            // maps to the picture, picture-link and text-link menus.
            switch (webViewHitTestResult.getType()) {
                case 5: // 图片
                    final Object data = webViewHitTestResult.getData();
                    if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
                        IX5WebViewBase.HitTestResult.ImageData imageData = (IX5WebViewBase.HitTestResult.ImageData) data;
                        strUrl = imageData.mPicUrl;
                    }
                    break;
                case 8: // 图片链接
                    final Object longClkData = webViewHitTestResult.getData();
                    if (longClkData instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                        IX5WebViewBase.HitTestResult.ImageAnchorData anchorData = (IX5WebViewBase.HitTestResult.ImageAnchorData) longClkData;
                        strUrl = anchorData.mAHref;
                    }
                    break;
                case 7: // 文字链接
                    strUrl = webViewHitTestResult.getExtra();
                    break;
                default:
                    break;
            }

        }
        return strUrl;
    }

    /**
     * 弹出升级QQ浏览器的推广对话框
     */
    private void showPromoteDialog(String bannerPicName, String strStatIDInstalling, String strStatIDInstall, int nPluginID) {
        // Both the mid page and the host activity are used below, so nothing is shown if either is
        // missing.
        if (MidPageController.mMidPage == null || BaseUiManager.getInstance().getHostActivity() == null) {
            return;
        }

        // 弹出定制框
        String strName = "升级最新版QQ浏览器";
        String strInfo = "1. 页内查找、整页截图，更便捷；\n2. 快捷翻译、护眼色，更舒心；\n3. 保存离线网页功能，省流量；\n4. 汇聚全网热门视频，尽情看；\n5. 百万小说一搜就有，追新快；\n6. 热门手机游戏，免安装，送礼包。";
        String strReadyBtn = "立即升级";

        // The statistics bundle holds the window manager's current position id, a fixed feature id
        // and a function id chosen by nPluginID.
        Bundle statBundle = new Bundle();
        statBundle.putString("param_key_positionid",
                Integer.toString(MidPageController.getInstance().getWindowManager().getCurrentPositionId()));    //页面id
        statBundle.putString("param_key_featureid", "MiniQB");      //功能id
        // Callers pass the ID_TOOLBOX or ID_SAVE_OFFLINE_PAGE value here, 5 or 6; any other value
        // adds no function id.
        if (nPluginID == 5) {
            //工具箱
            statBundle.putString("param_key_functionid", "0103");
        } else if (nPluginID == 6) {
            //保存离线网页
            statBundle.putString("param_key_functionid", "0102");
        }

        Drawable bannerDrawable = TESResources.getDrawable(bannerPicName);
        // Hands the texts, banner and statistics ids to the download manager, anchored on the host
        // activity and the mid page's dialog.
        DownloadManager.getInstance().updateQBInMidpage(BaseUiManager.getInstance().getHostActivity(),
                strName, strInfo, strReadyBtn, bannerDrawable,
                false, false,
                strStatIDInstalling, strStatIDInstall, null, statBundle,
                MidPageController.mMidPage.getMyDialog(), null, false, null);

        //统计
        if ("AATQB57".equals(strStatIDInstalling)) {
            //工具箱被点击
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB89");
        } else if ("AATQB54".equals(strStatIDInstalling)) {
            //保存离线网页被点击
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB90");
        }
    }

    /**
     * Every branch dismisses first, so the menu is gone before any window, dialog or submenu it
     * opens; the ids matched here are those createItem gave the item views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID_OPEN_BACK:
                dismiss();
                final com.tencent.mtt.miniqb.base.WindowManager windowManager = MidPageController.getInstance().getWindowManager();
                Context context = BaseUiManager.getInstance().getHostActivity();
                if (windowManager != null && context != null) {
                    final String strSrcUrl = getUrl(mHitTestResult);
                    if (!TextUtils.isEmpty(strSrcUrl)) {
                        // When the hit test yields no URL, the home page opens instead;
                        // ID_OPEN_NEW uses the same fallback.
                        windowManager.openUrlInNewWindowBg(strSrcUrl, context);
                    } else {
                        windowManager.openUrlInNewWindowBg(MidPageController.QB_HOME_PAGE, context);
                    }

                    if (MidPageController.mMidPage != null) {
                        MidPageController.mMidPage.startToolBarOpenBackAnim();
                    }

                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB47");
                break;

            case ID_OPEN_NEW:
                dismiss();

                final com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
                if (windowMgr != null) {
                    final String strUrl = getUrl(mHitTestResult);
                    final Context contextt = BaseUiManager.getInstance().getHostActivity();
                    if (contextt != null) {
                        if (!TextUtils.isEmpty(strUrl)) {
                            windowMgr.openUrlInNewWindow(strUrl, contextt, false);
                        } else {
                            windowMgr.openUrlInNewWindow(MidPageController.QB_HOME_PAGE, contextt, false);
                        }
                        // Refreshes the window count after a foreground window has been opened.
                        MultiWindowController.getInstance().updateMultiWndNum();
                    }
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB50");
                break;

            case ID_COPY_LINK:
                dismiss();
                copyLink();
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB82");
                break;

            case ID_SELECT_COPY:
                dismiss();
                enterSelectionMode(false);
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB81");
                break;

            case ID_TOOLBOX: //工具箱
                dismiss();
                showPromoteDialog("x5_midpage_plugin_promote_banner", "AATQB57", "AATQB58", 5);
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB56");
                break;

            case ID_SAVE_OFFLINE_PAGE: //保存离线网页
                dismiss();
                showPromoteDialog("x5_midpage_plugin_promote_banner", "AATQB54", "AATQB55", 6);
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB53");
                break;

            case ID_FONTSIZE:
                dismiss();
                // Opens the font-size submenu with the same handler; it is placed at the
                // single-press point when the result came from a single press, otherwise at the
                // hit-test point, and left unplaced without a hit-test result. It is shown only
                // when a web view exists.
                MidPagePopupMenu popupMenu = new MidPagePopupMenu(mContext, mWebView, PopupMenuType.TYPE_FONTSIZE, mLongClickHandler);
                if (mWebView != null) {
                    popupMenu.setLongClickPoint(mHitTestResult == null ? null
                            : (mHitTestResult.isFromSinglePress() ? mWebView.getSinglePressPoint() : mHitTestResult.getHitTestPoint()));
                    popupMenu.show();
                }

                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB80");
                break;

            case ID_SAVE_PIC:
                dismiss();
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB85");
                // Saving is delegated to a download handler built from the hit test and the web
                // view.
                PictureDownloadHandler pictureDownloadHandler = new PictureDownloadHandler(mContext, mHitTestResult, mWebView);
                pictureDownloadHandler.startDownload();
                break;

            case ID_PASTE:
                // 粘贴
                dismiss();
                pasteText();
                break;

            case ID_SELECT:
                dismiss();
                // 选择
                enterSelectionMode(false);
                break;

            case ID_SELECT_ALL:
                dismiss();
                // 全选
                enterSelectionMode(true);
                break;

            //字体大小
            case ID_FONTSIZE_SMALL:
                dismiss();
                // Writes the chosen size; the numbers match those initUI compares with to place
                // the selected icon.
                FontSettingManager.getInstance().setFontSize((byte) 1);
                break;
            case ID_FONTSIZE_MID:
                dismiss();
                FontSettingManager.getInstance().setFontSize((byte) 2);
                break;
            case ID_FONTSIZE_LARGE:
                dismiss();
                FontSettingManager.getInstance().setFontSize((byte) 3);
                break;
            case ID_FONTSIZE_SUPER_LARGE:
                dismiss();
                FontSettingManager.getInstance().setFontSize((byte) 4);
                break;

            default:
                break;
        }
    }

}
