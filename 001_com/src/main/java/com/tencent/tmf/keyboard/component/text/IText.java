package com.tencent.tmf.keyboard.component.text;

/**
 * 包含字符型数据信息
 *
 */
public interface IText {

    /**
     * 获取字符串数据
     *
     * @return 字符串形式数据
     */
    String getText();

    /**
     * 返回当前内容的字符数
     *
     * @return 字符数
     */
    int length();

}
