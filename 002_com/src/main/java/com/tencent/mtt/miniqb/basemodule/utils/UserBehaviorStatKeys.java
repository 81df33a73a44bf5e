/*
 * Declares only String constants and no methods or state; each name describes a user action, such
 * as a screen being shown, a button being clicked or a download or install step, in the browser's
 * menus, download flow, long-press menus and file reader. Values are short codes, and the first
 * letters of a code group related keys: AWTQB, AATQB, BMSY, AHNG, BZDC, QWER, DNAB, DNZX and
 * others. As interface fields, they are compile-time constants that the compiler copies into each
 * class that reads them, so changing a value only takes effect in callers that are recompiled.
 * Many reader keys come in pairs, a plain name and a _QB name, and in some pairs both names hold
 * the same text. The same code can also appear under two different names.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

/**
 * Classes that implement this interface can use these names without qualifying them. The public
 * static final modifiers written on each field change nothing, because the language gives every
 * interface field those modifiers anyway.
 */
public interface UserBehaviorStatKeys
{
	/*在快捷方式启动mqb时，从快捷方式统计*/
	public static final String STAT_KEY_SHORTICON_CALL_MINI_QB = "AZTQB12";
	/*在长按文字进入搜索时，从长按进统计*/
	public static final String STAT_KEY_LONGPRESS_TRANSLATE_CALL_MINI_QB = "AZTQB13";
	/*在长按下载按钮启动mqb时，从下载统计*/
	public static final String STAT_KEY_MIDPAGE_DOWNLOAD_CALL_MINI_QB = "AZTQB14";
	/*在网页本身包含有 极速版短链接*/ 
	public static final String STAT_KEY_WEBVIEW_BUBBLE_CALL_MINI_QB= "AZTQB18";
	/*在网页拼接链接或者点击了来自极速版时，从网页直达进入 极速版*/ 
	public static final String STAT_KEY_WEBVIEW_SPLICE_CALL_MINI_QB= "AZTQB17";
	/*长按网址启动极速版时，从长按进入统计*/
	public static final String STAT_KEY_LONGCLICK_URL_CALL_MINI_QB = "AZTQB29";
	
	/**
	 * The numbers in this AWTQB run are not declared in order: 01 here, then 23, 06, 07, 08, 02.
	 * Before adding a key, search the file for the value rather than trusting the position of the
	 * last line.
	 */
	public static final String STAT_KEY_CREATE_DOWNLOAD_DIALOG = "AWTQB01";
	public static final String STAT_KEY_DOWNLOAD_PUSHTIPS_SHOW = "AWTQB23";	//push弹出框热点
	public static final String STAT_KEY_DOWNLOAD_TIP_CLICK = "AWTQB06";
	/**
	 * Together with TIP_CLICK above, this forms a click, installing, installed triple numbered 06,
	 * 07, 08. The same three-step shape recurs for my-file (03, 04, 05) and for opening a file
	 * with the browser (13, 14, 15).
	 */
	public static final String STAT_KEY_DOWNLOAD_TIP_INSTALLING = "AWTQB07";
	public static final String STAT_KEY_DOWNLOAD_TIP_INSTALLED = "AWTQB08";
	/**
	 * Declared after the tip keys but numbered 02, so the dialog keys are 01 for creation and 02
	 * for confirmation.
	 */
	public static final String STAT_KEY_DOWNLOAD_DIALOG_SURE = "AWTQB02";
	public static final String STAT_KEY_MY_FILE_CLICK = "AWTQB03";
	public static final String STAT_KEY_MY_FILE_INSTALLING = "AWTQB04";
	public static final String STAT_KEY_MY_FILE_INSTALLED = "AWTQB05";
	/**
	 * The finish key is 09 and go-to-install is 10. They sit numerically between the tip triple
	 * (06 to 08) and the APK and non-APK click keys (11 and 12).
	 */
	public static final String STAT_KEY_DOWNLOAD_FINISH = "AWTQB09";
	public static final String STAT_KEY_DOWNLOAD_GOTO_INSTALL = "AWTQB10";
	public static final String STAT_KEY_DOWNLOAD_APK_CLICK = "AWTQB12";
	public static final String STAT_KEY_DOWNLOAD_VIEW_SHOW = "AWTQB24";	//点击到达下载页的热点
	/**
	 * Numbered 11 while the APK click on the line above is 12, so the two click kinds are told
	 * apart only by their numbers, not by order of declaration.
	 */
	public static final String STAT_KEY_DOWNLOAD_NON_APK_CLICK = "AWTQB11";
	public static final String STAT_KEY_DOWNLOAD_OPEN_FILE_WITH_QB = "AWTQB13";
	public static final String STAT_KEY_DOWNLOAD_OPEN_FILE_INSTALLING = "AWTQB14";
	public static final String STAT_KEY_DOWNLOAD_OPEN_FILE_INSTALLED = "AWTQB15";
	public static final String STAT_KEY_DOWNLOAD_OPEN_FILE_WITH_OTHER = "AWTQB16";
	/**
	 * The clear click is 17, and its dialog outcomes, clear file and keep file, follow further
	 * down as 21 and 22.
	 */
	public static final String STAT_KEY_DOWNLOAD_CLEAR_CLICK = "AWTQB17";
	public static final String STAT_KEY_DOWNLOAD_GLOBAL_TIP_CLICK = "AWTQB18";
	public static final String STAT_KEY_MENU_DOWNLOAD_CLICK = "AWTQB19";
	public static final String STAT_KEY_DOWNLOAD_TOAST_CLICK = "AWTQB20";
	public static final String STAT_KEY_DOWNLOAD_CLEAR_DIALOG_CLEAR_FILE = "AWTQB21";
	public static final String STAT_KEY_DOWNLOAD_CLEAR_DIALOG_NO_CLEAR_FILE = "AWTQB22";
	/**
	 * This value, 91, lies far outside the 01 to 24 range used by the rest of this block. The two
	 * promotion-dialog keys below take 89 and 90, so new keys in this range can collide with
	 * those.
	 */
	public static final String STAT_KEY_DOWNLOAD_OPEN_FILE_DIRECT_TO_SYS = "AWTQB91";      
	
	
	/**
	 * The menu-type show keys use 74 and 75, and the toolbox show key continues with 76.
	 */
	public static final String STAT_KEY_POPUP_MENU_TYPE_PIC_SHOW = "AWTQB74";
	public static final String STAT_KEY_POPUP_MENU_TYPE_PIC_LINK_SHOW = "AWTQB75";
	public static final String STAT_KEY_POPUP_MENU_ITEM_TOOLBOX_SHOW = "AWTQB76";
	/**
	 * Numbered 89, out of line with the 74 to 86 used around it. The offline-page promotion key
	 * below has 90.
	 */
	public static final String STAT_KEY_POPUP_MENU_ITEM_TOOLBOX_PROMOTION_DIALOG_CLICK = "AWTQB89";
	public static final String STAT_KEY_POPUP_MENU_ITEM_FONTSIZE_CLICK = "AWTQB80";
	/**
	 * The select-copy click is 81. Its follow-up actions, copy and search, declared just below,
	 * use 87 and 88 rather than 82 and 83, which go to copy-link and save-offline-page.
	 */
	public static final String STAT_KEY_POPUP_MENU_ITEM_SELECT_COPY_CLICK = "AWTQB81";
	
	/**长按链接或文字选择“编辑”，点击“复制”后*/
	public static final String STAT_KEY_POPUP_MENU_ITEM_SELECT_COPY_THEN_COPY_CLICK = "AWTQB87";
	/**长按链接或文字选择“编辑”，点击“搜索”后*/
	public static final String STAT_KEY_POPUP_MENU_ITEM_SELECT_COPY_THEN_SEARCH_CLICK = "AWTQB88";		
	
