/*
 * A text-view button whose look comes from an integer style ID. setStyle stores the ID, and
 * loadRes maps it to skin resource IDs for background and text color, a text size and uniform
 * padding. For the three progress styles (11, 14, 15), setProgress clamps a percentage and
 * requests a redraw. onDraw then paints a left-aligned fill proportional to it, using either the
 * loading drawable or a solid paint rect, and lets the superclass draw the text on top. An
 * optional pair of ProgressTextViews gets highlight drawing against the filled area and the full
 * content area, and switchSkin reloads padding and the loading drawable from the stored ID.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

/**
 * 
 * 按钮 
 */

public class QBStyledButtonView extends QBTextView {

	/** 对话框常用的按钮 */
	public static final int STYLE_WORD_BLUE = 1;
	public static final int STYLE_WORD_RED = 2;
	public static final int STYLE_WORD_WHITE = 3;
	
	/** 按钮式样 */
	public static final int STYLE_BLUE = 4;
	public static final int STYLE_RED = 5;
	public static final int STYLE_WHITE = 6;
	
	/** 空心蓝、灰、黄、绿、普通蓝风格 */
	public static final int STYLE_HOLLOW_BLUE = 7;
	public static final int STYLE_HOLLOW_GRAY = 8;
	public static final int STYLE_HOLLOW_YELLOW = 9;
	public static final int STYLE_HOLLOW_GREEN = 10;
	public static final int STYLE_HOLLOW_BLUE_PROGRESS = 11;
	public static final int STYLE_HOLLOW_RED = 12;
	public static final int STYLE_SOLID_BLUE = 13;
	public static final int STYLE_SOLID_BLUE_PROGRESS = 14;
	public static final int STYLE_HOLLOW_GREEN_PROGRESS = 15;

	public static final int STYLE_WORD_GREEN = 16;
	
	/** 当前样式ID */
	private int mStyleID = -1;
	
	/**
	 * Percentage kept in 0..100 by setProgress; onDraw draws nothing extra while it is 0.
	 */
	private int mProgress = 0;
	
	/**
	 * Drawable used for the progress fill; when null, onDraw fills a plain rect with mPaint
	 * instead.
	 */
	private Drawable mLoadingFg;
	/**
	 * Resource ID that switchSkin reloads mLoadingFg from, so it must stay in step with
	 * mLoadingFg.
	 */
	private String mLoadingFgId = QBViewResourceManager.UNDEFINED;
	/**
	 * Reused by onDraw: first the filled area, then the padded content area, which is what
	 * getClipRect returns afterwards.
	 */
	protected Rect mRefreshRect = new Rect();
	/**
	 * Copy of the filled area, handed to the left highlight text.
	 */
	private Rect mClipRect = new Rect();
	
	private ProgressTextView mHighlTextView = null;
	private ProgressTextView mHighrTextView = null;
	/**
	 * Its color is set only by the STYLE_HOLLOW_GREEN_PROGRESS case, so the solid-rect fill uses
	 * the default paint color for other styles.
	 */
	private Paint mPaint = new Paint();
	
	public QBStyledButtonView(Context context, boolean supportSkin) {
		// Style -1 equals the initial mStyleID, so setStyle skips loadRes: no style resources and
		// no style padding are applied until a real style is set.
		this(context, -1, supportSkin);
	}
	
	public QBStyledButtonView(Context context) {
		this(context, -1);
	}
	
	public QBStyledButtonView(Context context, int styleID) {
		this(context, styleID, true);
	}
	
	public QBStyledButtonView(Context context, int styleID, boolean supportSkin) {
		super(context, supportSkin);
        setGravity(Gravity.CENTER);
        setStyle(styleID);
	}
	
	/**
	 * 设置样式
	 */
	public void setStyle(int styleID) {
		// Setting the same ID again does not reload resources; call loadRes directly to reapply
		// them.
		if (mStyleID != styleID) {
			mStyleID = styleID;

			loadRes();
		}
	}
	
	public int getStyle() {
		return mStyleID;
	}

	public void setHightLightlText(ProgressTextView leftTextView, ProgressTextView rightTextView) {
		mHighlTextView = leftTextView;
		mHighrTextView = rightTextView;
	}
	
