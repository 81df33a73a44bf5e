/*
 * Collects the settings for a DownloadTask2 and passes itself to the package-private task
 * constructor in build; unset fields stay null or zero, priority starts at MEDIUM, and zero
 * timeouts make the task use DownloadConfig2 values.
 */
package com.tencent.tmf.base.download.request;

import com.tencent.tmf.base.core.download.DownloadPriority;

import java.util.HashMap;
import java.util.List;

public class DownloadTaskBuilder {

    String url;
    String saveDirectory;
    String fileName;

    HashMap<String, List<String>> headers;

    DownloadPriority priority = DownloadPriority.MEDIUM;

    Object tag;

    int connectTimeout;
    int readTimeout;
    String userAgent;

    public DownloadTaskBuilder(String url, String saveDirectory, String fileName) {
        this.url = url;
        this.saveDirectory = saveDirectory;
        this.fileName = fileName;
    }

    public DownloadTask2 build() {
        return new DownloadTask2(this);
    }

}
