package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

/**
 * A QBRecyclerView list. An editable one enters edit mode on a long press of a row that allows
 * it; the second flag asks for pull-to-refresh, which these lists do not show.
 */
public class QBListView extends QBRecyclerView {
    final boolean mEditable;
    final boolean mNeedRefreshHeader;

    public QBListView(Context context, boolean editable, boolean needRefreshHeader) {
        super(context);
        mEditable = editable;
        mNeedRefreshHeader = needRefreshHeader;
    }
}
