/*
 * Recognizes the two bridge message prefixes, "#js_invoke#" and "#js_on#", and strips them from
 * page messages.
 */
package com.tencent.tmf.webview.api.utils;

import android.text.TextUtils;

/**
 * desc   : js进行native调用的相关工具类
 */
public class InvokeUtils {

    /**
     * 判读H5是否发送通道
     *
     * @param message TMF定义的内部H5的协议
     * @return 返回是否与TMF的协议匹配
     */
    public static boolean accept(String message) {
        return !TextUtils.isEmpty(message) && (message.startsWith("#js_invoke#") || message.startsWith("#js_on#"));
    }


    /**
     * 检查H5过来数据是否合法
     *
     * @param message TMF定义的内部H5的协议
     * @return 合法返回截取后的数据，非法返回null
     */
    public static String checkMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        String realMsg = null;
        if (message.startsWith("#js_invoke#")) {
            // 11 and 7 are the lengths of the two prefixes, so "#js_on#{...}" becomes "{...}". A
            // non-empty message with neither prefix returns null.
            realMsg = message.substring(11);
        } else if (message.startsWith("#js_on#")) {
            realMsg = message.substring(7);
        }
        return realMsg;
    }
}
