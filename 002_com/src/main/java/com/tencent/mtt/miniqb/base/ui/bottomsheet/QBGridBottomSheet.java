/*
 * Shows menu items as one or more grids in a bottom sheet, with items grouped by an integer type.
 * Callers add items with addItem before show; show then calls initGridList, which builds GRID_TYPE
 * grid areas with divider lines between them, once only, and hands each group to addItems. The
 * listener is shared state. A click reports the item's mID and then clears the listener. The
 * cancel callback that dismiss posts 500 ms later fires only if the listener is still set, so a
 * click suppresses onButtonCancel.
 */
package com.tencent.mtt.miniqb.base.ui.bottomsheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SimpleGridLayout;

import java.util.ArrayList;

public class QBGridBottomSheet extends QBBottomSheetBase{

    /**
     * Column count for every grid. It is read when grids are created and rows are computed, so
     * setItemCul must be called before the first show.
     */
    private int mColNum = 4;

    /**
     * Item groups keyed by type. addItems looks groups up by key 0 through size-1, so types are
     * expected to run from 0 upward with no gaps, and to number no more than GRID_TYPE.
     */
    protected SparseArray<ArrayList<QBGridMenuDialogItem>> mMenuItems;
    protected QBLinearLayout mContentView;

    /**
     * Stays null until the first show. Its non-null check makes initGridList run once, so items
     * added after that are not placed.
     */
    protected SimpleGridLayout[] mGridAreas;
    GridItemClickListener mListener = null;
    /**
     * Number of grid areas to build. A subclass can raise it before show to hold several item
     * groups.
     */
    protected int GRID_TYPE = 1;

    /**
     * When true, items get a pressed highlight. It is false only when the default themed
     * background is used.
     */
    private boolean mNeedSkin = true;

    public QBGridBottomSheet(Context context) {
        this(context,null);

    }

    public QBGridBottomSheet(Context context, String title) {
        this(context,title,null);
    }

    public QBGridBottomSheet(Context context, String title, Drawable bg) {
        super(context, TESResources.getStyle("QBAlertDialogTheme"), TESResources.getStyle("bottomsheetAnimation"));

        mMenuItems = new SparseArray<ArrayList<QBGridMenuDialogItem>>();
        if(bg != null) {
            mContentView = new QBLinearLayout(getContext());
            mContentView.setBackgroundDrawable(bg);
        }else{

            mContentView = new QBLinearLayout(getContext());
            mContentView.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_common_color_c7");
            // With the default background, items get no pressed highlight in addItems.
            mNeedSkin = false;
        }

        mContentView.setOrientation(LinearLayout.VERTICAL);
        // Top padding 8dp and bottom 16dp. addToContentArea later removes the top padding.
        mContentView.setPadding(0, UIResourceDimen.dip2px(8), 0, UIResourceDimen.dip2px(16));
        mContentView.setFocusable(false);

        addContent(mContentView);

    }

    public void setGridClickListener(GridItemClickListener listener){
        mListener = listener;
    }

    /**
     * Creates the group for a type on its first item. Items keep the order in which they were
     * added.
     */
    public void addItem(int type, QBGridMenuDialogItem item){
        if(null == mMenuItems.get(type))
            mMenuItems.put(type, new ArrayList<QBGridMenuDialogItem>());
        mMenuItems.get(type).add(item);
    }

    @Override
    public void show(){
        // Builds the grids before the dialog appears, so the content is already present when it is
        // shown.
        initGridList();
        super.show();
    }

