/*
 * Static reader style and color; sStyle holds a MINIQB_FILEREADER_STYLE ordinal, default 0.
 */
package com.tencent.mtt.filereader;

public class FileReaderSettings {
    public static enum MINIQB_FILEREADER_STYLE {MINIQB_FILEREADER_DEFAULT_STYLE,MINIQB_FILEREADER_WECHAT_STYLE};
    public static int sStyle = 0;
    public static int sColor = 0xFFFFFFFF;// default is white color
}
