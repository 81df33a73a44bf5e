/* Stand-in for the repackaged download library's utilities. */
package shark;

import android.net.Uri;

public class abs {
    /** Whether the uri has the file scheme. */
    public static boolean l(Uri uri) {
        return "file".equals(uri.getScheme());
    }
}
