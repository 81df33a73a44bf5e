/*
 * Find-in-page bar for the file reader, with a cancel button, a search box holding an icon and a
 * match counter, and previous/next buttons. Each edit of the box passes the text to a
 * ReaderFindDialog.ReaderFindProcesser. Results come back through onFindResultReceived, which
 * stores the match count and a 1-based current index, then redraws the counter. Prev/next clicks
 * call the processer and move the local index, wrapping around at either end. The processer
 * receives this bar in the constructor and is released in onDismiss, after which queries are no
 * longer sent or recorded. The box and counter widths are computed from the screen width and are
 * recomputed each time the counter changes.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.base.ui.addressbar.MidPageEditText;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBHorizontalLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class ReaderFindBar extends QBHorizontalLinearLayout implements
		View.OnClickListener, DialogInterface.OnDismissListener, TextView.OnEditorActionListener {

	public final static int STATUS_SITE = 0;
	public final static int STATUS_SEARCH = 1;

	private QBHorizontalLinearLayout mEditorBg = null;
	private QBTextView mCancelButton = null;

	private MidPageEditText mInput = null;

	private int mButtonDiableAlpha = 127;
	private QBImageView mBackButton;
	private QBImageView mForwardButton;
	private QBTextView mIndexLabel;
	private QBImageView mSearchButton;
	private int mFindIndexLabelWidth = 0;
	private int mIndexTextSize = TESResources.getDimensionPixelSize("textsize_13");

	/**
	 * 1-based position of the highlighted match shown in the counter, or 0 when there are no
	 * matches.
	 */
	private int mCurrentFindIndex;
	/**
	 * Number of matches reported by the processer; -1 blanks the counter and 0 greys it out.
	 */
	private int mTotalFind;

	private int mCancelWidth =  MidPageUtils.dp2px(44);
	private int mCancelHeight =  MidPageUtils.dp2px(31);
	private int mAddressBarHeight = TESResources.getDimensionPixelSize("x5_midpage_addressbar_height");
	private int mMarginLeft = MidPageUtils.dp2px(8);
	private int mEditorMarginLeft = MidPageUtils.dp2px(10);
	private int mBackforwardMarginLeft = MidPageUtils.dp2px(8);
	private int mForwardMarginLeft = MidPageUtils.dp2px(8);
	private int mForwardWidth =  MidPageUtils.dp2px(31);
	private int mEditorMarginTop = MidPageUtils.dp2px(7);
	private int mInputTextColor = TESResources.getColor("theme_adrbar_text_input_normal");

	private Rect mSrcRect;
	private Rect mDestRect;

	/**
	 * The last query passed to the processer; it is replayed by initFindIfNeed and blanks the
	 * counter when empty.
	 */
	private String mLastSearchStr;
	/**
	 * Receives queries, prev/next requests and cancel; it is set in the constructor and nulled on
	 * dismiss.
	 */
	private ReaderFindDialog.ReaderFindProcesser mProcesser = null;
	private Paint mPaint = new Paint();
	private Drawable mMask;

	public ReaderFindBar(Context context,
			ViewGroup parentView, ReaderFindDialog.ReaderFindProcesser listener) {
		super(context);

		mProcesser = listener;
		// Hands this bar to the processer at construction, before any query can be sent.
		mProcesser.onSetListener(this);

		setGravity(Gravity.CENTER_VERTICAL);

		Drawable bgDrawable = TESResources.getDrawable("theme_titlebar_bkg_normal");

		// An alpha of 242 out of 255 makes the bar background about 95% opaque.
		bgDrawable.setAlpha(242);
		setBackgroundDrawable(bgDrawable);
		int statusH = MidPageUtils.dp2px(19);
		int full = MidPageUtils.dp2px(30);
		int padding =  MidPageUtils.dp2px(13);

		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mAddressBarHeight));

		mCancelButton = new QBTextView(context);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				mCancelWidth, mCancelHeight);
		cancelParams.leftMargin = mMarginLeft;

		mCancelButton.setGravity(Gravity.CENTER);
		mCancelButton.setLayoutParams(cancelParams);
		mCancelButton.setText("取消");
		mCancelButton.setTextSize(TESResources.getDimensionPixelSize("textsize_15"));
		mCancelButton.setTextColorNormalPressIds("theme_adrbar_btn_cancel_text_normal",
				"theme_adrbar_btn_cancel_text_pressed");

		mCancelButton.setClickable(true);
		mCancelButton.setOnClickListener(this);

		addView(mCancelButton);

		mEditorBg = new QBHorizontalLinearLayout(context);
		mEditorBg.setGravity(Gravity.CENTER_VERTICAL);
		mEditorBg.setBackgroundDrawable(TESResources
				.getDrawable("theme_adrbar_input_bkg"));

		// Editor width is the screen width minus 2×8 (outer margins), 44 (cancel), 10, 8 and 8
		// (margins) and 2×31 (buttons), so 148 dp in all; a 360 dp wide screen leaves 212 dp. Its
		// height is the address bar height minus 7 dp above and below.
		int width = DeviceUtils.getWidth(getContext()) - 1 * mMarginLeft * 2 - mCancelWidth
				- mEditorMarginLeft - mBackforwardMarginLeft - mForwardMarginLeft
				- mForwardWidth * 2;
		LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(
				width,
				mAddressBarHeight - 2 * mEditorMarginTop);
		editorParams.leftMargin = mEditorMarginLeft;
		mEditorBg.setLayoutParams(editorParams);
		mEditorBg.setPadding(0,0,0,0);
		addView(mEditorBg);

		mSearchButton = new QBImageView(context);
		mSearchButton.setImageDrawable(TESResources.getDrawable("theme_icon_search_normal"));
		mSearchButton.setAlpha(0xFF);
		LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		searchParams.leftMargin = mMarginLeft;
		searchParams.rightMargin = mMarginLeft;
		mSearchButton.setLayoutParams(searchParams);
		// The search icon is only decoration inside the editor and takes no clicks.
		mSearchButton.setClickable(false);
		mEditorBg.addView(mSearchButton);

		MidPageEditText input = new MidPageEditText(context);

		LinearLayout.LayoutParams urlLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the input fill the space between the icon and the counter;
		// updateCurrentFindIndictor later replaces this with a fixed width.
		urlLp.weight = 1;
		urlLp.setMargins(MidPageUtils.dp2px(8), 0, 0, 0);
		urlLp.gravity = Gravity.CENTER_VERTICAL;

		input.setLayoutParams(urlLp);
		input.setFocusable(true);
		input.setHint("输入查找内容");
		input.setTextSize(TypedValue.COMPLEX_UNIT_PX,TESResources.getDimensionPixelSize("x5_midpage_menu_txt_size"));
		input.setTextColor(0xff333333);
		input.setHighlightColor(Color.parseColor("#ff4c9afa"));
		input.setPadding(0, 0, 0, 0);
		input.setMaxLines(1);
		input.setSingleLine(true);
		input.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Selecting everything on focus lets a new query replace the old one as soon as the user
		// types.
		input.setSelectAllOnFocus(true);
		input.setBackgroundDrawable(null);
		input.setOnEditorActionListener(this);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);

		mInput = input;
		mEditorBg.addView(mInput);

		mIndexLabel = new QBTextView(context);
		mIndexLabel.setClickable(false);
		mIndexLabel.setGravity(Gravity.CENTER);
		mIndexLabel.setPadding(0,0, MidPageUtils.dp2px(3), 0);
		mIndexLabel.setTextSize(mIndexTextSize);
		mIndexLabel.setTextColor(TESResources.getColor("theme_adrbar_text_input_normal"));
		// Before any result, the counter is wide enough for "0/0" plus its 3 dp right padding.
		mFindIndexLabelWidth = getSearchIndexWidth("") + MidPageUtils.dp2px(3);
		LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(
				mFindIndexLabelWidth,  MidPageUtils.dp2px(28));
		indexParams.rightMargin = MidPageUtils.dp2px(4);
		mIndexLabel.setLayoutParams(indexParams);
		mEditorBg.addView(mIndexLabel);


		mBackButton = new QBImageView(context);
		mBackButton.setImageNormalPressDisableIds(
				"theme_find_within_page_backforward",
				"theme_color_adrbar_btn_normal",
				QBViewResourceManager.UNDEFINED,
				"theme_toolbar_item_pressed",
				QBViewResourceManager.UNDEFINED,
				0x7f
		);
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
				mForwardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		backParams.leftMargin = mBackforwardMarginLeft;
		mBackButton.setLayoutParams(backParams);
		mBackButton.setOnClickListener(this);
		// Both navigation buttons stay unclickable until a result reports more than one match.
		mBackButton.setClickable(false);
		addView(mBackButton);

		mForwardButton = new QBImageView(context);
		mForwardButton.setImageNormalPressDisableIds(
				"theme_find_within_page_forward",
				"theme_color_adrbar_btn_normal",
				QBViewResourceManager.UNDEFINED,
				"theme_toolbar_item_pressed",
				QBViewResourceManager.UNDEFINED,
				0x7f
		);
		LinearLayout.LayoutParams foreLayout = new LinearLayout.LayoutParams(
				mForwardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		foreLayout.leftMargin = mForwardMarginLeft;
		mForwardButton.setLayoutParams(foreLayout);
		mForwardButton.setOnClickListener(this);
		mForwardButton.setClickable(false);
		addView(mForwardButton);
		
		mMask = TESResources.getDrawable("theme_titlebar_bkg_normal");
		

		// Every edit, including clearing the box, starts a new search immediately; there is no
		// separate submit step.
		mInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Resets the input text to its normal dark color before each change.
				if(mInput != null) mInput.setTextColor(Color.parseColor("#ff333333"));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				findString(str);
				ReaderFindBar.this.requestLayout();
				ReaderFindBar.this.invalidate();
			}
		});

	}

	public void loseFocus() {
		mInput.clearFocus();
	}

    /**
     * Moves the counter after a prev/next click, wrapping around at both ends: with 5 matches,
     * forward from 5 gives 6, which becomes 1, and back from 1 gives 0, which becomes 5.
     */
    public void notifyForwardSucess(boolean forward) {
        if (forward) {
            mCurrentFindIndex++;
        } else {
            --mCurrentFindIndex;
        }

        // 循环跳转
        if (mCurrentFindIndex > mTotalFind) {
            mCurrentFindIndex = 1;
        } else if (mCurrentFindIndex < 1) {
            mCurrentFindIndex = mTotalFind;
        }
        updateCurrentFindIndictor();
    }

    /**
     * Recomputes sizes and counter text from the current screen width and the stored counts.
     */
    public void updateLayout() {
        updateCurrentFindIndictor();
    }

    private void updateCurrentFindIndictor() {
        // Shows, for example, "3/12"; the label is left empty when the count is -1 or there is no
        // current query.
        String content = mCurrentFindIndex + "/" + mTotalFind;
        if (mTotalFind == -1 || TextUtils.isEmpty(mLastSearchStr)) {
            mIndexLabel.setText("");
        } else {
            mIndexLabel.setText(content);
        }

        // Same formula as in the constructor, so the editor tracks the current screen width.
        int width = DeviceUtils.getWidth(getContext()) - 1 * mMarginLeft * 2 - mCancelWidth
                - mEditorMarginLeft - mBackforwardMarginLeft - mForwardMarginLeft
                - mForwardWidth * 2;

        LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(width, mAddressBarHeight - 2 * mEditorMarginTop);
        editorParams.leftMargin = mEditorMarginLeft;
        mEditorBg.setLayoutParams(editorParams);
        mEditorBg.setGravity(Gravity.CENTER_VERTICAL);

        // The counter is resized to its actual text, so "12/120" gets more room than "0/0".
        mFindIndexLabelWidth = getSearchIndexWidth(content) + MidPageUtils.dp2px(3);
        LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(
                mFindIndexLabelWidth, MidPageUtils.dp2px(28));
        indexParams.rightMargin = MidPageUtils.dp2px(4);
        mIndexLabel.setGravity(Gravity.CENTER);
        mIndexLabel.setLayoutParams(indexParams);
        mIndexLabel.setPadding(0,0,0, 0);

        // The input takes the editor width minus the counter, the icon's measured width (0 before
        // its first layout), the icon's two side margins and 2 + 4 dp.
        int inputFieldWidth = width - mFindIndexLabelWidth - mSearchButton.getWidth() - 2 * mMarginLeft - MidPageUtils.dp2px(2) - MidPageUtils.dp2px(4);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(inputFieldWidth, MidPageUtils.dp2px(28));
        inputParams.leftMargin = MidPageUtils.dp2px(2);
        mInput.setLayoutParams(inputParams);
        // Zero matches show the counter in the disabled color; other counts, including -1, use the
        // normal input color.
        if (mTotalFind == 0) {
            mIndexLabel.setTextColor(TESResources.getColor("find_within_page_inputbox_count_disable"));
        } else {
            mIndexLabel.setTextColor(TESResources.getColor("theme_adrbar_text_input_normal"));
        }
        // Navigation is enabled only when more than one match exists.
        if (mTotalFind > 1) {
            mForwardButton.setClickable(true);
            mBackButton.setClickable(true);
        } else {
            mForwardButton.setClickable(false);
            mBackButton.setClickable(false);
        }

        requestLayout();
        invalidate();
    }


	@Override
	public void switchSkin() {
		super.switchSkin();
	}

	public void requestInputFocused() {
		mInput.requestFocus();
		mInput.selectAll();
	}

	public MidPageEditText getInputView() {
		return mInput;
	}

    /**
     * Cancel hides the soft input. It hides the dialog and cancels the processer only when a
     * ReaderFindDialog instance exists.
     */
    @Override
    public void onClick(View v) {
        if (v == mCancelButton) {
            hiddenSoftInput();
            if (ReaderFindDialog.getInstance() != null) {
                ReaderFindDialog.getInstance().hide();
                if (mProcesser != null) {
                    mProcesser.onCancel();
                }
            }
        } else if (v == mBackButton) {
            // The processer moves its highlight first, then the local counter is stepped; a later
            // onFindResultReceived overwrites both counts with the reported values.
            if (mProcesser != null) {
                mProcesser.onFindPrev();
                notifyForwardSucess(false);
            }
            hiddenSoftInput();
        } else if (v == mForwardButton) {
            if (mProcesser != null) {
                mProcesser.onFindNext();
                notifyForwardSucess(true);
            }
            hiddenSoftInput();
        }
    }

    /**
     * Sends the last non-empty query to the processer again; it does nothing when no query has
     * been made.
     */
    public void initFindIfNeed() {
        if (!TextUtils.isEmpty(mLastSearchStr)) {
            findString(mLastSearchStr);
        }
    }

    /**
     * mLastSearchStr changes only while a processer is attached, so after dismiss edits are
     * neither searched nor remembered.
     */
    private void findString(String str) {
        if (mProcesser != null) {
            mProcesser.onFindStr(str);
            mLastSearchStr = str;
        }
    }

    /**
     * Clearing the text first fires the text watcher, which sends an empty query while the
     * processer is still attached. The saved query and counts are then reset, and finally the
     * processer is cancelled and released.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mInput.setText("");
        mLastSearchStr = null;
        mCurrentFindIndex = 0;
        mTotalFind = 0;
        mForwardButton.setClickable(false);
        mBackButton.setClickable(false);
        if (mProcesser != null) {
            mProcesser.onCancel();
            mProcesser = null;
        }
    }

	public void hiddenSoftInput() {
		}

	/**
	 * Returning false leaves the DONE key to the input's default handling, since searching already
	 * happens on every edit.
	 */
	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * An empty counter is measured as "0/0", so the label never collapses to zero width.
     */
    private int getSearchIndexWidth(String content) {
        if (TextUtils.isEmpty(content)) {
            return StringUtils.getStringWidth("0/0", mIndexTextSize);
        } else {
            return StringUtils.getStringWidth(content, mIndexTextSize);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

	public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
//	    activeMatchOrdinal　: 当前高亮的index
//        numberOfMatches : 匹配的字串个数
//        isDoneCounting :  一次搜索操作是否结束
        mTotalFind = numberOfMatches;
        // activeMatchOrdinal counts from 0: ordinal 2 of 7 matches shows "3/7". When there are no
        // matches the index is forced to 0, whatever ordinal was reported.
        mCurrentFindIndex = mTotalFind > 0 ? activeMatchOrdinal + 1 : 0;
        updateCurrentFindIndictor();
    }
}
