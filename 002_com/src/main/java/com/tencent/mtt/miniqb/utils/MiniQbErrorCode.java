package com.tencent.mtt.miniqb.utils;

/**
 * MiniQb 错误码
 */
public class MiniQbErrorCode
{
    /**
     * 参数错误
     */
    public static final int MINIQB_PARAMS_ERROR = 1001;

    /**
     * 显示失败
     */
    public static final int MINIQB_SHOW_ERROR = 1002;

    /**
     * 阅读器参数错误
     */
    public static final int MINIQB_OPEN_FILEREADER_ERRORCODE_PARAMES_ERROR = 2002;

    /**
     * 文件阅读器打开失败，提示不能打开
     */
    public static final int MINIQB_OPEN_FILEREADER_ERRORCODE_CAN_NOT_OPEN = 2003;

    /**
     * 文件阅读器视图显示失败
     */
    public static final int MINIQB_OPEN_FILEREADER_ERRORCODE_SHOW_FILE_READER_VIEW_FAIL = 2004;

    /**
     * 云端配置的key值有误
     */
    public static final int MINIQB_OPEN_FILEREADER_ERRORCODE_YUNDUAN_CONFIG_KEY = 2005;
}
