/* Stand-in for the UI kit's (QMUI) swipe-back activity manager, repackaged as shark.adw: keeps the application. */
package shark;

import android.app.Application;

public class adw {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
