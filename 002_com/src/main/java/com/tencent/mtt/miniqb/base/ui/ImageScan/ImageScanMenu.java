/*
 * Builds a bottom menu overlay: a white vertical strip of buttons pinned to the bottom of a
 * dimmed, full-size layout, with one button per entry in the items list. Each button gets the id
 * found at the same index of the id list. The constructor stores the lists and the listener, then
 * reads the screen height before building the views, because the slide-in animation starts from
 * that height. Every button and the overlay itself share one click listener, so the caller tells
 * choices apart by the clicked view's id. The overlay fades in and the strip slides up, each over
 * 200 ms.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGEditUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;

public class ImageScanMenu extends RelativeLayout {

    private static final long ANIMATION_DURATION = 200;

    private LinearLayout mContainer;

    private final int mTextColor = Color.argb(255, 80, 80, 80);
    private final int mTextSize = MidPageUtils.dp2px(16);
    private final int mTextPadding = MidPageUtils.dp2px(18);
    private final int mItemHeight = MidPageUtils.dp2px(48);
    private final int mMarginHeight = MidPageUtils.dp2px(6);

    private ArrayList<String> mItems;
    private ArrayList<Integer> mItemIds;
    private Context mContext;

    /**
     * Starts at Integer.MAX_VALUE and is replaced by the display height in pixels in the
     * constructor, before initUI reads it for the slide animation.
     */
    public int mScreenHeight = Integer.MAX_VALUE;

    /**
     * One translucent drawable is shared by the pressed state of every button built by getItem.
     */
    private ColorDrawable mPressDrawable = new ColorDrawable(0x33000000);
    public ImageScanMenu(Context context, OnClickListener l, ArrayList<String> items, ArrayList<Integer> itemIds) {
        super(context);
        mContext = context;
        mItems = items;
        mItemIds = itemIds;
        mClickListener = l;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        mScreenHeight = outMetrics.heightPixels;
        initUI();

    }

    /**
     * The field initializer runs first and sets this to null, then the constructor body assigns
     * the listener before initUI hands it to each button and to the overlay.
     */
    private OnClickListener mClickListener = null;

    @SuppressLint("NewApi")
    private void initUI() {
        mContainer = new LinearLayout(mContext);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setBackgroundColor(Color.WHITE);
        // The fixed id lets the filler view below be placed above the strip with the ABOVE rule.
        mContainer.setId(17);

        RelativeLayout.LayoutParams contailParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // -1 equals RelativeLayout.TRUE, which pins the strip to the overlay's bottom edge.
        contailParam.addRule(ALIGN_PARENT_BOTTOM,-1);
        addView(mContainer,contailParam);

        // The filler takes all the space above the strip and sets no click listener, so taps on it
        // reach the overlay's own listener.
        View fill = new FrameLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ABOVE,mContainer.getId());
        addView(fill, params);

        Log.d("ImageScanMenu", "item count: " + mItems.size());
        // The id list must be at least as long as the item list, or get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < mItems.size(); i++) {
            String text = mItems.get(i);
            int id = mItemIds.get(i);
            boolean topLineEnable = (i > 0);
            Button item = getItem(text, topLineEnable, false);
            item.setId(id);
            item.setClickable(true);
            item.setOnClickListener(mClickListener);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
            // The first button gets the top margin and the last button gets the bottom margin.
            // With a single item only the first branch runs, so that item gets just the top
            // margin.
            if (i == 0) {
                itemParams.setMargins(0, mMarginHeight, 0, 0);

            } else if (mItems.size() - 1 == i) {
                itemParams.setMargins(0, 0, 0, mMarginHeight);
            }

            Log.d("ImageScanMenu", "add item: " + text);
            mContainer.addView(item, itemParams);
            setBackgroundColor(0x99000000);

            ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
            alphaAnimation.setDuration(ANIMATION_DURATION);
            alphaAnimation.start();

            // Slides the strip up from the screen's bottom edge by getTotalHeight. For example, on
            // a 1920 px screen with three items at density 3, the total is 144*3 + 18*2 = 468, so
            // y goes from 1920 to 1452.
            ValueAnimator moveAnimator = ObjectAnimator.ofFloat(mContainer, "y", mScreenHeight, mScreenHeight - getTotalHeight());
            moveAnimator.setDuration(ANIMATION_DURATION);
            moveAnimator.start();
        }
        this.setOnClickListener(mClickListener);
    }

    /**
     * Item height times item count, plus both margins, in pixels; three items give 48*3 + 6*2 =
     * 156 dp, converted to pixels.
     */
    public int getTotalHeight() {
        return mItemHeight * mItems.size() + mMarginHeight * 2;
    }

    /**
     * Only the pressed state has a drawable, so an idle button shows the strip's white background
     * and a pressed one shows the shared translucent shade. Text size is given in pixels because
     * mTextSize already holds converted pixels.
     */
    private Button getItem(String text, boolean topLineEnable, boolean bottomEnable) {
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_pressed }, mPressDrawable);
        Button item = new Button(mContext);

        item.setText(text);
        item.setTextColor(mTextColor);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        item.setGravity(Gravity.LEFT);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(mTextPadding, getPaddingTop() , getPaddingRight(), getPaddingBottom());

        IMGEditUtils.setBackgroundDrawable(item,sd);

        return item;
    }

}
