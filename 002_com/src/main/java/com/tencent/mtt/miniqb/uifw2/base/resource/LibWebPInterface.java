/*
 * decodeBase turns encoded bytes into an int array with caller-supplied arrays; stackBlur blurs a
 * bitmap by radius.
 */
package com.tencent.mtt.miniqb.uifw2.base.resource;

import android.graphics.Bitmap;

public interface LibWebPInterface {
    public int[] decodeBase(byte[] encode, int[] buffer, int[] ret);

    // calculate stackblur结果将直接反映在bitmap上
    public void stackBlur(Bitmap bitmap, int radius);
}
