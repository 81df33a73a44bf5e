/*
 * Holds the offline package settings and is created only through Builder. Each of the two factory
 * methods fixes the reporter and the patcher, plus either a network channel or a product id.
 * Optional setters adjust the rest, and build copies every value into a new config. Once built,
 * most fields are public and can still be changed directly, while the public key and the
 * check-on-load flag are readable only through getters.
 */
package com.tencent.tmf.weboffline.api;

import java.util.concurrent.ExecutorService;

/**
 * 离线包配置参数
 */

public class OfflineConfig {
    public IReporter reporter;
    public INetworkChannel networkChannel;
    public IUpdateInfoGetter updateInfoGetter;
    public IBsPatch bsPatch;
    /**
     * Stays 0 when the channel-based builder is used and productId is never called.
     */
    public int productId;
    public boolean deleteOldBizBeforeDownload;
    public boolean fallbackEnable;
    public boolean storeInSDCard;
    public boolean quickVerify;
    public ExecutorService threadPool;
    /**
     * The field and its getter keep the publick spelling, while the builder setter is named
     * publicKey.
     */
    private String publickKey;

    private boolean isCheckUpdateOnLoadUrl;

    public String getPublickKey() {
        return publickKey;
    }

    public boolean isCheckUpdateOnLoadUrl() {
        return isCheckUpdateOnLoadUrl;
    }

    /**
     * Copies each value, so later builder calls do not change a config that is already built.
     */
    private OfflineConfig(Builder builder) {
        reporter = builder.reporter;
        networkChannel = builder.networkChannel;
        updateInfoGetter = builder.updateInfoGetter;
        bsPatch = builder.bsPatch;
        productId = builder.productId;
        deleteOldBizBeforeDownload = builder.deleteOldBizBeforeDownload;
        fallbackEnable = builder.fallbackEnable;
        storeInSDCard = builder.storeInSDCard;
        quickVerify = builder.quickVerify;
        threadPool = builder.threadPool;
        publickKey = builder.publickKey;
        isCheckUpdateOnLoadUrl = builder.isCheckUpdateOnLoadUrl;

    }


    /**
     * Channel-based setup; a product id can still be added with productId.
     */
    public static Builder builder(IReporter reporter, INetworkChannel networkChannel, IBsPatch bsPatch) {
        return new Builder(reporter, networkChannel, bsPatch);
    }

    /**
     * Product-id setup; networkChannel stays null because the builder has no setter for it.
     */
    public static Builder builder(IReporter reporter, int productId, IBsPatch bsPatch) {
        return new Builder(reporter, productId, bsPatch);
    }

    /**
     * By default, deleting the old business before download, quick verify and checking for updates
     * on URL load are on, while fallback and SD card storage are off. The getter, thread pool and
     * key start null.
     */
    public static class Builder {
        private IReporter reporter;
        private INetworkChannel networkChannel;
        private IUpdateInfoGetter updateInfoGetter;
        private IBsPatch bsPatch;
        private int productId;
        private boolean deleteOldBizBeforeDownload = true;
        private boolean fallbackEnable = false;
        private boolean storeInSDCard = false;
        private boolean quickVerify = true;
        private boolean isCheckUpdateOnLoadUrl = true;
        private ExecutorService threadPool;
        private String publickKey;

        private Builder(IReporter reporter, int productId, IBsPatch patch) {
            this.reporter = reporter;
            this.productId = productId;
            this.bsPatch = patch;
        }

        private Builder(IReporter reporter, INetworkChannel networkChannel, IBsPatch patch) {
            this.reporter = reporter;
            this.networkChannel = networkChannel;
            this.bsPatch = patch;
        }

        public Builder updateInfoGetter(IUpdateInfoGetter updateInfoGetter) {
            this.updateInfoGetter = updateInfoGetter;
            return this;
        }


        public Builder productId(int productId) {
            this.productId = productId;
            return this;
        }

        public Builder deleteOldBizBeforeDownload(boolean delete) {
            this.deleteOldBizBeforeDownload = delete;
            return this;
        }

        public Builder fallbackEnable(boolean fallbackEnable) {
            this.fallbackEnable = fallbackEnable;
            return this;
        }

        public Builder storeInSDCard(boolean storeInSDCard) {
            this.storeInSDCard = storeInSDCard;
            return this;
        }

        public Builder quickVerify(boolean quickVerify) {
            this.quickVerify = quickVerify;
            return this;
        }

        public Builder threadPool(ExecutorService executorService) {
            this.threadPool = executorService;
            return this;
        }

        public Builder publicKey(String publickKey) {
            this.publickKey = publickKey;
            return this;
        }

        public Builder isCheckUpdateOnLoadUrl(boolean isCheckUpdateOnLoadUrl) {
            this.isCheckUpdateOnLoadUrl = isCheckUpdateOnLoadUrl;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several.
         */
        public OfflineConfig build() {
            return new OfflineConfig(this);
        }
    }
}