	public void drawHighLightlText(Canvas canvas, Rect clipRect) {
		// setHightLightlText must have supplied a left view first; onDraw checks for null before
		// calling this, but direct callers are not checked.
		mHighlTextView.drawHighLight(canvas,clipRect);
	}

	public void drawHighLightrText(Canvas canvas, Rect clipRect) {
		mHighrTextView.drawHighLight(canvas,clipRect);
	}
	
	public void setProgress(int progress) {
		// Out-of-range input is clamped rather than rejected, e.g. 150 becomes 100 and -5 becomes
		// 0.
		if (progress < 0)
			mProgress = 0;
		else if (progress > 100)
			mProgress = 100;
		else
			mProgress = progress;
		
		// postInvalidate lets progress updates come from a non-UI thread.
		postInvalidate();
	}
	
	public void loadRes() {
		// IDs that match no case, such as 0 or 17, change no colors or backgrounds but still get
		// the padding below.
		switch (mStyleID) {
		//对话框通用的对话框处理开始
		case STYLE_WORD_BLUE:
		{
			//背景
			this.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, "theme_dialog_btn_pressed");
			//字体颜色
			this.setTextColorNormalPressDisableIds("theme_common_color_b1", "theme_common_color_b1", "theme_common_color_a4", 128);
		}
        break;
        
		case STYLE_WORD_RED:
		{
			//背景
			this.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, "theme_dialog_btn_pressed");
			//字体颜色
			this.setTextColorNormalPressDisableIds("theme_common_color_b2", "theme_common_color_b2", "theme_common_color_a4", 128);
		}
        break;
        
