/* Stand-in for the list-adapter library's load-more controller (BRVAH BaseLoadMoreModule). */
package com.chad.library.adapter.base.module;

import android.os.Handler;
import android.os.Looper;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;

/**
 * Load-more state of an adapter. When enabled and the adapter has rows, a footer row is shown; binding a row within
 * preLoadNumber of the end (or the footer) while idle calls the listener once; loadMoreComplete() (page loaded) makes
 * it idle again, loadMoreEnd() (no more pages) stops it until the next loadMoreComplete().
 */
public class BaseLoadMoreModule {
    private OnLoadMoreListener mLoadMoreListener;
    /** How many rows before the end loading starts. */
    private int preLoadNumber = 1;
    private boolean enabled;
    private LoadMoreStatus status = LoadMoreStatus.Complete;
    private final com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter;

    public BaseLoadMoreModule(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /** Sets the listener and, as the library does, enables loading more. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        setEnableLoadMore(true);
    }

    public void setPreLoadNumber(int preLoadNumber) {
        this.preLoadNumber = preLoadNumber;
    }

    public void setEnableLoadMore(boolean enable) {
        boolean had = hasLoadMoreView();
        enabled = enable;
        if (had != hasLoadMoreView()) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isEnableLoadMore() {
        return enabled;
    }

    public LoadMoreStatus getLoadMoreStatus() {
        return status;
    }

    /** The page arrived, more may follow. */
    public void loadMoreComplete() {
        status = LoadMoreStatus.Complete;
    }

    /** No more pages. */
    public void loadMoreEnd() {
        status = LoadMoreStatus.End;
        adapter.notifyDataSetChanged();
    }

    public boolean hasLoadMoreView() {
        return enabled && mLoadMoreListener != null && adapter.getData().size() > 0;
    }

    /** Called as a row is bound: near the end and idle, ask for the next page. */
    public void autoLoadMore(int position) {
        if (!hasLoadMoreView() || status != LoadMoreStatus.Complete || position < adapter.getItemCount() - preLoadNumber - 1) {
            return;
        }
        status = LoadMoreStatus.Loading;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        });
    }
}
