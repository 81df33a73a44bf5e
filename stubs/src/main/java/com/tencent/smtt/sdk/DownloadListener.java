/* Stand-in for the web SDK's com.tencent.smtt.sdk.DownloadListener (the maker's library, not served). */
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
