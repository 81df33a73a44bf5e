/*
 * Binds each DownloadModel to a download row and keeps that row updated while the download runs.
 * Each bind fills in the static text, tags the progress bar with the model's tag and installs a
 * new delegate on the model, so engine callbacks redraw only the row that still carries that tag.
 * displayControl chooses between the finished layout and the in-progress layout by checking
 * whether the file exists on disk. Delete and re-download taps go to the delegate that the hosting
 * screen sets.
 */
package com.garrevio.feportal.component.download;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garrevio.feportal.R;
import com.garrevio.feportal.util.FileUtil;
import com.qmuiteam.qmui.widget.QMUIProgressBar;

import java.util.List;

import shark.DownloadTask2;
import shark.EndCause;
import shark.TaskProgress;

public class FeDownloadAdapter extends BaseQuickAdapter<DownloadModel, BaseViewHolder> {

    public FeDownloadAdapterDelegate delegate;

    /**
     * The hosting screen implements this; each method receives the row's model and handles its own
     * confirmation and list changes.
     */
    interface FeDownloadAdapterDelegate {
        void delete(DownloadModel model);
        void reDownload(DownloadModel model);
    }

    public FeDownloadAdapter(int layoutResId, @Nullable List<DownloadModel> data) {
        super(layoutResId, data);
    }

    /**
     * Runs on every bind, including when a recycled row is reused for a different model.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, DownloadModel item) {

        QMUIProgressBar progressBar = helper.getView(R.id.id_progress);
        TextView textTV = helper.getView(R.id.id_text_tv);
        TextView progressStatusTv = helper.getView(R.id.id_progress_status);
        View deleteButton = helper.getView(R.id.id_delete_button);
        View redownButton = helper.getView(R.id.id_redownload_button);

        ((TextView)helper.getView(R.id.id_time)).setText("下载时间：" + item.startTime);
        textTV.setText("文件名：" + item.name);
        ((TextView) helper.getView(R.id.id_progress_percent)).setText(item.fileSize);

        // Rebinding a recycled row overwrites this tag, so an older model's delegate that still
        // points at this helper fails the checks below and stops drawing here.
        progressBar.setTag(item.tag);

        // Replaces any earlier delegate on the model, so only the latest bind of a model receives
        // its events.
        item.setDelegate(new DownloadModel.DownloadDelegate() {

            @Override
            public void taskStart(@NonNull DownloadTask2 task) {
                super.taskStart(task);

                if (progressBar.getTag().equals(item.tag)) {
                    progressStatusTv.setText("任务开始");
                }
            }

            @Override
            public void progress(@NonNull DownloadTask2 task, long currentOffset, String speedTV, String progressTv, float p) {
                super.progress(task, currentOffset, speedTV, progressTv, p);

                if (progressBar.getTag().equals(item.tag)) {
                    // The float percentage is truncated, so 49.9 becomes 49.
                    FeDownloadAdapter.this.progress(helper, (int) p, speedTV, progressTv);
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask2 task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull TaskProgress common) {
                super.taskEnd(task, cause, realCause, common);

                if (progressBar.getTag().equals(item.tag)) {
                    // The row is redrawn from the model's status, which the model's listener sets
                    // before it calls this.
                    displayControl(helper, item);
                }
            }
        });

        // Draws the current state right away, before any callback arrives.
        displayControl(helper, item);

        deleteButton.setOnClickListener(v -> {
            // Taps do nothing until setDelegate has been called.
            if (delegate != null) {
                delegate.delete(item);
            }
        });

        redownButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.reDownload(item);
            }
        });
    }

    /**
     * The file's existence, not the status text, decides the layout: an existing file shows the
     * finished layout whatever status says.
     */
    void displayControl(BaseViewHolder helper, DownloadModel model) {

        QMUIProgressBar progressBar = helper.getView(R.id.id_progress);
        TextView progressStatusTv = helper.getView(R.id.id_progress_status);
        View statusContentView = helper.getView(R.id.id_status_content);

        progressStatusTv.setText(model.status);

        boolean fileExist = FileUtil.checkFileExist(model.filePath);

        if (fileExist) {
            complete(helper, model);
        } else {

            // Shows the status area, bar and speed text without changing the bar's progress value.
            statusContentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            helper.getView(R.id.id_speed_tv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 已完成
     */
    void complete(BaseViewHolder helper, DownloadModel model) {

        // Finished layout: speed reset to 0kB/s, the completed label and the size line, with the
        // bar and speed hidden.
        QMUIProgressBar progressBar = helper.getView(R.id.id_progress);
        View statusContentView = helper.getView(R.id.id_status_content);
        TextView speedTV = helper.getView(R.id.id_speed_tv);
        TextView progressStatusTv = helper.getView(R.id.id_progress_status);
        View deleteButton = helper.getView(R.id.id_delete_button);

        speedTV.setText("0kB/s");
        progressStatusTv.setText("已完成");
        ((TextView) helper.getView(R.id.id_progress_percent)).setText("文件大小：" + model.fileSize);

        progressBar.setVisibility(View.GONE);
        speedTV.setVisibility(View.GONE);
    }

    /**
     * 下载中
     */
    void progress(BaseViewHolder helper, int p, String speedTV, String progressTv) {

        // In-progress layout: the bar is set to p (already truncated to int by the caller), and
        // the speed, the done/total text and the downloading label are shown.
        QMUIProgressBar progressBar = helper.getView(R.id.id_progress);
        View statusContentView = helper.getView(R.id.id_status_content);
        TextView speedTV1 = helper.getView(R.id.id_speed_tv);
        TextView progressPercentTV = helper.getView(R.id.id_progress_percent);
        TextView progressStatusTv = helper.getView(R.id.id_progress_status);

        progressBar.setProgress(p);
        progressBar.setVisibility(View.VISIBLE);
        statusContentView.setVisibility(View.VISIBLE);
        speedTV1.setText(speedTV);
        speedTV1.setVisibility(View.VISIBLE);
        progressPercentTV.setText(progressTv);
        progressStatusTv.setText("正在下载");
    }

    public void setDelegate(FeDownloadAdapterDelegate delegate) {
        this.delegate = delegate;
    }
}
