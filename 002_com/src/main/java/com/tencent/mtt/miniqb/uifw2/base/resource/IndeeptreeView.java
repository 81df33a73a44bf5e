/*
 * Exposes a view's parent, visibility, drawing rectangle and draw call, plus switches for whether
 * it may draw and whether it sits in a deep view tree under a given QBFrameLayout.
 */
package com.tencent.mtt.miniqb.uifw2.base.resource;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewParent;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;

public interface IndeeptreeView {
    public ViewParent getParent();

    public boolean isVisible();

    public void getDrawingRect(Rect outRect);

    public void draw(Canvas canvas);

    public void setCanDraw(boolean canDraw);

    public void setIsInDeepViewTree(boolean isInDeepViewTree, QBFrameLayout superView);

}
