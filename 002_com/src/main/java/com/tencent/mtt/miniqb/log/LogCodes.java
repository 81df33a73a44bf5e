/*
 * Integer codes passed with browser log entries: 20000 to 20002 tag normal actions (init, open
 * URL, open file), while 28000 to 29999 is reserved for errors.
 */
package com.tencent.mtt.miniqb.log;

public class LogCodes {
    /*********************
     * 浏览器日志码
     *********************/
    public static final int TBSLOG_CODE_MINIQB_INIT = 20000;// 初始化Miniqb
    public static final int TBSLOG_CODE_MINIQB_OPEN_URL = 20001;// 打开URL
    public static final int TBSLOG_CODE_MINIQB_OPEN_FILE = 20002;// 打开文件

    /*********************
     * MiniQb异常类日志码
     * 29999-28000
     *********************/
    /**
     * miniqb base异常码
     */
    public static final int TBSLOG_CODE_MINIQB_ERROR = 28000;

    //--- 基础性错误码
    public static final int TBSLOG_CODE_MINIQB_NOT_ACTIVITY = 28001;// miniqb找不到activity
    public static final int TBSLOG_CODE_MINIQB_URL_INVALID = 28002; //不支持打开的URL
    public static final int TBSLOG_CODE_MINIQB_PROTOCAL_INVALID = 28003; //不支持URL的协议
    public static final int TBSLOG_CODE_MINIQB_OPENURL_EXCEPTION = 28004; //OpenURL的异常
    public static final int TBSLOG_CODE_MINIQB_CONTEXT_INVALID = 28005; //Context无效
    public static final int TBSLOG_CODE_MINIQB_FILEPATH_INVALID = 28006; //文件路径无效
    public static final int TBSLOG_CODE_MINIQB_FILETYPE_UNSUPPORTED = 28007; //文件类型不支持
    public static final int TBSLOG_CODE_MINIQB_YUNDUAN_DISABLED = 28008; //不允许使用云端
    public static final int TBSLOG_CODE_MINIQB_OPENFILE_EXCEPTION = 28009; //OpenFile的异常

    /**
     * Sits at the top of the error range, apart from the 28001 to 28009 basic errors that follow
     * the 28000 base code.
     */
    public static final int TBSLOG_CODE_MINIQB_CLOSED = 29999; //! MiniQB已关闭
}
