/* Stand-in for the list-adapter library's load-more controller (BRVAH BaseLoadMoreModule, repackaged in shark). */
package shark;

import android.os.Handler;
import android.os.Looper;

/**
 * Load-more state of an adapter. When enabled and the adapter has rows, a footer row is shown; binding a row within
 * Gk of the end (or the footer) while idle calls Gc once; fI() (page loaded) makes it idle again, fH() (no more
 * pages) stops it until the next fI().
 */
public class LoadMoreModule {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static final int COMPLETE = 0;
    public static final int LOADING = 1;
    public static final int END = 2;

    /** The load-more listener. */
    public OnLoadMoreListener Gc;
    /** How many rows before the end loading starts. */
    public int Gk = 1;
    private boolean enabled;
    private int status = COMPLETE;
    private final com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter;

    public LoadMoreModule(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /** setEnableLoadMore */
    public void L(boolean enable) {
        boolean had = hasFooter();
        enabled = enable;
        if (had != hasFooter()) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isEnableLoadMore() {
        return enabled;
    }

    public int getLoadMoreStatus() {
        return status;
    }

    /** loadMoreComplete: the page arrived, more may follow. */
    public void fI() {
        status = COMPLETE;
    }

    /** loadMoreEnd: no more pages. */
    public void fH() {
        status = END;
        adapter.notifyDataSetChanged();
    }

    public boolean hasFooter() {
        return enabled && Gc != null && adapter.getData().size() > 0;
    }

    /** Called as a row is bound: near the end and idle, ask for the next page. */
    public void autoLoadMore(int position) {
        if (!hasFooter() || status != COMPLETE || position < adapter.getItemCount() - Gk - 1) {
            return;
        }
        status = LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Gc != null) {
                Gc.onLoadMore();
            }
        });
    }
}
