/*
 * Wraps a bitmap as a drawable scaled to TESResources' display density; release() returns that
 * bitmap to MidPageFrameParent.BitmapPool.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class X5ReleaseableDrawable extends BitmapDrawable implements ReleaseableDrawable {
    public X5ReleaseableDrawable(Bitmap bitmap) {
        super(bitmap);
        setTargetDensity(TESResources.getResources().getDisplayMetrics());
    }
    @Override
    public void release() {
         MidPageFrameParent.BitmapPool.recycle(this.getBitmap());
    }  
}
