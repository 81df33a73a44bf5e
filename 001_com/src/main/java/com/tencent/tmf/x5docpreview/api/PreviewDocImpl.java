/*
 * Acts as the X5 DownloadListener for documents. When the web view starts a download, the file
 * name is guessed, and for PDFs or types the X5 reader supports, storage permission is requested
 * before a saved copy is opened or a new download starts. Opening a document means starting the
 * content activity with the path, name and URL as extras. shouldInterceptDoc opens an already
 * saved file directly and sets a flag so the next onDownloadStart is ignored. The downloader and
 * progress listener are static, so all instances share them and the most recently built instance
 * sets the downloader.
 */
package com.tencent.tmf.x5docpreview.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.x5docpreview.impl.DefaultFileDownloadImpl;
import com.tencent.tmf.x5docpreview.impl.PermissionActivity;
import com.tencent.tmf.x5docpreview.impl.PermissionCallback;
import com.tencent.tmf.x5docpreview.impl.PreviewConfig;
import com.tencent.tmf.x5docpreview.impl.PreviewUtils;
import com.tencent.tmf.x5docpreview.impl.ShowContentActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 用于拦截X5中的文档下载，
 * 如果X5中能打开，则使用X5打开，否则PDF使用Android PdfViewer打开
 */
public class PreviewDocImpl implements DownloadListener {
    private Logger logger = TMFBaseLoggerFactory.getLogger(PreviewConfig.TAG, "PreviewDocImpl");
    public static final String DEFAULT_DOWNLOAD_DIR = "tmf_x5_download";
    /**
     * Shared by every instance. Each construction replaces it, and the static cancel and listener
     * methods act on whichever downloader was set last.
     */
    private static IFileDownload mDownload;
    /**
     * Kept static so that a listener set before any instance exists can be handed to the
     * downloader in the constructor.
     */
    private static IFileLoadingListener mFileLoadingListener; //文件加载进度监听
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private WeakReference<Activity> mActivityWeakReference = null;
    private Context mContext;
    private Class<?> mContentActivity; //显示文件的Activity
    private DownloadListener mExtDownloadListener; //如果外部有自己实现的DownloadListener的监听
    /**
     * Set by shouldInterceptDoc and consumed by the next onDownloadStart, which then skips its
     * handling once.
     */
    private boolean isUseOffline = false;

    /**
     * The builder must have an activity set through with, because its application context is read
     * here and a null activity throws. Only the application context and a weak reference to the
     * activity are kept. When no content activity or downloader is given, the defaults are used.
     */
    public PreviewDocImpl(Builder build) {
        mActivityWeakReference = new WeakReference<>(build.mActivity);
        mContext = build.mActivity.getApplicationContext();
        this.mContentActivity = build.mContentActivity == null ? ShowContentActivity.class : build.mContentActivity;
        mDownload = build.mDownload == null ? DefaultFileDownloadImpl.getInstance(mContext) : build.mDownload;
        if (mFileLoadingListener != null) {
            mDownload.setProgressListener(mFileLoadingListener);
        }
        this.mExtDownloadListener = build.mExtDownloadListener;
    }

    /**
     * 权限检查
     */
    private void checkPermission(final String urlStr, final String fileName, final long length) {
        // From Android M on, permission is requested through PermissionActivity and the download
        // runs only in the granted callback. A rejection is only logged, and the document is not
        // opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionActivity.request(mContext, PERMISSIONS, new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    preDownload(urlStr, fileName, length);
                }

                @Override
                public void onPermissonReject(String rejectPermisson) {
                    logger.error("权限被拒绝: permission = " + rejectPermisson);
                }

