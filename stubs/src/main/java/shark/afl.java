/* Stand-in for the UI kit's (QMUI) view helper, repackaged as shark.afl. */
package shark;

import android.view.View;

public class afl {
    public static int generateViewId() {
        return View.generateViewId();
    }
}
