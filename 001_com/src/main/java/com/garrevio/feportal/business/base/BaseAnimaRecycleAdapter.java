/*
 * Provides a list adapter for BaseModel rows that holds no bind logic of its own: each row bind is
 * forwarded to a DelegateListener set from outside. Implementing LoadMoreModule turns on the base
 * adapter's load-more support.
 */
package com.garrevio.feportal.business.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garrevio.feportal.business.model.BaseModel;

import java.util.List;

public class BaseAnimaRecycleAdapter extends BaseQuickAdapter<BaseModel, BaseViewHolder> implements LoadMoreModule {
   public BaseAnimaRecycleAdapter(int layoutResId, List<BaseModel> data) {
        super(layoutResId, data);

    }

    public DelegateListener delegateListener;

    public void setDelegateListener(DelegateListener delegateListener) {
        this.delegateListener = delegateListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseModel item) {
        // With no listener set, rows are inflated but never bound.
        if(this.delegateListener!=null){
            this.delegateListener.convert(this,helper,item);
        }
    }

    public interface DelegateListener{

        /**
         * Passes the adapter itself, so the delegate can reach adapter state while binding a row.
         */
        void convert(BaseAnimaRecycleAdapter adapter,BaseViewHolder baseViewHolder,BaseModel baseModel);

    }
}
