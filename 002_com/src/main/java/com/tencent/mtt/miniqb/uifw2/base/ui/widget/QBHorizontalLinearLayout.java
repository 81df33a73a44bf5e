/*
 * Lays out at most three children in fixed start, mid and end slots in a horizontal row. Each slot
 * is a bit flag; mLayoutFlags records the taken slots and mViewLoc maps each child to its slot,
 * and every add and remove updates both together. Each addLocatedView overload validates the slot
 * and stores params and the mapping. applyChildrenParams then detaches every child and re-adds the
 * tracked ones in start, mid, end order, working out margins, weight and gravity from which slots
 * are filled. Padding lives in fields that override the View getters and is pushed with setPadding
 * by each setter.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * QBHorizontalLinearLayout 是一个适用于含有左中右3部分的横排元素的布局。
 * 最多支持3个Child（start,mid,end左中右），通过addLocatedView接口添加。
 * 有mid时，mid获得权重，end靠右排列；只有一个child时，end靠左排列。
 */
public class QBHorizontalLinearLayout extends QBLinearLayout {

    private static final String TAG = "QBListItemContentBase";

    /**
     * 3个位置的flag
     */
    public static final int LOCATION_START = 1;
    /**
     * Slots are distinct bits (1, 2, 4), so they can be OR-ed into mLayoutFlags and tested with a
     * mask.
     */
    public static final int LOCATION_MID = 1 << 1;
    public static final int LOCATION_END = 1 << 2;
    /**
     * Checked against getChildCount, i.e. the views actually attached, not the size of the tracked
     * map.
     */
    private static final int MAX_CHILD_NUM = 3;//最多3个child

    /**
     * Reported by the overridden getPadding getters in place of the padding View stores.
     */
    private int paddingRight, paddingLeft, paddingTop, paddingBottom;

    //子View之间的间隔
    private int paddingBetweenChilds;

    //用来存放这个view（可能存在0 -- 3个）的位置标志
    private int mLayoutFlags = 0;

    //用来存放这个view（可能存在0 -- 3个）和其位置的映射
    private Map<View, Integer> mViewLoc = new HashMap<View, Integer>();

    public QBHorizontalLinearLayout(Context context) {
        this(context, true);
    }

    public QBHorizontalLinearLayout(Context context, boolean skin) {
        super(context, skin);
        // The constructor only stores these defaults without calling setPadding; the first padding
        // setter below applies them.
        paddingLeft = UIResourceDimen.dimen.uifw_listitem_contentbase_marginleftandright;
        paddingRight = UIResourceDimen.dimen.uifw_listitem_contentbase_marginleftandright;
        paddingTop = UIResourceDimen.dimen.uifw_listitem_contentbase_marginTopandBottom;
        paddingBottom = UIResourceDimen.dimen.uifw_listitem_contentbase_marginTopandBottom;

        this.setOrientation(LinearLayout.HORIZONTAL);
        // Baseline alignment is off, so children are placed by their gravity rather than by text
        // baselines.
        this.setBaselineAligned(false);
    }


    /**
     * 按位置添加View，一步到位
     *
     * @param view
     * @param location
     */
    public void addLocatedView(View view, ViewGroup.LayoutParams params, int location) {

        // All checks run before any state changes, so a rejected call leaves flags, map and
        // children untouched. With start and mid taken (flags 3), another start throws, while end
        // passes and flags become 7.
        if (this.getChildCount() >= MAX_CHILD_NUM) {
            throw new IllegalStateException("QBListItemContentBasecan have only 3 children!");
        }

        if ((mLayoutFlags & location) != 0) {
            throw new IllegalStateException("child in " + locationToString(location) + " has already exists!");
        }

        mLayoutFlags |= location;

        // The caller's params replace any the view already had; applyChildrenParams converts them
        // to this layout's LayoutParams type if needed.
        view.setLayoutParams(params);

        mViewLoc.put(view, location);

        // The whole row is rebuilt, so the new view lands at its slot's position whatever order
        // the slots were filled in.
        applyChildrenParams();
    }

    public void addLocatedView(View view, int location) {

        if (this.getChildCount() >= MAX_CHILD_NUM) {
            throw new IllegalStateException("QBListItemContentBasecan have only 3 children!");
        }

        if ((mLayoutFlags & location) != 0) {
            throw new IllegalStateException("child in " + locationToString(location) + " has already exists!");
        }

        mLayoutFlags |= location;

        // Existing params are kept; only a view without params gets default ones.
        if (view.getLayoutParams() == null)
            view.setLayoutParams(generateDefaultLayoutParams());

        mViewLoc.put(view, location);

        applyChildrenParams();
    }

