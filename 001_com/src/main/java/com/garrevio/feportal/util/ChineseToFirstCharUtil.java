package com.garrevio.feportal.util;

import java.nio.charset.Charset;

/**
 * Initials of a name for the contact index: each Latin letter upper-cased, each common Chinese
 * character (GB2312 level 1, which is ordered by pinyin) replaced by the first letter of its
 * pinyin; other characters are left out. "张三" gives "ZS".
 */
public class ChineseToFirstCharUtil {
    /** First area/position code of each initial in GB2312 level 1, and the end of that level. */
    private static final int[] AREA_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();
    private static final Charset GB2312 = Charset.forName("GB2312");

    public static String conventChinese(String text) {
        StringBuilder out = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                out.append(Character.toUpperCase(c));
                continue;
            }
            byte[] bytes = String.valueOf(c).getBytes(GB2312);
            if (bytes.length != 2) {
                continue;
            }
            int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < INITIALS.length; i++) {
                if (code >= AREA_CODES[i] && code < AREA_CODES[i + 1]) {
                    out.append(INITIALS[i]);
                    break;
                }
            }
        }
        return out.toString();
    }
}
