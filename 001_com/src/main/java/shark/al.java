package shark;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.Jzvd;

/** The repackaged video player's base view: the served player library's {@link Jzvd}. */
public abstract class al extends Jzvd {
    public al(Context context) {
        super(context);
    }

    public al(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