	public static final String STAT_KEY_POPUP_MENU_ITEM_COPY_LINK_CLICK = "AWTQB82";
	public static final String STAT_KEY_POPUP_MENU_ITEM_SAVE_OFFLINE_PAGE_SHOW = "AWTQB83";
	/**
	 * The second promotion-dialog key, 90, next to 89 used for the toolbox promotion above.
	 */
	public static final String STAT_KEY_POPUP_MENU_ITEM_SAVE_OFFLINE_PAGE_PROMOTION_DIALOG_CLICK = "AWTQB90";
	/**
	 * The save-picture click and its success step use 85 and 86.
	 */
	public static final String STAT_KEY_POPUP_MENU_ITEM_SAVE_PIC_CLICK = "AWTQB85";
	public static final String STAT_KEY_POPUP_MENU_ITEM_SAVE_PIC_SUCC = "AWTQB86";
	
	/**
	 * A single page-view key for the middle home page, numbered 31 in the AWTQB series.
	 */
	public static final String STAT_KEY_MID_HOMEPAGE_PV = "AWTQB31";
	public static final String STAT_KEY_QB_INSTALLING = "AWTQB40";
	public static final String STAT_KEY_QB_INSTALLED = "AWTQB41";
	/**
	 * Entering the middle page with or without a local package file uses AWTQB37 and AWTQB38, but
	 * leaving it (two lines down) uses AATQB74 and AATQB75. A report that joins enter and exit
	 * counts has to match both prefixes.
	 */
	public static final String STAT_KEY_MID_PAGE_HAS_QB_FILE = "AWTQB37";
	public static final String STAT_KEY_MID_PAGE_NO_QB_FILE = "AWTQB38";
	/**
	 * Exit keys switch to the AATQB series. The numbers 74 and 75 are the highest AATQB values in
	 * this interface.
	 */
	public static final String STAT_KEY_EXIT_MID_PAGE_HAS_QB_FILE = "AATQB74";
	public static final String STAT_KEY_EXIT_MID_PAGE_NO_QB_FILE = "AATQB75";
	
	/**
	 * Four consecutive codes, 63 to 66, for the global tip: show, click, installing, installed.
	 */
	public static final String STAT_KEY_AUTO_INSTALL_QB_GLOBLE_TIPS_SHOW = "AATQB63";
	public static final String STAT_KEY_AUTO_INSTALL_QB_GLOBLE_TIPS_CLICK = "AATQB64";
	public static final String STAT_KEY_AUTO_INSTALL_QB_GLOBLE_TIPS_INSTALLING = "AATQB65";
	public static final String STAT_KEY_AUTO_INSTALL_QB_GLOBLE_TIPS_INSTALLED = "AATQB66";
	
	/**
	 * The install dialog uses 59 to 62, just below the global-tip run 63 to 66, although it is
	 * declared after it.
	 */
	public static final String STAT_KEY_AUTO_INST_DIALOG_ACT_SHOW = "AATQB59";
	public static final String STAT_KEY_AUTO_INST_DIALOG_INSTALLING = "AATQB60";
	public static final String STAT_KEY_AUTO_INST_DIALOG_INSTALLED = "AATQB61";
	public static final String STAT_KEY_AUTO_INST_DIALOG_CLOSE_CLICK = "AATQB62";
	
	/**
	 * 长按事件产生的2级框弹出
	 * 全模块共用
	 */
	/**长按菜单弹出框热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_MENU_SHOW = "AWTQB105";
	/**字体大小按钮弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_FONT_SIZE_SHOW = "AWTQB107";
	/**选文字按钮弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_SELECT_COPY_SHOW = "AWTQB106";
	/**QBBD_长按保存图片按钮弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGRESS_SAVE_PIC_SHOW = "AWTQB131";
	/**QBBD_长按复制链接按钮弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_COPY_LINK_SHOW = "AWTQB130";
	/**QBBD_长按新标签页打开，后台打开热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_OPEN_URL_BG_SHOW = "AWTQB128";
	/**QBBD_长按新标签页打开，跳转打开热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_OPEN_URL_NEW_SHOW = "AWTQB129";

	/**QBBD_长按二级菜单 复制图片弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_COPY_SHOW = "AWTQB108";
	/**QBBD_长按二级菜单 复制图片点击热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_COPY_CLICK = "AWTQB109";
	/**QBBD_长按二级菜单 搜索图片弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_SEARCH_SHOW = "AWTQB110";
	/**QBBD_长按二级菜单 搜索图片点击热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_SEARCH_CLICK = "AWTQB111";
	/**QBBD_长按二级菜单 翻译图片弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_TRANSLATE_SHOW = "AWTQB112";
	/**QBBD_长按二级菜单 翻译图片点击热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_TRANSLATE_CLICK = "AWTQB113";
	/**QBBD_长按二级菜单 新标签页打开链接弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_OPEN_URL_SHOW = "AWTQB114";
	/**QBBD_长按二级菜单 新标签页打开链接点击热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_OPEN_URL_CLICK = "AWTQB115";
	/**QBBD_长按二级菜单 分享图片弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_SHARE_SHOW = "AWTQB124";
	/**QBBD_长按二级菜单 分享图片点击热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_SHARE_CLICK = "AWTQB125";
	/**QBBD_长按二级菜单 收藏图片弹出热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_COLLECT_SHOW = "AWTQB126";
	/**QBBD_长按二级菜单 收藏图片点击热点*/
	public static final String STAT_KEY_MINIQB_LONGPRESS_2L_COLLECT_CLICK = "AWTQB127";
		
	/**QBBD_菜单栏刷新按钮点击热点*/
	public static final String STAT_KEY_MINIQB_MENU_REFRESH_CLICK = "AWTQB104";
	/**QBBD_地址栏分享按钮点击热点*/
	public static final String STAT_KEY_MINIQB_ADDRESSBAR_SHARE_CLICK = "AWTQB103";
	/**QBBD_推送弹出框热点*/
	public static final String STAT_KEY_MINIQB_AD_PUSH_BUBBLE_SHOW = "AWTQB100";
	/**QBBD_点击地址链接*/
	public static final String STAT_KEY_MINIQB_AD_PUSH_BUBBLE_CLICK_URL = "AWTQB101";
	/**QBBD_点击推送气泡关闭按钮*/
	public static final String STAT_KEY_MINIQB_AD_PUSH_BUBBLE_CLICK_CLOSE = "AWTQB102";	

	/**PV：引导红点热点*/
	public static final String STAT_KEY_MINIQB_MENU_REDSPOT_SHOW = "AWTQB133";

	/**PV：已引导红点点击*/
	public static final String STAT_KEY_MINIQB_MENU_HAS_REDSPOT_CLICK = "AWTQB134";
	
	/**PV：MQQBBD前端展示更新设备层弹窗*/
	public static final String STAT_KEY_MINIQB_UPDATEQB_SHOW= "AWTQB135";
	
	
	/**PV：初始化灰度值*/
	public static final String STAT_KEY_MINIQB_GRAY_ENABLE= "BONT001";
	
	
	/**PV：小首登场登录成功*/
	public static final String STAT_KEY_MINIQB_LOGIN_SUCC= "BONML003";
	
	/**PV：小首登场登录调用成功*/
	public static final String STAT_KEY_MINIQB_TRY_LOGIN= "BONML001";
	
	/**PV：小首登场登录调用失败*/
	public static final String STAT_KEY_MINIQB_LOGIN_FAIL= "BONML002";
	
	
	/**PV：小首登场登录wup调用成功*/
	public static final String STAT_KEY_MINIQB_LOGIN_WUP_SUCC= "BONML004";
	
	/**PV：小首登场登录wup调用失败*/
	public static final String STAT_KEY_MINIQB_LOGIN_WUP_FAIL= "BONML005";
	
	/**PV：小首登场登录花费wup*/
	public static final String STAT_KEY_MINIQB_LOGIN_SEND_WUP= "BONML006";
	

	/**PV：用户在QB过程有推送关联站点*/
	public static final String STAT_KEY_READ_IN_QB_BUBBLE_SHOW= "AWTQB136";
	
	/**PV：用户在QB过程有推送关联站点_关联下载*/
	public static final String STAT_KEY_READ_IN_QB_BUBBLE_DOWNLOAD= "AWTQB137";
	
	/**PV：用户在QB过程有推送关联站点_关闭*/
	public static final String STAT_KEY_READ_IN_QB_BUBBLE_CLOSE= "AWTQB138";
	

