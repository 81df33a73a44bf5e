/*
 * Lets a view keep its own clip rectangle, which ApiCompat reads and writes below API 18.
 */
package com.tencent.mtt.miniqb.uifw2.apicompat;

import android.graphics.Rect;

public interface ClipBoundsInterface {
    public Rect getClipBoundsCompat();

    public void setClipBoundsCompat(Rect clipBounds);
}