                @Override
                public void shouldShowRational(String permission) {

                }
            });
        } else {
            preDownload(urlStr, fileName, length);
        }
    }

    /**
     * 在下载之前检查一下本地是否存在已下载文件,如果存在的文件不小于预期大小，则直接打开
     */
    private void preDownload(String urlStr, String fileName, long length) {
        // The file name comes from the server, so it is resolved under the download directory and
        // rejected if it would point outside it.
        String downloadDirectoryPath = PreviewUtils.getDownloadDir(mContext, DEFAULT_DOWNLOAD_DIR);
        File saveFile = new File(downloadDirectoryPath, fileName);
        File baseDir = new File(downloadDirectoryPath == null ? "" : downloadDirectoryPath);
        if (!isInsideDir(baseDir, saveFile)) {
            logger.error("invalid file name: " + fileName);
            return;
        }
        // A saved copy at least as long as expected is reused without going to the network. If the
        // given length is zero or below, any existing file with that name is reused.
        if (saveFile.exists() && saveFile.length() >= length) {
            //本地存在该文件并且大小不小于预期
            open(mContext, saveFile.getAbsolutePath(), fileName, urlStr);
        } else {
            // With no network the request ends here, and only a debug log records it.
            if (!PreviewUtils.checkNetwork(mContext)) {
                if (PreviewConfig.DEBUG) {
                    logger.info("无网络！");
                }
                return;
            }
            //立即下载
            performDownload(urlStr, fileName, DEFAULT_DOWNLOAD_DIR);
        }
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File dir, File file) {
        // Canonical paths are compared, so .. and links are resolved first. The separator is
        // appended so that a sibling sharing the prefix does not pass. With the directory /d/docs,
        // the name ../x.pdf resolves to /d/x.pdf and fails, and /d/docs2/x.pdf also fails against
        // /d/docs/. An IOException counts as outside.
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 进行下载
     */
    private void performDownload(String urlStr, String fileName, String downLoadSaveDir) {
        //开始下载
        open(mContext, null, fileName, urlStr);
        // The content activity was started just before this with a null path, so while the
        // download runs it has only the name and the URL.
        mDownload.download(urlStr, fileName, downLoadSaveDir);
    }

    /**
     * 使用本地缓存打开文件
     *
     * @param url      url链接
     * @param filePath 文件本地路径
     */
    public boolean shouldInterceptDoc(String url, String filePath, String contentDisposition, WebResourceResponse response) {
        // Returns false, so the caller falls back to normal loading, unless a response exists, X5
        // supports the URL's extension and the local file exists.
        if (response == null) {
            if (PreviewConfig.DEBUG) {
                logger.error("shouldInterceptDoc response == null");
            }
            return false;
        }
        //先判断能否被X5中TbsReaderView能够显示
        if (!isSupportFileType(url)) {
            if (PreviewConfig.DEBUG) {
                logger.error("shouldInterceptDoc not support file type");
            }
            return false;
        }

        //如果没找到本地文件
        if (!new File(filePath).exists()) {
            if (PreviewConfig.DEBUG) {
                logger.error("shouldInterceptDoc local file not exist");
            }
            return false;
        }

        //去猜文件名
        String fileName = PreviewUtils.guessFileName(url, contentDisposition, response.getMimeType());
        // A non-empty contentDisposition is parsed for the file name.
        if (TextUtils.isEmpty(contentDisposition)) {
           fileName = PreviewUtils.guessFileName(url, "", response.getMimeType());
        }

        open(mContext, filePath, fileName, url);
        // Marks that the document was served from local storage, so the next download the web view
        // reports is skipped once.
        isUseOffline = true;

        return true;
    }

    /**
     * The path may be null when a download is still pending.
     */
    private void open(final Context context, String path, String fileName, String downloadUrl) {
        try {
            Intent intent = new Intent(context, mContentActivity);
            intent.putExtra("file_path", path); //有需要显示的文件路径，那么就传给显示的Activity
            intent.putExtra("file_name", fileName);
            intent.putExtra("file_url", downloadUrl);
            // NEW_TASK is needed because the context here is the application context. A failed
            // launch is only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否PDF,从而区分使用TBS阅览还是AndroidPdfViewer阅览
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

        // The flag is cleared here, so only the one download right after an intercept is skipped.
        if (isUseOffline) {
            if (PreviewConfig.DEBUG) {
                logger.info("onDownLoadStart isUseOffline = " + isUseOffline);
            }
            isUseOffline = false;
        } else {
            if (PreviewConfig.DEBUG) {
                logger.info("onDownLoadStart url = " + url + ",mimeType=" + mimeType + " size=" + contentLength
                        + ",contentDisposition=" + contentDisposition + ",userAgent=" + userAgent);
            }
            String fileName = PreviewUtils.guessFileName(url, contentDisposition, mimeType);
            if (PreviewConfig.DEBUG) {
                logger.info("onDownLoadStart fileName = " + fileName);
            }

            boolean isSupport = isSupportFileType(fileName);
            // Both branches do the same thing, so the rule in effect is to download when X5
            // supports the type or the file is a PDF. Other types are not downloaded, but the
            // external listener is still notified.
            if (isPDF(fileName) && !isSupport) {
                //如果是X5不支持的PDF，采用AndroidPdfViewer显示
                checkPermission(url, fileName, contentLength);
            } else if (isSupport) {
                //如果X5支持，采用X5显示
                checkPermission(url, fileName, contentLength);
            }
            //通知外部监听方下载开始
            if (mExtDownloadListener != null) {
                // The guessed file name is passed in the contentDisposition argument, in place of
                // the original header.
                mExtDownloadListener.onDownloadStart(url, userAgent, fileName, mimeType, contentLength);
            }
        }
    }

    /**
     * 设置文件加载进度监听
     */
    public static void setProgressListener(IFileLoadingListener fileLoadingListener) {
        // If no instance has been constructed yet, the listener is attached when one is.
        mFileLoadingListener = fileLoadingListener;
        // When a downloader already exists, the listener is attached to it right away.
        if (mDownload != null) {
            mDownload.setProgressListener(fileLoadingListener);
        }

    }

    /**
     * 取消文件加载
     */
    public static void cancelLoading() {
        // Does nothing before the first instance has been built.
        if (mDownload != null) {
            mDownload.cancel();
        }
    }


    /**
     * 判断是否X5能加载的格式
     */
    private boolean isSupportFileType(String filePath) {
        String fileType = PreviewUtils.getFileType(filePath);
        // X5 is asked about support by extension, using the stored application context.
        boolean isSupport = TbsReaderView.isSupportExt(mContext, fileType);
        if (PreviewConfig.DEBUG) {
            logger.info("isSupportFileType fileType " + fileType + " is supported ? " + isSupport);
        }
        return isSupport;
    }

    private boolean isPDF(String url) {
        String fileType = PreviewUtils.getFileType(url);

        // The comparison ignores case, so a .PDF extension matches.
        return fileType.equalsIgnoreCase("pdf");
    }

    /**
     * 建造者
     */
    public static class Builder {
        /**
         * Required, because construction reads this activity and throws when with was never
         * called.
         */
        private Activity mActivity;
        private IFileDownload mDownload;
        private Class<?> mContentActivity; //显示文件的Activity
        private DownloadListener mExtDownloadListener; //如果外部有自己实现的DownloadListener的监听

        /**
         * 外部传入Activity
         */
        public Builder with(Activity activity) {
            this.mActivity = activity;
            return this;
        }

        /**
         * 用来设置显示文件的Activity
         *
         * @param contentActivity 外部传入显示文件的Activity
         */
        public Builder setContentActivity(Class<?> contentActivity) {
            // A null class keeps the default content activity.
            this.mContentActivity = contentActivity;
            return this;
        }

        /**
         * 设置外部下载监听
         */
        public Builder setExtDownloadListener(DownloadListener extDownloadListener) {
            // This listener is notified after this class's own handling, whatever the file type.
            this.mExtDownloadListener = extDownloadListener;
            return this;
        }


        /**
         * Each call builds a new instance, and that instance replaces the shared downloader.
         */
        public PreviewDocImpl create() {
            return new PreviewDocImpl(this);
        }
    }
}
