/*
 * Feeds a list of PDF outline entries to a QBRecyclerView with one ReaderOutlineItem row per
 * entry, and forwards a tapped row's page to a ReaderOutlineView. setAdapterData copies the list
 * in. Every row has the same fixed height and view type, and reordering, edit mode and swipe
 * delete are switched off for each row.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerView;

import java.util.ArrayList;

public class ReaderOutlineAdapter extends QBRecyclerAdapter implements QBRecyclerAdapter.QBRecyclerViewItemListener {

	/**
	 * Starts empty so counts and heights are 0 until setAdapterData is called.
	 */
	private ArrayList<PDFOutlineData> mOutlineItems = new ArrayList<PDFOutlineData>();
	/**
	 * Row height read from the same resource that ReaderOutlineItem uses for its own height, so
	 * the height sums match the drawn rows.
	 */
	final int ITEM_CHAPTER_HEIGHT;
	final int ITEM_CHAPTER_INFO_HEIGHT;

	static final int VIEW_TYPE_INTRO_ITEM = 0;
	static final int VIEW_TYPE_CHAPTER_TIEM = 1;

	private ReaderOutlineView mItemOnClickListener;

	public ReaderOutlineAdapter(Context context, QBRecyclerView recyclerView) {
		super(recyclerView);
		ITEM_CHAPTER_HEIGHT = TESResources
				.getDimensionPixelSize("novel_chapter_item_height");
		ITEM_CHAPTER_INFO_HEIGHT = TESResources
				.getDimensionPixelSize("novel_chapter_intro_item_height");
		// The adapter handles its own item clicks.
		setQBItemClickListener(this);
	}

	@Override
	public QBContentHolder onCreateContentView(ViewGroup parent, int viewType) {
		QBContentHolder holder = new QBContentHolder();
		Context mContext = parent.getContext();
		ReaderOutlineItem outlineItemView = new ReaderOutlineItem(mContext);
		holder.mContentView = outlineItemView;

		return holder;
	}

	@Override
	public void onBindContentView(QBContentHolder holder, int position,
			int layoutType) {
		super.onBindContentView(holder, position, layoutType);

		// The position must be within the current list.
		PDFOutlineData item = mOutlineItems.get(position);

		if (holder.mContentView instanceof ReaderOutlineItem) {
			ReaderOutlineItem chapterItemView = (ReaderOutlineItem) holder.mContentView;
        	 // The entry's current-outline flag picks the row's highlight colors.
        	 chapterItemView.initData( item.isCurrOutline(), item);
        	 chapterItemView.refreshItemContent();

            holder.setCanChangeOrder(false);
            holder.setCanEnterEditmode(false);
  		    holder.setCanSwipeDelete(false);
		}
	}

	@Override
	public int getItemHeight(int position) {
		return ITEM_CHAPTER_HEIGHT;
	}

	@Override
	public int getTotalHeight() {
		// Otherwise the height is the count times the row height; for example, 12 entries at 96 px
		// give 1152 px.
		if (mOutlineItems == null) {
			return ITEM_CHAPTER_HEIGHT;
		} else {
			return mOutlineItems.size() * ITEM_CHAPTER_HEIGHT;
		}
	}

	@Override
	public int getCardItemViewType(int index) {
		return 2147483543;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_CHAPTER_TIEM;
	}

	public void setAdapterData(ArrayList<PDFOutlineData> outlineItems) {
		// A shallow copy, so later adds or removes on the caller's list do not change the rows,
		// but the entry objects are shared.
		mOutlineItems = (ArrayList<PDFOutlineData>) outlineItems.clone();
	}
	
	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<PDFOutlineData> getAdapterData(){
		return mOutlineItems;
	}

	@Override
	public void onItemClickInEditMode(View view, int position,
			QBContentHolder contentHolder) {

	}

	@Override
	public void onItemClick(View view, int position, QBContentHolder contentHolder) {
		// Out-of-range positions and null entries are ignored; otherwise the entry's page is
		// passed on as stored, which the row shows plus one.
		if (position >= 0 && position < mOutlineItems.size()) {
			final PDFOutlineData item = mOutlineItems.get(position);

			if (item != null){
				mItemOnClickListener.onOutlineItemClick(item.getPage());
			}
		}

	}

	@Override
	public void onCheckedChanged(View view, int position, boolean isChecked) {

	}

	@Override
	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	public void setItemOnClickListener(ReaderOutlineView outlinePage) {
		mItemOnClickListener = outlinePage;
	}

	@Override
	public int getItemCount() {
		return mOutlineItems.size();
	}

}
