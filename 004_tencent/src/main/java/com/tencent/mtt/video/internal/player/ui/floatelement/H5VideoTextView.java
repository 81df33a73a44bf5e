/*
 * Extends Button to draw two-tone divider lines along the top edge, the bottom edge, or both.
 * setLineEnable chooses the edges. draw() paints the lines after the button itself, so they appear
 * over its background.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.tencent.mtt.video.internal.resource.VideoResources;

public class H5VideoTextView extends Button
{
    private final int mVideoPopLineColor1 = VideoResources.getColor("video_pop_line_color1");
    private final int mVideoPopLineColor2 = VideoResources.getColor("video_pop_line_color2");
    private final int mLineHeight = VideoResources.getDimensionPixelSize("video_dp_1");
    
    private boolean mTopLineEnable = false;
    private boolean mBottomLineEnable = false;
    /**
     * Created at the first draw that needs a line, then reused.
     */
    private Paint mPaint = null;
    
	public H5VideoTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public H5VideoTextView(Context context) 
	{
		super(context);
	}
	
	public void setLineEnable(boolean topLineEnable, boolean bottomLineEnable)
	{
		mTopLineEnable = topLineEnable;
		// Nothing here requests a redraw, so the change shows at the next draw.
		mBottomLineEnable = bottomLineEnable;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		if (mTopLineEnable)
		{
			if (mPaint == null)
			{
				mPaint = new Paint();
			}
			
			mPaint.setColor(mVideoPopLineColor1);
			// Two bands, each mLineHeight thick, run from x=2 to width-4: colour 1 covers 0..h and
			// colour 2 covers h..2h.
			canvas.drawRect(2, 0, getWidth() - 4, mLineHeight, mPaint);
			
			mPaint.setColor(mVideoPopLineColor2);
			canvas.drawRect(2, mLineHeight, getWidth() - 4, mLineHeight * 2, mPaint);			
		}
		
		if (mBottomLineEnable)
		{
			if (mPaint == null)
			{
				mPaint = new Paint();
			}
			
			mPaint.setColor(mVideoPopLineColor1);
			// The bottom mirrors the top: colour 1 covers height-2h..height-h and colour 2 covers
			// the last h.
			canvas.drawRect(2, getHeight() - mLineHeight * 2, getWidth() - 4, getHeight() - mLineHeight, mPaint);
			
			mPaint.setColor(mVideoPopLineColor2);
			canvas.drawRect(2, getHeight() - mLineHeight, getWidth() - 4, getHeight(), mPaint);
		}
	}
}
