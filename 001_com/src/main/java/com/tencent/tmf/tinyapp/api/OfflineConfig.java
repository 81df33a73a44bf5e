package com.tencent.tmf.tinyapp.api;

import java.util.concurrent.ExecutorService;

/**
 * 离线更新配置.
 *
 */
public class OfflineConfig {
    /**
     * 自定义上报接口.
     */
    public IReporter reporter;
    /**
     * 自定义HTTP获取更新信息.
     */
    public IUpdateInfoGetter updateInfoGetter;
    /**
     * productId.
     */
    public int productId;
    /**
     * 自定义BSDiff.
     */
    public IBsPatch bsPatch;
    /**
     * 自定义NetworkChannel.
     */
    public INetworkChannel networkChannel;
    /**
     * 是否下载前删除旧离线包.
     */
    public boolean deleteOldBizBeforeDownload;
    /**
     * 是否fallback离线包.
     */
    public boolean fallbackEnable;
    /**
     * 是否push时，只在WiFi下更新.
     */
    public boolean autoDownloadOnlyInWiFi;
    /**
     * 选择保存离线包的sdcard.
     */
    public boolean storeInSDCard;
    /**
     * 是否快速校验.
     */
    public boolean quickVerify;
    /**
     * 自定义线程池.
     */
    public ExecutorService threadPool;

    /**
     * 由Builder创建配置.
     */
    public OfflineConfig(Builder builder) {
        reporter = builder.reporter;
        networkChannel = builder.networkChannel;
        updateInfoGetter = builder.updateInfoGetter;
        bsPatch = builder.bsPatch;
        productId = builder.productId;
        deleteOldBizBeforeDownload = builder.deleteOldBizBeforeDownload;
        fallbackEnable = builder.fallbackEnable;
        autoDownloadOnlyInWiFi = builder.autoDownloadOnlyInWiFi;
        storeInSDCard = builder.storeInSDCard;
        quickVerify = builder.quickVerify;
        threadPool = builder.threadPool;
    }

    /**
     * builder.
     *
     * @param reporter reporter
     * @param channel networkChannel
     * @param bsPatch bsPatch
     * @return Builder
     */
    public static Builder builder(IReporter reporter, INetworkChannel channel, IBsPatch bsPatch) {
        return new Builder(reporter, channel, bsPatch);
    }

    /**
     * builder.
     *
     * @param reporter reporter
     * @param productId productId
     * @param bsPatch bsPatch
     * @return Builder
     */
    public static Builder builder(IReporter reporter, int productId, IBsPatch bsPatch) {
        return new Builder(reporter, productId, bsPatch);
    }

    /**
     * builder.
     *
     */
    public static class Builder {
        private IReporter reporter;
        private int productId;
        private IUpdateInfoGetter updateInfoGetter;
        private INetworkChannel networkChannel;
        private IBsPatch bsPatch;
        // true: 下载前删除老业务
        private boolean deleteOldBizBeforeDownload = true;
        // true: 开启fallback
        private boolean fallbackEnable = false;
        // true: 只在WiFi下才自动下载
        private boolean autoDownloadOnlyInWiFi = true;
        // true: 保存在SD卡
        private boolean storeInSDCard = false;
        // true: 快速校验
        private boolean quickVerify = true;
        // 使用自定义线程池
        private ExecutorService threadPool;

        /**
         * 构造.
         *
         * @param reporter reporter
         * @param productId productId
         * @param bsPatch bsPatch
         */
        private Builder(IReporter reporter, int productId, IBsPatch bsPatch) {
            this.reporter = reporter;
            this.productId = productId;
            this.bsPatch = bsPatch;
        }

        /**
         * 构造.
         *
         * @param reporter reporter
         * @param networkChannel networkChannel
         * @param bsPatch bsPatch
         */
        private Builder(IReporter reporter, INetworkChannel networkChannel, IBsPatch bsPatch) {
            this.reporter = reporter;
            this.networkChannel = networkChannel;
            this.bsPatch = bsPatch;
        }

        /**
         * 自定义HTTP获取更新.
         *
         * @param updateInfoGetter updateInfoGetter
         * @return Builder
         */
        public Builder updateInfoGetter(IUpdateInfoGetter updateInfoGetter) {
            this.updateInfoGetter = updateInfoGetter;
            return this;
        }

        /**
         * productId.
         *
         * @param productId productId
         * @return Builder
         */
        public Builder productId(int productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 更新前是否删除旧包.
         *
         * @param deleteOldBizBeforeDownload deleteOldBizBeforeDownload
         * @return Builder
         */
        public Builder deleteOldBizBeforeDownload(boolean deleteOldBizBeforeDownload) {
            this.deleteOldBizBeforeDownload = deleteOldBizBeforeDownload;
            return this;
        }

        /**
         * 是否开启fallback.
         *
         * @param fallbackEnable fallbackEnable
         * @return Builder
         */
        public Builder fallbackEnable(boolean fallbackEnable) {
            this.fallbackEnable = fallbackEnable;
            return this;
        }

        /**
         * 是否仅wifi下自动更新.
         *
         * @param autoDownloadOnlyInWiFi autoDownloadOnlyInWiFi
         * @return Builder
         */
        public Builder autoDownloadOnlyInWiFi(boolean autoDownloadOnlyInWiFi) {
            this.autoDownloadOnlyInWiFi = autoDownloadOnlyInWiFi;
            return this;
        }

        /**
         * 下载离线包到SD卡.
         *
         * @param storeInSDCard storeInSDCard
         * @return Builder
         */
        public Builder storeInSDCard(boolean storeInSDCard) {
            this.storeInSDCard = storeInSDCard;
            return this;
        }

        /**
         * 下载离线包时是否快速校验.
         *
         * @param quickVerify quickVerify
         * @return Builder
         */
        public Builder quickVerify(boolean quickVerify) {
            this.quickVerify = quickVerify;
            return this;
        }

        /**
         * 自定义线程池.
         *
         * @param threadPool threadPool
         * @return Builder
         */
        public Builder threadPool(ExecutorService threadPool) {
            this.threadPool = threadPool;
            return this;
        }

        /**
         * 创建.
         *
         * @return OfflineConfig
         */
        public OfflineConfig build() {
            return new OfflineConfig(this);
        }
    }
}
