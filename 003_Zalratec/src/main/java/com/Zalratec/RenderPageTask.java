/*
 * Renders one page into a new ARGB_8888 bitmap of the requested size through the codec's display
 * list. The result is left in the inherited bitmap field, which is null when loading or drawing
 * throws.
 */
package com.Zalratec;

import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Cookie;

class RenderPageTask extends RenderTask2 {
    final int width;
    final int height;
    final int pageNumber;

    final PDFReader reader;

    RenderPageTask(PDFReader reader, CancelToken cancelToken, int width, int height, int pageNumber) {
        super(cancelToken);
        this.reader = reader;
        this.width = width;
        this.height = height;
        this.pageNumber = pageNumber;
    }

    @Override
    public Object renderBitmap(Cookie cookie, Object[] params) {
        // Bridges the generic override to the typed overload below.
        return renderBitmap(cookie, (Void[]) params);
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    public Void renderBitmap(Cookie cookie, Void... params) {
        try {
            // At four bytes per pixel, a 1080 by 1920 bitmap takes about 8.3 MB.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            PageDisplayList pageDisplayList = reader.mCodec.loadDisplayList(pageNumber);
            if (pageDisplayList != null && bitmap != null) {
                // The display list is built only when absent and is stored on the object the codec
                // returned.
                if(pageDisplayList.displayList == null) { //得到DisplayList
                    pageDisplayList.displayList = pageDisplayList.page.toDisplayList(false);
                }
                // Night mode is passed to the codec as 1, day mode as 0.
                reader.mCodec.drawPage(
                        bitmap,
                        pageDisplayList,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        0,
                        0,
                        cookie,
                        nightMode ? 1 : 0
                );
            }
            // The release runs after drawing, and also when loadDisplayList returned null.
            reader.mCodec.releaseDisplayList(pageDisplayList);
        } catch (Throwable e) {
            e.printStackTrace();
            // Deliver no bitmap when loading or drawing the page failed.
            bitmap = null;
        }
        return null;
    }
}
