/*
 * Builds and runs a reader title bar: a horizontal row holding a back button, a two-line title
 * column and a "more" button, with a 2 px underline below it. initUI builds every view and must
 * run before any other method, because updateUI and all the setters use the fields it assigns.
 * init only forwards to initUI. updateUI picks icon sets and title colour from inherited flags,
 * and the show and enable setters then switch each button's visibility and clickability.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBHorizontalLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class ReaderTopBarWeChat extends ReaderTopBar {
	/*右侧更多按钮的 id*/
	public static int READER_MENU_TITLEBAR_RIGHT = 1001;

	QBImageView mBackBtn;
	QBTextView mTitleCenter;
	QBLinearLayout mTitleCenterContainer;
	QBImageView mRightBtn;
	QBView mUnderLine;

	private QBHorizontalLinearLayout mTitleBar;
	private int mbackBtnWidth;
	private int mCenterWidthTitle;
	private int mTitlePadding;
	Context mContext;

	int mStatusBarHeight=0;

	public ReaderTopBarWeChat(Context context,int defaultTopBarHeight) {
		super(context, defaultTopBarHeight);
		mStatusBarHeight = DeviceUtils.getStatusBarHeight();
		mContext = context;
	}

	protected void initUI() {
		mbackBtnWidth = TESResources.getDimensionPixelSize("func_btn_click_width_title_wechat");
		// The title column gets the width left after one button width is kept on each side; for
		// example, a 1080 px screen with 144 px buttons leaves 792 px.
		mCenterWidthTitle = DeviceUtils.getWidth(mContext) - (mbackBtnWidth *2);
		mTitlePadding = TESResources.getDimensionPixelSize("dp_16");

		LayoutParams containLp = new LayoutParams(
			LayoutParams.MATCH_PARENT, mBarHeight);
		this.setLayoutParams(containLp);
		// The outer bar is vertical so that the title row sits above the underline added at the
		// end of initUI.
		this.setOrientation(LinearLayout.VERTICAL);

		mTitleBar = new QBHorizontalLinearLayout(mContext);
		mTitleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		QBLinearLayout backBtnContailer = new QBLinearLayout(mContext);
		backBtnContailer.setLayoutParams(new LayoutParams(mbackBtnWidth,  LayoutParams.MATCH_PARENT));
		QBLinearLayout titleContainer = new QBLinearLayout(mContext);
		titleContainer.setLayoutParams(new LayoutParams(mCenterWidthTitle,  LayoutParams.MATCH_PARENT));
		QBLinearLayout rightBtnContailer = new QBLinearLayout(mContext);
		rightBtnContailer.setLayoutParams(new LayoutParams(mbackBtnWidth,  LayoutParams.MATCH_PARENT));

		backBtnContailer.setOrientation(LinearLayout.HORIZONTAL);
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		rightBtnContailer.setOrientation(LinearLayout.HORIZONTAL);


		// The back container is added first, then the title column, then the right container,
		// which gives the left-to-right order.
		mTitleBar.addLocatedView(backBtnContailer, 1);
		mTitleBar.addLocatedView(titleContainer, 2);
		mTitleBar.addLocatedView(rightBtnContailer, 4);
	
		mBackBtn = new QBImageView(mContext);
		LinearLayout.LayoutParams backBtnLp = new LinearLayout.LayoutParams(
				mbackBtnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		backBtnLp.gravity = Gravity.LEFT |Gravity.CENTER_VERTICAL;
		backBtnContailer.addView(mBackBtn, backBtnLp);

		mTitleCenter = new QBTextView(mContext);
		// The title is bottom-aligned and the subtitle below it is top-aligned, so the two lines
		// meet near the middle of the column.
		mTitleCenter.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		mTitleCenter.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams titleCenterLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleCenterLp.topMargin = MidPageUtils.dp2px(4);
		// The size is given in px after a dp conversion, so it scales with screen density but not
		// with the user's font-size setting.
		mTitleCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(18));
		mTitleCenter.setSingleLine();
		mTitleCenter.setEllipsize(TextUtils.TruncateAt.END);
		mTitleCenter.setFocusable(false);
		titleContainer.addView(mTitleCenter, titleCenterLp);
		
		QBTextView subTitleCenter = new QBTextView(mContext);
		subTitleCenter.setGravity(Gravity.TOP | Gravity.LEFT);
		subTitleCenter.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams subTitleCenterLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		subTitleCenterLp.topMargin =  0;
		subTitleCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(11));
		// The subtitle is kept only as a local variable, so its fixed text and colour cannot be
		// changed after initUI.
		subTitleCenter.setText(QBFileDownloadManager.getResId("reader_logo_text"));
		subTitleCenter.setSingleLine();
		subTitleCenter.setEllipsize(TextUtils.TruncateAt.END);
		subTitleCenter.setTextColor(mLogTextColor);
		subTitleCenter.setFocusable(false);
		titleContainer.addView(subTitleCenter);

		mTitleCenterContainer = titleContainer;
		
		mRightBtn = new QBImageView(mContext);
		LinearLayout.LayoutParams rightBtnLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rightBtnLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		rightBtnLp.rightMargin =0;
		mRightBtn.setLayoutParams(rightBtnLp);
		mRightBtn.setId(READER_MENU_TITLEBAR_RIGHT);
		
	    // The right button is always created and later styled by updateUI, but it is attached only
	    // when it is not hidden; setters still act on the detached view.
	    if(!mHideRightButton)
			rightBtnContailer.addView(mRightBtn, rightBtnLp);
	    
	    // Must run here, after mBackBtn, mTitleCenter, mRightBtn and mTitleBar exist, since
	    // updateUI uses all four.
	    updateUI();

		// The row is 2 px shorter than the title bar height resource, so the row plus the 2 px
		// underline fill exactly that height.
		this.addView(mTitleBar,
				new LayoutParams(LayoutParams.MATCH_PARENT, TESResources.getDimensionPixelSize("common_function_window_titlebar_height")-2));


		mUnderLine = new QBView(getContext());
		mUnderLine.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2));
		if(mIsWxFW) {
			mUnderLine.setBackgroundColor(TESResources.getColor("theme_reader_top_bar_line_normal_wechat"));//微信样式
		}else{
			mUnderLine.setBackgroundColor(TESResources.getColor("theme_reader_popup_item_line_normal"));
		}
		this.addView(mUnderLine, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
	}

	public void updateUI() {
		// The WeChat icon set and white title apply only when the inherited mIsWxFW flag is false
		// and the global style equals the WeChat style ordinal; every other case gets the default
		// icons and dark text.
		if (!mIsWxFW && FileReaderSettings.sStyle== FileReaderSettings.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()) {
			mBackBtn.setImageNormalPressDisableIds("reader_topbar_back_wechat", QBViewResourceManager.UNDEFINED, "reader_topbar_back_pressed_wechat", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,255);
			mTitleCenter.setTextColor(Color.WHITE);
			mRightBtn.setImageNormalPressDisableIds("reader_topbar_more_wechat", QBViewResourceManager.UNDEFINED, "reader_topbar_more_pressed_wechat", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,255);
		}
		else
		{
			mBackBtn.setImageDrawable( UIUtils.addStateDrawable("x5_midpage_filereader_exit_normal",
					"x5_midpage_filereader_exit_press",
					"x5_midpage_filereader_exit_press") );

			mTitleCenter.setTextColor(0xff242424);
			mRightBtn.setImageNormalPressDisableIds("x5_midpage_filereader_more_normal", "reader_topbar_more_mask", QBViewResourceManager.UNDEFINED, "reader_topbar_more_mask_pressed", QBViewResourceManager.UNDEFINED,255);
		}
		mTitleBar.setBackgroundColor(mTopBarBgColor);
		// Each call shows and enables the right button again, which undoes any earlier
		// setRightBtnShow(false).
		setRightBtnShow(true);
	}
	
	@Override
	public void setTitle(String canvasTitle){
		mTitleCenter.setText(canvasTitle);
	}
	
	@Override
	public void setCenterBtnShow(Boolean isShow){
		if(isShow){
			mTitleCenterContainer.setVisibility(View.VISIBLE);
			mUnderLine.setVisibility(View.VISIBLE);
		}else{
			mTitleCenterContainer.setVisibility(View.INVISIBLE);
			mUnderLine.setVisibility(View.INVISIBLE);
		}		
	}

	public void setLeftBtnShow(Boolean isShow){
		if(isShow){
			mBackBtn.setVisibility(View.VISIBLE);
		}else{
			mBackBtn.setVisibility(View.INVISIBLE);
		}
		// The button is also disabled, so a hidden button cannot still take taps.
		mBackBtn.setEnabled(isShow);
		mBackBtn.setClickable(isShow);
	}
	
	public void setRightBtnShow(Boolean isShow){
		if(isShow){
			mRightBtn.setVisibility(View.VISIBLE);
		}else{
			mRightBtn.setVisibility(View.INVISIBLE);
		}
		mRightBtn.setEnabled(isShow);
		mRightBtn.setClickable(isShow);
	}
	
	public void setRightBtnTxt(String btnTxt) {

	}
	
	@Override
	public void setLeftBtnClickListener(android.view.View.OnClickListener listener){
		mBackBtn.setOnClickListener(listener);
	}
	
	@Override
	public void setRightBtnCanPressed(boolean enable, View.OnClickListener listener){
		mRightBtn.setOnClickListener(listener);
		mRightBtn.setClickable(enable);
		mRightBtn.setEnabled(enable);
	}
	
	@Override
	public boolean isAnimating() {
		return false;
	}

	@Override
	public int getRealHeight() {
		return mTitleBar.getHeight()+mUnderLine.getHeight();
	}

	@Override
	public int getRealWidth() {
		return mTitleBar.getWidth();
	}

	@Override
	public void init(int defaultTopBarHeight) {
		initUI();
	}

	@Override
	public void destroy() {
		mContext = null;
	}
}