	/**
	 * The multi-window limit dialog takes 71, and its installing and installed steps take 72 and
	 * 73. Those are the AATQB numbers just before the middle-page exit keys 74 and 75.
	 */
	public static final String STAT_KEY_MULTI_WND_MAX_DLG_SHOW= "AATQB71";
	
	public static final String STAT_KEY_MULTI_WND_MAX_INSTALLING = "AATQB72";
	
	public static final String STAT_KEY_MULTI_WND_MAX_INSTALLED = "AATQB73";
	
	/**
	 * Numbered 67, between the auto-install tip keys (63 to 66) and the menu update keys (68 to
	 * 70).
	 */
	public static final String STAT_KEY_MID_PAGE_PV = "AATQB67";
	
	/**
	 * The address-bar input and back keys are 29 and 30. The address-bar search key at the end of
	 * this run is 28.
	 */
	public static final String STAT_KEY_TQB_ADDRESSBAR_INPUTURL = "AATQB29";
	public static final String STAT_KEY_TQB_ADDRESSBAR_BACK = "AATQB30";
	/**
	 * 点击返回键并记录
	 */
	public static final String STAT_KEY_TQB_MENU_BACK_GOHOME = "AATQB14";
	/**
	 * The download-confirm key is 13, while the download and its installing and installed steps
	 * are 34, 35 and 36.
	 */
	public static final String STAT_KEY_TQB_FILE_DOWNLOAD_CONFIRM = "AATQB13";
	public static final String STAT_KEY_TQB_FILE_DOWNLOAD = "AATQB34";
	public static final String STAT_KEY_TQB_FILE_DOWNLOAD_INSTALLING = "AATQB35";
	public static final String STAT_KEY_TQB_FILE_DOWNLOAD_INSTALLED = "AATQB36";
	
	/**
	 * One of four keys in this TQB run that use the AWTQB series instead of AATQB. The others are
	 * the middle-page exit key (AWTQB42) and the long-click text and link keys (AWTQB36, AWTQB35).
	 */
	public static final String STAT_KEY_TQB_TOOLBAR_MENU = "AWTQB34";
	/**
	 * The back key leads to a professional-edition prompt, with the usual triple 31, 32, 33 for
	 * prompt, installing, installed.
	 */
	public static final String STAT_KEY_TQB_KEYBACK_PROFESSIONALEDITION = "AATQB31";
	public static final String STAT_KEY_TQB_KEYBACK_PROFESSIONALEDITION_INSTALLING = "AATQB32";
	public static final String STAT_KEY_TQB_KEYBACK_PROFESSIONALEDITION_INSTALLED = "AATQB33";
	/**
	 * Numbered 43, directly after the three middle-page keys 40 to 42 declared below it.
	 */
	public static final String STAT_KEY_TQB_KEYBACK_GOHOME = "AATQB43";
	public static final String STAT_KEYBACK_EXIT_MIDPAGE = "AWTQB42";
	/**
	 * The middle-page keys are 40 for the page and 41 and 42 for its two long-click actions.
	 */
	public static final String STAT_KEY_TQB_MIDPAGE_ALL = "AATQB40";
	public static final String STAT_KEY_TQB_MIDPAGE_SEARCH_ONLONGCLICK = "AATQB41";
	public static final String STAT_KEY_TQB_MIDPAGE_OPENINBROWSER_ONLONGCLICK = "AATQB42";
	/**
	 * The account-centre triple uses 44, 45 and 46.
	 */
	public static final String STAT_KEY_TQB_ACCOUNT_CENTER_CLICK = "AATQB44";
	public static final String STAT_KEY_TQB_ACCOUNT_CENTER_INSTALLING = "AATQB45";
	public static final String STAT_KEY_TQB_ACCOUNT_CENTER_INSTALLED = "AATQB46";
	/**
	 * Home is 23 and exit is 22, so these two run in reverse order.
	 */
	public static final String STAT_KEY_TQB_MENU_HOME = "AATQB23";
	public static final String STAT_KEY_TQB_MENU_EXIT = "AATQB22";
	/**
	 * The codes in this series have no zero padding, so AATQB1 and AATQB10 are different strings.
	 * A prefix search for AATQB1 would also match 10 to 19 and would pull in the bookmark and
	 * setting keys.
	 */
	public static final String STAT_KEY_TQB_MENU_NIGHTMODE = "AATQB1";
	public static final String STAT_KEY_TQB_MENU_NOIMAGE = "AATQB2";
	public static final String STAT_KEY_TQB_MENU_FULLSCREEN = "AATQB3";
	/**
	 * The bookmark triple uses 10, 11 and 12, and add-bookmark below uses 7, 8 and 9.
	 */
	public static final String STAT_KEY_TQB_MENU_BOOKMARK = "AATQB10";
	public static final String STAT_KEY_TQB_MENU_BOOKMARK_INSTALLING = "AATQB11";
	public static final String STAT_KEY_TQB_MENU_BOOKMARK_INSTALLED = "AATQB12";
	/**
	 * The private-browsing triple takes 4, 5 and 6, between the night, no-image and fullscreen
	 * keys (1 to 3) and add-bookmark (7 to 9).
	 */
	public static final String STAT_KEY_TQB_MENU_PRIVATEBROWSING = "AATQB4";
	public static final String STAT_KEY_TQB_MENU_PRIVATEBROWSING_INSTALLING = "AATQB5";
	public static final String STAT_KEY_TQB_MENU_PRIVATEBROWSING_INSTALLED = "AATQB6";
	/**
	 * The share key is 18, just after the setting triple (15 to 17) and before the toolbox triple
	 * (19 to 21).
	 */
	public static final String STAT_KEY_TQB_MENU_SHARE = "AATQB18";
	public static final String STAT_KEY_TQB_MENU_ADD_BOOKMARK = "AATQB7";
	public static final String STAT_KEY_TQB_MENU_ADD_BOOKMARK_INSTALLING = "AATQB8";
	public static final String STAT_KEY_TQB_MENU_ADD_BOOKMARK_INSTALLED = "AATQB9";
	public static final String STAT_KEY_TQB_MENU_TOOLBOX = "AATQB19";
	public static final String STAT_KEY_TQB_MENU_TOOLBOX_INSTALLING = "AATQB20";
	public static final String STAT_KEY_TQB_MENU_TOOLBOX_INSTALLED = "AATQB21";
	public static final String STAT_KEY_TQB_MENU_SETTING = "AATQB15";
	public static final String STAT_KEY_TQB_MENU_SETTING_INSTALLING = "AATQB16";
	public static final String STAT_KEY_TQB_MENU_SETTING_INSTALLED = "AATQB17";
	/**
	 * The update triple uses 68, 69 and 70, just above the middle-page key 67.
	 */
	public static final String STAT_KEY_TQB_MENU_UPDATE = "AATQB68";
	public static final String STAT_KEY_TQB_MENU_UPDATE_INSTALLING = "AATQB69";
	public static final String STAT_KEY_TQB_MENU_UPDATE_INSTALLED = "AATQB70";
	/**
	 * The long-click offline-page triple uses 53 to 55. The open-new key below is 50, and
	 * open-in-background is 47 to 49.
	 */
	public static final String STAT_KEY_TQB_LONGCLICK_SAVE_OFFLINE_PAGE = "AATQB53";
	public static final String STAT_KEY_TQB_LONGCLICK_SAVE_OFFLINE_PAGE_INSTALLING = "AATQB54";
	public static final String STAT_KEY_TQB_LONGCLICK_SAVE_OFFLINE_PAGE_INSTALLED = "AATQB55";
	public static final String STAT_KEY_TQB_LONGCLICK_OPEN_NEW = "AATQB50";
	public static final String STAT_KEY_TQB_LONGCLICK_OPEN_BACK = "AATQB47";
	public static final String STAT_KEY_TQB_LONGCLICK_OPEN_BACK_INSTALLING = "AATQB48";
	public static final String STAT_KEY_TQB_LONGCLICK_OPEN_BACK_INSTALLED = "AATQB49";
	/**
	 * The long-click toolbox triple, 56 to 58, ends just before the auto-install dialog run that
	 * starts at 59.
	 */
	public static final String STAT_KEY_TQB_LONGCLICK_TOOLS_BOX = "AATQB56";
	public static final String STAT_KEY_TQB_LONGCLICK_TOOLS_BOX_INSTALLING = "AATQB57";
	public static final String STAT_KEY_TQB_LONGCLICK_TOOLS_BOX_INSTALLED = "AATQB58";
	/**
	 * The only key in this interface with the APTBS prefix.
	 */
	public static final String STAT_KEY_LONGPRESS_NIGHTMODE_CALL_MINI_QB  = "APTBS13";
	public static final String STAT_KEY_LONGCLICK_TEXT  = "AWTQB36";
	public static final String STAT_KEY_LONGCLICK_LINK  = "AWTQB35";
	/**
	 * The multi-window menu uses 24 for confirm, 25 and 26 for installing and installed, and 27
	 * for cancel. The search key on the line after takes 28.
	 */
	public static final String STAT_KEY_TQB_MENU_MULTI_CONFIRM = "AATQB24";
	public static final String STAT_KEY_TQB_MENU_MULTI_CONFIRM_INSTALLING = "AATQB25";
	public static final String STAT_KEY_TQB_MENU_MULTI_CONFIRM_INSTALLED = "AATQB26";
	public static final String STAT_KEY_TQB_MENU_MULTI_CANCEL = "AATQB27";
	public static final String STAT_KEY_TQB_ADDRESSBAR_SEARCH = "AATQB28";
	
