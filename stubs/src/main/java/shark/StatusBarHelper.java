/* Stand-in for the UI kit's (QMUI) status bar helper, a third name beside StatusBarUtil and StatusBarUtils. */
package shark;

import android.app.Activity;

public class StatusBarHelper {
    public static boolean setStatusBarLightMode(Activity activity) {
        return StatusBarUtil.setStatusBarLightMode(activity);
    }
}
