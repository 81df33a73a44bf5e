/* Stand-in for the repackaged download library: human readable byte counts. */
package shark;

import java.util.Locale;

public class SizeFormatter {
    /** si: units of 1000 (kB, MB), else 1024 (KiB, MiB). */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
