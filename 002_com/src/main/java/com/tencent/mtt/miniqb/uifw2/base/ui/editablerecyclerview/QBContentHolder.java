package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.view.View;

/**
 * The content of one list row, made by the adapter: its view, the left padding it sits at, and
 * what the row allows (being checked in edit mode, reordering, swipe to delete).
 */
public class QBContentHolder {
    public View mContentView;
    public int mContentLeftPadding;
    boolean mCanEnterEditmode = true;
    boolean mCanChangeOrder = true;
    boolean mCanSwipeDelete = true;

    public void setCanEnterEditmode(boolean can) {
        mCanEnterEditmode = can;
    }

    public void setCanChangeOrder(boolean can) {
        mCanChangeOrder = can;
    }

    public void setCanSwipeDelete(boolean can) {
        mCanSwipeDelete = can;
    }

    /** Called for each shown row by QBRecyclerView.traversal(purpose). */
    public void inTraversals(int traversalPurpose, int position) {
    }
}
