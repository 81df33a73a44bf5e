/*
 * Tells a crop bar that a crop happened; IMGCropView then enables reset.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

public interface IMGCropOpCallback {
    public void onCrop();
}
