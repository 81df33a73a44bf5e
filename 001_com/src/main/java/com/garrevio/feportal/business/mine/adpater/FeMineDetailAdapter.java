/*
 * Multi-type list adapter whose only registered item type, ICON, maps to the item_mine_avatar
 * layout. Every QuickMultipleEntity reports that type, so all its rows use that layout.
 */
package com.garrevio.feportal.business.mine.adpater;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garrevio.feportal.R;

import java.util.List;

public class FeMineDetailAdapter extends BaseMultiItemQuickAdapter<QuickMultipleEntity, BaseViewHolder> {

    public FeMineDetailAdapter(List<QuickMultipleEntity> data) {
        super(data);
        addItemType(QuickMultipleEntity.ICON, R.layout.item_mine_avatar);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuickMultipleEntity item) {
    }
}
