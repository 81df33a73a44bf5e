/* Stand-in for the UI kit's (QMUI) display helper under a repackaged name: dp to px. */
package shark;

import android.content.Context;

public class DisplayUtil {
    public static int dp2px(Context context, int dp) {
        return DisplayHelper.dp2px(context, dp);
    }
}
