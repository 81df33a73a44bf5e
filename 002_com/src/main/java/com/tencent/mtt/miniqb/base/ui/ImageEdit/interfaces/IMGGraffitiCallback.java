/*
 * Graffiti notifications for when drawing starts, is in progress and ends.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

public interface IMGGraffitiCallback {
    public void drawing();

    public void startDraw();

    public void endDraw();
}
