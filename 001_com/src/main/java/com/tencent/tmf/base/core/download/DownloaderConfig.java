/*
 * Immutable settings that can be built only through Builder, since the constructor is
 * package-private; debug defaults to false.
 */
package com.tencent.tmf.base.core.download;

/** Settings given to Downloader.init. */
public class DownloaderConfig {
    final boolean debug;

    DownloaderConfig(Builder builder) {
        this.debug = builder.debug;
    }

    public static class Builder {
        boolean debug;

        /**
         * Returns the same builder so calls can be chained.
         */
        public Builder enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public DownloaderConfig build() {
            return new DownloaderConfig(this);
        }
    }
}
