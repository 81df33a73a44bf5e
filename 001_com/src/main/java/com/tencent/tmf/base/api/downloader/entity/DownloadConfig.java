/*
 * Holds one download request: the source URL, the directory to save into and the file name, each
 * set by the constructor and only read afterwards.
 */
package com.tencent.tmf.base.api.downloader.entity;

public class DownloadConfig {
    private String url;
    private String downloadPath;
    private String fileName;

    public DownloadConfig( String url, String downloadPath, String fileName) {
        this.url = url;
        this.downloadPath = downloadPath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public String getFileName() {
        return this.fileName;
    }
}
