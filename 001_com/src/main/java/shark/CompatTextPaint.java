/*
 * Paint subclass for drawing text, where each constructor can also set a Porter-Duff transfer
 * mode, and text locale changes are dropped.
 */
package shark;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import androidx.annotation.NonNull;

public final class CompatTextPaint extends Paint {
    public CompatTextPaint() {
        super();
    }

    public CompatTextPaint(int flags) {
        super(flags);
    }

    /**
     * This constructor calls the no-argument Paint constructor implicitly, so the default flags
     * apply and only the transfer mode is set.
     */
    public CompatTextPaint(PorterDuff.Mode mode) {
        this.setXfermode(new PorterDuffXfermode(mode));
    }

    public CompatTextPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        this.setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Ignores text locale changes.
     */
    @Override
    public final void setTextLocales(@NonNull LocaleList locales) {
    }
}
