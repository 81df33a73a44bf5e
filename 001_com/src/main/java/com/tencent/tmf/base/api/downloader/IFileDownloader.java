package com.tencent.tmf.base.api.downloader;

import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;

public interface IFileDownloader {

    /**
     * 文件下载接口
     *
     * @param downloadInfo 下载任务的详细信息
     * @param callback     下载回调
     * @return the id of the download, -1 if it fails
     */
    int download(DownloadConfig downloadInfo, DownloadCallback callback);

    /**
     *  取消下载任务
     *
     * @param downloadId the download to be cancelled
     */
    void cancel(int downloadId);
}
