/*
 * Logs long strings in chunks at info level, only when TMFWebConfig.DEBUG is set.
 */
package com.tencent.tmf.webview.api.utils;

import android.util.Log;

import com.tencent.tmf.webview.api.TMFWebConfig;

/**
 * desc   : 用于页面打印的工具类
 */
public class WebLogUtil {
    /**
     * 由于可能有较长的Log输出，因此需要分段输出
     *
     * @param tag        标签
     * @param longString 超长的字符串
     */
    public static void logSegment(String tag, String longString) {
        // Chunk length is 2001 minus the tag length: a 1-character tag gives 2000, so a
        // 4500-character string logs as chunks of 2000, 2000 and 500 characters.
        if (TMFWebConfig.DEBUG) {
            //每段长度扣除标签所占长度
            int segmentSize = 2001 - tag.length();
            String tempString = null;
            while (longString.length() > segmentSize) {
                tempString = longString.substring(0, segmentSize);
                longString = longString.substring(segmentSize);
                Log.i(tag, tempString);
            }
            Log.i(tag, longString);
        }
    }
}
