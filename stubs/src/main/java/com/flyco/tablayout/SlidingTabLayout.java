/* Stand-in for the tab-layout library's pager tabs (Flyco SlidingTabLayout): one title per page, the selected one
 * coloured and underlined; tapping a title turns the pager to its page.
 * The caller sets the titles and indicator margins through its public fields. */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * These fields are public and set by assignment here; the library's setViewPager also
     * registers this layout as the pager's listener, so here onPageSelected runs only if the
     * caller adds it.
     */
    public ViewPager mViewPager;
    public ArrayList<String> mTitles;
    public float mIndicatorMarginLeft;
    public float mIndicatorMarginTop;
    public float mIndicatorMarginRight;
    public float mIndicatorMarginBottom;

    private final LinearLayout tabs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentTab;
    private int selectColor = 0xFF000000;
    private int unselectColor = 0xFF888888;
    private int indicatorGravity = Gravity.BOTTOM;
    private float indicatorHeight;
    private float indicatorWidth = -1;
    private float indicatorRadius;
    private boolean tabSpaceEqual;
    private OnTabSelectListener listener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        // The AttributeSet only reaches the scroll view; the library reads its tl_ styling
        // attributes from it.
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp2px(2);
        paint.setColor(0xFF000000);
    }

    public int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTextSelectColor(int color) {
        selectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        unselectColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        invalidate();
    }

    /** In pixels. */
    public void setIndicatorHeight(float height) {
        // The library's setters take dp and convert them; here height, width and corner radius are
        // used as given.
        indicatorHeight = height;
        invalidate();
    }

    /** In pixels; below 0 the indicator spans the tab. */
    public void setIndicatorWidth(float width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setIndicatorCornerRadius(float radius) {
        indicatorRadius = radius;
        invalidate();
    }

    public void setTabSpaceEqual(boolean equal) {
        tabSpaceEqual = equal;
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getTabCount() {
        return tabs.getChildCount();
    }

    public TextView getTitleView(int tab) {
        return (TextView) tabs.getChildAt(tab);
    }

    /** Rebuilds the titles from mTitles, or from the pager's page titles. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        int count = mTitles != null ? mTitles.size() : (mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0);
        for (int i = 0; i < count; i++) {
            TextView title = new TextView(getContext());
            CharSequence text = mTitles != null ? mTitles.get(i) : mViewPager.getAdapter().getPageTitle(i);
            title.setText(text);
            title.setGravity(Gravity.CENTER);
            title.setPadding(dp2px(10), 0, dp2px(10), 0);
            final int position = i;
            title.setOnClickListener(v -> {
                if (currentTab != position) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            });
            LinearLayout.LayoutParams lp = tabSpaceEqual
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabs.addView(title, lp);
        }
        updateTabStyles();
    }

    public void setCurrentTab(int tab) {
        currentTab = tab;
        if (mViewPager != null && mViewPager.getCurrentItem() != tab) {
            mViewPager.setCurrentItem(tab);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == currentTab ? selectColor : unselectColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(currentTab);
        if (tab == null || indicatorHeight <= 0) {
            return;
        }
        float width = indicatorWidth < 0 ? tab.getWidth() - mIndicatorMarginLeft - mIndicatorMarginRight : indicatorWidth;
        float left = indicatorWidth < 0 ? tab.getLeft() + mIndicatorMarginLeft : tab.getLeft() + (tab.getWidth() - width) / 2;
        float top = indicatorGravity == Gravity.BOTTOM ? getHeight() - indicatorHeight - mIndicatorMarginBottom : mIndicatorMarginTop;
        canvas.drawRoundRect(new RectF(left, top, left + width, top + indicatorHeight), indicatorRadius, indicatorRadius, paint);
    }

    /**
     * Empty here, so the indicator jumps on page selection and the strip never scrolls to the
     * chosen tab; the library slides both with the page offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