    public void addLocatedView(View view, int index, ViewGroup.LayoutParams params, int location) {

        if (this.getChildCount() >= MAX_CHILD_NUM) {
            throw new IllegalStateException("QBListItemContentBasecan have only 3 children!");
        }

        if ((mLayoutFlags & location) != 0) {
            throw new IllegalStateException("child in " + locationToString(location) + " has already exists!");
        }

        mLayoutFlags |= location;

        view.setLayoutParams(params);

        mViewLoc.put(view, location);

        applyChildrenParams();

    }

    public void addLocatedView(View view, int width, int height, int location) {
        if (this.getChildCount() >= MAX_CHILD_NUM) {
            throw new IllegalStateException("QBListItemContentBasecan have only 3 children!");
        }

        if ((mLayoutFlags & location) != 0) {
            throw new IllegalStateException("child in " + locationToString(location) + " has already exists!");
        }

        mLayoutFlags |= location;

        // Default params with width and height overwritten, e.g. WRAP_CONTENT or a pixel size.
        LayoutParams params = generateDefaultLayoutParams();
        params.width = width;
        params.height = height;

        view.setLayoutParams(params);

        mViewLoc.put(view, location);

        applyChildrenParams();

    }


    /**
     * The plain addView overloads bypass slot tracking: a child added this way is not in mViewLoc,
     * so the next rebuild in applyChildrenParams detaches it without re-adding it, and removeView
     * throws for it.
     */
    @Deprecated
    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Deprecated
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Deprecated
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Deprecated
    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    /**
     * 通过设置LayoutParams实现View的对齐
     * mid 有权重优先级
     */
    private void applyChildrenParams() {
        // Runs only when one to three views are tracked; with none, existing children are left
        // alone.
        int vsize = mViewLoc.size();
        if (vsize > 0 && vsize <= MAX_CHILD_NUM) {
            // Detaches every child but keeps mLayoutFlags and mViewLoc, so the tracked views can
            // be re-added in slot order below.
            removeAllViewsInner();
            //首先add start view
            if ((mLayoutFlags & LOCATION_START) != 0) {
                View startView = getLocatedView(LOCATION_START);
                // Right after the detach above the parent is null, so this normally passes.
                if (startView.getParent() == null || startView.getParent() != this) {//1:可能已经被add了,2:可能是刚刚removeallview
                    if (startView != null) {
                        ViewGroup.LayoutParams lp = startView.getLayoutParams();
                        // Params of another ViewGroup type are converted through this layout's
                        // LayoutParams copy constructor before the view is attached.
                        if (!(lp instanceof LayoutParams)) {
                            LayoutParams copy = new LayoutParams(lp);
                            startView.setLayoutParams(copy);
                        }
                        super.addView(startView, 0);
                    }
                }
            }

            if ((mLayoutFlags & LOCATION_MID) != 0) {
                View midView = getLocatedView(LOCATION_MID);
                if (midView != null && (midView.getParent() == null || midView.getParent() != this)) {
                    ViewGroup.LayoutParams midLp = midView.getLayoutParams();
                    LayoutParams lp;
                    if (!(midLp instanceof LayoutParams)) {
                        lp = new LayoutParams(midLp);
                    } else {
                        lp = (LayoutParams) midLp;
                    }

                    // When start or end is present, mid gets weight 1 and takes the leftover
                    // width, so end sits against the right padding. A neighbouring slot adds
                    // paddingBetweenChilds as a margin on that side: start+mid+end with spacing 8
                    // give mid leftMargin 8, rightMargin 8, weight 1. Mid alone keeps its weight
                    // and margins as given.
                    if ((mLayoutFlags & LOCATION_END) != 0) {
                        lp.rightMargin = getpaddingBetweenMidAndEnd();
                        lp.weight = 1;
                    }

                    if ((mLayoutFlags & LOCATION_START) != 0) {
                        lp.weight = 1;
                        lp.leftMargin = getpaddingBetweenStartAndMid();
                    }
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    midView.setLayoutParams(lp);

                    //处理start不存在的情况
                    super.addView(midView, (mLayoutFlags & LOCATION_START) != 0 ? 1 : 0);
                }
            }

            if ((mLayoutFlags & LOCATION_END) != 0) {
                View endView = getLocatedView(LOCATION_END);
                if (endView != null) {
                    //调整gravity
                    ViewGroup.LayoutParams endLp = endView.getLayoutParams();
                    LayoutParams lp;
                    if (!(endLp instanceof LayoutParams)) {
                        lp = new LayoutParams(endLp);
                    } else {
                        lp = (LayoutParams) endLp;
                    }

                    // End alone is aligned left, otherwise right, and in both cases centred
                    // vertically.
                    if (mViewLoc.size() == 1)
                        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    else
                        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    endView.setLayoutParams(lp);
                }

                // End always goes last, at index size-1: start+end gives index 1, end alone index
                // 0, all three index 2.
                super.addView(endView, mViewLoc.size() - 1);
            }
        }
    }

