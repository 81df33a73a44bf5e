/* Stand-in for the UI kit's (QMUI) drawable helper, repackaged as shark.afe: a solid rounded rectangle. */
package shark;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class afe {
    public static Drawable a(Resources resources, int width, int height, int cornerRadius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }
}
