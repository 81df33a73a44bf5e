/*
 * Lays out children row by row in a fixed number of equal-width columns. Width must be EXACTLY.
 * Cell height is either the exact height shared among mRowCount rows or, in fixed-height mode,
 * each child's layout-params height. onMeasure stores mChildWidth and mChildHeight, which onLayout
 * uses to step positions, so layout depends on a preceding measure.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * 具有最简单的功能的网格布局
 * 
 */
public class SimpleGridLayout extends QBViewGroup {
    
    /* 列数 */
    private int mColumnCount = 0;
    /* 水平间隔 */
    private int mHorizontalMargin = 0;
    /* 垂直间隔 */
    private int mVerticalMargin = 0;
    /* 行数 */
    private int mRowCount = 0;
    /* 子view height*/
    private int mChildHeight = 0;
    /* 子view width */
    private int mChildWidth = 0;
    /* child是否已经设置有height */
    private boolean mChildHasFixedHeight;
    /* 水平方向边框空隙 */
    private int mHorizontalBorderMargin = 0;
    
    public SimpleGridLayout(Context context) {
        super(context);
    }

    public SimpleGridLayout(Context context, boolean supportTheme) {
        super(context, supportTheme);
    }
    
    /**
     * 设置行数
     * @param rowCount
     */
    public void setRowCount(int rowCount) {
    	mRowCount = rowCount;
    }
    
    /**
     * 设置列数
     * @param columnCount
     */
    public void setColumnCount(int columnCount) {
    	mColumnCount = columnCount;
    }
    
    /**
     * 设置水平方向间隔
     * @param margin
     */
    public void setHorizontalMargin(int margin) {
    	mHorizontalMargin = margin;
    }
    
    /**
     * 设置垂直方向间隔
     * @param margin
     */
    public void setVerticalMargin(int margin) {
        mVerticalMargin = margin;
    }
    
    /**
     * child height如果固定，设置为true
     * @param hasFixedHeight
     */
    public void setChildHasFixedHeight(boolean hasFixedHeight) {
        mChildHasFixedHeight = hasFixedHeight;
    }
    
    /**
     * 设置边框水平方向空隙
     * @param border
     */
    public void setHorizontalBorderMargin(int border) {
        mHorizontalBorderMargin = border;
    }
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The column count must be positive. The row count must be positive unless children have
		// fixed height, in which case it is unused; && binds tighter than ||.
		if (mColumnCount <= 0 || !mChildHasFixedHeight && mRowCount <= 0) {
			throw new IllegalStateException("Illegal columnCount or rowCount!");
		}
		
		// 系统指定的宽高
		int measureW = MeasureSpec.getSize(widthMeasureSpec);
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int measureH = MeasureSpec.getSize(heightMeasureSpec);
		
		// Width must be EXACTLY; height must also be EXACTLY unless children have fixed height.
		if (mode != MeasureSpec.EXACTLY || !mChildHasFixedHeight && heightMode != MeasureSpec.EXACTLY) {
		    throw new IllegalStateException("the gridlayout mode is wrong!");
		}
				
		// 每个子项目的宽高, 水平方向少一个间隔
		int childContentWidth = measureW - getPaddingLeft() - getPaddingRight() - 
								(mColumnCount - 1) * mHorizontalMargin - mHorizontalBorderMargin * 2;
		// For example, width 1000, paddings 20 and 20, 4 columns, margin 10 and border 15 give
		// 1000-40-30-30=900, so each cell is 225. Any remainder from the integer division is left
		// unused at the right.
		mChildWidth = childContentWidth / mColumnCount;
		
		if (!mChildHasFixedHeight){
		    int childContentHeight = measureH - getPaddingTop() - getPaddingBottom() - 
		                            (mRowCount - 1) * mVerticalMargin;
		    // For example, height 600, no padding, 3 rows and margin 10 give (600-20)/3=193.
		    mChildHeight = childContentHeight / mRowCount;
		}
		
		// 计算各个child
		int childCount = getChildCount();
		
		// This running total gives the wrap-content height in fixed-height mode.
		int p_height = getPaddingTop() + getPaddingBottom();
		
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			int widthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
			if (mChildHasFixedHeight) {
			    if (params.height <=0 ) {
			        throw new IllegalStateException("child must have fixed height as you expected!");
			    }
			    // mChildHeight is overwritten for every child, so after the loop it holds the last
			    // child's height. Only the first child of each row adds to the total: 5 children,
			    // 2 columns, height 100, margin 8 and no padding give 100+108+108=316.
			    mChildHeight = params.height;
			    if (i % mColumnCount == 0) {
			    	p_height += mChildHeight;
			    	if(i/mColumnCount != 0) {
			    		p_height += mVerticalMargin;
			    	}
			    }
			}
			int heightSpec = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);
			child.measure(widthSpec, heightSpec);
		}

		// An exact height is kept as given; otherwise the accumulated row height is used.
		if(heightMode == MeasureSpec.EXACTLY) {
		    super.setMeasuredDimension(measureW, measureH);
		} else {
		    setMeasuredDimension(measureW, p_height);
		}
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Cells start at the top padding; the first column starts at the left padding plus the
		// border margin.
		int childTop = getPaddingTop();
		int childLeft = getPaddingLeft();
		int now_left = childLeft;
		int now_top = childTop;
		int childCount = getChildCount();
		
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			if (i % mColumnCount == 0) {
			    now_left = childLeft + mHorizontalBorderMargin;
				if (i / mColumnCount != 0) {				    
				    // Each new row moves down by mChildHeight plus the vertical margin, using
				    // whatever mChildHeight the last measure left, which in fixed-height mode is
				    // the last child's height.
				    now_top += mChildHeight + mVerticalMargin;
				}
			} else {
			    now_left += mChildWidth + mHorizontalMargin;
			}
			// 无margin
			child.layout(now_left, now_top, now_left + child.getMeasuredWidth(), now_top + child.getMeasuredHeight());
		}
	}
}
