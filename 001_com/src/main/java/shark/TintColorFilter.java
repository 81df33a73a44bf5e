/*
 * Color filter that paints a single color over drawn pixels in SRC_ATOP mode, so each pixel keeps
 * its own alpha.
 */
package shark;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.ColorInt;

public final class TintColorFilter extends PorterDuffColorFilter {
    public TintColorFilter(@ColorInt int color) {
        super(color, PorterDuff.Mode.SRC_ATOP);
    }
}
