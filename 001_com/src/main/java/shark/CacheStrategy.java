/*
 * Defines five fixed cache policies as anonymous subclasses. Each policy answers four yes/no
 * questions about Glide DataSource and EncodeStrategy values: whether source data may be cached,
 * whether decoded resources may be cached, whether a source counts as remote, and whether a
 * finished load is cacheable. The constants hold no fields, so callers pick one constant and only
 * query it, with no setup or call order required.
 */
package shark;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;

public abstract class CacheStrategy {
    /**
     * Answers false to every query, whatever the arguments.
     */
    public static final CacheStrategy NONE = new CacheStrategy() {
        @Override
        public boolean isDataCacheable() {
            return false;
        }

        @Override
        public boolean isResourceCacheable() {
            return false;
        }

        @Override
        public boolean isRemoteSource(DataSource dataSource) {
            return false;
        }

        @Override
        public boolean isCacheable(boolean isFromAlternateCacheKey,
                                   DataSource dataSource, EncodeStrategy resourceType) {
            return false;
        }
    };

    /**
     * Reports resources, not data, as cacheable, and treats every source except the data disk
     * cache and memory cache as remote. Its isCacheable always returns false.
     */
    public static final CacheStrategy DATA_ONLY = new CacheStrategy() {
        @Override
        public boolean isDataCacheable() {
            return false;
        }

        @Override
        public boolean isResourceCacheable() {
            return true;
        }

        @Override
        public boolean isRemoteSource(DataSource dataSource) {
            // For example, REMOTE and LOCAL give true here, while DATA_DISK_CACHE and MEMORY_CACHE
            // give false.
            return dataSource != DataSource.DATA_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }

        @Override
        public boolean isCacheable(boolean isFromAlternateCacheKey,
                                   DataSource dataSource, EncodeStrategy resourceType) {
            return false;
        }
    };

    /**
     * Reports data, not resources, as cacheable and no source as remote. Its isCacheable ignores
     * the alternate-key flag and the encode strategy.
     */
    public static final CacheStrategy RESOURCE_ONLY = new CacheStrategy() {
        @Override
        public boolean isDataCacheable() {
            return true;
        }

        @Override
        public boolean isResourceCacheable() {
            return false;
        }

        @Override
        public boolean isRemoteSource(DataSource dataSource) {
            return false;
        }

        @Override
        public boolean isCacheable(boolean isFromAlternateCacheKey,
                                   DataSource dataSource, EncodeStrategy resourceType) {
            // A load counts as cacheable unless it came from the resource disk cache or memory, so
            // REMOTE, LOCAL and DATA_DISK_CACHE all give true.
            return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }
    };

    /**
     * Allows both caches and counts only REMOTE as a remote source. Its isCacheable answers
     * exactly as RESOURCE_ONLY's does.
     */
    public static final CacheStrategy REMOTE_FIRST = new CacheStrategy() {
        @Override
        public boolean isDataCacheable() {
            return true;
        }

        @Override
        public boolean isResourceCacheable() {
            return true;
        }

        @Override
        public boolean isRemoteSource(DataSource dataSource) {
            return dataSource == DataSource.REMOTE;
        }

        @Override
        public boolean isCacheable(boolean isFromAlternateCacheKey,
                                   DataSource dataSource, EncodeStrategy resourceType) {
            return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }
    };

    /**
     * Gives the same first three answers as REMOTE_FIRST but narrows isCacheable to transformed
     * resources.
     */
    public static final CacheStrategy TRANSFORMED_REMOTE = new CacheStrategy() {
        @Override
        public boolean isDataCacheable() {
            return true;
        }

        @Override
        public boolean isResourceCacheable() {
            return true;
        }

        @Override
        public boolean isRemoteSource(DataSource dataSource) {
            return dataSource == DataSource.REMOTE;
        }

        // With resourceType TRANSFORMED, a DATA_DISK_CACHE load is cacheable only when the
        // alternate-key flag is true, and a LOCAL load is always cacheable. A REMOTE load is never
        // cacheable, and neither is any result whose encode strategy is SOURCE or NONE.
        @Override
        public boolean isCacheable(boolean isFromAlternateCacheKey,
                                   DataSource dataSource, EncodeStrategy resourceType) {
            // Only transformed resources from the data disk cache (alternate key) or from local sources
            return ((isFromAlternateCacheKey && dataSource == DataSource.DATA_DISK_CACHE)
                    || dataSource == DataSource.LOCAL)
                    && resourceType == EncodeStrategy.TRANSFORMED;
        }
    };

    /**
     * Each constant overrides all four queries, so every answer depends only on the arguments
     * passed in.
     */
    public abstract boolean isRemoteSource(DataSource dataSource);

    public abstract boolean isCacheable(boolean fromAlternateCacheKey, DataSource dataSource,
                                        EncodeStrategy resourceType);

    public abstract boolean isDataCacheable();

    public abstract boolean isResourceCacheable();

}
