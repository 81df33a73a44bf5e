/*
 * Draws one row of the outline list: a title and a page number side by side above a thin divider.
 * initData stores the entry and whether it is the current one, and refreshItemContent then writes
 * the indented title, the one-based page number and the matching colors. Because rows are reused,
 * refreshItemContent resets the colors on every call, and it changes nothing while no entry has
 * been set.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

public class ReaderOutlineItem extends QBLinearLayout {
	private Context mContext;
	private QBTextView mTitleMain;
	private QBTextView mPageInfo;
	private QBView mLine;

	private boolean mIsCurItem = false;

	/**
	 * Thickness of the divider drawn under each row.
	 */
	int mLineHeight = TESResources
			.getDimensionPixelSize("novel_content_line_height");

	PDFOutlineData mOutlineItem = null;

	public ReaderOutlineItem(Context context) {
		super(context);
		mContext = context;
		initUI();
	}

	public void initData(boolean isCurItem, PDFOutlineData outlineItem) {
		mIsCurItem = isCurItem;
		mOutlineItem = outlineItem;
	}

	private void initUI() {
		int height = TESResources
				.getDimensionPixelSize("novel_chapter_item_height");
		// Fixed row height taken from the resource the adapter uses for its height sums.
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		QBLinearLayout contentView = new QBLinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the content take all the height left after the divider.
		params.weight = 1;
		addView(contentView, params);

		mTitleMain = new QBTextView(mContext);
		mTitleMain.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		int fontSize = TESResources.getDimensionPixelSize("textsize_16");
		mTitleMain.setTextSize(fontSize);
		mTitleMain.setTextColorNormalPressIds(
				"novel_nav_content_source_item_text",
				"novel_nav_content_source_cur_item_text");
		// Middle ellipsis keeps both the start and the end of a long title visible.
		mTitleMain.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mTitleMain.setSingleLine();
		mTitleMain.setEnabled(false);

		LinearLayout.LayoutParams mainTitleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mainTitleParams.leftMargin = TESResources
				.getDimensionPixelSize("list_item_icon_margin_left");
		mainTitleParams.rightMargin = TESResources
				.getDimensionPixelSize("list_item_icon_margin_left");
		// Weight 1 makes the title fill the width left of the fixed-width page column.
		mainTitleParams.weight = 1;
		mainTitleParams.gravity = Gravity.LEFT;
		contentView.addView(mTitleMain, mainTitleParams);

		mPageInfo = new QBTextView(mContext);
		mPageInfo.setTextSize(TESResources
				.getDimensionPixelOffset("textsize_14"));
		mPageInfo
				.setTextColorNormalIds("novel_nav_chapter_intro_author_text_normal");
		mPageInfo.setSingleLine();
		mPageInfo.setGravity(Gravity.CENTER);
		mPageInfo.setEnabled(false);
		// The page number gets a fixed-width, centered column on the right.
		LinearLayout.LayoutParams mainTitleParams2 = new LinearLayout.LayoutParams(
				TESResources
						.getDimensionPixelOffset("novel_chapter_item_payment_width"),
				LinearLayout.LayoutParams.MATCH_PARENT);
		mainTitleParams2.gravity = Gravity.RIGHT;
		contentView.addView(mPageInfo, mainTitleParams2);

		mLine = new QBView(mContext);
		mLine.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED,
				"novel_nav_content_item_line");
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mLineHeight);
		lineParams.gravity = Gravity.BOTTOM;

		addView(mLine, lineParams);

	}

	public void refreshItemContent() {
		if (mOutlineItem != null) {

			// Indent the title by outline level, capped at 8 levels
			int level = mOutlineItem.getOutlineLevel();
			// Each level adds three spaces, up to 8 levels. For example, level 3 gives 9 spaces,
			// level 12 is capped to 24 spaces, and level 0 or less adds none.
			level = level > 8 ? 8 : level;
			String blankSpace ="";
			for (int i= 0;i<level;i++){
				blankSpace+= "   "; 
			}
		
			String strTitle = blankSpace + mOutlineItem.getTitle();
			// The text can be empty only when no indent is added and the title is empty; in that
			// case the old text is left as it was.
			if (!TextUtils.isEmpty(strTitle)) {
				mTitleMain.setText(strTitle);
				mTitleMain.requestLayout();
			}

			// Pages are stored counting from zero and shown counting from one, so page 0 shows as
			// "1".
			mPageInfo.setText(String.valueOf(mOutlineItem.getPage() + 1));

			// Both colors are set in each branch, so a reused row never keeps the highlight from
			// an earlier entry.
			if (mIsCurItem == true) {
				mTitleMain
						.setTextColorNormalIds("novel_nav_content_source_cur_item_text");
				mPageInfo
						.setTextColorNormalIds("novel_nav_content_source_cur_item_text");
			} else {
				mTitleMain
						.setTextColorNormalIds("novel_nav_content_source_item_text");
				mPageInfo
						.setTextColorNormalIds("novel_nav_chapter_intro_author_text_normal");
			}
		}

	}
}
