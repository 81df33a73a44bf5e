/* Stand-in for the UI kit's (QMUI) QMUICommonListItemView under its repackaged name: the list row of shark.aga. */
package shark;

import android.content.Context;
import android.util.AttributeSet;

public class CommonListItemView extends aga {
    public CommonListItemView(Context context) {
        super(context);
    }

    public CommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
