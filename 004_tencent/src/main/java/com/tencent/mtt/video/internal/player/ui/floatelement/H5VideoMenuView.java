/*
 * Builds a vertical scrolling list of clickable text rows from two parallel lists: labels and view
 * ids. Each row has a fixed height and takes its view id from the ids list. All rows share one
 * click listener, so the listener tells them apart by id. Measured height is capped at the given
 * screen height, and the vertical scrollbar shows only when the rows are taller than that cap.
 * setSelectItem and setItemGravityCenter restyle the rows after they are built.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoTextView;
import com.tencent.mtt.video.internal.resource.VideoResources;

import java.util.ArrayList;

/**
 * 可滚动的视频菜单列表
 */
public class H5VideoMenuView extends ScrollView
{
	private Context mContext;

	//资源
	private final int mTextSize = VideoResources.getDimensionPixelSize("video_dp_15");
	private final int mTextColor = VideoResources.getColor("video_menu_text_color");
	private final int mItemHeight = VideoResources.getDimensionPixelSize("video_dp_43");
    private final int mTextPadding = VideoResources.getDimensionPixelSize("video_dp_18");
    /**
     * Used only for the pressed state of each row's background.
     */
    private final ColorDrawable mPressDrawable =  new ColorDrawable(VideoResources.getColor("video_pop_menu_item_press"));

    private View.OnClickListener mClickListener = null;

    //数据
    private ArrayList<String> mItems;
    private ArrayList<Integer> mItemIds;
    //容器
    private LinearLayout mContainer;

    //类型
    public int mTypeId = -1;
    /**
     * The constructor always overwrites this default, so onMeasure caps at the caller's value.
     */
    public int mScreenHeight = Integer.MAX_VALUE;

    public H5VideoMenuView(Context context, ArrayList<String> items, ArrayList<Integer> itemIds, View.OnClickListener itemClickListener, int screenHeight)
    {
        super(context);

        mContext = context;
        mItems = items;
        mItemIds = itemIds;
        mClickListener = itemClickListener;
        mScreenHeight = screenHeight;

        // initUI reads the list, listener and height fields, so it must run after they are
        // assigned.
        initUI();
    }

    private void initUI()
    {
    	mContainer = new LinearLayout(mContext);
		mContainer.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mContainer, params);

        // itemIds must have at least as many entries as items. Row i gets its label and id from
        // index i.
        for (int i = 0; i < mItems.size(); i++) {
            String text = mItems.get(i);
            int id = mItemIds.get(i);

            // Every row after the first draws a top divider, so dividers fall only between rows.
            // No row draws a bottom line.
            H5VideoTextView item = getItem(text, i > 0, false);
            item.setId(id);
            item.setClickable(true);
            item.setOnClickListener(mClickListener);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            mContainer.addView(item, itemParams);

        }

        setHorizontalScrollBarEnabled(false);
        // For example, 5 rows at 43dp make 215dp, so the scrollbar shows only when the screen
        // height is below that.
        setVerticalScrollBarEnabled(mScreenHeight < getTotalHeight());
    }

	private H5VideoTextView getItem(String text, boolean topLineEnable, boolean bottomEnable)
	{
		H5VideoTextView mSwitch = null;

        StateListDrawable sd =  new StateListDrawable();
        // Only the pressed state gets a drawable, so rows have no background when they are not
        // pressed.
        sd.addState(new int[] { android.R.attr.state_pressed }, mPressDrawable);

		mSwitch = new H5VideoTextView(mContext);
		mSwitch.setText(text);
		mSwitch.setTextColor(mTextColor); //字体色
		mSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mSwitch.setGravity(Gravity.LEFT);
		mSwitch.setGravity(Gravity.CENTER_VERTICAL);
        // Only the left inset comes from the resource; the other sides copy this scroll view's own
        // padding.
        mSwitch.setPadding(mTextPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        mSwitch.setBackgroundDrawable(sd);
		mSwitch.setLineEnable(topLineEnable, bottomEnable);

		return mSwitch;
	}

	//获取组件总高
	public int getTotalHeight()
	{
        return mItemHeight * mItems.size();
	}

	//获取总宽
	public int getTotalWidth()
	{
        return mItemHeight * mItems.size();
	}
  
    /**
     * 高度不超过屏幕高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSize = getTotalHeight();
        // The height is AT_MOST the smaller of the cap and the rows' total. For example, 10 rows
        // at 129px is 1290; with a cap of 1080 the view measures at most 1080, and the rest
        // scrolls.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(mScreenHeight, heightSize), MeasureSpec.AT_MOST));
    }

	//设置选中状态TextView的颜色
	public void setSelectItem(int id)
	{
		// The matching child gets the highlight colour and every other child is reset, so at most
		// one row stays highlighted. Each child is cast to H5VideoTextView.
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			if (child.getId() == id) {
				((H5VideoTextView) child).setTextColor(VideoResources.getColor("video_radar_btn_color"));
			}
			else {
				((H5VideoTextView) child).setTextColor(mTextColor);
			}
		}
	}

	/**
	 * Centres each row's text and clears its padding, including the left inset set in getItem.
	 */
	public void setItemGravityCenter()
	{
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			((H5VideoTextView) child).setGravity(Gravity.CENTER);
			((H5VideoTextView) child).setPadding(0, 0, 0, 0);
		}
	}
}
