/*
 * Stand-in for the UI kit's (QMUI) QMUIGroupListView: a vertical list of sections of rows. The repackaged
 * callers set a section's Wf (whether a gap goes above the section).
 */
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import shark.GroupListItemView;
import shark.CommonListItemView;

public class QMUIGroupListView extends LinearLayout {

    public QMUIGroupListView(Context context) {
        this(context, null);
    }

    public QMUIGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static Section newSection(Context context) {
        return new Section(context);
    }

    public GroupListItemView createItemView(String title) {
        GroupListItemView item = new GroupListItemView(getContext());
        item.setText(title);
        return item;
    }

    public static class Section {
        public boolean Wf = true;
        final Context context;
        final List<View> items = new ArrayList<>();
        int leftIconWidth = -1;
        int leftIconHeight = -1;

        Section(Context context) {
            this.context = context;
        }

        public Section setLeftIconSize(int width, int height) {
            leftIconWidth = width;
            leftIconHeight = height;
            return this;
        }

        public Section addItemView(View view, View.OnClickListener onClick, View.OnLongClickListener onLongClick) {
            if (onClick != null) {
                view.setOnClickListener(onClick);
            }
            if (onLongClick != null) {
                view.setOnLongClickListener(onLongClick);
            }
            items.add(view);
            return this;
        }

        /**
         * This adds only the items and a transparent 16dp gap, and the gap appears only when Wf is
         * set and the list already has children. QMUI's sections can also add title and
         * description views and separators between items, and this stub creates none of them.
         */
        public void addTo(QMUIGroupListView listView) {
            if (Wf && listView.getChildCount() > 0) {
                View gap = new View(context);
                gap.setBackgroundColor(Color.TRANSPARENT);
                listView.addView(gap, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (16 * context.getResources().getDisplayMetrics().density)));
            }
            for (View item : items) {
                if (item instanceof CommonListItemView && leftIconWidth >= 0) {
                    ((CommonListItemView) item).updateImageViewLp((ImageView iv) -> {
                        RelativeLayout.LayoutParams lp = iv.getLayoutParams() instanceof RelativeLayout.LayoutParams
                                ? (RelativeLayout.LayoutParams) iv.getLayoutParams()
                                : new RelativeLayout.LayoutParams(leftIconWidth, leftIconHeight);
                        lp.width = leftIconWidth;
                        lp.height = leftIconHeight;
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        return lp;
                    });
                }
                if (item.getParent() == null) {
                    listView.addView(item, item.getLayoutParams() != null ? item.getLayoutParams()
                            : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }
}
