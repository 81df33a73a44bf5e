/*
 * Base class for the reader's document views. Each size change, including the first layout, calls
 * onDocumentReady and then onViewChanged with the new size. Subclasses supply paging, state saving
 * and page setting, and override the hooks and handle setters they need. Repaint and relayout
 * requests only schedule a redraw.
 */
package com.Zalratec;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

/**
 * A reader view (page flip or continuous). A size change reaches the view as onDocumentReady/onViewChanged.
 */
public abstract class BaseWidget extends View {
    public BaseWidget(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called before onViewChanged, so a subclass can set up the document for the new size
        // before it reacts to the view change.
        onDocumentReady(w, h);
        onViewChanged(w, h);
    }

    protected void onDocumentReady(int w, int h) {
    }

    protected void onViewChanged(int w, int h) {
    }

    public abstract void setViewSize(int width, int height);

    public abstract void clear();

    public abstract void setPages(PdfPage[] pages);

    public abstract void saveState(Bundle state);

    public abstract void exitSelectMode();

    public abstract void goToPage(int page);

    public abstract int getCurrentPage();

    public boolean isAtStart() {
        // Only scroll position 0 counts as the start; a negative overscroll offset does not.
        return getScrollX() == 0;
    }

    public boolean isAtTop() {
        return getScrollY() == 0;
    }

    public void setHandleBitmap(Bitmap bitmap) {
    }

    public void setHandleImage(Bitmap bitmap) {
    }

    public void onRelayout(boolean relayout) {
        // postInvalidate may be called from any thread, so worker-thread callbacks can use it.
        postInvalidate();
    }

    public void onRepaintRequested(boolean restart) {
        postInvalidate();
    }

    public void setTopOverscroll(int px) {
    }

    public void setBottomOverscroll(int px) {
    }
}
