/*
 * Wraps the platform Base64 codec so that null input gives null instead of an exception; the flags
 * choose padding, line wrapping and the URL-safe alphabet.
 */
package shark;

import android.util.Base64;

/** Base64 with android.util.Base64 flags. */
public final class Base64Util2 {
    private Base64Util2() {
    }

    public static byte[] decode(String text, int flags) {
        return text == null ? null : Base64.decode(text, flags);
    }

    public static String encode(byte[] data, int flags) {
        return data == null ? null : Base64.encodeToString(data, flags);
    }
}
