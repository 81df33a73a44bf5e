/*
 * Plain holder for one cache key string, with no methods.
 */
package shark;

public final class SharkCacheEntry {

    String cachedKey;
}
