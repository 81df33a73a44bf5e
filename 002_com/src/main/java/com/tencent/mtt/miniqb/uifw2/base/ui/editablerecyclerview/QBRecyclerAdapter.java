/*
 * Adapts a list of DataHolders to RecyclerView rows for a QBRecyclerView. Each row is a full-width
 * FrameLayout that holds the content view from onCreateContentView, and its height is set from the
 * row's DataHolder on every bind. Taps and long presses go to the item listener first. In the
 * parent's edit mode a tap also toggles the row's position in mChecked. On an editable QBListView,
 * a long press the listener does not claim checks the row and calls enterEditMode.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Rows of a QBRecyclerView: a list of DataHolders (type, height, data) or the subclass's own
 * counts, content made and bound by the subclass, taps handed to the item listener (in edit mode
 * a tap checks the row).
 */
public abstract class QBRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** One row's data: its view type, its height (px, 0 wraps) and the data. */
    public static class DataHolder {
        public Object mData;
        public int mItemHeight;
        public int mItemViewType;
    }

    /** Hears taps on rows. */
    public interface QBRecyclerViewItemListener {
        void onItemClick(View view, int position, QBContentHolder contentHolder);

        void onItemClickInEditMode(View view, int position, QBContentHolder contentHolder);

        void onCheckedChanged(View view, int position, boolean checked);

        boolean onItemLongClick(View view, int position);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final QBContentHolder mContent;

        RowHolder(View itemView, QBContentHolder content) {
            super(itemView);
            mContent = content;
        }
    }

    protected QBRecyclerView mParentRecyclerView;
    private final ArrayList<DataHolder> mData = new ArrayList<DataHolder>();
    /**
     * Checked rows by adapter position, kept in ascending order; the entries are positions, not
     * DataHolders, and clearData is the only shown place that empties them.
     */
    final TreeSet<Integer> mChecked = new TreeSet<Integer>();
    private QBRecyclerViewItemListener mItemListener;

    public QBRecyclerAdapter(QBRecyclerView recyclerView) {
        mParentRecyclerView = recyclerView;
    }

    public abstract QBContentHolder onCreateContentView(ViewGroup parent, int viewType);

    /** Fills the row's content for the position (nothing by default). */
    public void onBindContentView(QBContentHolder holder, int position, int cardViewType) {
    }

    /** The list entered the mode (QBRecyclerView.MODE_EDIT). */
    public void onEnterModeStart(int mode) {
    }

    public void setQBItemClickListener(QBRecyclerViewItemListener listener) {
        mItemListener = listener;
    }

    public void clearData() {
        mData.clear();
        mChecked.clear();
    }

    public void addData(DataHolder holder) {
        mData.add(holder);
    }

    public DataHolder getDataHolder(int position) {
        // An out-of-range position gives null, which getItemViewType and getItemHeight turn into
        // 0.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public ArrayList<DataHolder> getDataHolderList() {
        return mData;
    }

    /** Positions of the rows checked in edit mode, ascending. */
    public ArrayList<Integer> getCurrentCheckedItemIndexs() {
        // Returns a copy, so callers can change the list without touching the checked set.
        ArrayList<Integer> list = new ArrayList<Integer>(mChecked);
        Collections.sort(list);
        return list;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        DataHolder dh = getDataHolder(position);
        return dh == null ? 0 : dh.mItemViewType;
    }

    /**
     * Passed to onBindContentView as the card type; it is 0 unless a subclass overrides it.
     */
    public int getCardItemViewType(int position) {
        return 0;
    }

    public int getItemHeight(int position) {
        DataHolder dh = getDataHolder(position);
        return dh == null ? 0 : dh.mItemHeight;
    }

    /**
     * Sums the stored heights, so rows that wrap their content add 0: heights 100, 0 and 50 give a
     * total of 150.
     */
    public int getTotalHeight() {
        int total = 0;
        for (int i = 0; i < getItemCount(); i++) {
            total += getItemHeight(i);
        }
        return total;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QBContentHolder content = onCreateContentView(parent, viewType);
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (content.mContentView != null) {
            // A view can have only one parent, and addView throws if it already has one, so
            // content taken from elsewhere is detached first.
            if (content.mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.mContentView.getParent()).removeView(content.mContentView);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Indents the content by its padding while the row itself still spans the full width
            // of the list.
            lp.leftMargin = content.mContentLeftPadding;
            row.addView(content.mContentView, lp);
        }
        return new RowHolder(row, content);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        final RowHolder holder = (RowHolder) vh;
        int height = getItemHeight(position);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Set on every bind because the row may be recycled from a position with a different
        // height; a height of 0 means wrap content.
        lp.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setLayoutParams(lp);
        onBindContentView(holder.mContent, position, getCardItemViewType(position));
        // Restored from mChecked so that a recycled row does not keep the checked look of its
        // previous position.
        holder.itemView.setActivated(mChecked.contains(position));
        // Listeners are set anew on each bind and read the position only when tapped, because the
        // bound position can change after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(v, holder);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return false;
                }
                // The item listener may claim the long press; returning true stops edit mode from
                // starting.
                if (mItemListener != null && mItemListener.onItemLongClick(v, pos)) {
                    return true;
                }
                // An editable list enters edit mode with the pressed row checked.
                if (mParentRecyclerView instanceof QBListView && ((QBListView) mParentRecyclerView).mEditable
                        && mParentRecyclerView.mMode == QBRecyclerView.MODE_NORMAL && holder.mContent.mCanEnterEditmode) {
                    // The row is checked before enterEditMode, so it is already in the set while
                    // that call runs.
                    mChecked.add(pos);
                    mParentRecyclerView.enterEditMode();
                    if (mItemListener != null) {
                        mItemListener.onCheckedChanged(v, pos, true);
                    }
                    return true;
                }
                // Returning false lets the platform treat the press as unhandled.
                return false;
            }
        });
    }

    /**
     * Rereads the adapter position at tap time; NO_POSITION means the row has no current adapter
     * position, and the tap is dropped.
     */
    void onRowClick(View v, RowHolder holder) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        if (mParentRecyclerView.mMode == QBRecyclerView.MODE_EDIT) {
            if (holder.mContent.mCanEnterEditmode) {
                // remove returns true when the position was checked, so checked holds the new
                // state: a checked row becomes unchecked and is not added back, while an unchecked
                // row is added.
                boolean checked = !mChecked.remove(pos);
                if (checked) {
                    mChecked.add(pos);
                }
                v.setActivated(checked);
                if (mItemListener != null) {
                    mItemListener.onCheckedChanged(v, pos, checked);
                }
            }
            // Reported for every edit-mode tap, including taps on rows that cannot be checked.
            if (mItemListener != null) {
                mItemListener.onItemClickInEditMode(v, pos, holder.mContent);
            }
        } else if (mItemListener != null) {
            mItemListener.onItemClick(v, pos, holder.mContent);
        }
    }
}
