/*
 * Builds a vertical single-choice list of rows. Each row is a QBRadioButton with an optional left
 * icon, a text column holding a main line and a hidden extra line, and a right-aligned radio image
 * whose visibility marks the checked row. The checked row is stored as a child index in
 * mCheckedId. Every row registers the group as its click listener: onClick turns the clicked row
 * into its index, setCheckedId shows the image on that row and hides it on the others, and the
 * listener receives the index. The add methods mark a new row as checked when its index, the
 * current child count, equals mCheckedId, so calling setCheckedId before adding rows preselects
 * one.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

public class QBRadioGroup extends QBLinearLayout implements View.OnClickListener {
	/**
	 * -1 matches no child index, so no row starts checked.
	 */
	int mCheckedId = -1;
	/**
	 * Each row reads this while it is built, so setRadioResource affects only rows added after the
	 * call.
	 */
	String mRadioResourceId = QBViewResourceManager.UNDEFINED;
	OnCheckedListener mOnCheckedListener;

	public interface OnCheckedListener {
		void onChecked(int id);
	}

	/**
	 * An inner rather than static class, because rows read the group's mRadioResourceId and use
	 * the group as their click listener; the index-based accessors cast children to this type, so
	 * the group should hold only rows.
	 */
	public class QBRadioButton extends QBRelativeLayout {
		public QBImageView mLeftView;
		public QBImageView mRadioView;
		public QBTextView mTextView;
		public QBTextView mExtraTextView;

		/**
		 * These ids let the text column anchor itself to the right of the icon and to the left of
		 * the radio image.
		 */
		static final int ID_LEFT = 1001;
		static final int ID_TEXT = 1002;
		static final int ID_EXTRA_TEXT = 1003;
		static final int ID_RADIO = 1004;

		public QBRadioButton(Context context, String leftImageResId, String text, boolean checked, int convertType) {
			super(context);
			initUI(context, leftImageResId, null, text, checked, convertType);
		}

		public QBRadioButton(Context context, Bitmap leftImageRes, String text, boolean checked, int convertType) {
			super(context);
			initUI(context, QBViewResourceManager.UNDEFINED, leftImageRes, text, checked, convertType);
		}

        public QBRadioButton(Context context, Bitmap leftImageRes, String text, boolean checked, int convertType, boolean supportSkin) {
            super(context, supportSkin);
            initUI(context, QBViewResourceManager.UNDEFINED, leftImageRes, text, checked, convertType);
        }

        public QBRadioButton(Context context, String leftImageResId, String text, boolean checked, int convertType, boolean supportSkin) {
            super(context, supportSkin);
            initUI(context, leftImageResId, null, text, checked, convertType);
        }

        /**
         * leftImageResId must be non-null because equals is called on it; the bitmap constructors
         * pass UNDEFINED instead.
         */
        void initUI(Context context, String leftImageResId, Bitmap leftImageRes, String text, boolean checked, int convertType) {
            this.setFocusable(true);
			this.setOnClickListener(QBRadioGroup.this);

			this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIResourceDimen.dimen.uifw_radio_btn_height));

			LayoutParams lParams;

			// add left icon
			if (!leftImageResId.equals(QBViewResourceManager.UNDEFINED) || leftImageRes != null) {
				mLeftView = new QBImageView(context, mQBViewResourceManager.mSupportSkin);
                mLeftView.setUseMaskForNightMode(true);
                mLeftView.setId(ID_LEFT);
				if (!leftImageResId.equals(QBViewResourceManager.UNDEFINED)) {
					mLeftView.setImageNormalIds(leftImageResId, QBViewResourceManager.UNDEFINED);
				} else if (leftImageRes != null) {
				    mLeftView.setImageBitmap(leftImageRes);
				}
				lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lParams.addRule(RelativeLayout.CENTER_VERTICAL);
				lParams.leftMargin = UIResourceDimen.dimen.uifw_radio_btn_maigin;
				mLeftView.setLayoutParams(lParams);
				this.addView(mLeftView);
			}

			// add text
            RelativeLayout.LayoutParams textLp;
			QBLinearLayout textLayout = new QBLinearLayout(context, mQBViewResourceManager.mSupportSkin);		    	
            textLayout.setOrientation(LinearLayout.VERTICAL);
			textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// ID_RADIO is not yet in the layout here, but RelativeLayout resolves anchors at
			// layout time, so adding the radio image later still works.
			textLp.addRule(RIGHT_OF, ID_LEFT);
			textLp.addRule(LEFT_OF, ID_RADIO);
			textLp.addRule(RelativeLayout.CENTER_VERTICAL);
			textLayout.setLayoutParams(textLp);
			this.addView(textLayout);

			mTextView = new QBTextView(context, mQBViewResourceManager.mSupportSkin);
			mTextView.setTextSize(UIResourceDimen.dimen.uifw_textsize_16);
			mTextView.setId(ID_TEXT);
			mTextView.setGravity(Gravity.CENTER_VERTICAL);
			mTextView.setText(text);
			mTextView.setTextColorNormalIds("theme_common_color_a1");
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mTextView.setLayoutParams(tParams);
			textLayout.addView(mTextView);

            // add extra text
            mExtraTextView = new QBTextView(getContext());
            mExtraTextView.setVisibility(View.GONE);
            mExtraTextView.setId(ID_EXTRA_TEXT);
            mExtraTextView.setGravity(Gravity.CENTER_VERTICAL);
            mExtraTextView.setTextSize(UIResourceDimen.dimen.uifw_textsize_12);
            mExtraTextView.setTextColorNormalIds("theme_color_setting_item_explain_text");
            LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mExtraTextView.setLayoutParams(etParams);
            textLayout.addView(mExtraTextView);

			// Without an icon the text takes the outer row margin; with an icon it takes the
			// text-left margin instead.
			if (leftImageResId.equals(QBViewResourceManager.UNDEFINED) && leftImageRes == null) {
				textLp.leftMargin = UIResourceDimen.dimen.uifw_radio_btn_maigin;
			} else {
				textLp.leftMargin = UIResourceDimen.dimen.uifw_radio_btn_text_left_maigin;
			}

			// add radio button
			mRadioView = new QBImageView(context);
			mRadioView.setId(ID_RADIO);
			// This only sets visibility, so its order relative to assigning the image does not
			// matter.
			setChecked(checked);
			// An image set group-wide through setRadioResource replaces the default radio image
			// id.
			if (!mRadioResourceId.equals(QBViewResourceManager.UNDEFINED)) {
				mRadioView.setImageNormalIds(mRadioResourceId, QBViewResourceManager.UNDEFINED);
			} else {
                mRadioView.setImageNormalIds("uifw_theme_radiobutton_on_fg", QBViewResourceManager.UNDEFINED);
			}
			lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams.addRule(ALIGN_PARENT_RIGHT);
			lParams.addRule(CENTER_VERTICAL);
			lParams.rightMargin = UIResourceDimen.dimen.uifw_radio_btn_maigin;
			mRadioView.setLayoutParams(lParams);

			this.addView(mRadioView);

			// add background
			mQBViewResourceManager.setCardBackground(convertType);
		}

        /**
         * The cast relies on the row already being in the group, which converts the RelativeLayout
         * params set in initUI into LinearLayout params when the row is added; the row then grows
         * to the two-line height.
         */
        public void addExtraText(String extraText) {
            mExtraTextView.setVisibility(View.VISIBLE);
            mExtraTextView.setText(extraText);
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            lParams.height = UIResourceDimen.dimen.uifw_radio_btn_two_line_height;
            this.setLayoutParams(lParams);
        }

        /**
         * Unchecked rows use INVISIBLE rather than GONE, so the image keeps its space and the text
         * column, bounded by it, keeps the same width in both states.
         */
        void setChecked(boolean checked) {
			if (checked) {
				mRadioView.setVisibility(View.VISIBLE);
			} else {
				mRadioView.setVisibility(View.INVISIBLE);
			}
		}

        @Override
        public void switchSkin() {
            super.switchSkin();
            // Forces zero padding after the base class has applied the new skin.
            this.setPadding(0, 0, 0, 0);
        }
    }

	/**
	 * The group itself is not focusable, so focus goes to the rows, which are.
	 */
	public QBRadioGroup(Context context, OnCheckedListener listener) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		mOnCheckedListener = listener;
		this.setFocusable(false);
	}

	public QBRadioGroup(Context pContext, OnCheckedListener listener, boolean supportSkin) {
		super(pContext, supportSkin);
		this.setOrientation(LinearLayout.VERTICAL);
	    mOnCheckedListener = listener;
	    this.setFocusable(false);
	}

	/**
	 * Must be called before the rows are added, because each row reads it only in initUI.
	 */
	public void setRadioResource(String imageId) {
		mRadioResourceId = imageId;
	}

	public void setTextSize(int index, int sp) {
		((QBRadioButton) this.getChildAt(index)).mTextView.setTextSize(sp);
	}

	public QBRadioButton getItem(int index) {		
		return (QBRadioButton) this.getChildAt(index);
	}

	public void addText(String text) {
		// When no convert type is given, 0x7FFFFFFF is passed, as in the other short add methods.
		addImageIdText(QBViewResourceManager.UNDEFINED, text, 0x7FFFFFFF);
	}

    public void addText(String text, int convertType) {
		addImageIdText(QBViewResourceManager.UNDEFINED, text, convertType);
	}

    public void addImageIdText(String id, String text) {
		// The new row's index is the current child count; with two rows already added and
		// mCheckedId 2, the third row is added checked.
		this.addView(new QBRadioButton(this.getContext(), id, text, mCheckedId == this.getChildCount(), 0x7FFFFFFF, mQBViewResourceManager.mSupportSkin));
	}

    public void addImageIdText(String id, String text, int convertType) {
		this.addView(new QBRadioButton(this.getContext(), id, text, mCheckedId == this.getChildCount(), convertType, mQBViewResourceManager.mSupportSkin));
	}

	public void addImageText(Bitmap imgRes, String text) {
		this.addView(new QBRadioButton(this.getContext(), imgRes, text, mCheckedId == this.getChildCount(), 0x7FFFFFFF, mQBViewResourceManager.mSupportSkin));
	}

    public void addImageText(Bitmap imgRes, String text, int convertType) {
		this.addView(new QBRadioButton(this.getContext(), imgRes, text, mCheckedId == this.getChildCount(), convertType, mQBViewResourceManager.mSupportSkin));
	}

    /**
     * Requires the index of an existing row, because the child is cast and used directly.
     */
    public void addExtraText(int index, String extraText){
        ((QBRadioButton)this.getChildAt(index)).addExtraText(extraText);
    }

    public void setItemHeight(int index, int height) {
        ((QBRadioButton) this.getChildAt(index)).getLayoutParams().height = height;
    }

	public int getCheckedId() {
		return mCheckedId;
	}

	/**
	 * Does not notify the listener; an id outside 0..count-1, such as -1, leaves every row
	 * unchecked. With three rows, id 1 shows the image on row 1 and hides it on rows 0 and 2.
	 */
	public void setCheckedId(int id) {
		mCheckedId = id;
		int count = this.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				if (mCheckedId == i) {
					((QBRadioButton)this.getChildAt(i)).mRadioView.setVisibility(View.VISIBLE);
				} else {
					((QBRadioButton)this.getChildAt(i)).mRadioView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only rows register this listener, so indexOfChild finds the clicked row; the stored
		// index then drives both the visibility update and the callback.
		mCheckedId = this.indexOfChild(view);
		setCheckedId(mCheckedId);
		if (mOnCheckedListener != null) {
			mOnCheckedListener.onChecked(mCheckedId);
		}
	}
}