    protected void initGridList() {

        if (null == mGridAreas) {
            mGridAreas = new SimpleGridLayout[GRID_TYPE];
            QBLinearLayout verScrollViewContainer = new QBLinearLayout(this.getContext());

            verScrollViewContainer.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < GRID_TYPE; i++) {
                mGridAreas[i] = createGridArea();
                verScrollViewContainer.addView(mGridAreas[i]);
                // Dividers go only between areas. For example, GRID_TYPE 3 gives grid, line, grid,
                // line, grid.
                if (i != GRID_TYPE - 1) {
                    QBView line = createDeviderLine();
                    verScrollViewContainer.addView(line);
                }
            }
            mContentView.addView(verScrollViewContainer);
            // Runs after every grid area exists, because addItems indexes mGridAreas by group.
            addItems();
        }
    }

    public void addToContentArea(View view, int index){
        // Both overloads reset the padding to 0 on top and 16dp at the bottom, replacing the 8dp
        // top padding set by the constructor.
        mContentView.setPadding(0, 0, 0, UIResourceDimen.dip2px(16));
        mContentView.addView(view,index);
    }

    public void addToContentArea(View view){
        mContentView.setPadding(0, 0, 0, UIResourceDimen.dip2px(16));
        mContentView.addView(view);
    }

    /**
     * Inserts a new title row at index 0, above everything else. Each call adds another row rather
     * than replacing the old one.
     */
    public void setTitle(String titleString){
        QBTextView title = new QBTextView(getContext());
        title.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED,"theme_common_color_c7");
        title.setTextColorNormalIds("theme_common_color_c2");
        title.setTextSize(UIResourceDimen.dip2px(14));
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        title.setPadding(UIResourceDimen.dip2px(24), 0, 0, 0);
        title.setText(titleString);
        title.setLayoutParams(new LinearLayout.LayoutParams(-1,UIResourceDimen.dip2px(48)));
        mContentView.addView(title,0);
    }



    private QBView createDeviderLine() {

        QBView line = new QBView(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 1);

        line.setBackgroundColor(TESResources.getColor("theme_common_color_d4"));
        params.leftMargin = UIResourceDimen.dip2px(4);
        params.rightMargin = UIResourceDimen.dip2px(4);

        params.bottomMargin = 2;
        params.topMargin = 2;
        line.setLayoutParams(params);

        return line;
    }

    private SimpleGridLayout createGridArea() {
        SimpleGridLayout gridArea = new SimpleGridLayout(getContext());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        gridArea.setLayoutParams(params);
        gridArea.setColumnCount(mColNum);
        gridArea.setChildHasFixedHeight(true);
        gridArea.setBackgroundColor(TESResources.getColor("theme_common_color_transparent"));

        return gridArea;
    }

    private void addItems() {
        for(int i = 0; i < mMenuItems.size(); i++) {
            final ArrayList<QBGridMenuDialogItem> arrayList = mMenuItems.get(i);

            // Ceiling of items divided by columns. With 5 items and 4 columns, (5-1)/4+1 = 2 rows;
            // with 4 items, 3/4+1 = 1 row.
            mGridAreas[i].setRowCount( (arrayList.size() - 1) / mColNum + 1);
            for (int j = 0; j < arrayList.size(); j++) {
                final QBGridMenuDialogItem shareItem = arrayList.get(j);
                // Lets the item pass its pressed state to its image and text children.
                shareItem.getQBViewResourceManager().mDulplicatePressToChild = true;
                shareItem.setFocusable(true);
                mGridAreas[i].addView(shareItem);
                mGridAreas[i].setHorizontalBorderMargin(UIResourceDimen.dip2px(4));

                if(mNeedSkin){
                    shareItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                            "theme_common_color_d3");

                }
                // The listener is checked at show time. If it is set after the first show, the
                // items get no click handler.
                if(null != mListener){

                    shareItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(null != mListener)
                                mListener.onItemClick(shareItem.mID);
                            // Clearing the listener stops further clicks and the delayed
                            // onButtonCancel from reaching it.
                            mListener = null;
                        }
                    });
                }
                // Applies the item's drawable, tinted or not, once it is in the grid.
                shareItem.initImageBg();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cancel callback runs after a 500 ms delay and only if no item click has cleared the
        // listener.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mListener) {
                    mListener.onButtonCancel();
                }
            }
        },500);
    }

    public void setItemCul(int colNum){
        mColNum = colNum;
    }

    private int mItemHeight = UIResourceDimen.dip2px(96);

    protected boolean mNeedDismissOnConfigChange = true;

    public void setNeedDismissOnConfigChange(boolean enableDismiss){
        mNeedDismissOnConfigChange = enableDismiss;
    }

    /**
     * onItemClick receives the clicked item's mID. onButtonCancel is called after a dismiss in
     * which no item was clicked.
     */
    public static interface GridItemClickListener {
        void onItemClick(int id);

        void onButtonCancel();
    }

}
