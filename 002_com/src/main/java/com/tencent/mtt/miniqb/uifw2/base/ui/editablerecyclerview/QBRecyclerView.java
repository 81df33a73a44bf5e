/*
 * Lays rows out in a vertical linear list and, when enabled, paints a divider strip over the
 * bottom of each shown row except the last. The strips are drawn from an item decoration's
 * onDrawOver, so they lie on top of row content. Switching modes sets mMode, notifies the adapter
 * and rebinds every row; leaving edit mode also empties the adapter's checked set. traversal
 * reaches only the currently attached children, not rows scrolled off screen.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/**
 * The kit's vertical list over RecyclerView: divider lines between rows, an edit mode (mMode 1)
 * in which taps check rows, and a traversal that hands a purpose to each shown row.
 */
public class QBRecyclerView extends RecyclerView {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;

    /** A divider: its height (px), colour resource and left/right margins. */
    public static class DividerInfo {
        public int mHeight;
        public String mColorId;
        public int mMarginLeft;
        public int mMarginRight;

        public DividerInfo(int height, String colorId, int marginLeft, int marginRight) {
            mHeight = height;
            mColorId = colorId;
            mMarginLeft = marginLeft;
            mMarginRight = marginRight;
        }
    }

    public int mMode = MODE_NORMAL;
    boolean mDragEnabled = true;
    private boolean mDividerEnabled;
    /**
     * Painted only after setDividerEnabled(true), since mDividerEnabled starts false.
     */
    private DividerInfo mDividerInfo = new DividerInfo(1, "theme_common_color_item_line", 0, 0);
    /**
     * Reused across draws; its colour is set again from mColorId on each pass.
     */
    private final Paint mDividerPaint = new Paint();

    public QBRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, State state) {
                drawDividers(c);
            }
        });
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDividerEnabled(boolean enabled) {
        mDividerEnabled = enabled;
        invalidate();
    }

    public void setDividerInfo(DividerInfo info) {
        mDividerInfo = info;
        invalidate();
    }

    private void drawDividers(Canvas c) {
        if (!mDividerEnabled || mDividerInfo == null) {
            return;
        }
        mDividerPaint.setColor(TESResources.getColor(mDividerInfo.mColorId));
        int count = getChildCount();
        // Stops before the last child, so no strip lies below the final shown row; with zero or
        // one child nothing is drawn.
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            int bottom = child.getBottom();
            // The strip sits inside the row's bottom edge: height 1 and bottom 120 fill y 119 to
            // 120, from mMarginLeft to the width less mMarginRight.
            c.drawRect(mDividerInfo.mMarginLeft, bottom - mDividerInfo.mHeight,
                    getWidth() - mDividerInfo.mMarginRight, bottom, mDividerPaint);
        }
    }

    public void enterEditMode() {
        // Set before onEnterModeStart, so the mode is already MODE_EDIT during that callback;
        // notifyDataSetChanged then rebinds every row.
        mMode = MODE_EDIT;
        if (getAdapter() instanceof QBRecyclerAdapter) {
            ((QBRecyclerAdapter) getAdapter()).onEnterModeStart(MODE_EDIT);
        }
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** Back to normal mode; the checked rows are cleared. */
    public void exitEditMode() {
        mMode = MODE_NORMAL;
        Adapter adapter = getAdapter();
        if (adapter instanceof QBRecyclerAdapter) {
            ((QBRecyclerAdapter) adapter).mChecked.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Each shown row's content hears purpose with its position. */
    public void traversal(int purpose) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder vh = getChildViewHolder(getChildAt(i));
            // Holders of other types are skipped; getAdapterPosition can be NO_POSITION (-1) for a
            // row whose data changed before the next layout.
            if (vh instanceof QBRecyclerAdapter.RowHolder) {
                ((QBRecyclerAdapter.RowHolder) vh).mContent.inTraversals(purpose, vh.getAdapterPosition());
            }
        }
    }
}
