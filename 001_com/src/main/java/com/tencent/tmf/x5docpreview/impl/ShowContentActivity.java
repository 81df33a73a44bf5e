/*
 * Displays a document in a FileReaderView that fills the content area. If the launching intent
 * carries a local file path, it is shown at once. Otherwise the activity registers itself with
 * PreviewDocImpl as the loading listener and shows a progress bar and tip until loadingFinish
 * supplies the downloaded path, or loadingFail replaces the tip text. On destroy, it stops the
 * reader view and cancels any loading through PreviewDocImpl. The other lifecycle overrides only
 * add tracing hooks.
 */
package com.tencent.tmf.x5docpreview.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.x5docpreview.R;
import com.tencent.tmf.x5docpreview.api.FileReaderView;
import com.tencent.tmf.x5docpreview.api.IFileLoadingListener;
import com.tencent.tmf.x5docpreview.api.PreviewDocImpl;

@QAPMInstrumented
public class ShowContentActivity extends Activity implements IFileLoadingListener {

    private Logger logger = TMFBaseLoggerFactory.getLogger(PreviewConfig.TAG, "ShowContentActivity");
    RelativeLayout mContent;
    FileReaderView mFileReadView;
    TextView mLoadingTips;
    ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_content);
        initView();
        // A missing or empty path selects loading mode; any non-empty value is handed straight to
        // the reader view.
        final String filePath = getIntent().getStringExtra(PreviewConfig.PARAM_FILE_PATH);
        if (TextUtils.isEmpty(filePath)) {
            // Registering before the loading UI is shown lets progress updates reach this activity
            // from the first report.
            PreviewDocImpl.setProgressListener(this);
            showLoading();
        } else {
            showFile(filePath);
        }
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        mProgress = (ProgressBar) findViewById(R.id.x5_preview_progress);
        mLoadingTips = (TextView) findViewById(R.id.x5_doc_loading_tips);
        mContent = (RelativeLayout) findViewById(R.id.x5_preview_content);
        mFileReadView = new FileReaderView(this);
        // The reader view is created in code and sized to fill the content container.
        mContent.addView(mFileReadView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showLoading() {
        mProgress.setVisibility(View.VISIBLE);
        mLoadingTips.setVisibility(View.VISIBLE);
    }

    private void showFile(String filePath) {
        if (null != mFileReadView) {
            mFileReadView.show(filePath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mFileReadView) {
            mFileReadView.stop();
        }
        // Cancels any download this screen was waiting on when it goes away, after the reader view
        // has been stopped.
        PreviewDocImpl.cancelLoading();
    }

    @Override
    public void loadingFail(String url) {
        if (PreviewConfig.DEBUG) {
            if (PreviewConfig.DEBUG) {
                logger.info("下载失败 url = " + url);
            }
        }
        // The tip stays visible with the failure text, and only the progress bar is hidden.
        mProgress.setVisibility(View.GONE);
        mLoadingTips.setText("文档加载失败！");
    }

    @Override
    public void loadingProgress(float progress) {
        if (PreviewConfig.DEBUG) {
            if (PreviewConfig.DEBUG) {
                logger.info("progress = " + progress);
            }
        }
        // Both views are shown again on every update, so progress reported after the loading UI
        // was hidden makes it reappear.
        mLoadingTips.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        // Progress arrives as a 0-1 fraction and is scaled by 100, so 0.45 becomes 45; the cast
        // truncates, so 0.999 becomes 99.
        mProgress.setProgress((int) (progress * 100));
    }

    @Override
    public void loadingFinish(String url, String mPath) {
        if (PreviewConfig.DEBUG) {
            if (PreviewConfig.DEBUG) {
                logger.info("结束loading");
            }
        }
        // The loading UI is hidden before the downloaded file at mPath is opened in the reader
        // view.
        mLoadingTips.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        showFile(mPath);
    }
    /**
     * This override and those after it only wrap the platform lifecycle calls with tracing.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
