/*
 * Contract for an overlay with a frame rectangle: show, dismiss, remove and visibility queries
 * returning booleans, drawing onto a canvas, and adding or removing IMGTextNotesPortrait
 * callbacks.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface IMGViewPortrait {

    public RectF getFrame();

    public boolean show();

    public boolean dismiss();

    public boolean remove();

    public boolean isShowing();

    public void onDrawTextnotes(Canvas canvas);

    public void registerCallback(IMGTextNotesPortrait.Callback callback);

    public void unregisterCallback(IMGTextNotesPortrait.Callback callback);
}