	//分享后进入统计黄色浮层
	public static final String STAT_KEY_CLICK_SHARE_BTN_ON_LIGHT_WND = "BDAD01";
	
	/** 点击文件类型链接，二级弹出框中的"发送给微信好友"热点 */
	public static final String STAT_KEY_CLICK_SEND_FILE_BTN_BY_WX = "AHNG882";
	
	/** 点击文件类型链接，二级弹出框中的"发送给好友"热点 */	
	public static final String STAT_KEY_CLICK_SEND_FILE_BTN_BY_THIRD = "AHNG883";	
	
	/**下载器下载安装包成功 */
	public static final String DOWNLOAD_DOWNLOADCENTER_APK_DOWNLOAD_SUCC = "ZZH1";
	
	/** 浏览文件页面点击文件名打开(去除文档编辑) */
	public static final String STAT_KEY_FILE_READER_OPEN = "AHNG700";
	/**
	 * The value ends in an underscore, as do every QWER value and several other reader keys below.
	 * With the underscore it is a different string from the same text without it.
	 */
	public static final String STAT_KEY_FILE_READER_SHOW = "QWER20_";
	/**
	 * QWER1_ differs from QWER10_ through QWER17_ only in the digits before the underscore. The
	 * trailing underscore keeps an exact match on QWER1_ from also matching those longer codes.
	 */
	public static final String STAT_KEY_FILE_READER_QBMARK_SHOW = "QWER1_";

	/** 浏览文件页面点击加号出菜单 */
	public static final String STAT_KEY_FILE_READER_DOWNLOAD_SHOW = "AHNG706";	

	/** 浏览文件页面点击加号出菜单点击 */
	public static final String STAT_KEY_FILE_READER_DOWNLOAD_CLICK = "BMSY1112";	
	/**
	 * The _QB companion of the click key above. The plain key holds BMSY1112 and this one holds
	 * AHNG707, so the two are counted apart.
	 */
	public static final String STAT_KEY_FILE_READER_DOWNLOAD_CLICK_QB = "AHNG707";	
	
	/** 前往下载后，QB能力被调起使用成功 */
	public static final String STAT_KEY_FILE_READER_READ_SUCC = "AHNG702";
	
	/** 阅读窗口滑动手势退出(去除文档编辑) */
	public static final String STAT_KEY_FILE_READER_SLIDE_EXIT = "AHNG705";
	
	/** 	浏览文件页面点击头部菜单，弹出内置菜单项发送给微信好友 ,废弃*/
	public static final String STAT_KEY_FILE_READER_CLICK_TOP_MENU = "AHNG703";	
	
	/** 	浏览文件页面点击返回*/
	public static final String STAT_KEY_FILE_READER_CLICK_RETURN = "AHNG75";
	
	/** 	其他app调起阅读器失败 ,废弃*/
	public static final String STAT_KEY_FILE_READER_SHOW_ERROR = "AHNG710";
	
	/*其他app调起mqb时点击设置图标的下载出菜单*/
	public static final String STAT_KEY_FILE_READER_MENU_MORE_SHOW = "BMSY1107";

	/*其他app调起mqb时点击设置图标的下载点击*/
	public static final String STAT_KEY_FILE_READER_CLICK_MENU_MORE = "BMSY1108";
	/**
	 * The _QB companion of the menu-more click. It holds AHNG704, the number after AHNG703 used by
	 * the top-menu key declared above.
	 */
	public static final String STAT_KEY_FILE_READER_CLICK_MENU_MORE_QB = "AHNG704";

	/*其他app调起mqb时下载安装包成功*/
	public static final String STAT_KEY_FILE_READER_OTHER_OPEN_DOWNLOAD_SUCCESS = "BMSY1110";

	/** mqb插件下载QB成功，可以开始安装 */
	public static final String STAT_KEY_FILE_READER_PLUGIN_SUCC = "AHNG701";

	/* 文件类型超链接样式，日志打印五个大类(已废弃) */
	public static final String STAT_KEY_FILE_READER_FILE_STYLE = "AHNG711_";

	/** 点击外部文档链接记录格式分类统计 */
	public static final String STAT_KEY_FILE_READER_OPEN_TYPE = "BMLLD01_";

	/** QB文档编辑服务 */
	public static final String STAT_KEY_MINIQB_UPDATEQB_PRESSBACK = "AWTQB118";
	/**
	 * The update dialog numbers run backwards from the back-press key: 118 for back, 117 for
	 * close, 116 for update.
	 */
	public static final String STAT_KEY_MINIQB_UPDATEQB_CLICK_CLOSE_BTN = "AWTQB117";
	public static final String STAT_KEY_MINIQB_UPDATEQB_CLICK_UPDATE_BTN = "AWTQB116";
	
	/**
	 * The has-package and no-package keys continue with 119 and 120.
	 */
	public static final String STAT_KEY_MINIQB_UPDATEQB_HAS_QB_APK = "AWTQB119";
	public static final String STAT_KEY_MINIQB_UPDATEQB_NO_QB_APK = "AWTQB120";
	
	/* QB文档编辑服务 阅读器返回菜单 */
	public static final String 	STAT_KEY_FILE_READER_TOPMENU_CLICK_DOWNLOAD = "AHNG86";	 //点击下载服务
	/**
	 * Each top-menu step has a BMSY key and a _QB key with an AHNG value: installing is BMSY1119
	 * and AHNG87, installed is BMSY1120 and AHNG88.
	 */
	public static final String 	STAT_KEY_FILE_READER_TOPMENU_INSTALLING = "BMSY1119";	 //下载完成后的点击安装
	public static final String 	STAT_KEY_FILE_READER_TOPMENU_INSTALLING_QB = "AHNG87";	 //下载完成后的点击安装
	public static final String 	STAT_KEY_FILE_READER_TOPMENU_INSTALLED = "BMSY1120";	 //安装完成后的点击使用
	public static final String 	STAT_KEY_FILE_READER_TOPMENU_INSTALLED_QB = "AHNG88";	 //安装完成后的点击使用
	/**
	 * Holds BMSY1114, the same text as STAT_KEY_FILE_READER_UPDATEVIEW_SHOW below. Counts recorded
	 * under either name therefore end up under one code.
	 */
	public static final String 	STAT_KEY_FILE_READER_TOPMENU_SHOW_UPDATE = "BMSY1114";	 //更新提示
	public static final String 	STAT_KEY_FILE_READER_TOPMENU_SHOW_UPDATE_QB = "AHNG85";	 //更新提示
	
