/* Stand-in for the UI kit's (QMUI) start-up (initQMUI): keeps the application. */
package shark;

import android.app.Application;

public class QMUIManager {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
