/* Stand-in for the UI kit's (QMUI) status bar helper under a second repackaged name. */
package shark;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtils {
    public static boolean setStatusBarLightMode(Activity activity) {
        return StatusBarUtil.setStatusBarLightMode(activity);
    }

    /** Lets the content draw under a transparent status bar. */
    public static void translucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(0);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
