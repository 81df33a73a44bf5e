/*
 * Receives the crop bar's done, cancel, rotate and reset button events.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

public interface IMGCropCallback {
    public void onCropDone();

    public void onCropCancel();

    public void onRotate();

    public void onCropReset();
}
