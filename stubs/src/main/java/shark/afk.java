/* Stand-in for the UI kit's (QMUI) status bar helper, repackaged as shark.afk. */
package shark;

import android.app.Activity;

public class afk {
    public static boolean setStatusBarLightMode(Activity activity) {
        return StatusBarUtil.setStatusBarLightMode(activity);
    }
}