	/**
	 * Equal in value to STAT_KEY_FILE_READER_TOPMENU_SHOW_UPDATE. Because both are constants with
	 * the same text, they cannot both be case labels in one switch on a string.
	 */
	public static final String 	STAT_KEY_FILE_READER_UPDATEVIEW_SHOW = "BMSY1114";	 //更新提示
	/**
	 * BMSY1116 and BMSY1117 follow the shared 1114. BMSY1115 is held by
	 * STAT_KEY_FILE_READER_AHNG80 near the end of this interface.
	 */
	public static final String 	STAT_KEY_FILE_READER_UPDATEVIEW_DOWNLOAD_START = "BMSY1116";	 //更新提示点击下载
	public static final String 	STAT_KEY_FILE_READER_UPDATEVIEW_DOWNLOAD_SUCCESS = "BMSY1117";	 //更新点击下载成功

	
	
	// doc/docx编辑 新增入口
	/** 点击文档后打开弹框 */
	public static final String STAT_KEY_FILE_READER_XLS_DOUBLE_DLG_SHOW = "BMSY1121";
	/** 点击弹框中的"编辑"按钮 */
	public static final String STAT_KEY_FILE_READER_XLS_DOUBLE_DLG_CLICK = "BMSY1122";
	
	/** 确认开始下载插件 */
	public static final String STAT_KEY_FILE_READER_XLS_DOUBLE_DLG_DOWNLOAD_START = "BMSY1123";
	
	/** 确认下载插件成功 */
	public static final String STAT_KEY_FILE_READER_XLS_DOUBLE_DLG_DOWNLOAD_SUCCESS = "BMSY1124";
	
	/** 点击“安装”按钮 */
	public static final String STAT_KEY_FILE_READER_XLS_DOUBLE_DLG_INSTALL_CLICK = "BMSY1125";
	
	/** 开始安装插件 */
	public static final String STAT_KEY_FILE_READER_XLS_DOUBLE_DLG_INSTALL_START = "BMSY1126";
	
	/** 确认安装插件成功 */
	public static final String STAT_KEY_FILE_READER_XLS_DOUBLE_DLG_INSTALL_SUCCESS = "BMSY1127";
	
	/**xlsx 编辑*/
	/** 文档界面显示“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_SHOW = "BMSY1128";
	/**
	 * The _QB companion of the show key above, with AHNG836 against BMSY1128.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_SHOW_QB = "AHNG836";
	
	/** 点击“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_CLICK = "BMSY1129";
	/**
	 * The _QB companion of the click key, with AHNG837 against BMSY1129.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_CLICK_QB = "AHNG837";
	
	/** 确认开始下载插件 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_DOWNLOAD_START = "BMSY1130";
	
	/** 确认下载插件成功 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_DOWNLOAD_SUCCESS = "BMSY1131";
	/** 弹出框中显示“下载” */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_DOWNLOAD_SHOW = "AHNG2066";	
	/**
	 * Same text as the plain key above it, AHNG2066. Whichever of the two names a caller passes,
	 * the event is counted under one code.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_DOWNLOAD_SHOW_QB = "AHNG2066";	
	
	/** 点击“安装”按钮 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_INSTALL_CLICK = "BMSY1132";
	/**
	 * The install-click pair differs: BMSY1132 for the plain name, AHNG2070 here.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_INSTALL_CLICK_QB = "AHNG2070";
	/** 弹出框中显示“安装” */	
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_INSTALL_SHOW = "AHNG2068";
	/**
	 * Identical to the plain install-show key, AHNG2068.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_INSTALL_SHOW_QB = "AHNG2068";
	
	/** 开始安装插件 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_INSTALL_START = "BMSY1133";
	/** 弹出框中点击“下载” */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_DOWNLOAD_CLICK = "AHNG2069";
	/**
	 * Identical to the plain download-click key, AHNG2069.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_DOWNLOAD_CLICK_QB = "AHNG2069";
	
	/** 确认安装插件成功 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_INSTALL_SUCCESS = "BMSY1134";
	/**
	 * The install-success pair differs: BMSY1134 for the plain name, AHNG2071 here.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_INSTALL_SUCCESS_QB = "AHNG2071";
	
	/** 文件阅读界面显示“打开” */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_OPEN_SHOW = "AHNG2067";
	/**
	 * Identical to the plain open-show key, AHNG2067. In the xlsx set, AHNG2066 to AHNG2071 hold
	 * download-show, open-show, install-show, download-click, install-click and install-success.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_OPEN_SHOW_QB = "AHNG2067";
	
	/** 点击“打开”按钮 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_OPEN_CLICK = "AHNG841";
	/**
	 * Identical to the plain open-click key, AHNG841.
	 */
	public static final String STAT_KEY_FILE_READER_XLSX_EDIT_OPEN_CLICK_QB = "AHNG841";
	
	/*************xls docx pptx 编辑入口 start *********************/
	
	/**xls 编辑*/
	/** 文档界面显示“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_SHOW = "BZDC101";
	/** 点击“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_CLICK = "BZDC102";
	/** 弹出框中显示“下载” */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_DOWNLOAD_SHOW = "BZDC103";
	/** 下载插件成功 */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_DWONLOAD_SUCCESS = "BZXLS999";
	/** 弹出框中点击“下载” */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_DOWNLOAD_CLICK = "BZDC106";
	/** 点击“安装” */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_INSTALL_CLICK = "BZDC107";
	/** 弹出框中显示“安装” */	
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_INSTALL_SHOW = "BZDC105";
	/** 安装插件成功 */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_INSTALL_SUCCESS = "BZDC108";
	/** 显示“打开” */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_OPEN_SHOW = "BZDC104";
	/** 点击“打开” */
	public static final String STAT_KEY_FILE_READER_XLS_EDIT_OPEN_CLICK = "BZDC109";
	
	/**doc 编辑*/
	/** 文档界面显示“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_SHOW = "BZDC201";
	/** 点击“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_CLICK = "BZDC202";
	/** 弹出框中显示“下载” */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_DOWNLOAD_SHOW = "BZDC203";
	/** 下载插件成功 */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_DWONLOAD_SUCCESS = "BZDC999";
	/** 弹出框中点击“下载” */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_DOWNLOAD_CLICK = "BZDC206";
	/** 点击“安装” */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_INSTALL_CLICK = "BZDC207";
	/** 弹出框中显示“安装” */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_INSTALL_SHOW = "BZDC205";
	/** 安装插件成功 */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_INSTALL_SUCCESS = "BZDC208";
	/** 显示“打开” */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_OPEN_SHOW = "BZDC204";
	/** 点击“打开” */
	public static final String STAT_KEY_FILE_READER_DOC_EDIT_OPEN_CLICK = "BZDC209";
	
	/**docx 编辑*/
	/** 文档界面显示“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_DOCX_EDIT_SHOW = "AHNG886";
	/** 点击“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_DOCX_EDIT_CLICK = "AHNG889";
	/** 下载插件成功 */
	public static final String STAT_KEY_FILE_READER_DOCX_EDIT_DWONLOAD_SUCCESS = "BZDCX999";
	/** 弹出框中显示“安装” */
	public static final String STAT_KEY_FILE_READER_DOCX_EDIT_INSTALL_SHOW = "AHNG888";
	/** 点击“安装” */
	public static final String STAT_KEY_FILE_READER_DOCX_EDIT_INSTALL_CLICK = "AHNG890";
	/** 显示“打开” */
	public static final String STAT_KEY_FILE_READER_DOCX_EDIT_OPEN_SHOW = "AHNG887";
	/** 点击“打开” */
	public static final String STAT_KEY_FILE_READER_DOCX_EDIT_OPEN_CLICK = "AHNG892";
	/** 安装插件成功 */
	public static final String STAT_KEY_FILE_READER_DOCX_EDIT_INSTALL_SUCCESS = "AHNG891";
	
	/**pptx 编辑*/
	/** 文档界面显示“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_PPTX_EDIT_SHOW = "AHNG893";
	/** 点击“编辑”按钮 */
	public static final String STAT_KEY_FILE_READER_PPTX_EDIT_CLICK = "AHNG896";
	/** 点击“安装” */
	public static final String STAT_KEY_FILE_READER_PPTX_EDITE_INSTALL_CLICK = "AHNG897";
	/** 下载插件成功 */
	public static final String STAT_KEY_FILE_READER_PPTX_EDIT_DWONLOAD_SUCCESS = "BZPTX999";
	/** 弹出框中显示“安装” */
	public static final String STAT_KEY_FILE_READER_PPTX_EDIT_INSTALL_SHOW = "AHNG895";
	/** 显示“打开” */
	public static final String STAT_KEY_FILE_READER_PPTX_EDIT_OPEN_SHOW = "AHNG894";
	/** 点击“打开” */
	public static final String STAT_KEY_FILE_READER_PPTX_EDIT_OPEN_CLICK = "AHNG899";
	/** 安装插件成功 */
	public static final String STAT_KEY_FILE_READER_PPTX_EDIT_INSTALL_SUCCESS = "AHNG898";
	
