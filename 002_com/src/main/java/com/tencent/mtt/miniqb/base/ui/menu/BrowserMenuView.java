/*
 * Builds the browser's pop-up menu panel as a vertical LinearLayout holding one grid page of
 * icon-and-label buttons, and routes taps on those buttons to page, window and download actions.
 * The constructor reads the screen size and dimension resources and fixes the item ID order;
 * prepareContent must then be called to create the items, place them in a four-column MenuItemPage
 * and set their icons, and updateStatus can be called afterwards to restyle the night-mode,
 * full-screen, update and download items from current controller state. Each item's view ID is its
 * menu ID, which is how loadResource, updateStatus, getTextById and onClick pick the item's icon,
 * label and action. While the menu shows, back and menu keys are consumed to hide it, and in night
 * mode a translucent mask is painted over all children.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.functionwindow.IFunctionWindow;
import com.tencent.mtt.miniqb.base.ui.functionwindow.MiniQBFunctionWindow;
import com.tencent.mtt.miniqb.base.ui.page.MiniQBSettingPage;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.RedSpotImageView;
import com.tencent.mtt.miniqb.download.business.DownloadView;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so every MenuItem made by createItem shares the single
 * onClick handler, which switches on the clicked view's ID.
 */
public class BrowserMenuView extends LinearLayout implements View.OnClickListener {
    /*
     * 夜间模式下的遮罩色
     */
    public static final int NIGHTMODE_MASK_COLOR = 0x80000000;
    /*
     * 菜单类型（普通首页Portrait）
     */
    static final int MENU_TYPE_NORM_PORTRAIT = 1;

    /**
     * All three menu types give the same height in getContentHeight; any other type value yields
     * zero.
     */
    static final int MENU_TYPE_NORM_PORTRAIT_EXCLUDE_HEADVIEW = 2;

    static final int MENU_TYPE_NORM_LANDSCAPE = 3;

    /*
     * 普通菜单项ID
     */
    public static final int MENU_ID_NIGHTMODE = 101;// 夜间模式
    /**
     * These values are also set as the view IDs of the menu items, so they must stay distinct from
     * each other and from the VIEW_ID values; only the eight added in initData are actually shown.
     */
    public static final int MENU_ID_SETTINGS = 102;// 设置
    public static final int MENU_ID_FULLSCREEN = 103;// 全屏
    public static final int MENU_ID_UPDATE = 104;// 升级
    public static final int MENU_ID_ADD_BOOKMARK = 105;// 添加书签
    public static final int MENU_ID_BOOKMARK = 106; // 书签管理
    public static final int MENU_ID_DOWNLOAD = 107;// 文件下载
    public static final int MENU_ID_REFRESH = 108;// 刷新
    public static final int MENU_ID_SHARE = 110; // 分享
    public static final int MENU_ID_TOOLBOX = 111;// 工具箱
    public static final int MENU_ID_EXIT = 112;// 退出

    /*
     * View ID
     */
    static final int VIEW_ID_NORM_MENU_LOWER_PAGE = 11;
    static final int VIEW_ID_NORM_MENU_LINE = 12;
    static final int VIEW_ID_NORM_MENU_UPPER_PAGE = 13;

    /*
     * 二级页面相关常量
     */
    private static final int NORM_MENU_ITEM_COUNT_PER_ROW = 4;// 每行4个子菜单

    /**
     * These values equal MenuItem.TYPE_ONLY_IMAGE and TYPE_TEXT_IMAGE, because createItem passes
     * the grid type straight into the MenuItem constructor, so the two pairs must stay in step.
     */
    private static final int GRID_TYPE_NOMR_ONLY_IMG = 1;
    private static final int GRID_TYPE_NORM_TEXT_IMG = 2;

    /**
     * Matches mUpperPageHeight being set to 0 in init, so the upper section adds nothing to the
     * content height.
     */
    private static final int NORM_MENU_UPPER_ITEM_COUNT = 0;// 上面那个区域，空着
    /**
     * Caps how many IDs buildNonPadBrowserPage turns into items; with four columns, eight items
     * fill exactly two rows.
     */
    private static final int NORM_MENU_LOWER_ITEM_COUNT = 8;// 下面那个区域，8个子菜单