    /**
     * Linear search of the map, comparing each stored slot to location by value; returns null when
     * the slot is empty.
     */
    public View getLocatedView(int location) {
        Set<View> views = mViewLoc.keySet();
        Iterator<View> iterator = views.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            if (mViewLoc.get(view) == location)
                return view;
        }
        return null;
    }

    /**
     * Both gaps return the same spacing; a subclass can override either one to make the gaps
     * differ.
     */
    protected int getpaddingBetweenMidAndEnd() {
        return this.paddingBetweenChilds;
    }

    protected int getpaddingBetweenStartAndMid() {
        return this.paddingBetweenChilds;
    }

    /**
     * These getters return the stored fields, and applyPadding feeds them into setPadding.
     */
    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Used only to build exception messages; any value other than the three slots gives an empty
     * string.
     */
    private String locationToString(int location) {
        String result = "";
        switch (location) {
            case LOCATION_START:
                result = "location:start";
                break;
            case LOCATION_MID:
                result = "location:mid";
                break;
            case LOCATION_END:
                result = "location:end";
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 内部实现,移除所有的View,父类LinearLayout方法
     */
    private void removeAllViewsInner() {
        // Unlike removeAllViews, tracking is kept so applyChildrenParams can restore the children
        // afterwards.
        super.removeAllViews();
    }

    @Override
    public void removeAllViews() {
        // Both tracking structures are cleared, so every slot is free again.
        mLayoutFlags = 0;
        mViewLoc.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        // The view's slot bit is cleared: flags 7 with mid removed become 5. An untracked view
        // throws before anything is detached. The remaining children are not re-laid out, so their
        // params stay as last set.
        if (mViewLoc.get(view) != null) {
            mLayoutFlags = mLayoutFlags & (~mViewLoc.get(view));
            mViewLoc.remove(view);
        } else {
            throw new IllegalStateException("try reomving an untracked child,this shouldn't happen");
        }

        super.removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Every child in [start, start+count) must be tracked; the first untracked one throws.
        final int end = start + count;
        for (int i = start; i < end; i++) {
            View view = getChildAt(i);
            if (mViewLoc.get(view) != null) {
                mLayoutFlags = mLayoutFlags & (~mViewLoc.get(view));
                mViewLoc.remove(view);
            } else {
                throw new IllegalStateException("try reomving an untracked child,this shouldn't happen");
            }
        }

        super.removeViews(start, count);
    }

    /**
     * 设置子View之间的间隔
     *
     * @param paddingBetweenChilds
     */
    public void setPaddingBetweenChilds(int paddingBetweenChilds) {
        // The new gap reaches mid's margins only when applyChildrenParams next runs, such as on a
        // later addLocatedView or updateViewLayout; applyPadding only re-pushes the outer padding.
        this.paddingBetweenChilds = paddingBetweenChilds;

        applyPadding();
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;

        applyPadding();
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;

        applyPadding();
    }

    private void applyPadding() {
        // Reads through the overridden getters, so it pushes the stored fields.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingLeftAndRight(int paddingLeftAndRight) {
        this.paddingLeft = paddingLeftAndRight;
        this.paddingRight = paddingLeftAndRight;

        applyPadding();
    }

    public void setPaddingTopAndBottom(int paddingTopAndBottom) {
        this.paddingTop = paddingTopAndBottom;
        this.paddingBottom = paddingTopAndBottom;

        applyPadding();
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;

        applyPadding();
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;

        applyPadding();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        // After the child's params are updated, the row is rebuilt and mid and end params are
        // recomputed, overriding conflicting weight, margin or gravity just set: setting mid's
        // weight to 0 while end is present ends with weight 1 again.
        super.updateViewLayout(view, params);

        applyChildrenParams();
    }
}
