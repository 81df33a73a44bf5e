/*
 * Lets the user drag RecyclerView items to reorder them, as the callback given to an
 * ItemTouchHelper. It holds the list the adapter shows and the adapter itself. Each drag step
 * reorders that list and then tells the adapter which position moved. Grid layouts allow dragging
 * in all four directions, other layouts only up and down, and the zero swipe flags turn swiping
 * off.
 */
package com.garrevio.feportal.business.home.adapter;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class FeItemTouchHelperCall extends ItemTouchHelper.Callback {

    /**
     * Must be the very list the adapter shows, since adapter positions index straight into it.
     */
    List mDataSource;
    RecyclerView.Adapter mAdapter;

    public FeItemTouchHelperCall(RecyclerView.Adapter adapter, List dataSource) {
        this.mDataSource = dataSource;
        this.mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        final int movement;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            movement = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
        } else {
            movement = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN;
        }

        return makeMovementFlags(movement, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

        final int from = viewHolder.getAdapterPosition();
        final int to = target.getAdapterPosition();

        // Swapping neighbours one step at a time moves the dragged item and keeps the others in
        // order; for from 1 and to 3, swap(1,2) then swap(2,3) carries the item at 1 to 3 and
        // shifts items 2 and 3 up to 1 and 2.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mDataSource, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mDataSource, i, i - 1);
            }
        }
        // The list is reordered first, so the move animation matches the data; returning true
        // tells ItemTouchHelper the move was accepted.
        mAdapter.notifyItemMoved(from, to);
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


}