	/**
	 * The generic reader install click holds BMSY1113. Its _QB companion, three lines down, holds
	 * AHNG719.
	 */
	public static final String STAT_KEY_FILE_READER_INSTALL_CLICK = "BMSY1113";
	public static final String STAT_KEY_FILE_READER_INSTALL_SHOW = "AHNG718";
	/**
	 * Same text as the plain install-show key above, AHNG718.
	 */
	public static final String STAT_KEY_FILE_READER_INSTALL_SHOW_QB = "AHNG718";
	public static final String STAT_KEY_FILE_READER_INSTALL_CLICK_QB = "AHNG719";
	
	/*访问pdf文件后，页面出现 ppt 播放介绍的 提示框*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_SHOW = "BMSY1149";
	/**
	 * The _QB companion of the PDF play prompt, AHNG851 against BMSY1149.
	 */
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_SHOW_QB = "AHNG851";
	
	/*点击提示框 中 的关 闭*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_CLICK = "BMSY1150";
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_CLICK_QB = "AHNG852";
	
	/*提示框中显示“下载”*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_DOWNLOAD_SHOW = "AHNG2082";
	/**
	 * Identical to the plain download-show key, AHNG2082.
	 */
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_DOWNLOAD_SHOW_QB = "AHNG2082";
	
	/*提示框中点击“下载”*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_DOWNLOAD_CLICK = "AHNG2085";
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_DOWNLOAD_CLICK_QB = "AHNG2085";
	
	/*确认弹框中的下载开始*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_DOWNLOAD_START= "BMSY1151";
	
	/*下载成功*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_DOWNLOAD_SUCCESS = "BMSY1152";
	
	/*下载成功后点击"安装"*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_INSTALL_CLICK = "BMSY1153";
	/**
	 * The install-click pair differs: BMSY1153 for the plain name, AHNG2086 here.
	 */
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_INSTALL_CLICK_QB = "AHNG2086";
	
	/*提示框中显示“安装”*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_INSTALL_SHOW = "AHNG2084";
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_INSTALL_SHOW_QB = "AHNG2084";
	
	/*开始安装*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_INSTALL_START = "BMSY1154";
	
	/*安装成功*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_INSTALL_SUCCESS = "BMSY1155";
	/**
	 * The install-success pair differs: BMSY1155 for the plain name, AHNG2087 here.
	 */
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_INSTALL_SUCCESS_QB = "AHNG2087";
	
	/*显示打开*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_OPEN_SHOW = "AHNG2083";
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_OPEN_SHOW_QB = "AHNG2083";
	
	/*点击打开*/
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_OPEN_CLICK = "AHNG853";
	/**
	 * Identical to the plain open-click key, AHNG853. The PDF play set uses AHNG2082 to AHNG2087
	 * for its six dialog steps.
	 */
	public static final String STAT_KEY_FILE_READER_PDF_PLAY_OPEN_CLICK_QB = "AHNG853";
	
	/*pdf 目录*/
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_SHOW = "BMSY1156";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_SHOW_QB = "AHNG823";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_CLICK = "BMSY1157";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_CLICK_QB = "AHNG810";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_DOWNLOAD_SHOW = "AHNG2054";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_DOWNLOAD_SHOW_QB = "AHNG2054";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_DOWNLOAD_CLICK = "AHNG2057";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_DOWNLOAD_CLICK_QB = "AHNG2057";
	/**
	 * Download start, download success and install start have BMSY values only, with no _QB
	 * companion, as in the other reader sets.
	 */
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_DOWNLOAD_START = "BMSY1158";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_DOWNLOAD_SUCCESS = "BMSY1159";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_INSTALL_CLICK = "BMSY1160";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_INSTALL_CLICK_QB = "AHNG2058";
	/**
	 * Install-show holds AHNG2056 under both names, within the outline run AHNG2054 to AHNG2059.
	 */
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_INSTALL_SHOW = "AHNG2056";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_INSTALL_SHOW_QB = "AHNG2056";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_INSTALL_START = "BMSY1161";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_INSTALL_SUCCESS = "BMSY1162";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_INSTALL_SUCCESS_QB = "AHNG2059";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_OPEN_SHOW = "AHNG2055";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_OPEN_SHOW_QB = "AHNG2055";
	/**
	 * Open-click is AHNG813 under both names, while the outline click pair above differs (BMSY1157
	 * and AHNG810).
	 */
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_OPEN_CLICK = "AHNG813";
	public static final String STAT_KEY_FILE_READER_PDF_OUTLINE_OPEN_CLICK_QB = "AHNG813";
	
	/*ppt 播放*/
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_SHOW = "BMSY1142";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_SHOW_QB = "AHNG825";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_CLICK = "BMSY1143";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_CLICK_QB = "AHNG806";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_DOWNLOAD_SHOW = "AHNG2072";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_DOWNLOAD_SHOW_QB = "AHNG2072";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_DOWNLOAD_CLICK = "AHNG2075";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_DOWNLOAD_CLICK_QB = "AHNG2075";
	/**
	 * The PPT play download start and success, BMSY1144 and BMSY1145, have no _QB companion.
	 */
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_DOWNLOAD_START = "BMSY1144";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_DOWNLOAD_SUCCESS = "BMSY1145";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_INSTALL_CLICK = "BMSY1146";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_INSTALL_CLICK_QB = "AHNG2076";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_INSTALL_SHOW = "AHNG2074";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_INSTALL_SHOW_QB = "AHNG2074";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_INSTALL_START = "BMSY1147";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_INSTALL_SUCCESS = "BMSY1148";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_INSTALL_SUCCESS_QB = "AHNG2077";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_OPEN_SHOW = "AHNG2073";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_OPEN_SHOW_QB = "AHNG2073";
	/**
	 * Open-click is AHNG809 under both names.
	 */
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_OPEN_CLICK = "AHNG809";
	public static final String STAT_KEY_FILE_READER_PPT_PLAY_OPEN_CLICK_QB = "AHNG809";
	
	/*txt 阅读方式*/
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_SHOW = "BMSY1163";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_SHOW_QB = "AHNG824";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_CLICK = "BMSY1164";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_CLICK_QB = "AHNG814";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_DOWNLOAD_SHOW = "AHNG2060";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_DOWNLOAD_SHOW_QB = "AHNG2060";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_DOWNLOAD_CLICK = "AHNG2063";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_DOWNLOAD_CLICK_QB = "AHNG2063";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_DOWNLOAD_START = "BMSY1165";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_DOWNLOAD_SUCCESS = "BMSY1166";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_INSTALL_CLICK = "BMSY1167";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_INSTALL_CLICK_QB = "AHNG2064";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_INSTALL_SHOW = "AHNG2062";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_INSTALL_SHOW_QB = "AHNG2062";
	/**
	 * Install start, BMSY1168, has no _QB companion.
	 */
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_INSTALL_START = "BMSY1168";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_INSTALL_SUCCESS = "BMSY1169";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_INSTALL_SUCCESS_QB = "AHNG2065";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_OPEN_SHOW = "AHNG2061";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_OPEN_SHOW_QB = "AHNG2061";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_OPEN_CLICK = "AHNG817";
	public static final String STAT_KEY_FILE_READER_TXT_READMODE_OPEN_CLICK_QB = "AHNG817";
	