    /**
     * Set to 1 in init and only added into getContentHeight.
     */
    private int mLineHeight;// 菜单布局中水平短线的高度
    private int mUpperPageHeight;// 上半部分的区间的高度（为了占位）
    private int mGridTypeNormOnlyImgLen;// 单行网格形式下的图片区的长/宽
    private int mLowerPageHeight;// 下面的区域的高度
    private int mLowerPageItemLen;// 下面区域的子项的高度/宽度
    private int mGridTypeImgTextHeight;// 单行网格形式中“图标+文字”模式下图标的高度
    private int mGridTypeImgTextWidth;// 单行网格形式中“图标+文字”模式下图标的宽度
    private int mGridTypeNormImgTxtMargin;// 单行网格形式中“图标+文字”模式下图标和文字的间距

    /**
     * Holds the shorter screen side, so the reported width does not change with orientation.
     */
    private int mScreenWidth;

    /**
     * Resources come from the TESResources resource context rather than from the view's own
     * context, so every dimension lookup in this class goes through it.
     */
    Resources res;
    /*
     * 两侧最外边距
     */
    int mHorBorderMargin;
    /*
     * 上下最外边距
     */
    int mTopBorderMargin;
    int mHorMargin;
    /*
     * 上一级页
     */
    MenuItemPage mUpperPage;
    /*
     * 下一级页
     */
    MenuItemPage mLowerPage;
    View mVLine;

    View mFirstFocus;
    Paint mPaint;

    /**
     * Order of this list fixes grid positions: the first four IDs form the top row and the next
     * four the bottom row.
     */
    private List<Integer> mItemIDs;
    /**
     * Stays null until buildNonPadBrowserPage finds at least one ID, which is why loadResource and
     * updateStatus null-check it.
     */
    private List<MenuItem> mContentItemList;// item element list
    /**
     * Created lazily on the first night-mode draw and reused on later draws.
     */
    private Drawable mMask;
    private int mUpdateClickNum = 0;
    private Context mContext;

    /**
     * Order matters: res must be assigned before init, because init reads every dimension through
     * it; no item views exist until prepareContent runs.
     */
    public BrowserMenuView(Context context) {
        super(context);
        mContext = context;
        res = TESResources.getResourceContext().getResources();
        init();
    }

    /**
     * 获取中间内容区视图高度
     */
    public int getContentHeight(int type) {

        int contentHeight = 0;
        switch (type) {
            case MENU_TYPE_NORM_PORTRAIT:
            case MENU_TYPE_NORM_PORTRAIT_EXCLUDE_HEADVIEW:
            case MENU_TYPE_NORM_LANDSCAPE:
                // With mUpperPageHeight at 0 and mLineHeight at 1, this is the lower page height
                // plus one pixel; for example a 200 px lower page gives 201.
                contentHeight = mUpperPageHeight + mLowerPageHeight + mLineHeight;
                break;

            default:
                break;
        }
        return contentHeight;
    }

    /**
     * Ignores the type and returns the shorter screen side; for example a 1080 by 1920 screen
     * gives 1080 in either orientation.
     */
    protected int getContentWidth(int type) {
        return mScreenWidth;
    }

    /**
     * 初始化布局信息
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        int screenHeight, screenWidth;
        screenWidth = GdiMeasureImpl.getScreenWidth(mContext);
        screenHeight = GdiMeasureImpl.getScreenHeight(mContext);

        // Taking the minimum keeps the menu width the same whether the device is held upright or
        // sideways.
        mScreenWidth = Math.min(screenWidth, screenHeight);
        // init common
        mLineHeight = 1;
        mUpperPageHeight = 0;

        // Each dimension is resolved by name at run time through TESResources, and
        // getDimensionPixelSize rounds the value to whole pixels.
        mGridTypeNormOnlyImgLen = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                "x5_midpage_menu_grid_type_norm_only_img_length", "dimen"));

        mLowerPageHeight = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                "x5_midpage_menu_lower_page_height", "dimen"));
        mLowerPageItemLen = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                "x5_midpage_menu_lower_page_item_height", "dimen"));
        mGridTypeImgTextHeight = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                "x5_midpage_menu_grid_type_norm_img_height", "dimen"));
        mGridTypeImgTextWidth = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                "x5_midpage_menu_grid_type_norm_img_width", "dimen"));
        mGridTypeNormImgTxtMargin = res.getDimensionPixelSize(TESResources
                .loadIdentifierResource("x5_midpage_menu_grid_type_norm_img_txt_margin", "dimen"));

        // Only fills the ID list; the item views are built later by prepareContent.
        initData();
    }

    private void initData() {
        // With four columns the top row becomes night mode, settings, full screen and update, and
        // the bottom row download, share, refresh and exit. Bookmark, add-bookmark and toolbox
        // have icons, labels and click handling but are not in this list, so they never appear.
        mItemIDs = new ArrayList<Integer>();
        mItemIDs.add(MENU_ID_NIGHTMODE);// 夜间模式
        mItemIDs.add(MENU_ID_SETTINGS);// 设置
        mItemIDs.add(MENU_ID_FULLSCREEN);// 全屏
        mItemIDs.add(MENU_ID_UPDATE); // 升级
        mItemIDs.add(MENU_ID_DOWNLOAD); // 文件下载
        mItemIDs.add(MENU_ID_SHARE);// 分享
        mItemIDs.add(MENU_ID_REFRESH); // 刷新
        mItemIDs.add(MENU_ID_EXIT);// 退出
    }

    /**
     * 准备页面内容
     */
    public void prepareContent() {
        // Builds the items first because loadResource walks mContentItemList, which
        // buildNonPadBrowserPage fills. Each call creates a new page and item list and adds the
        // page as another child, replacing the mLowerPage and mContentItemList references.
        if (mItemIDs != null) {
            buildNonPadBrowserPage(false);
            loadResource();
        }
    }

