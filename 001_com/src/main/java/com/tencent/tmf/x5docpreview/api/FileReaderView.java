/*
 * Shows a local file inside this frame and picks one of two renderers when show is called. A PDF
 * whose extension the X5 reader does not support goes to a PDFView, and every other file goes to a
 * TbsReaderView. setBarShow has to be called before show, because the flag is read while the
 * chosen view is set up, either to add a PDF scroll handle or to hide the bar the X5 reader
 * inserts. This view itself receives the PDF load, page and error callbacks and the X5 reader
 * callback.
 */
package com.tencent.tmf.x5docpreview.api;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.x5docpreview.impl.PreviewConfig;
import com.tencent.tmf.x5docpreview.impl.PreviewUtils;

import java.io.File;

/**
 * 文件阅读视图.
 * 包含{@link com.github.barteksc.pdfviewer.PDFView}和{@link TbsReaderView}的集成。
 * 根据文件类型选择显示方式
 */
public class FileReaderView extends FrameLayout implements OnLoadCompleteListener,
        OnPageChangeListener, OnPageErrorListener, TbsReaderView.ReaderCallback {

    /**
     * show creates this only on the X5 path. On the PDF path it stays null, so stop then does
     * nothing.
     */
    private TbsReaderView mTbsReaderView;
    private PDFView mPDFView;
    private Logger logger = TMFBaseLoggerFactory.getLogger(PreviewConfig.TAG, "FileReaderView");

    /**
     * Defaults to false, which means the PDF view gets no scroll handle and the X5 bar is hidden.
     */
    private boolean isBarShow;
    private Context mContext;

    public FileReaderView(Context context) {
        this(context, null);
    }

    public FileReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * 获取X5 Tbs阅读器视图
     */
    private TbsReaderView getTbsReaderView(Context context) {
        return new TbsReaderView(context, this);
    }

    /**
     * 设置是否显示页码序号栏
     */
    public void setBarShow(boolean barShow) {
        isBarShow = barShow;
    }

    /**
     * 显示文件
     *
     * @param filePath 文件本地路径
     */
    public void show(final String filePath) {
        try {
            if (PreviewConfig.DEBUG) {
                logger.info("showFile filePath = " + filePath);
            }

            // A PDF that X5 supports takes the else branch like any other document. Non-PDF types
            // that X5 does not support also go to X5, where preOpen decides whether anything
            // opens.
            if (isPDF(filePath) && !isSupportFileType(filePath)) {
                //如果是X5不支持的PDF，采用AndroidPdfViewer显示
                mPDFView = new PDFView(mContext, null);
                // Each call adds a new child and keeps the earlier ones, so calling show again
                // stacks another renderer on top.
                addView(mPDFView);
                showPDFBySupportLibrary(filePath);
            } else {
                //其他情况采用X5显示
                mTbsReaderView = getTbsReaderView(mContext);
                addView(mTbsReaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                showFileByX5(filePath);
            }

        } catch (Exception e) {
            // Failures are only printed, and the frame is left empty or partly set up.
            e.printStackTrace();
        }
    }

    /**
     * 使用AndroidPdfViewer显示PDF
     */
    private void showPDFBySupportLibrary(String filePath) {
        if (mPDFView == null) {
            return;
        }
        if (PreviewConfig.DEBUG) {
            logger.info("PDF支持库打开! ");
        }

        // A scroll handle is created only when the bar is shown. Otherwise null is passed and the
        // PDF has no handle.
        DefaultScrollHandle defaultScrollHandle = isBarShow ? new DefaultScrollHandle(mContext) : null;
        mPDFView.fromUri(Uri.parse("file://" + filePath))
                .defaultPage(0)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(defaultScrollHandle)
                .spacing(10) // in dp
                .onPageError(this)
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
    }

    /**
     * 使用X5显示文件
     */
    private void showFileByX5(String filePath) {
        //隐藏页码栏
        hideX5Bar();

        // mkdir creates one directory level only. If it fails, the failure is logged in debug mode
        // and the open still goes ahead.
        File fileRoot = new File(PreviewConfig.BASE_TEMP_PATH);
        if (!fileRoot.exists()) {
            if (PreviewConfig.DEBUG) {
                logger.info("准备创建/TbsReaderTemp！");
            }
            boolean mkdir = fileRoot.mkdir();
            if (!mkdir && PreviewConfig.DEBUG) {
                logger.info("创建/TbsReaderTemp失败！");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", PreviewConfig.BASE_TEMP_PATH);
        // A fallback for direct calls; on the path through show the reader already exists here.
        if(mTbsReaderView == null){
            mTbsReaderView = new TbsReaderView(mContext,this);
        }
        // preOpen is given the file extension. When it returns false the file is not opened and
        // nothing is shown, and only a debug log records it.
        boolean bool = mTbsReaderView.preOpen(PreviewUtils.getFileType(filePath), false);
        if (PreviewConfig.DEBUG) {
            logger.info("preOpen bool = " + bool);
        }
        if (bool) {
            mTbsReaderView.openFile(bundle);
        }
    }

    /**
     * 停止显示
     */
    public void stop() {
        // Only the X5 reader has a stop step; a PDFView is left as it is.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }

    @Override
    public void onCallBackAction(Integer actionType, Object arg1, Object arg2) {

    }

    @Override
    public void loadComplete(int nbPages) {
        if (PreviewConfig.DEBUG) {
            logger.info("PDF加载完成! ");
        }
    }

    @Override
    public void onPageError(int page, Throwable t) {
        if (PreviewConfig.DEBUG) {
            logger.error("PDF加载失败: err", t);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * The comparison ignores case, so an extension such as PDF or Pdf also counts.
     */
    private boolean isPDF(String filePath) {
        return PreviewUtils.getFileType(filePath).equalsIgnoreCase("pdf");
    }

    /**
     * 判断是否X5能加载的格式
     */
    private boolean isSupportFileType(String filePath) {
        String fileType = PreviewUtils.getFileType(filePath);
        return TbsReaderView.isSupportExt(mContext, fileType);
    }

    /**
     * 不显示页码栏时，隐藏X5阅读器中添加的栏视图
     */
    private void hideX5Bar() {
        // Runs only when the bar is hidden and the reader exists. It waits for a FrameLayout to be
        // added to the reader, then waits for a matching child inside that layout. The matching
        // child is set to GONE and both listeners are removed, so children added later are not
        // checked.
        if (!isBarShow && mTbsReaderView != null) {
            mTbsReaderView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
                @Override
                public void onChildViewRemoved(View parent, View child) {

                }

                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof FrameLayout) {
                        final FrameLayout frameLayoutX5bar = (FrameLayout) child;
                        frameLayoutX5bar.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
                            @Override
                            public void onChildViewRemoved(View parent, View child) {

                            }

                            @Override
                            public void onChildViewAdded(View parent, View child) {
                                // The match uses the simple name of the child's runtime class. If
                                // no child ever matches, both listeners stay attached.
                                if (child != null && child.getClass().getSimpleName().equals("k")) {
                                    child.setVisibility(View.GONE);
                                    mTbsReaderView.setOnHierarchyChangeListener(null);
                                    frameLayoutX5bar.setOnHierarchyChangeListener(null);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

}
