package com.tencent.qqlive.mediaplayer.api;

/**
 * Video SDK stand-in: facts of a played video from the SDK's server; ADPageInfo is the page an ad
 * links to.
 */
public class TVK_NetVideoInfo {
    public static class ADPageInfo {
        private String mLoadUrl;

        public String getmLoadUrl() {
            return mLoadUrl;
        }

        public void setmLoadUrl(String url) {
            mLoadUrl = url;
        }
    }
}
