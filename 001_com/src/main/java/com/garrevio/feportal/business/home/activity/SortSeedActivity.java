/*
 * Lets the user reorder grid items by dragging them. A 4-column RecyclerView shows dataSource
 * through HomeAdapter. An ItemTouchHelper callback swaps entries in that same list as an item is
 * dragged and reports the move to the adapter. After the first draw, DataSever.getSectionData
 * replaces the list contents and refreshes the grid, and swiping is disabled.
 */
package com.garrevio.feportal.business.home.activity;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.business.home.adapter.HomeAdapter;
import com.garrevio.feportal.business.home.data.DataSever;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortSeedActivity extends FeWebViewActivity {

    RecyclerView mRecyclerView;
    HomeAdapter mAdapter;
    /**
     * The adapter is given this same list object, so both the drag swaps and the clear and addAll
     * below are visible to it.
     */
    ArrayList dataSource = new ArrayList();
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int swipeFlag = 0;
            // Without a grid, items can be dragged only up and down; a grid adds left and right,
            // and swiping stays off in both cases.
            int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (manager instanceof GridLayoutManager) {
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlag = 0;
            }
            return makeMovementFlags(dragFlag, swipeFlag);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            // Adjacent swaps shift the items in between by one. Moving from 1 to 4 in A B C D E
            // gives A C D E B.
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(dataSource, i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(dataSource, i, i - 1);
                }
            }
            // The original positions are reported so the grid animates the single move, and
            // returning true accepts it.
            mAdapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    });

    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();

        mAdapter = new HomeAdapter(R.layout.home_item_layout, R.layout.home_section_header, this.dataSource);
        mRecyclerView = findViewById(R.id.id_recycle_view);
        // The 4-column grid makes the callback's manager a GridLayoutManager, so items can be
        // dragged in all four directions.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.setAdapter(mAdapter);
        // The helper is attached after the adapter is set, so drags act on the populated grid.
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // the home menus, as the home grid shows them: the cached ones, then the server's
        DataSever.getSectionData(this, x -> {
            // The list is cleared and filled in place rather than replaced, keeping the adapter's
            // reference valid.
            dataSource.clear();
            dataSource.addAll((List) x);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sort_seed;
    }
}
