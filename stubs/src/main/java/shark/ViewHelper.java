/* Stand-in for the UI kit's (QMUI) view helper. */
package shark;

import android.view.View;

public class ViewHelper {
    public static int generateViewId() {
        return View.generateViewId();
    }
}
