/*
 * Extends RectF with values cached for drawing one keyboard key, such as its text position and
 * size, drawable bounds, layer rectangle and corner radius.
 */
package shark;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The bounds of one keyboard key, with the drawing values cached for it.
 */
public class KeyItemRect extends RectF implements Cloneable {
    public boolean isLastColumn;
    public float paddingOffset;
    public boolean needResetTextSize;
    public Rect drawableBounds;
    public float layerHeight;
    public RectF layerRect;
    public float mBorderCorner;
    public float mDrawableOverSizeThreshold;
    public int fillType;
    public float originalBottom;
    public String mText;
    public float textSize;
    public float textX;
    public float textBaseLineY;
    public boolean isTextResized;

    /**
     * A shallow copy through Object.clone: the primitives are copied, but drawableBounds,
     * layerRect and mText are shared with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
