package shark;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/** The repackaged video player's standard view (poster, controls, back button): the served {@link JzvdStd}. */
public class am extends JzvdStd {
    public am(Context context) {
        super(context);
    }

    public am(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
