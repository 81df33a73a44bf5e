package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

/** A QBRecyclerView list; the flags ask for pull-to-refresh and edit mode (neither is shown by these lists). */
public class QBListView extends QBRecyclerView {
    final boolean mNeedRefreshHeader;
    final boolean mEditable;

    public QBListView(Context context, boolean needRefreshHeader, boolean editable) {
        super(context);
        mNeedRefreshHeader = needRefreshHeader;
        mEditable = editable;
    }
}
