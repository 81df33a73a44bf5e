/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.DownloadListener (the maker's library, not
 * served): the core's download events of a web view. */
package com.tencent.smtt.export.external.interfaces;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

    void onDownloadStart(String url, String method, byte[] postData, String userAgent, String contentDisposition,
                         String mimeType, long contentLength, String referUrl, String urlBeforeRedirect);

    void onDownloadVideo(String url, long videoSize, int quality);
}
