/*
 * Debug overlay that collects key/value strings and shows them as red text. setDesText stores
 * pairs in insertion order, and a repeated key replaces its value but keeps its original position.
 * showView joins the pairs as "key:value" lines, prints each to standard output, creates the text
 * view if needed and sets its text. destroy removes the child views but keeps the map, so a later
 * showView rebuilds the text view with all stored pairs.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.resource.VideoResources;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class VideoTestView extends FrameLayout
{
	private static final String TAG = "VideoTestView";

	TextView mDesView = null;
	TextView mTitleView = null;
	
	Map<String, String> mDesMaps = new LinkedHashMap<String, String>();
	
	public VideoTestView(Context ctx)
	{
		super(ctx);
		
	}
	public void createView(Context ctx)
	{
		// The dimension resource is used as the text size in pixels; the margins are fixed at 200
		// px.
		int padding = VideoResources.getDimensionPixelSize("video_dp_10");
		FrameLayout.LayoutParams deslayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		deslayoutParams.topMargin = 200;
		deslayoutParams.leftMargin = 200;
		
		TextView descriptText = new TextView(ctx);
		descriptText.setGravity(Gravity.LEFT);
		descriptText.setTextColor(Color.RED);
		descriptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		addView(descriptText, deslayoutParams);
		
		mDesView = descriptText;

	}
	public void setDesText(String key, String des)
	{
		mDesMaps.put(key, des);
	}
	public void showView()
	{
		String des = "";
		 Set<Map.Entry<String, String>> set = mDesMaps.entrySet();
		 
		   
		 for (Map.Entry<String, String> entry : set) {
			 String key = entry.getKey();
			 String vv = entry.getValue();
			 System.out.println(key + "---" + vv);
			 
			 des += String.format("%s:%s",key, vv);
			 des += "\n";
		 }
		
		// The view is created lazily here, on first show or after destroy.
		if(mDesView == null)
			createView(getContext());
		
		mDesView.setText(des);
	}
	public void destroy()
	{
		 removeAllViews();
		 // Clearing the reference makes the next showView recreate the view.
		 mDesView = null;
	}

	
}
