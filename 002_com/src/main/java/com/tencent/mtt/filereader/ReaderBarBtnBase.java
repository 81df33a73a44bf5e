/*
 * Base type for reader toolbar buttons, holding the click listener, the context and a type id. The
 * static creatBtn builds a ReaderToolBarBtn, picks its layout style from the multiBar flag,
 * attaches the listener and only then calls init. The enable and text-update methods are empty
 * here.
 */
package com.tencent.mtt.filereader;

import android.content.Context;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

public class ReaderBarBtnBase extends QBLinearLayout{
	
	public interface FReaderBarBtnListener
	{
		/**
		 * Called with an event id and an event type, whose values come from the concrete button.
		 */
		public void dispathEvent(int eventId, int eventType);
	}

	protected FReaderBarBtnListener mListener = null;
	protected Context mContext = null;
	/**
	 * Stays -1 until the constructor stores the given type.
	 */
	protected int mBtnType = -1;
	
	public static final int READER_TOOLBAR_STYLE_TOP_IMAGE_BOTTOM_TEXT = 1;
	public static final int READER_TOOLBAR_STYLE_LEFT_IMAGE_RIGHT_TEXT = 2;
		
	public ReaderBarBtnBase(Context context, int type){
		super(context);
		mContext = context;
		mBtnType = type;
	}
	
	public void setListener(FReaderBarBtnListener l){
		mListener = l;
	}
	
	boolean mMultiBar = false;
	int mStyle = READER_TOOLBAR_STYLE_LEFT_IMAGE_RIGHT_TEXT;
	
	public static ReaderBarBtnBase creatBtn(Context context, int type, FReaderBarBtnListener listener, boolean followSystemColor, boolean multiBar){
		ReaderToolBarBtn btn = new ReaderToolBarBtn(context, type, followSystemColor);
		btn.mMultiBar = multiBar;
		// A multi-row bar puts the image above the text; otherwise the image is left of the text.
		// Both fields are set before init() runs.
		btn.mStyle = multiBar ? READER_TOOLBAR_STYLE_TOP_IMAGE_BOTTOM_TEXT : READER_TOOLBAR_STYLE_LEFT_IMAGE_RIGHT_TEXT;
		
		btn.setListener(listener);
		btn.init();
		return btn;
	}
	
	public void setEnable(boolean enable){
	}
	
	public void setEnable(int type, boolean enable)
	{
		
	}
	
	public void updateTextView(){
	}
	
	
}
