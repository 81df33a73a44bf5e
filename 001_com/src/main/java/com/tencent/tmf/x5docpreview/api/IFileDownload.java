package com.tencent.tmf.x5docpreview.api;

/**
 * PreviewDocImpl holds one instance statically, so cancel() acts on the shared downloader.
 */
public interface IFileDownload {
    /**
     * 下载文件
     *
     * @param urlStr   文件下载路径
     * @param fileName 文件名
     * @param saveDir  文件保存目录名
     */
    void download(String urlStr, String fileName, String saveDir);

    /**
     * 设置文件下载进度监听
     */
    void setProgressListener(IFileLoadingListener fileLoadingListener);

    /**
     * 取消下载
     */
    void cancel();
}
