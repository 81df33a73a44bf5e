/* Stand-in for the UI kit's (QMUI) frame layout with rounded corners and shadow, repackaged as shark.aeb: a plain FrameLayout here. */
package shark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class aeb extends FrameLayout {
    public aeb(Context context) {
        super(context);
    }

    public aeb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
