package com.tencent.mtt.miniqb.uifw2.base.ui.viewpager;

import android.view.View;

/**
 * Supplies the pages of a QBViewPager: the pager asks for the page at a position when it comes
 * next to the current one, and hands it back when it moves away.
 */
public abstract class QBTabHostAdapter {
    private QBViewPager mPager;

    public abstract int getCount();

    /** Adds the page at position to container and returns the key the pager keeps for it. */
    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    /** True when view is the page that instantiateItem returned object for. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** The page at position became the current one. */
    public void setPrimaryItem(View container, int position, Object object) {
    }

    /** The pages changed: the pager drops the pages it holds and asks again. */
    public void notifyDataSetChanged() {
        if (mPager != null) {
            mPager.dataSetChanged();
        }
    }

    void attach(QBViewPager pager) {
        mPager = pager;
    }
}
