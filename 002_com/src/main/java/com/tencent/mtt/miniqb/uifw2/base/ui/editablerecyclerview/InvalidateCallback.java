package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

/** Something drawn inside a view that asks the view to redraw. */
public interface InvalidateCallback {
    void postInvalidate();
}
