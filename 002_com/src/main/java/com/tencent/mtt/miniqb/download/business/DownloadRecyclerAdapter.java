/*
 * Feeds a recycler list of downloads from DownloadManager. refreshData always puts a "my files"
 * header at position 0 and a "recent downloads" title at position 1. After them come one
 * DownloadNormalView row per task, or a single empty-list notice when there are no tasks. The view
 * for each holder is built in onCreateContentView from its view type, and onBindContentView fills
 * only the task rows, found by position > 1. A status traversal makes the task rows re-read their
 * task without a full layout pass. Edit-mode and data-refresh events are passed on to the optional
 * listeners.
 */
package com.tencent.mtt.miniqb.download.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.List;

public class DownloadRecyclerAdapter extends QBRecyclerAdapter {
    /**
     * Stored as each DataHolder's mItemViewType and switched on in onCreateContentView to build
     * the matching view.
     */
    public static final int TYPE_NORMAL = 0x000;
    public static final int TYPE_TILE = 0x001;
    public static final int TYPE_MY_FILE = 0x002;
    public static final int TYPE_WATERMARK = 0x003;

    public DownloadRecyclerAdapter(QBRecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Fills the list for the first time; refreshData can be called again later to rebuild it from
     * scratch.
     */
    public void init() {
        refreshData();
    }

    /**
     * Receives the edit-mode changes that onEnterModeStart passes on, if a listener is set.
     */
    public interface OnModeChangeListener {
        void onEnterModeStart(int ingMode);
    }

    private OnModeChangeListener mOnModeChangeListener;

    public OnModeChangeListener getOnModeChangeListener() {
        return mOnModeChangeListener;
    }

    public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
        mOnModeChangeListener = onModeChangeListener;
    }

    /**
     * Notified after each rebuild with the raw task list, which may be null or empty.
     */
    public interface OnRefreshDataListener {
        void onRefreshData(List<DownloadTask> data);
    }

    private OnRefreshDataListener mOnRefreshDataListener;

    public OnRefreshDataListener getOnRefreshDataListener() {
        return mOnRefreshDataListener;
    }

    public void setOnRefreshDataListener(OnRefreshDataListener onRefreshDataListener) {
        mOnRefreshDataListener = onRefreshDataListener;
    }

