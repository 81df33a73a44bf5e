/*
 * Receives image taps and a view event that returns true once handled.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.view.View;

public interface IImageEventHolder {
    void onImageClick();

    boolean onUserHandle(View view);

}