    /*
     * 创建上、下一级页，垂直分割
     */
    private void buildNonPadBrowserPage(boolean isLandscape) {
        mHorBorderMargin = UIUtils.dp2px(8, mContext);
        mTopBorderMargin = UIUtils.dp2px(8, mContext);
        // The literal 4 is the column count and matches NORM_MENU_ITEM_COUNT_PER_ROW.
        mLowerPage = new MenuItemPage(mContext, mHorBorderMargin, mTopBorderMargin, 4);
        mLowerPage.setId(VIEW_ID_NORM_MENU_LOWER_PAGE);
        // The page fills the menu; its rows then split that height equally through their weights.
        LayoutParams lowerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLowerPage.setLayoutParams(lowerLP);
        mLowerPage.setGravity(Gravity.CENTER_VERTICAL);
        mLowerPage.setBackgroundColor(Color.WHITE);

        int cnt = mItemIDs.size();
        // The item list is only created when there are IDs, so an empty ID list leaves
        // mContentItemList null.
        if (cnt > 0) {
            mContentItemList = new ArrayList<MenuItem>();
        }
        // Any IDs past the eighth are dropped; with fewer than eight, only that many items are
        // built.
        if (cnt >= NORM_MENU_LOWER_ITEM_COUNT) {
            cnt = NORM_MENU_LOWER_ITEM_COUNT;
        }
        for (int i = 0; i < cnt; i++) {

            // 图标+文字
            MenuItem item = createItem(GRID_TYPE_NORM_TEXT_IMG);
            if (null != item) {
                mContentItemList.add(item);
                // The four padding values are looked up again on every pass but are the same each
                // time; only which pair is used changes.
                int upPadding = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                        "x5_midpage_menu_lower_page_top_padding", "dimen"));
                int bottomPadding = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                        "x5_midpage_menu_lower_page_bottom_padding", "dimen"));
                int upPadding2 = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                        "x5_midpage_menu_lower_page_top_padding2", "dimen"));
                int bottomPadding2 = res.getDimensionPixelSize(TESResources.loadIdentifierResource(
                        "x5_midpage_menu_lower_page_bottom_padding2", "dimen"));
                // Items 0 to 3 (top row) use the first padding pair and items 4 to 7 use the
                // second; for example i = 5 gets top_padding2 and bottom_padding2.
                if (i < NORM_MENU_LOWER_ITEM_COUNT / 2)
                    item.setPadding(0, upPadding, 0, bottomPadding);
                else
                    item.setPadding(0, upPadding2, 0, bottomPadding2);

                // The ID must be set before the label, because getTextById is fed item.getId().
                item.setId(mItemIDs.get(i));
                item.setDescText(getTextById(item.getId()));
                mLowerPage.addMenuItem(item);
            }
        }
        // The page is attached only after all its rows and items are in place.
        addView(mLowerPage);

    }

    /**
     * Returns null for any type other than the two grid types; the caller in
     * buildNonPadBrowserPage skips null results.
     */
    private MenuItem createItem(int type) {
        MenuItem item = null;
        LayoutParams params = null;
        if (type == GRID_TYPE_NOMR_ONLY_IMG || type == GRID_TYPE_NORM_TEXT_IMG) {
            if (type == GRID_TYPE_NOMR_ONLY_IMG) {
                item = new MenuItem(mContext, GRID_TYPE_NOMR_ONLY_IMG);
                // Zero width with weight 1 gives each item an equal share of its row, so with four
                // items each takes a quarter of the row width.
                params = new LayoutParams(0, mGridTypeNormOnlyImgLen, 1.0f);
            } else {
                item = new MenuItem(mContext, GRID_TYPE_NORM_TEXT_IMG);

                params = new LayoutParams(0, mLowerPageItemLen, 1.0f);
            }
            item.setLayoutParams(params);
            item.setClickable(true);
            item.setFocusable(true);
            // Routes every item's click to this view's onClick, which reads the item's ID.
            item.setOnClickListener(this);

        }
        return item;
    }

    /*
     * 加载图片资源
     */
    private void loadResource() {
        // Sets each item's normal icon by ID; IDs without a case keep no icon.
        int cnt = 0;
        if (mContentItemList != null) {
            cnt = mContentItemList.size();
        }
        for (int i = 0; i < cnt; i++) {
            MenuItem item = mContentItemList.get(i);

            switch (item.getId()) {
            case MENU_ID_NIGHTMODE:// 夜间模式
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_night_mode_normal"));
                break;
            case MENU_ID_SETTINGS: // 设置
                item.setIconDrawable(TESResources.getDrawable("x5_mid_page_menu_btn_setings"));
                break;
            case MENU_ID_FULLSCREEN:// 全屏
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_full_screen_normal"));
                break;
            case MENU_ID_BOOKMARK: // 书签管理
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_bookmark_normal"));
                break;
            case MENU_ID_ADD_BOOKMARK: // 添加书签
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_add_bookmark_normal"));
                break;
            case MENU_ID_DOWNLOAD: // 文件下载
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_download_fg_normal"));
                // Counts unfinished downloads; for example three such tasks show a red spot
                // carrying the number 3. When the count is zero nothing is set here, and clearing
                // the spot is left to updateStatus.
                int num = DownloadproviderHelper.getNotCompletedTaskList(false).size();
                if (num > 0) {
                    item.setNeedRedSpot(true);
                    item.setRedSpotRadius(MidPageUtils.dp2px(7));
                    item.setNum(num);
                }
                break;
            case MENU_ID_UPDATE: // 升级
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_update_fg_normal"));
                break;
            case MENU_ID_EXIT: // 退出
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_quit_fg_normal"));
                break;
            case MENU_ID_TOOLBOX: // 工具箱
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_toolbox_fg_normal"));
                break;
            case MENU_ID_REFRESH: // 刷新
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_refresh_fg_normal"));
                break;
            case MENU_ID_SHARE: // 分享
                item.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_share_fg_normal"));
                break;
            default:
                break;
            }
        }// end for
    }

    /**
     * 按状态设置图标Drawable
     * 
     * @param menuItem
     * @param normal
     *            正常状态Drawable
     * @param pressed
     *            点击状态Drawable
     * @param disable
     *            聚焦状态Drawable
     */
    private void setNormalResource(MenuItem menuItem, Drawable normal, Drawable pressed, Drawable disable) {
        // A StateListDrawable picks the first added state set that matches the view's current
        // states, so the combined sets go first and the empty set last as the catch-all. A
        // focused, enabled view therefore shows the drawable passed as disable.
        Drawable bgNormal = normal;
        Drawable bgPressed = pressed;
        Drawable bgDisable = disable;
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, bgDisable);
        sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, bgPressed);

        sd.addState(new int[] { android.R.attr.state_focused }, bgDisable);

        sd.addState(new int[] { android.R.attr.state_pressed }, bgPressed);
        sd.addState(new int[] { android.R.attr.state_enabled }, bgNormal);

        // An empty state array matches any state, so this is the fallback when no earlier set
        // fits.
        sd.addState(new int[] {}, bgNormal);

        menuItem.setIconDrawable(sd);

    }

    /**
     * Maps a menu ID to its fixed label; IDs without a case return null.
     */
    private String getTextById(int id) {
        String resStr = null;
        switch (id) {
        case MENU_ID_NIGHTMODE:// 夜间模式
            resStr = "夜间模式";
            break;
        case MENU_ID_SETTINGS: // 设置
            resStr = "设置";
            break;
        case MENU_ID_FULLSCREEN:// 全屏
            resStr = "全屏模式";
            break;
        case MENU_ID_BOOKMARK: // 书签管理
            resStr = "书签历史";
            break;
        case MENU_ID_ADD_BOOKMARK: // 添加书签
            resStr = "添加书签";
            break;
        case MENU_ID_DOWNLOAD: // 文件下载
            resStr = "文件下载";
            break;
        case MENU_ID_UPDATE: // 升级
            resStr = "升级";
            break;
        case MENU_ID_EXIT: // 退出
            resStr = "退出";
            break;
        case MENU_ID_TOOLBOX: // 工具箱
            resStr = "工具箱";
            break;
        case MENU_ID_REFRESH: // 刷新
            resStr = "刷新";
            break;
        case MENU_ID_SHARE: // 分享
            resStr = "分享";
            break;
        default:
            break;
        }
        return resStr;
    }

    /**
     * Re-reads controller and download state on every call, so it can be run each time the menu is
     * shown to bring highlights and red spots up to date.
     */
    public void updateStatus() {
        int cnt = 0;
        if (null != mContentItemList) {
            cnt = mContentItemList.size();
        }
        for (int i = 0; i < cnt; i++) {
            MenuItem item = mContentItemList.get(i);
            if (null != item) {
                switch (item.getId()) {
                case MENU_ID_NIGHTMODE:
                    // When the mid page is in night mode the item shows its pressed icon with blue
                    // text; otherwise, including when no mid page exists, it gets a state list
                    // built only from the normal icon and gray text.
                    if (MidPageController.getInstance().mMidPage != null &&
                            !MidPageController.getInstance().mMidPage.isDayMode()) {
                        item.setIconDrawable(TESResources
                                .getDrawable("x5_midpage_menu_night_mode_pressed"));
                        item.setDescTextColor(0xFF4C9AFA);
                    } else {
                        setNormalResource(item, TESResources
                                .getDrawable("x5_midpage_menu_night_mode_normal"), TESResources
                                .getDrawable("x5_midpage_menu_night_mode_normal"), TESResources
                                .getDrawable("x5_midpage_menu_night_mode_normal"));
                        item.setDescTextColor(0xFF555555);
                    }
                    break;
                case MENU_ID_FULLSCREEN: // 全屏
                    // Same pattern as night mode: highlighted icon and blue text while the mid
                    // page is full screen, normal icon and gray text otherwise.
                    if (MidPageController.getInstance().mMidPage != null &&
                            MidPageController.getInstance().mMidPage.isFullScreen()) {
                        item.setIconDrawable(TESResources
                                .getDrawable("x5_midpage_menu_full_screen_pressed"));
                        item.setDescTextColor(0xFF4C9AFA);
                    } else {
                        setNormalResource(item, TESResources
                                .getDrawable("x5_midpage_menu_full_screen_normal"), TESResources
                                .getDrawable("x5_midpage_menu_full_screen_normal"), TESResources
                                .getDrawable("x5_midpage_menu_full_screen_normal"));
                        item.setDescTextColor(0xFF555555);
                    }
                    break;
                case MENU_ID_UPDATE: // 升级
                    // The update item's red spot is switched on here on every call, without a
                    // number.
                    item.setNeedRedSpot(true);
                    break;
                case MENU_ID_DOWNLOAD: // 文件下载
                    // Unlike loadResource, this branch also turns the spot off when no unfinished
                    // downloads remain, so a finished download clears the badge on the next call.
                    int num = DownloadproviderHelper.getNotCompletedTaskList(false).size();
                    if (num > 0) {
                        item.setNeedRedSpot(true);
                        item.setRedSpotRadius(MidPageUtils.dp2px(7));
                        item.setNum(num);
                    } else
                        item.setNeedRedSpot(false);
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of the back or menu key arrive here while the menu shows,
        // and each is consumed so neither reaches the page beneath; hideMoreMenu may therefore run
        // for each event.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event
                .getKeyCode() == KeyEvent.KEYCODE_MENU)
                && BrowserMenu.isShowing()) {
            if (MidPageController.mMidPage != null && MidPageController.mMidPage.getToolBar() != null) {// 菜单显示时消耗后退/菜单键事件
                MidPageController.mMidPage.getToolBar().hideMoreMenu();
            }
            // Returns true even when the toolbar is missing, so the key is still consumed.
            return true;
        } else
            return super.dispatchKeyEvent(event);
    }

    /**
     * 清空已收集的焦点视图，只保留本视图内的
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Clearing views gathered from outside before adding this view's own means focus search
        // started from here only sees the menu items, so directional focus cannot leave the menu.
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    /**
     * A non-static inner class that reads the outer view's dimension fields, so items must be
     * created after init has filled them.
     */
    private class MenuItem extends LinearLayout {
        static final int TYPE_ONLY_IMAGE = 1;
        static final int TYPE_TEXT_IMAGE = 2;

        private RedSpotImageView mIvIcon;
        private TextView mTvDesc;
        private int mType;
        private Context mContext;

        public MenuItem(Context context, int type) {
            super(context);
            mContext = context;
            mType = type;
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            if (mType == TYPE_TEXT_IMAGE) {
                // Only text-and-image items get this background: light gray when pressed or
                // focused, transparent otherwise, using the same first-match state order as
                // setNormalResource.
                StateListDrawable sd = new StateListDrawable();
                Drawable bgNormal = new ColorDrawable(0);
                Drawable bgPressed = new ColorDrawable(0xFFF2F2F2);
                Drawable bgDisable = bgPressed;
                sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, bgDisable);
                sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, bgPressed);

                sd.addState(new int[] { android.R.attr.state_focused }, bgDisable);

                sd.addState(new int[] { android.R.attr.state_pressed }, bgPressed);
                sd.addState(new int[] { android.R.attr.state_enabled }, bgNormal);

                sd.addState(new int[] {}, bgNormal);

                this.setBackgroundDrawable(sd);
            }
            initUi();
        }

        /**
         * Both types create mIvIcon, but only the text-and-image type creates mTvDesc, which is
         * why the label setters check for null.
         */
        private void initUi() {
            LayoutParams params = null;
            if (mType == TYPE_ONLY_IMAGE) {
                mIvIcon = new RedSpotImageView(mContext);
                // Image-only icons are square and stretched with FIT_XY to fill that square.
                params = new LinearLayout.LayoutParams(mGridTypeNormOnlyImgLen, mGridTypeNormOnlyImgLen);
                mIvIcon.setLayoutParams(params);
                mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(mIvIcon);
            } else if (mType == TYPE_TEXT_IMAGE) {
                mIvIcon = new RedSpotImageView(mContext);
                params = new LinearLayout.LayoutParams(mGridTypeImgTextWidth, mGridTypeImgTextHeight);
                mIvIcon.setLayoutParams(params);
                // Text-and-image icons keep their natural size centered in the fixed box and get a
                // 3 dp red spot radius, which loadResource and updateStatus raise to 7 dp on the
                // download item.
                mIvIcon.setRedSpotRadius(MidPageUtils.dp2px(3));
                mIvIcon.setScaleType(ImageView.ScaleType.CENTER);

                addView(mIvIcon);
                mTvDesc = new TextView(mContext);
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.topMargin = mGridTypeNormImgTxtMargin;
                params.gravity = Gravity.CENTER;
                mTvDesc.setLayoutParams(params);
                mTvDesc.setGravity(Gravity.CENTER);
                mTvDesc.setTextColor(0xFF555555);
                // The size is given in pixels with COMPLEX_UNIT_PX, so the converted dp value is
                // applied without further scaling.
                mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(11, mContext));

                addView(mTvDesc);
            }
        }

        /**
         * 动态设置图标
         */
        public void setIconDrawable(Drawable drawable) {
            // mIvIcon is created for both item types, so on items built by initUi this check
            // always passes.
            if (mIvIcon != null) {
                mIvIcon.setImageDrawable(drawable);
            }
        }

        /**
         * 设置红点半径
         */
        public void setRedSpotRadius(int radius) {
            if (mIvIcon != null) {
                mIvIcon.setRedSpotRadius(radius);
            }
        }

        public void setNeedRedSpot(boolean need) {
            if (mIvIcon != null) {
                mIvIcon.setNeedRedSpot(need);
            }
        }

        public void setMargin(int hor, int ver) {
            if (mIvIcon != null) {
                mIvIcon.setRedSpotHorizontalMargin(hor);
                mIvIcon.setRedSpotVerticalMargin(ver);
            }
        }

        public void setNum(int num) {
            if (mIvIcon != null) {
                mIvIcon.setNum(num);
            }
        }

        public void setDescText(String text) {
            // On an image-only item mTvDesc is null and the label is silently not set.
            if (mTvDesc != null) {
                mTvDesc.setText(text);
            }
        }

        public void setDescTextColor(int color) {
            if (mTvDesc != null) {
                mTvDesc.setTextColor(color);
            }
        }

    }

    /**
     * <p>
     * 菜单区间（上、下）视图类
     * </p>
     * 实现内部布局，添加ItemView
     */
    private class MenuItemPage extends LinearLayout {
        /**
         * Fixed at construction; addMenuItem uses it to decide when a new row starts.
         */
        int mColCount;// 总列数
        int mItemCount;// 已添加的元素的数量
        List<LinearLayout> mLlRows;

        private Context mContext;
        LinearLayout.LayoutParams mLlRowLP;

        /**
         * @param context
         * @param hBorderMargin
         *            水平外边距（未使用）
         * @param vBorderMargin
         *            垂直外边距（未使用）
         * @param colCount
         *            总列数
         */
        public MenuItemPage(Context context, int hBorderMargin, int vBorderMargin, int colCount) {
            super(context);
            mContext = context;
            mColCount = colCount;

            setOrientation(LinearLayout.VERTICAL);
            mLlRows = new ArrayList<LinearLayout>();
        }

        /**
         * 按列数依次把菜单项添加到对应的行中，行不存在时创建
         */
        public void addMenuItem(MenuItem menuItem) {
            // Items fill rows left to right: the row index is the number already added divided by
            // the column count, so with four columns the sixth item (mItemCount 5) goes to row 1.
            int rowId = mItemCount / mColCount;
            int curRowSize = mLlRows.size();
            // Rows are created one at a time as items arrive, so rowId is either an existing row
            // or exactly the next one; anything further ahead would be ignored.
            if (rowId <= curRowSize) {

                LinearLayout tr = null;

                if (rowId < curRowSize) {
                    tr = mLlRows.get(rowId);
                }

                // A missing row is created, added to this page and appended to mLlRows at index
                // rowId, which equals the current size at that point.
                if (tr == null) {
                    tr = new LinearLayout(mContext);
                    tr.setLayoutParams(getLlRowLP());
                    tr.setOrientation(LinearLayout.HORIZONTAL);
                    tr.setGravity(Gravity.TOP);
                    this.addView(tr);
                    mLlRows.add(rowId, tr);
                }

                tr.addView(menuItem);
                mItemCount++;
            }
            return;
        }

        /**
         * 获取行的布局参数
         */
        private LinearLayout.LayoutParams getLlRowLP() {
            // A single LayoutParams object is created once and shared by every row; zero height
            // with weight 1 makes the rows split the page height equally.
            if (mLlRowLP == null) {
                mLlRowLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
            }
            return mLlRowLP;
        }

    }

    @Override
    public void onClick(View v) {
        // The menu is hidden and any text selection box removed before the item action runs,
        // whatever item was tapped.
        if (MidPageController.mMidPage != null && MidPageController.mMidPage.getToolBar() != null) {
            MidPageController.mMidPage.getToolBar().hideMoreMenu();
        }

        MidPageWebView currentWebView = null;
        if (MidPageController.getInstance().getWindowManager() != null &&
                MidPageController.getInstance().getWindowManager().getCurrentWebView() != null) {
            currentWebView = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        }

        // 移除选择框
        if (null != currentWebView && null != currentWebView.getSelectionListener())
            currentWebView.getSelectionListener().removeSelectionView();

        // The clicked view's ID is the menu ID set in buildNonPadBrowserPage.
        switch (v.getId()) {
        // 夜间模式处理
        case MENU_ID_NIGHTMODE:
            BaseUiManager.getInstance().switchNightMode();
            BaseUiManager.getInstance().refreshFullScreenMode();

            if (currentWebView != null) {
                // Reads the web view's mode after switching: false shows the night-mode-on toast,
                // true the night-mode-off toast; without a current web view no toast appears.
                boolean bFlag = currentWebView.getDayOrNight();
                if (!bFlag) {
                    MttToaster.show("夜间模式已开启", Toast.LENGTH_SHORT);
                } else {
                    MttToaster.show("夜间模式已关闭", Toast.LENGTH_SHORT);
                }
            }

            TBSStatManager.getInstance().userBehaviorStatistics("AATQB1");
            break;
        case MENU_ID_BOOKMARK:
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB11", "AATQB12");
            BaseUiManager.getInstance().refreshFullScreenMode();

            TBSStatManager.getInstance().userBehaviorStatistics("AATQB10");
            break;
        // 全屏、非全屏切换
        case MENU_ID_FULLSCREEN:
            // When no mid page view exists the toggle and toast are skipped, but the statistic is
            // still reported.
            if (BaseUiManager.getInstance().getMidpageView() != null)
            {
                BaseUiManager.getInstance().getMidpageView().switchFullScreen();
                if (BaseUiManager.getInstance().getMidpageView().isFullScreen()) {
                    MttToaster.show("全屏模式已开启", Toast.LENGTH_SHORT);
                } else {
                    MttToaster.show("全屏模式已关闭", Toast.LENGTH_SHORT);
                }

            }
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB3");
            break;
        case MENU_ID_EXIT:
            if (BaseUiManager.getInstance().getMidpageView() != null) {
                BaseUiManager.getInstance().getMidpageView().doClose();
            }
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB22");
            break;
        case MENU_ID_ADD_BOOKMARK:
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB8", "AATQB9");
            BaseUiManager.getInstance().refreshFullScreenMode();

            TBSStatManager.getInstance().userBehaviorStatistics("AATQB7");
            break;
        case MENU_ID_SHARE:
            if (BaseUiManager.getInstance().getMidpageView() != null) {
                BaseUiManager.getInstance().getMidpageView().doCustomShare();
                BaseUiManager.getInstance().refreshFullScreenMode();

            }
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB18");
            break;
        case MENU_ID_DOWNLOAD:
            // 文件下载
            DownloadView wnd = new DownloadView(getContext());
            wnd.show();
            BaseUiManager.getInstance().refreshFullScreenMode();
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB19");
            break;
        case MENU_ID_SETTINGS:
            // The function window is shown before the settings page is added to it.
            IFunctionWindow wnd_settings = new MiniQBFunctionWindow(mContext);
            wnd_settings.show();
            wnd_settings.addFunctionPage(new MiniQBSettingPage(mContext));
            BaseUiManager.getInstance().refreshFullScreenMode();
            break;
        case MENU_ID_REFRESH:
            if (BaseUiManager.getInstance().getMidpageView() != null) {
                BaseUiManager.getInstance().getMidpageView().doRefresh();
                BaseUiManager.getInstance().refreshFullScreenMode();
            }
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB104");
            break;
        case MENU_ID_TOOLBOX:
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB20", "AATQB21");
            BaseUiManager.getInstance().refreshFullScreenMode();

            TBSStatManager.getInstance().userBehaviorStatistics("AATQB19");
            break;
        case MENU_ID_UPDATE:
            Bundle data = UpdateQBView.createLaunchQBBundle();
            // When no launch bundle can be made the handler returns at once, so no click count,
            // statistic or full-screen refresh happens.
            if (data == null) {
                return;
            }
            SharePreferenceUtils.putUpdateClickNum(mContext, mUpdateClickNum + 1);
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB06");

            // An already downloaded package is installed directly; otherwise an update dialog is
            // built with fixed text, a banner and dp-sized layout values, forced into download
            // mode, given the launch bundle and shown.
            if (QBDownloadManager.getInstance().isQBDownloaded()) {
                QBDownloadManager.getInstance().installDownloadFile(mContext, "AATQB69", "AATQB70", MidPageController.getInstance().mMidPage.getMyDialog(), data);
            } else {
                String[] content = { "上网提速60%，资讯、视频、", "小说、游戏精彩享不停。" };
                String title = "升级";
                String contentTitle = "QQ浏览器最新版";
                Drawable bannerPic = TESResources.getDrawable("x5_midpage_update_qb_log");
                UpdateQBView updateQBView = new UpdateQBView(getContext());
                updateQBView.setForceQbDownload();// 强制下载QB
                updateQBView.updateData(title, contentTitle, content, bannerPic, MidPageUtils.dp2px(8), MidPageUtils.dp2px(28),
                        MidPageUtils.dp2px(4), MidPageUtils.dp2px(32), MidPageUtils.dp2px(27), MidPageUtils.dp2px(152), MidPageUtils.dp2px(152), true, false,
                        MidPageController.mMidPage.getMyDialog(), null);
                updateQBView.handleDownload(data, "AATQB69", "AATQB70", null, null, null);
                updateQBView.show();
            }

            BaseUiManager.getInstance().refreshFullScreenMode();
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB68");
            break;
        default:
            break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the mask lands on top of all of them.
        super.dispatchDraw(canvas);
        if (MidPageController.getInstance().mMidPage != null
                && !MidPageController.getInstance().mMidPage.isDayMode()) {
            // 添加夜间模式的遮罩
            if (mMask == null) {
                // NIGHTMODE_MASK_COLOR has alpha 0x80, so the black overlay is about half
                // transparent and the menu stays visible beneath it.
                mMask = new ColorDrawable(NIGHTMODE_MASK_COLOR);
            }
            // Bounds are set on every draw so the mask follows any change in the view's size.
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

}
