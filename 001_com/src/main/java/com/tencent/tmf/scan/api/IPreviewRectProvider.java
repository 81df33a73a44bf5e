/*
 * Lets a host supply the screen rectangle used as the scan preview area.
 */
package com.tencent.tmf.scan.api;

import android.graphics.Rect;

public interface IPreviewRectProvider {
    Rect getPreviewRect();
}