	/*文档搜索*/
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_SHOW = "BMSY1135";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_SHOW_QB = "AHNG857";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_CLICK = "BMSY1136";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_CLICK_QB = "AHNG858";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_DOWNLOAD_SHOW = "AHNG2094";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_DOWNLOAD_SHOW_QB = "AHNG2094";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_DOWNLOAD_CLICK = "AHNG2097";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_DOWNLOAD_CLICK_QB = "AHNG2097";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_DOWNLOAD_START = "BMSY1137";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_DOWNLOAD_SUCCESS = "BMSY1138";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_INSTALL_CLICK = "BMSY1139";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_INSTALL_CLICK_QB = "AHNG2098";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_INSTALL_SHOW = "AHNG2096";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_INSTALL_SHOW_QB = "AHNG2096";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_INSTALL_START = "BMSY1140";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_INSTALL_SUCCESS = "BMSY1141";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_INSTALL_SUCCESS_QB = "AHNG2099";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_OPEN_SHOW = "AHNG2095";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_OPEN_SHOW_QB = "AHNG2095";
	/**
	 * Open-click is AHNG859 under both names, and the show and click pairs above hold AHNG857 and
	 * AHNG858.
	 */
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_OPEN_CLICK = "AHNG859";
	public static final String STAT_KEY_FILE_READER_DOC_SEARCH_OPEN_CLICK_QB = "AHNG859";
	
	/*阅读器显示 “阅读方式”热点*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_SHOW = "BMSY1170";
	/**
	 * The _QB companion of the EPUB read-mode show key, AHNG854 against BMSY1170.
	 */
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_SHOW_QB = "AHNG854";	
	
	/*点击“阅读方式”*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_CLICK = "BMSY1171";
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_CLICK_QB = "AHNG855";

	/*提示框中显示“下载”*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_DOWNLOAD_SHOW = "AHNG2088";
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_DOWNLOAD_SHOW_QB = "AHNG2088";	 
	
	/*提示框中点击“下载”*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_DOWNLOAD_CLICK = "AHNG2091";
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_DOWNLOAD_CLICK_QB = "AHNG2091";	
	
	/*确认弹框中的下载开始*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_DOWNLOAD_START = "BMSY1172";
	
	/*下载成功*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_DOWNLOAD_SUCCESS = "BMSY1173";
	
	/*点击“安装”*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_INSTALL_CLICK = "BMSY1174";
	/**
	 * The install-click pair differs: BMSY1174 for the plain name, AHNG2092 here. The EPUB set
	 * takes AHNG2088 to AHNG2093.
	 */
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_INSTALL_CLICK_QB = "AHNG2092";
	
	/*弹出框中显示“安装”*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_INSTALL_SHOW = "AHNG2090";
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_INSTALL_SHOW_QB = "AHNG2090";
	
	/*开始安装*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_INSTALL_START = "BMSY1175";
	
	/*安装成功*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_INSTALL_SUCCESS = "BMSY1176";
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_INSTALL_SUCCESS_QB = "AHNG2093";
	
	/*提示框中显示“打开”*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_OPEN_SHOW = "AHNG2089";
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_OPEN_SHOW_QB = "AHNG2089";
	
	/*提示框中点击“打开”*/
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_OPEN_CLICK = "AHNG856";
	/**
	 * Identical to the plain open-click key, AHNG856.
	 */
	public static final String STAT_KEY_FILE_READER_EPUB_READMODE_OPEN_CLICK_QB = "AHNG856";
	
	/* 用其他应用打开时升级 */
	public static final String STAT_KEY_FILE_READER_OPEN_OTHER_QB_UPGRADE = "BMLLD11_";
	/**
	 * Download-complete and install-complete for the open-with-other-app upgrade are BMLLD43_ and
	 * BMLLD44_. The reader-window upgrade below uses 41_ and 42_.
	 */
	public static final String STAT_KEY_FILE_READER_OPEN_OTHER_QB_UPGRADE_DOWNLOAD_COMPLETE = "BMLLD43_";
	public static final String STAT_KEY_FILE_READER_OPEN_OTHER_QB_UPGRADE_INSTALL_COMPLETE = "BMLLD44_";		
	
	/* 阅读窗口升级 */
	public static final String STAT_KEY_FILE_READER_UPGRADE = "BMLLD10_";
	/**
	 * The reader-window upgrade takes BMLLD10_, and its completion keys take 41_ and 42_, just
	 * below the other-app set's 43_ and 44_.
	 */
	public static final String STAT_KEY_FILE_READER_UPGRADE_DOWNLOAD_COMPLETE = "BMLLD41_";
	public static final String STAT_KEY_FILE_READER_UPGRADE_INSTALL_COMPLETE = "BMLLD42_";	
	
	/* 阅读器中自带浏览器用其他应用打开统计 */
	public static final String STAT_KEY_FILE_READER_TOP_BAR_SELECT_THIRD = "BMLLD05_";
		
	/* 阅读器右下角分享 */
	public static final String STAT_KEY_FILE_READER_MENU_GRID_WXFW_CLICK = "DNAB26_";
	/**
	 * The send key is DNAB25_, one below the WeChat-related share key DNAB26_ on the line above.
	 */
	public static final String STAT_KEY_FILE_READER_MENU_GRID_SEND_CLICK = "DNAB25_";
	
	/* 微信浮窗 */
	public static final String READER_MENU_FW_SHOW_FROM_WX_FLOAT_WINDOW = "BCYU0001_";
	/**
	 * These names drop the STAT_KEY_ prefix used elsewhere. Their values run BCYU0001_, 0002_,
	 * 0005_, 0006_, so numbers 0003_ and 0004_ are not taken in this interface.
	 */
	public static final String READER_MENU_FW_CLICK_FROM_WX_FLOAT_WINDOW = "BCYU0002_";
	public static final String READER_OPEN_FILE_FROM_WX_FLOAT_WINDOW = "BCYU0005_";
	public static final String READER_MENU_FW_CANCEL_FROM_WX_FLOAT_WINDOW = "BCYU0006_";
	
	/* 打开外部ZIP文件 */
	public static final String STAT_KEY_FILE_READER_ZIP_DOWNLOAD_CLICK = "DNAB19_";
	/**
	 * The ZIP keys are DNAB19_ to DNAB24_ in order: download click, download start, download
	 * success, install success, other-app click, menu click.
	 */
	public static final String STAT_KEY_FILE_READER_ZIP_DOWNLOAD_START = "DNAB20_";
	public static final String STAT_KEY_FILE_READER_ZIP_DOWNLOAD_SUCCESS = "DNAB21_";
	public static final String STAT_KEY_FILE_READER_ZIP_INSTALL_SUCCESS = "DNAB22_";
	public static final String STAT_KEY_FILE_READER_ZIP_OTHER_CLICK = "DNAB23_";
	public static final String STAT_KEY_FILE_READER_ZIP_MENU_CLICK = "DNAB24_";
	
	/**
	 * DNAB16_ sits next to the fit-screen open key DNAB15_. The export keys use DNAB02_ and
	 * DNAB03_.
	 */
	public static final String STAT_KEY_FILE_READER_SEARCH_OPEN_CLICK = "DNAB16_";
	
	/* tab文件编辑页面按钮热点与点击统计 */
	public static final String STAT_KEY_FILE_READER_EDIT_CLICK = "QWER2_";
	/**
	 * The edit page keys continue the QWER series from QWER2_ on the line above to QWER5_, so
	 * QWER2_ is click, 3_ download start, 4_ download success, 5_ install success.
	 */
	public static final String STAT_KEY_FILE_READER_EDIT_DOWNLOAD_START = "QWER3_";
	public static final String STAT_KEY_FILE_READER_EDIT_DOWNLOAD_SUCCESS = "QWER4_";
	public static final String STAT_KEY_FILE_READER_EDIT_INSTALL_SUCCESS = "QWER5_";
	
	/* tab文件文档编辑页的页面热点与点击日志 */
	public static final String STAT_KEY_FILE_READER_EDIT_DOUBLE_CLICK = "DNZX18_";
	/**
	 * Each editing gesture has three codes in a row: the gesture, entering download, cancel.
	 * Double-click is 18_ to 20_, long-press 21_ to 23_, duplicate 24_ to 26_.
	 */
	public static final String STAT_KEY_FILE_READER_EDIT_DOUBLE_CLICK_INTO_DOWNLOAD = "DNZX19_";
	public static final String STAT_KEY_FILE_READER_EDIT_DOUBLE_CLICK_CANCEL = "DNZX20_";
	
