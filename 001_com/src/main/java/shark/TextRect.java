package shark;

import android.graphics.RectF;

/**
 * The cell of one character in a password field.
 */
public class TextRect extends RectF implements Cloneable {
    @Override
    public Object clone() {
        TextRect copy = new TextRect();
        copy.set(this);
        return copy;
    }
}
