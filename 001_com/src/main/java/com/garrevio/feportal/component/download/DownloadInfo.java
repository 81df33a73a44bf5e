/*
 * A plain mutable record for one DOWNLOAD_INFO row. DownloadInfoDao fills it from a cursor in
 * column order and writes it back from its public fields, storing every value as text, size and
 * time included. id stays null until insert sets it. Later updates and deletes match by id when it
 * is present, otherwise by key.
 */
package com.garrevio.feportal.component.download;

/**
 * One row of the download list (table DOWNLOAD_INFO): what a download was, where it went and how far it got.
 */
public class DownloadInfo {
    public Long id;
    public String url;
    public String key;
    public String filePath;
    public String fileName;
    public String parentPath;
    public String category;
    public String startTime;
    public String fileSize;
    public String status;

    public DownloadInfo() {
    }

    public DownloadInfo(Long id, String url, String key, String filePath, String fileName, String parentPath,
                        String category, String startTime, String fileSize, String status) {
        this.id = id;
        this.url = url;
        this.key = key;
        this.filePath = filePath;
        this.fileName = fileName;
        this.parentPath = parentPath;
        this.category = category;
        this.startTime = startTime;
        this.fileSize = fileSize;
        this.status = status;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
