/*
 * getItemOffsets, onDraw and onDrawOver share one grouping rule. An item starts a group when it is
 * at position 0, or when the first character of its name_pinyin differs from the previous item's;
 * an empty name_pinyin counts as "#". getItemOffsets reserves a mTitleHeight gap above each group
 * start, and onDraw paints the band and letter into that gap. onDrawOver paints a band at the
 * list's top padding edge, labelled with the first visible item's letter. mDatas is held by
 * reference, so it must match the adapter's order and hold a ContactModel at each drawn position.
 */
package com.garrevio.feportal.business.contact.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.business.model.BaseModel;

import java.util.List;

/**
 * Draws pinyin initial section titles above the contact list items, with a sticky title at the top.
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {
    //用于接收数据
    private List mDatas;
    /**
     * One Paint is reused for both backgrounds and text, so each draw sets its color just before
     * use.
     */
    private Paint mPaint;
    /**
     * In pixels, converted once from 30dp in the constructor; for example, 60px at density 2.
     */
    private int mTitleHeight;//title的高度
    private static int COLOR_TITLE_BG = Color.parseColor("#FFF2F2F8");
    private static int COLOR_TITLE_FONT = Color.parseColor("#FF000000");
    /**
     * Static, so all instances share it and each constructor overwrites it; it only feeds mPaint's
     * text size.
     */
    private static int mTitleFontSize;//title字体大小
    /**
     * Scratch rect reused by getTextBounds to measure the letter for vertical centring.
     */
    private Rect mBounds;
    /**
     * Raw pixels, not scaled by screen density.
     */
    private final int textLeftPadding = 30;//文字距离左边框得距离

    public TitleItemDecoration(Context context, List<BaseModel> datas) {
        mDatas = datas;
        mPaint = new Paint();
        mBounds = new Rect();
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics());
        // A 16sp size follows the user's font scale as well as the screen density.
        mTitleFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        mPaint.setTextSize(mTitleFontSize);
        mPaint.setAntiAlias(true);
    }

    //如果你的title固定可以把它放在onDraw中进行绘制
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int left = parent.getPaddingLeft() + textLeftPadding;
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        //循环方式寻找需要的条目
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) view.getLayoutParams();
            // getViewLayoutPosition gives -1 (NO_POSITION) for a child without a layout position,
            // and such a child gets no title.
            int position = params.getViewLayoutPosition();
            if (position > -1) {
                // Position 0 always starts a group, which matches the gap that getItemOffsets
                // leaves for it.
                if (position == 0) {
                    drawTitleArea(c, left, right, view, params, position);
                } else {
                    // This leaves the whole method, so no later child in this pass is checked
                    // either.
                    if (position >= mDatas.size()) {
                        return;
                    }
                    ContactModel object = (ContactModel) mDatas.get(position);
                    ContactModel lastObject = (ContactModel) mDatas.get(position - 1);
                    // Missing pinyin counts as "#" here, the same rule getItemOffsets uses.
                    String curTag = "#";
                    String lastTag = "#";
                    if (!TextUtils.isEmpty(object.name_pinyin)) {
                        curTag = object.name_pinyin.substring(0, 1);
                    }
                    if (!TextUtils.isEmpty(lastObject.name_pinyin)) {
                        lastTag = lastObject.name_pinyin.substring(0, 1);
                    }

                    // Matching initials mean the same group: "wang" after "wu" gets no band, while
                    // "li" after "chen" gets one. The comparison is case-sensitive, so "a" and "A"
                    // start separate groups.
                    if (!curTag.equals(lastTag)) {
                        drawTitleArea(c, left, right, view, params, position);
                    }
                }
            }
        }
    }

    /**
     * Paints into the mTitleHeight strip directly above the child's top margin, the space
     * getItemOffsets reserved. Because left already includes textLeftPadding, the band starts
     * indented rather than at the padding edge.
     */
    private void drawTitleArea(Canvas c, int left, int right, View view,
                               RecyclerView.LayoutParams params, int position) {

        //绘制标题背景
        mPaint.setColor(COLOR_TITLE_BG);
        c.drawRect(
                left,
                view.getTop() - params.topMargin - mTitleHeight,
                right,
                view.getTop() - params.topMargin,
                mPaint);
        //绘制标题
        mPaint.setColor(COLOR_TITLE_FONT);
        // The bounds check comes after the background is drawn, so an out-of-range position still
        // gets an empty band.
        if (position >= mDatas.size()) {
            return;
        }
        ContactModel object = (ContactModel) mDatas.get(position);
        // This writes "#" back into the model, so the shared list itself changes and later readers
        // see "#".
        if (TextUtils.isEmpty(object.name_pinyin)) {
            object.name_pinyin = "#";
        }
        //计算baseline 使文字处于标题的中间
        mPaint.getTextBounds(object.name_pinyin.substring(0, 1), 0, 1, mBounds);
        c.drawText(
                object.name_pinyin.substring(0, 1),
                view.getPaddingLeft() + textLeftPadding,
                view.getTop() - params.topMargin - (mTitleHeight / 2 - mBounds.height() / 2),
                mPaint);


    }

    //实现吸顶效果 需要额外实现onDrawOver放方法实现
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Requires a LinearLayoutManager; any other layout manager throws ClassCastException here.
        // The result is -1 when nothing is visible, which the check below catches.
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        //找到当前这个view下的第一个child 像一个 group
        if (pos < 0 || pos >= mDatas.size()) {
            return;
        }
        ContactModel object = (ContactModel) mDatas.get(pos);
        if (TextUtils.isEmpty(object.name_pinyin)) {
            object.name_pinyin = "#";
        }
        String mTitle = object.name_pinyin.substring(0, 1);
        // Only this item view's left padding is used, so the sticky letter lines up with the
        // letters that drawTitleArea draws.
        View view = parent.findViewHolderForLayoutPosition(pos).itemView;

        //绘制背景区域
        mPaint.setColor(COLOR_TITLE_BG);
        // Drawn over the children, so it covers whatever inline band or item is scrolled beneath
        // the top mTitleHeight pixels.
        c.drawRect(parent.getPaddingLeft(),
                parent.getPaddingTop(),
                parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + mTitleHeight,
                mPaint);
        //绘制标题
        mPaint.setColor(COLOR_TITLE_FONT);
        mPaint.getTextBounds(mTitle, 0, mTitle.length(), mBounds);
        // Same centring as drawTitleArea, measured from the band's bottom: with padding 0, height
        // 60 and text 20, the baseline is 40, inside the 0..60 band.
        c.drawText(mTitle,
                view.getPaddingLeft() + textLeftPadding,
                parent.getPaddingTop() + mTitleHeight - (mTitleHeight / 2 - mBounds.height() / 2),
                mPaint);
    }

    /**
     * Must apply the same grouping rule as onDraw; otherwise bands would be drawn over item
     * content, or gaps would be left empty.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        int position = params.getViewLayoutPosition();
        // Items with no layout position, or past the end of mDatas, keep the zero offsets set by
        // super.
        if (position > -1) {
            //如果是第一个 需要空出Title的显示区域
            if (position == 0) {
                outRect.set(0, mTitleHeight, 0, 0);
            } else {
                if (position >= mDatas.size()) {
                    return;
                }
                ContactModel object = (ContactModel) mDatas.get(position);
                ContactModel lastObject = (ContactModel) mDatas.get(position - 1);
                String curTitle = !TextUtils.isEmpty(object.name_pinyin) ? object.name_pinyin.substring(0, 1) : "#";
                String lastTitle = !TextUtils.isEmpty(lastObject.name_pinyin) ? lastObject.name_pinyin.substring(0, 1) : "#";

                // At density 2, an item that starts a new group gets a 60px top inset, while an
                // item sharing the previous initial gets none.
                if (!curTitle.equals(lastTitle)) {
                    outRect.set(0, mTitleHeight, 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }

}