    /**
     * The list is cleared and rebuilt whole, so positions are fixed: 0 is the 48dp header, 1 is
     * the 32dp title, and 2 onward are the 64dp task rows or one 144dp notice.
     */
    public void refreshData() {
        clearData();
        List<DownloadTask> data = DownloadManager.getAllTaskList(false);
        DataHolder dh1 = new DataHolder();
        dh1.mItemHeight = UIUtils.dp2px(48, mParentRecyclerView.getContext());
        dh1.mItemViewType = TYPE_MY_FILE;
        addData(dh1);

        DataHolder dh = new DataHolder();
        dh.mItemHeight = UIUtils.dp2px(32, mParentRecyclerView.getContext());
        dh.mItemViewType = TYPE_TILE;
        addData(dh);
        // A null list and an empty list are treated the same and both show only the notice row.
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                DataHolder dataHolder = new DataHolder();
                dataHolder.mItemHeight = UIUtils.dp2px(64, mParentRecyclerView.getContext());
                dataHolder.mItemViewType = TYPE_NORMAL;
                dataHolder.mData = data.get(i);
                addData(dataHolder);
            }
        } else {
            DataHolder dataHolder = new DataHolder();
            dataHolder.mItemHeight = UIUtils.dp2px(144, mParentRecyclerView.getContext());
            dataHolder.mItemViewType = TYPE_WATERMARK;
            addData(dataHolder);
        }
        // Called after all rows have been added, so a listener that reads the adapter sees the new
        // data.
        if (mOnRefreshDataListener != null)
            mOnRefreshDataListener.onRefreshData(data);
    }

    /**
     * RtlHardcoded is suppressed because the views below use Gravity.LEFT and RIGHT, not START and
     * END.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public QBContentHolder onCreateContentView(ViewGroup parent, int viewType) {
        // Every holder gets this override, but only a DownloadNormalView content view reacts to
        // the status traversal.
        QBContentHolder holder = new QBContentHolder() {
            @Override
            public void inTraversals(int tracersalPurpose, int position) {
                switch (tracersalPurpose) {
                    case DownloadNormalView.DOWNLOAD_TRAVERSAL_PURPOSE_REFRESH_STATUS:
                        // Positions 0 and 1 are header rows, and the instanceof check skips the
                        // notice row. Passing true keeps the relayout inside the row.
                        if (position > 1 && (mContentView != null) && DownloadRecyclerAdapter.this.getDataHolder(position) != null
                                && (mContentView instanceof DownloadNormalView))
                            ((DownloadNormalView)mContentView).setData((DownloadTask) DownloadRecyclerAdapter.this.getDataHolder(position).mData, true);
                        break;
                }
            }
        };
        Context ctx = parent.getContext();
        switch (viewType) {
            case TYPE_NORMAL:
                holder.setCanEnterEditmode(false);
                DownloadNormalView normalView = new DownloadNormalView(ctx);
                holder.mContentView = normalView;
                // The 24dp content padding is set on the holder, on top of the row's own 24dp icon
                // margin.
                holder.mContentLeftPadding = UIUtils.dp2px(24, TESResources.getResourceContext());
                break;
            case TYPE_TILE:
                holder.setCanEnterEditmode(false);
                QBTextView qbTextView = new QBTextView(ctx);
                qbTextView.setGravity(Gravity.LEFT);
                // Fixed title text meaning "recent downloads", drawn top-left with 24dp left and
                // 10dp top padding.
                qbTextView.setText("最近下载");
                qbTextView.setPadding(UIUtils.dp2px(24, ctx), UIUtils.dp2px(10, ctx), 0, 0);
                qbTextView.setTextColor(Color.parseColor("#ff777777"));
                qbTextView.setTextSize(0, UIUtils.dp2px(14, ctx));
                holder.mContentView = qbTextView;
                break;
            case TYPE_MY_FILE:
                // The header is the only view built as editable here, though onBindContentView
                // later resets the edit flag for every bound holder.
                holder.setCanEnterEditmode(true);
                QBFrameLayout qbFrameLayout = new QBFrameLayout(ctx);
                // The background is a state-dependent drawable built from a white color and two
                // light gray colors, so the row can show feedback when touched.
                qbFrameLayout.setBackgroundDrawable(UIUtils.addStateColorDrawable(
                        Color.parseColor("#ffffff"), Color.parseColor("#f5f6fa"), Color.parseColor("#f5f6fa")));
                QBTextView t = new QBTextView(ctx);
                // Left label meaning "my files"; a second label and an arrow icon are
                // right-aligned, 31dp and 16dp from the edge.
                t.setText("我的文件");
                t.setGravity(Gravity.CENTER_VERTICAL);
                t.setTextColor(Color.parseColor("#ff333333"));
                t.setTextSize(0, UIUtils.dp2px(16, ctx));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                        , FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutParams.leftMargin = UIUtils.dp2px(24, ctx);
                qbFrameLayout.addView(t, layoutParams);

                t = new QBTextView(ctx);
                t.setText("仅支持最新版QQ浏览器");
                t.setGravity(Gravity.CENTER_VERTICAL);
                t.setTextColor(Color.parseColor("#ff777777"));
                t.setTextSize(0, UIUtils.dp2px(12, ctx));
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                        , FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = UIUtils.dp2px(31, ctx);
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                qbFrameLayout.addView(t, layoutParams);

                QBImageView imageView = new QBImageView(ctx);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageDrawable(TESResources.getDrawable("x5_midpage_arrow_icon"));
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                        , FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = UIUtils.dp2px(16, ctx);
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                qbFrameLayout.addView(imageView, layoutParams);
                holder.mContentView = qbFrameLayout;
                break;
            // Shown alone after the title when there are no tasks; its text means "no download
            // tasks".
            case TYPE_WATERMARK:
                holder.setCanEnterEditmode(false);
                qbTextView = new QBTextView(ctx);
                qbTextView.setBackgroundColor(Color.WHITE);
                qbTextView.setGravity(Gravity.CENTER);
                qbTextView.setText("没有下载任务");
                qbTextView.setTextColor(Color.parseColor("#ff777777"));
                qbTextView.setTextSize(0, UIUtils.dp2px(14, ctx));
                holder.mContentView = qbTextView;
                break;
        }
        return holder;
    }

    @Override
    public void onBindContentView(QBContentHolder holder, int position, int cardViewType) {
        super.onBindContentView(holder, position, cardViewType);
        holder.setCanEnterEditmode(false);
        holder.setCanChangeOrder(false);
        // Positions 0 and 1 are always the header and title, which need no data.
        if (position > 1) {
            DataHolder dataHolder = getDataHolder(position);
            // The notice row at position 2 has no mData, so this check keeps it from being cast to
            // a task row.
            if (dataHolder != null && dataHolder.mData != null) {
                holder.setCanEnterEditmode(true);
                ((DownloadNormalView)holder.mContentView).setData((DownloadTask) dataHolder.mData, false);
            }
        }
    }

    @Override
    public int  getCardItemViewType(int position) {
        return position <= 1 ? TYPE_NORMAL : 0x7FFFFF97;
    }

    @Override
    public void onEnterModeStart(int ingMode) {
        if (mOnModeChangeListener != null)
            mOnModeChangeListener.onEnterModeStart(ingMode);
    }
}
