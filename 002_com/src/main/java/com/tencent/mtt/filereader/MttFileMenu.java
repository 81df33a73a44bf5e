/*
 * Constants for file-reader menu styles and menu item ids. Each READER_MENU_ID value is a distinct
 * single bit, from 0x10 up to 1<<28, so several ids can be combined in one int mask and tested
 * separately.
 */
package com.tencent.mtt.filereader;

public class MttFileMenu {

	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_BLACK = 1;
	
	public static final int READER_MENU_ID_XLS_CLICK = 0x20;				// single click a xls chart
	public static final int READER_MENU_ID_XLS_DOUBLE_CLICK = 0x40;		// double click a xls chart
	
	public static final int READER_MENU_ID_DELETE_QB_APK = 0x10;	// delete qb apk;
	public static final int READER_MENU_ID_READER_SENDTO = 0x10000;
	public static final int READER_MENU_ID_READER_OPEN_THIRDPARTY = 0x20000;
	public static final int READER_MENU_ID_READER_FINISH_PLAY = 0x40000; // 视频播放完毕
	public static final int READER_MENU_ID_READER_FEEDBACK = 0x80000; //压缩包/电子书/视频游览界面--“建议/反馈”
	public static final int READER_MENU_ID_RECENT_FILE_LIST = 0x100000; //最近打开文档列表
	public static final int READER_MENU_ID_UPGRATE_TO_QB = 1<<21; // 压缩包/电子书/视频游览界面升级到QB提示
	public static final int READER_MENU_ID_DOUBLE_CLICK = 1<<22; // 电子书双击
	public static final int READER_MENU_ID_FILE_SEND = 1<<24;
	public static final int READER_MENU_ID_FILE_TOOLBAR = 1<<28;   //文件浏览顶部菜单栏目
	/**
	 * Third-party item ids run from 0 up to 0x10000, the same value as
	 * READER_MENU_ID_READER_SENDTO. MAX_THIRDPARTY_MENUITEM caps that list at 5 entries.
	 */
	public static final int READER_THIRDPARTY_MENU_ID_BEGIN = 0;
	public static final int READER_THIRDPARTY_MENU_ID_END = 0x10000;
	public static final int MAX_THIRDPARTY_MENUITEM	=5;
	
	
	
}
