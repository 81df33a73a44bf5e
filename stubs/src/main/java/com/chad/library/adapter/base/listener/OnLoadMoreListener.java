/* Stand-in for the list-adapter library's load-more listener (BRVAH). */
package com.chad.library.adapter.base.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
