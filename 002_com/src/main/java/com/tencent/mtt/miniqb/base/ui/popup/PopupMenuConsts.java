/*
 * Holds fixed values shared by the popup menus: Chinese display labels for menu items, toasts and
 * font sizes, a multi-line promotion text, and color integers for popup text and night mode. Each
 * member is a public static final field, so it can be read without an instance of the class.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

public class PopupMenuConsts {

    /**
     * Because its high bit is set, this int constant is negative; it equals Integer.MIN_VALUE.
     */
    public static final int COLOR_NIGHTMODE_MASK = 0x80000000;

    /**
     * Labels are literal display strings rather than resource ids, so they read the same under
     * every system language.
     */
    public static final String STRING_OPEN_NEW = "新窗口打开";
    public static final String STRING_OPEN_BACK = "后台打开";

    public static final String STRING_COPY_LINK = "复制链接地址";
    public static final String STRING_SAVE_OFFLINE_PAGE = "保存离线网页";
    public static final String STRING_SAVE_PIC = "保存图片";
    public static final String STRING_COPIED_2_CLIPBOARD = "已复制到剪贴板";
    public static final String STRING_COLLECT = "收藏";

    public static final String STRING_FONTSIZE = "字体大小";
    public static final String STRING_FONTSIZE_SUPER_LARGE = "超大号";
    public static final String STRING_FONTSIZE_LARGE = "大号";
    public static final String STRING_FONTSIZE_MID = "中号";
    public static final String STRING_FONTSIZE_SMALL = "小号";
    public static final String STRING_INVALID_URL = "无效链接";

    public static final String STRING_SEARCH = "搜索";
    public static final String STRING_SELECT = "选择";
    public static final String STRING_SELECT_ALL = "全选";
    public static final String STRING_SELECT_COPY = "选择复制";
    public static final String STRING_COPY = "复制";
    public static final String STRING_CUT = "剪切";
    public static final String STRING_PASTE = "粘贴";
    public static final String STRING_SHARE = "分享";
    public static final String STRING_TRANSLATE = "翻译";
    public static final String STRING_GOTO = "转到";

    public static final String STRING_PROMOTE_BTN = "立即升级";
    public static final String STRING_PROMOTE_TITLE = "升级最新版QQ浏览器";
    /**
     * Six numbered lines joined by newline characters, with no newline after the last line.
     */
    public static final String STRING_PROMOTE_DESC =
            "1. 页内查找、整页截图，更便捷；\n" +
                    "2. 快捷翻译、护眼色，更舒心；\n" +
                    "3. 保存离线网页功能，省流量；\n" +
                    "4. 汇聚全网热门视频，尽情看；\n" +
                    "5. 百万小说一搜就有，追新快；\n" +
                    "6. 热门手机游戏，免安装，送礼包。";

    public static final String STRING_TOOLBOX = "工具箱";

    /**
     * Colors are packed ARGB ints with alpha in the top byte; both values here have alpha 0xFF, so
     * they are fully opaque.
     */
    public static final int COLOR_X5_POPUP_TEXT_COLOR = 0xFFFFFFFF;
    public static final int COLOR_X5_POPUP_TEXT_DISABLE_COLOR = 0xFFAAAAAA;
}
