/* Stand-in for the repackaged download library's utilities (okdownload's core Util). */
package shark;

import android.net.Uri;

public class Util {
    /** Whether the uri has the file scheme. */
    public static boolean isUriFileScheme(Uri uri) {
        return "file".equals(uri.getScheme());
    }
}
