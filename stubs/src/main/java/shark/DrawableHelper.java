/* Stand-in for the UI kit's (QMUI) drawable helper: a solid rounded rectangle. */
package shark;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableHelper {
    public static Drawable createRoundRectDrawable(Resources resources, int width, int height, int cornerRadius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }
}
