/*
 * Splits a drama id such as "12_3456" into its source (12) and its video id (3456); neither method
 * throws on bad input, and both return -1 instead.
 */
package com.tencent.tbs.video.browser.export.db;

/**
 * Ids of the video history: a drama id is "source_videoId".
 */
public class VideoDbUtils {
    public static int getSrcFromDramaId(String dramaId) {
        int i = dramaId != null ? dramaId.indexOf('_') : -1;
        // A null id, an id with no underscore, or one that starts with an underscore all give -1.
        if (i <= 0) return -1;
        try {
            // Only the text before the first underscore is read, so "12_3_4" gives 12.
            return Integer.parseInt(dramaId.substring(0, i));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static long getVideoId(String dramaId) {
        int i = dramaId != null ? dramaId.indexOf('_') : -1;
        try {
            // Without an underscore the whole id is read, so "3456" gives 3456; a null id fails to
            // parse and is caught below, as is "12_3_4".
            return Long.parseLong(i >= 0 ? dramaId.substring(i + 1) : dramaId);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