	public static final String STAT_KEY_FILE_READER_EDIT_LONGPRESS = "DNZX21_";
	public static final String STAT_KEY_FILE_READER_EDIT_LONGPRESS_INTO_DOWNLOAD = "DNZX22_";
	public static final String STAT_KEY_FILE_READER_EDIT_LONGPRESS_CANCEL = "DNZX23_";
	
	public static final String STAT_KEY_FILE_READER_EDIT_DUPLICATE_CLICK = "DNZX24_";
	public static final String STAT_KEY_FILE_READER_EDIT_DUPLICATE_INTO_DOWNLOAD = "DNZX25_";
	public static final String STAT_KEY_FILE_READER_EDIT_DUPLICATE_CANCEL = "DNZX26_";
	
	/* 阅读器搜索框打开外部文档热点统计*/
	/** 搜索框（阅读器）打开外部文档下载时热点 */
	public static final String STAT_KEY_FILE_READER_SEARCH_DOWNLOAD_START = "QWER7_";
	/** 搜索框（阅读器）打开外部文档下载成功热点 */
	public static final String STAT_KEY_FILE_READER_SEARCH_DOWNLOAD_SUCCESS = "QWER8_";
	/** 搜索框（阅读器）打开外部文档安装成功 */
	public static final String STAT_KEY_FILE_READER_SEARCH_INSTALL_SUCCESS = "QWER9_";
	/** 搜索框（阅读器）点击搜索框跳转搜索 */
	public static final String STAT_KEY_FILE_READER_SEARCH_CLICK = "QWER6_";
	
	/* 阅读器适应屏幕热点统计*/
	/** 适应屏幕点击 */
	public static final String STAT_KEY_FILE_READER_FITSCREEN_CLICK = "QWER14_";
	/** 适应屏幕打开点击 */
	public static final String STAT_KEY_FILE_READER_FITSCREEN_OPEN_CLICK = "DNAB15_";
	/** 适应屏幕下载开始 */
	public static final String STAT_KEY_FILE_READER_FITSCREEN_DOWNLOAD_START = "QWER15_";
	/** 适应屏幕下载成功 */
	public static final String STAT_KEY_FILE_READER_FITSCREEN_DOWNLOAD_SUCCESS = "QWER16_";
	/** 适应屏幕安装成功 */
	public static final String STAT_KEY_FILE_READER_FITSCREEN_INSTALL_SUCCESS = "QWER17_";
	
	/** 阅读器导出文档页面热点统计收集 */
	public static final String STAT_KEY_FILE_READER_EXPORT_CLICK = "QWER10_";
	/**
	 * The export keys mix series: QWER10_ to QWER13_ for click, download and install, and DNAB02_
	 * and DNAB03_ for the open click and install show.
	 */
	public static final String STAT_KEY_FILE_READER_EXPORT_OPEN_CLICK = "DNAB02_";
	public static final String STAT_KEY_FILE_READER_EXPORT_DOWNLOAD_START = "QWER11_";
	public static final String STAT_KEY_FILE_READER_EXPORT_DOWNLOAD_SUCCESS = "QWER12_";
	public static final String STAT_KEY_FILE_READER_EXPORT_INSTALL_SUCCESS = "QWER13_";	
	public static final String STAT_KEY_FILE_READER_EXPORT_INSTALL_SHOW = "DNAB03_";
	
	/**
	 * From here each name ends in its own code. In these names the suffix equals the value, apart
	 * from the AHNG80 and AHNG1011 names below.
	 */
	public static final String STAT_KEY_FILE_READER_AHNG50 = "AHNG50";
	public static final String STAT_KEY_FILE_READER_AHNG51 = "AHNG51";
	public static final String STAT_KEY_FILE_READER_AHNG52 = "AHNG52";
	public static final String STAT_KEY_FILE_READER_AHNG53 = "AHNG53";
	public static final String STAT_KEY_FILE_READER_AHNG60 = "AHNG60";
	public static final String STAT_KEY_FILE_READER_AHNG61 = "AHNG61";
	public static final String STAT_KEY_FILE_READER_AHNG62 = "AHNG62";
	public static final String STAT_KEY_FILE_READER_AHNG63 = "AHNG63";
	/**
	 * Both the name and the value keep a trailing underscore, which sets this key apart from its
	 * neighbours without one.
	 */
	public static final String STAT_KEY_FILE_READER_AHNG71_ = "AHNG71_";
	public static final String STAT_KEY_FILE_READER_AHNG72 = "AHNG72";
	public static final String STAT_KEY_FILE_READER_AHNG73 = "AHNG73";
	public static final String STAT_KEY_FILE_READER_AHNG74 = "AHNG74";
	public static final String STAT_KEY_FILE_READER_AHNG76 = "AHNG76";
	public static final String STAT_KEY_FILE_READER_AHNG77 = "AHNG77";
	public static final String STAT_KEY_FILE_READER_AHNG78 = "AHNG78";
	public static final String STAT_KEY_FILE_READER_AHNG79 = "AHNG79";
	/**
	 * Despite its name, this constant holds BMSY1115. The text AHNG80 is held by the _QB companion
	 * on the next line.
	 */
	public static final String STAT_KEY_FILE_READER_AHNG80 = "BMSY1115";
	public static final String STAT_KEY_FILE_READER_AHNG80_QB = "AHNG80";
	public static final String STAT_KEY_FILE_READER_AHNG81 = "AHNG81";
	public static final String STAT_KEY_FILE_READER_AHNG82 = "AHNG82";
	public static final String STAT_KEY_FILE_READER_AHNG83 = "AHNG83";
	public static final String STAT_KEY_FILE_READER_AHNG84 = "AHNG84";
	public static final String STAT_KEY_FILE_READER_AHNG90 = "AHNG90";
	public static final String STAT_KEY_FILE_READER_AHNG91 = "AHNG91";
	public static final String STAT_KEY_FILE_READER_AHNG92 = "AHNG92";
	public static final String STAT_KEY_FILE_READER_AHNG93 = "AHNG93";
	public static final String STAT_KEY_FILE_READER_AHNG94 = "AHNG94";
	public static final String STAT_KEY_FILE_READER_AHNG95 = "AHNG95";
	public static final String STAT_KEY_FILE_READER_AHNG96 = "AHNG96";
	public static final String STAT_KEY_FILE_READER_AHNG1001 = "AHNG1001";
	public static final String STAT_KEY_FILE_READER_AHNG1002 = "AHNG1002";
	public static final String STAT_KEY_FILE_READER_AHNG1003 = "AHNG1003";
	public static final String STAT_KEY_FILE_READER_AHNG1004 = "AHNG1004";
	public static final String STAT_KEY_FILE_READER_AHNG1005 = "AHNG1005";
	public static final String STAT_KEY_FILE_READER_AHNG1006 = "AHNG1006";
	public static final String STAT_KEY_FILE_READER_AHNG1007 = "AHNG1007";
	public static final String STAT_KEY_FILE_READER_AHNG1008 = "AHNG1008";
	/**
	 * Like the AHNG80 pair, the plain name holds BMSY1109, and the matching AHNG1011 text is on
	 * the _QB name that follows.
	 */
	public static final String STAT_KEY_FILE_READER_AHNG1011 = "BMSY1109";
	public static final String STAT_KEY_FILE_READER_AHNG1011_QB = "AHNG1011";
	public static final String STAT_KEY_FILE_READER_AHNG1012 = "AHNG1012";
	public static final String STAT_KEY_FILE_READER_AHNG1013 = "AHNG1013";
	public static final String STAT_KEY_FILE_READER_AHNG1014 = "AHNG1014";
	public static final String STAT_KEY_FILE_READER_AHNG1015 = "AHNG1015";
	public static final String STAT_KEY_FILE_READER_AHNG1016 = "AHNG1016";
	public static final String STAT_KEY_FILE_READER_AHNG1017 = "AHNG1017";
	/**
	 * The last key of the interface. AHNG1012 to AHNG1018 each hold the code written in their own
	 * name.
	 */
	public static final String STAT_KEY_FILE_READER_AHNG1018 = "AHNG1018";

}
