/*
 * Adapter that turns a map from title to view id into clickable text items. Each position shows
 * the key at that index in the map's key-set iteration order, so the item order follows the Map
 * implementation the caller passes. The map value becomes the view id that the shared click
 * listener receives. An item is highlighted when its view id equals the value given to
 * setSelection, with a colour chosen by a host check in PackageUtils.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.PackageUtils;

import java.util.Map;

public class H5VideoMenuContentGridViewAdapter extends BaseAdapter{

    /**
     * May be null, in which case getCount is 0.
     */
    private Map<String,Integer> mDatas = null;

	private Context mContext = null;
    private android.view.View.OnClickListener mClickListener;
    private static final int MAX_BUTTON_SHOW_IN_TITLE_CONTAINER = 4;
	private final int mTextColor=VideoResources.getColor("video_common_color_a5");
    /**
     * Compared with view ids, not positions, so callers pass an item's id.
     */
    private int mSelectPostion=0;

    public H5VideoMenuContentGridViewAdapter(Context context, android.view.View.OnClickListener clickListener,
                                             Map<String,Integer> datas ){
        super();
        mContext = context;
        mDatas = datas;
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Converts the key set to an array on every call; a position past the end gives null.
        return (mDatas == null || mDatas.size() <= position) ? null:mDatas.keySet().toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a missing convertView gets a new TextView; a recycled one keeps its text and id,
        // and only its colour is updated below. If the position is out of range and no view is
        // given, null is returned.
        if(convertView == null) {
            if (mDatas != null && mDatas.size() > position){
            	String textString=(String)mDatas.keySet().toArray()[position];                
                TextView button = new TextView(mContext);
                button.setClickable(true);
                button.setBackgroundColor(0);
                button.setText(textString);   
                button.setOnClickListener(mClickListener);
                // The map value becomes the view id that onClick listeners read.
                button.setId(mDatas.get(textString));             				
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_14"));                
                button.setTextColor(mTextColor);

                button.setGravity(Gravity.LEFT);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, VideoResources.getDimensionPixelSize("video_dp_20")); 
                button.setLayoutParams(param);
                convertView = button;
                // The view is tagged with itself.
                convertView.setTag(button);
            }
        }
        //highlight the selected item
         if(convertView instanceof TextView){
        	// Sets the colour both ways so that a recycled view loses an old highlight.
        	if(convertView.getId() == mSelectPostion){
        		int color;
                if (PackageUtils.isWeiXinHost(mContext)) {
                    color = VideoResources.getColor("video_menu_item_selected_color_WinXin");
                } else {
                    color = VideoResources.getColor("video_menu_item_selected_color");
                }
        		 ((TextView)convertView).setTextColor(color);
        	} else {
        		 ((TextView)convertView).setTextColor(mTextColor);
        	}    		 
        }
        return convertView;
    }

    public void setSelection(int pos){
        mSelectPostion = pos;
    }

}
