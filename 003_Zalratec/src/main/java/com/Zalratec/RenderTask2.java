package com.Zalratec;

import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Cookie;

/**
 * A render job on the codec; its result bitmap is left in {@link #bitmap}.
 */
abstract class RenderTask2 implements TaskHost {
    final CancelToken codec;
    Bitmap bitmap;
    boolean nightMode;

    RenderTask2(CancelToken codec) {
        this.codec = codec;
    }

    @Override
    public abstract Object renderBitmap(Cookie cookie, Object[] params);

    @Override
    public void onCancel() {
    }
}
