/*
 * Shows a hint box with one bold line, "label value", for volume, mute, brightness or seek
 * changes. updateTextTip maps the change type to a label, and setTipsText resizes the text view to
 * a measured width before setting the text. Widths are measured with every digit replaced by 0 and
 * cached by string length, so values of equal length share one width and the box keeps a steady
 * size while the digits change. getContentWidth and getContentHeight give the box size from a
 * fixed sample string per type.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.resource.VideoResources;

import java.util.HashMap;

public class H5VideoTipsView extends RelativeLayout
{
	private TextView mText;
	private ImageView mImage;
	/**
	 * Holds the hashCode of the last resource name shown; -1 means none yet.
	 */
	private int mImageId = -1;

	
	/**
	 * Fixed at construction and chooses the sample strings for measuring. updateTextTip takes its
	 * own type on each call.
	 */
	private int mCurrentType = -1;

	//资源
	private int mTextSize = VideoResources.getDimensionPixelSize("video_dp_25");
	private int mPadding = VideoResources.getDimensionPixelSize("video_dp_16");
	
	//缓存
	private HashMap<Integer,Integer> mWidthMap = new HashMap<Integer,Integer>();
	private int mMesureWidth = -1;
	private int mMesureHeight = -1;
	
	public H5VideoTipsView(Context context, int type) {
		super(context);
		
		mCurrentType = type;

		mMesureHeight = VideoResources.getDimensionPixelSize("video_dp_63");
		this.setBackgroundDrawable(VideoResources.getDrawable("video_hint_bkg")); // 背景

		// 画文本
		mText = new TextView(context);
        // The height is fixed to mMesureHeight, and the width is later set by setTipsText.
        LayoutParams textParms = new LayoutParams(LayoutParams.WRAP_CONTENT, mMesureHeight);
        textParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        mText.setLayoutParams(textParms);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mText.setTextColor(VideoResources.getColor("video_menu_text_color"));// 设置字体颜色.
        mText.setSingleLine();
        mText.setText("00:00");
        try {
        	// If this method is missing at run time, the error is swallowed and the text keeps the
        	// default typeface.
        	mText.setTypeface(null, Typeface.BOLD);
        } 
        catch (java.lang.NoSuchMethodError e) {
        	//忽略
        }
        mText.setGravity(Gravity.CENTER_VERTICAL);
        
	    addView(mText);
	}
	
    /**
     * 设置提示图片，资源未变化时不重复设置
     */
    public void setTipsImage(String id)
    {
        // Names are compared by hashCode, so repeating the same name skips reloading the drawable.
        int ids = id.hashCode();
        if(ids != mImageId)
        {
	    	mImage.setImageDrawable(VideoResources.getDrawable(id));
	    	mImageId = ids;
        }
    }
    /**
     * 提示框设置文本内容，控制控件宽高实现自适应
     */
	public void setTipsText(String text)
	{
	  	int textWidth = getMesureWidth(text);
	  	// The layout params are replaced only when the measured width differs from the view's
	  	// current width.
	  	if(textWidth != mText.getWidth()){
    		ViewGroup.LayoutParams params = mText.getLayoutParams();
    		params.width = textWidth;
    		mText.setLayoutParams(params);
	  	}
	  	//防止闪退
	  	try {
	  		mText.setText(text);
		} catch (Exception e) {
			//ignore
		}
	}
	
    /**
     * 获取测量长度
     */
	private int getMesureWidth(String text)
	{
		int width = 0;
		// The cache is keyed by length alone, so "Volume 45%" and "Volume 80%" reuse one width.
		if(mWidthMap.containsKey(text.length())){
			width = mWidthMap.get(text.length());
		}
		else{
			String mesureText = null;
			switch (this.mCurrentType) {
			case 0:
				// All four known types do the same replacement; any other type leaves mesureText
				// null.
				mesureText = text.replaceAll("\\d", "0");
				break;
			case 1:		
				mesureText = text.replaceAll("\\d", "0");
    			break;
			case 2:
				mesureText = text.replaceAll("\\d", "0");
    			break;
			case 3:
				mesureText = text.replaceAll("\\d", "0");
				break;
			}
			
			LogUtils.d("riceTips", "mesureText"+mesureText);
			// Rounding up keeps the view from being a fraction of a pixel narrower than the text.
			width = (int) Math.ceil(mText.getPaint().measureText(mesureText));
			mWidthMap.put(text.length(), width);
		}
		return width;
	}
	

   public int getContentWidth()
   {
		//文本两端的内边距 + 文本
	  	String mesureText = "";
	  	int textWidth = 0;
   		switch(this.mCurrentType)
   		{
   			case 0:
   							mesureText = "国 国 100%";
   							break;
   			case 1:
   							mesureText = "国 国 100%";
   							break;
   			case 2:
   							mesureText = "国 国 100%";
   							break;
   			case 3:
   							mesureText = "国 国 00:00:00";
   							break;
		}
        textWidth = (int) Math.ceil(mText.getPaint().measureText(mesureText));
		// Seeds the shared cache, so later tips of the same length use this sample's width.
		mWidthMap.put(mesureText.length(), textWidth);//缓存该长度的测量宽度
		// The box width is the text plus mPadding on each side. For example, a 200px sample gives
		// 200 + 2*mPadding.
		mMesureWidth = mPadding * 2 + textWidth;
		
		return mMesureWidth;
   }
   
   public int getContentHeight(){
	   return mMesureHeight;
   }

   /**
    * 提示框文本改变
    * 
    * @param text 改变内容 type 改变类型 0 音量 1 静音 2 亮度 3 快进/快退
    */
	public void updateTextTip(String text, int type, boolean isForward)
	{
		String hintText = "";
		// Types 0 to 3 get a label. Any other type leaves hintText empty, and the tip is not
		// changed.
		switch (type) {
		case 0:
			hintText = VideoResources.getString("video_volumn");
			break;
		case 1:
            hintText = VideoResources.getString("video_silent");
            break;
		case 2:
			hintText = VideoResources.getString("video_brightless");
			break;
		case 3:
			if (isForward)
				hintText = VideoResources.getString("video_forward");
			else
				hintText = VideoResources.getString("video_back");
			break;
		}

		if (!TextUtils.isEmpty(hintText)) {
			setTipsText(hintText + " " + text);
		}
    }
}
