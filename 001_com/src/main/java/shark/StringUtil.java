/*
 * Null-safe check: null and zero-length strings both count as empty.
 */
package shark;

public final class StringUtil {

    public static boolean isEmpty(final String string) {
        return string == null || string.length() <= 0;
    }

}