		case STYLE_WORD_WHITE:
		{
			//背景
			this.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, "theme_dialog_btn_pressed");
			//字体颜色
			this.setTextColorNormalPressDisableIds("theme_common_color_c1", "theme_common_color_c1", "theme_common_color_a4", 128);
		}
        break;
        //对话框通用的对话框处理结束
        
		case STYLE_BLUE:
		{
			//背景
			this.setBackgroundNormalPressDisableIds("theme_item_bg_normal", QBViewResourceManager.UNDEFINED, 
				"uifw_theme_styledbtn_bg_pressed", QBViewResourceManager.UNDEFINED, "theme_item_bg_normal", 128);
			//字体颜色
			this.setTextColorNormalPressDisableIds("theme_common_color_b1", "theme_common_color_b1", "theme_common_color_a4", 255);
		}
        break;
        
		case STYLE_RED:
		{
			//背景
			this.setBackgroundNormalPressDisableIds("theme_item_bg_normal", QBViewResourceManager.UNDEFINED, 
				"uifw_theme_styledbtn_bg_pressed", QBViewResourceManager.UNDEFINED, "theme_item_bg_normal", 128);
			//字体颜色
			this.setTextColorNormalPressDisableIds("theme_common_color_b2", "theme_common_color_b2", "theme_common_color_a4", 255);
		}
        break;
        
		case STYLE_WHITE:
		{
			//背景
			this.setBackgroundNormalPressDisableIds("theme_item_bg_normal", QBViewResourceManager.UNDEFINED, 
				"uifw_theme_styledbtn_bg_pressed", QBViewResourceManager.UNDEFINED, "theme_item_bg_normal", 128);
			//字体颜色
			this.setTextColorNormalPressDisableIds("theme_common_color_c2", "theme_common_color_c2", "theme_common_color_a4", 255);
		}
        break;
        
		case STYLE_HOLLOW_BLUE:
		{
			// Clears any loading drawable left by an earlier progress style.
			mLoadingFgId = QBViewResourceManager.UNDEFINED;
			mLoadingFg = null;
			this.setBackgroundNormalPressDisableIds("uifw_hollow_blue_button_bg", QBViewResourceManager.UNDEFINED,
					"uifw_hollow_blue_button_press_bg", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 128);
			this.setTextColorNormalPressDisableIds("theme_common_color_b1", "theme_common_color_a5", QBViewResourceManager.UNDEFINED, 128);
			setTextSize(UIResourceDimen.dimen.uifw_textsize_18);
		}
		break;
		case STYLE_HOLLOW_GRAY:
		{
			this.setBackgroundNormalPressDisableIds("uifw_hollow_grey_button_bg", QBViewResourceManager.UNDEFINED,
					"uifw_hollow_grey_button_press_bg", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 128);
			this.setTextColorNormalPressDisableIds("theme_common_color_c2", "theme_common_color_a5", QBViewResourceManager.UNDEFINED, 128);
			setTextSize(UIResourceDimen.dimen.uifw_textsize_18);
		}
		break;
		case STYLE_HOLLOW_YELLOW:
		{
			mLoadingFgId = QBViewResourceManager.UNDEFINED;
			mLoadingFg = null;
			this.setBackgroundNormalPressDisableIds("uifw_hollow_yellow_button_bg", QBViewResourceManager.UNDEFINED,
					"uifw_hollow_yellow_button_press_bg", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 128);
			this.setTextColorNormalPressDisableIds("uifw_hollow_yellow_button_text_color_normal", "theme_common_color_a5", QBViewResourceManager.UNDEFINED, 128);
			setTextSize(UIResourceDimen.dimen.uifw_textsize_18);
		}
		break;
		case STYLE_HOLLOW_GREEN:
		{
			mLoadingFgId = QBViewResourceManager.UNDEFINED;
			mLoadingFg = null;
			this.setBackgroundNormalPressDisableIds("uifw_hollow_green_button_bg", QBViewResourceManager.UNDEFINED,
					"uifw_hollow_green_button_press_bg", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 128);
			this.setTextColorNormalPressDisableIds("theme_common_color_b3", "theme_common_color_a5", QBViewResourceManager.UNDEFINED, 128);
			setTextSize(UIResourceDimen.dimen.uifw_textsize_18);
		}
		break;			
		case STYLE_HOLLOW_BLUE_PROGRESS:
		{
			// This style and STYLE_SOLID_BLUE_PROGRESS load a drawable, so onDraw takes the
			// drawable branch with padded bounds.
			mLoadingFgId = "uifw_hollow_blue_button_progress_fg";
			mLoadingFg = TESResources.getDrawable(mLoadingFgId);

			this.setBackgroundNormalIds("uifw_hollow_blue_button_bg",QBViewResourceManager.UNDEFINED);
			this.setTextColorNormalIds("theme_common_color_b1");
			
			setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
		}
		break;
		case STYLE_HOLLOW_GREEN_PROGRESS:
		{
			mPaint.setColor(TESResources.getColor("reader_unsupport_progress_bar_green_color"));
			// mLoadingFg stays null, so onDraw fills with mPaint; because the ID is stored,
			// switchSkin later loads a drawable from it, and onDraw then takes the drawable branch
			// with unpadded bounds.
			mLoadingFgId = "uifw_hollow_green_button_press_bg";
			mLoadingFg = null;

			this.setBackgroundNormalIds("uifw_hollow_green_button_bg",QBViewResourceManager.UNDEFINED);
			this.setTextColorNormalIds("reader_unsupport_progress_bar_green_color");

			setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
		}
		break;		
		case STYLE_WORD_GREEN:
		{
			// 背景
			this.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "miniqb_function_page_bg_color");
			//字体颜色
			this.setTextColorNormalPressDisableIds("reader_unsupport_progress_bar_green_color", "reader_unsupport_progress_bar_green_color", "theme_common_color_a4", 128);
			setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
		}
		break;	
		case STYLE_SOLID_BLUE:
		{
			mLoadingFgId = QBViewResourceManager.UNDEFINED;
			mLoadingFg = null;
			this.setBackgroundNormalPressDisableIds("x5_midpage_uifw_hollow_blue_button_press_bg", QBViewResourceManager.UNDEFINED,
					"x5_midpage_download_btn_press_bg", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
			this.setTextColorNormalPressDisableIds("theme_common_color_a5", "theme_common_color_a5", QBViewResourceManager.UNDEFINED,255);
			setTextSize(UIResourceDimen.dimen.uifw_textsize_16);
		}
		break;
		case STYLE_SOLID_BLUE_PROGRESS:
		{
			mLoadingFgId = "x5_midpage_download_btn_progress_bg";
			mLoadingFg = TESResources.getDrawable(mLoadingFgId);
			this.setBackgroundNormalIds("uifw_hollow_blue_button_bg",QBViewResourceManager.UNDEFINED);
			this.setTextColorNormalIds("theme_common_color_b1");
			setTextSize(UIResourceDimen.dimen.uifw_textsize_16);
		}
		break;
        default:
        	break;
		}
		 
		// Runs for every style, including the default case.
		setPadding(UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
				   UIResourceDimen.dimen.uifw_style_btn_hollow_padding, 
				   UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
				   UIResourceDimen.dimen.uifw_style_btn_hollow_padding);
		
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Log.e("mprogress", " button dispatchDraw");
		super.dispatchDraw(canvas);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Only the three progress styles (11, 14, 15) draw a fill, and only once progress is above
		// 0.
		if (((mStyleID == 11)||(mStyleID == 14)||(mStyleID == 15)) && mProgress > 0) {
			if (null != mLoadingFg) {
				// The drawable's intrinsic width is a minimum fill, with progress sharing out the
				// rest of the padded width. Example: view 200, paddings 10 and 10, intrinsic 20,
				// progress 50 gives 20 + (200 - 20 - 20) * 0.5 = 100.
				int width = mLoadingFg.getIntrinsicWidth()
						+ (int) ((getWidth() - mLoadingFg.getIntrinsicWidth()
								- getPaddingLeft() - getPaddingRight()) * (mProgress / 100.0f));
				// Styles 14 and 11 are inset by padding; style 15 with a drawable starts at 0,0
				// and runs down to the full height.
				mRefreshRect
						.set((((mStyleID == 14)||(mStyleID == 11)) ? getPaddingLeft() : 0),
								((mStyleID == 14)||(mStyleID == 11) ? getPaddingTop() : 0),
								((mStyleID == 14)||(mStyleID == 11) ? getPaddingLeft() : 0)
										+ width, getHeight()
										- (((mStyleID == 14)||(mStyleID == 11)) ? getPaddingBottom(): 0));

				mLoadingFg.setBounds(mRefreshRect);
				mLoadingFg.draw(canvas);
			} else {
				// Example: view width 200, paddings 10 and 10, progress 25 gives (200 - 20) * 0.25
				// = 45 pixels of fill starting at x = 10.
				int width = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * (mProgress / 100.0f));
				mRefreshRect.set(getPaddingLeft(), getPaddingTop() ,
						getPaddingLeft() + width, getHeight() - getPaddingBottom());
              
				canvas.save();
				canvas.drawRect(mRefreshRect, mPaint);
				canvas.restore();
			}
			// Keeps the filled area before mRefreshRect is reused for the whole padded content
			// area.
			mClipRect.set(mRefreshRect);
			mRefreshRect.set(getPaddingLeft(), getPaddingTop(), getWidth()
					- getPaddingRight(), getHeight() - getPaddingBottom());
			if (mHighrTextView != null) {
				// The right text is highlighted across the full content area, and the left text
				// only across the filled part.
				drawHighLightrText(canvas, mRefreshRect);
			}
			if (mHighlTextView != null) {
				drawHighLightlText(canvas, mClipRect);
			}
			
		}
		// Called last, so the button's own text is drawn over the progress fill.
		super.onDraw(canvas);
	}
	public Rect getClipRect(){
		// After a progress draw this is the padded content area; before any such draw it is
		// whatever mRefreshRect last held, initially empty.
		return mRefreshRect;
	}
	public void setLoadingFg(String mloadingfg) {
		mLoadingFgId = mloadingfg;
		// Does not invalidate, and onDraw still uses the drawable only for the progress styles.
		mLoadingFg = TESResources.getDrawable(mLoadingFgId);
	}
	@Override
	public void switchSkin() {
		super.switchSkin();
		// Padding is re-read after the skin switch, since super.switchSkin may reset it.
		setPadding(UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
				   UIResourceDimen.dimen.uifw_style_btn_hollow_padding, 
				   UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
				   UIResourceDimen.dimen.uifw_style_btn_hollow_padding);
		// Reloads the fill drawable for the new skin from the stored ID, replacing the instance
		// loaded earlier.
		mLoadingFg = TESResources.getDrawable(mLoadingFgId);
	}
}
