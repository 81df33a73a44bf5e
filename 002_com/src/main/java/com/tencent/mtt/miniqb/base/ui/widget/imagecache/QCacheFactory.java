/*
 * Keeps one image cache per name for the whole process and works out each cache's limits. Limits
 * are looked up in the static cacheProps table under keys of the form "cache." + name + suffix.
 * Any name or suffix missing from the table falls back to a DEFAULT_ constant, so only "qimage"
 * gets overridden values. The L1 memory limit needs a Context, so it is computed once, on the
 * first getCache or getL1MaxSize call. getCache builds and registers a QImageCache; the other
 * synchronized static methods read or edit that registry.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.content.Context;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QCacheFactory {
	
	/**
	 * Registry of built caches by name; only the class-synchronized static methods below touch it.
	 */
	static Map<String , QCache> caches = new HashMap<String , QCache>();
	
    public static final long SECOND = 1000;
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;
    public static final long WEEK = DAY * 7;
    
    public static final long KILO = 1024;
    public static final long MILLION = KILO * KILO;
    
    public static final long DEFAULT_L1_MAX_SIZE = 2 * MILLION; // 2MB
    public static final long DEFAULT_L1_ENABLE = 1; // 启用L1缓存
    
    public static final long DEFAULT_L2_MAX_LIFETIME = WEEK; // 1个星期
    /**
     * Evaluated once at class load, so inserting or removing an SD card later does not change it.
     */
    public static final long DEFAULT_L2_MAX_SIZE = FileUtils.hasSDcard()? (10 * MILLION) : (5 * MILLION); // 有SD卡时10MB，否则5MB
    public static final long DEFAULT_L2_ENABLE = 1; // 启用L2缓存
    public static final long DEFAULT_L2_RAWDATA_SIZE = 0; // L2缓存Rawdata最大限制
       
    
	//缓存名称
	public static final String CACHE_QIMAGE = "qimage";
		
	/**
	 * Per-cache overrides that beat the DEFAULT_ constants: for example, qimage's L2 lifetime is 3
	 * days instead of a week, and its L2 size is 10MB whether or not an SD card exists.
	 */
	static final Map<String, Long> cacheProps;
	static {
		cacheProps = new HashMap<String, Long>();
		cacheProps.put("cache."+CACHE_QIMAGE+".l1enable", DEFAULT_L1_ENABLE);
		cacheProps.put("cache."+CACHE_QIMAGE+".l2enable", DEFAULT_L2_ENABLE);
		cacheProps.put("cache."+CACHE_QIMAGE+".l2rawdatasize", DEFAULT_L1_MAX_SIZE);
		cacheProps.put("cache."+CACHE_QIMAGE+".l2size", 10 * MILLION);
		cacheProps.put("cache."+CACHE_QIMAGE+".l2lifetime", 3 * DAY); // 3 days
	}

	QCacheFactory() {
		
	}
	
	/**
	 * Maps heap size in MB and the shorter screen side to an L1 budget. A 256MB heap with a 1080px
	 * side gives 32MB, and 128MB with 720px gives 14MB. 128MB with 480px falls through to 7MB, and
	 * under 40MB gives 4MB.
	 */
	static long getMemCacheUpper(Context applicationContext){
		int memoryClass = (int)(Runtime.getRuntime().maxMemory()/MILLION);

		int w=GdiMeasureImpl.getScreenWidth(applicationContext);
		int h=GdiMeasureImpl.getScreenHeight(applicationContext);
		int scrMinWH=Math.min(w, h);
		final long mb=1048576L;
		if(memoryClass > 90)
		{
			if(scrMinWH>=1080&&memoryClass>180){
				return 32*mb;
			}
			else if(scrMinWH>=720){
				return 14*mb;
			}
		}
		if(memoryClass >= 40 )
		{			
				return 7*mb;
		}
		
		return 4*mb;
	}
	
	
	
	static long getCacheProperty( String cacheName , String propname , long defaultValue ){
		
		// propname must carry its leading dot: "qimage" plus ".l2size" gives
		// "cache.qimage.l2size".
		String key = "cache."+cacheName+propname;
		Long result = cacheProps.get(key);
		if( result != null )
			return result.longValue();
		return defaultValue;
	}
	
	public static long getL1Enable( String cacheName ){
		
		return getCacheProperty(cacheName , ".l1enable" , DEFAULT_L1_ENABLE );
	}
	/**
	 * Set once the qimage l1size entry has been stored; getCache and getL1MaxSize both check and
	 * set it under mLock.
	 */
	public static boolean mIsL1sizeInit = false;
    public static Object mLock = new Object();
    public static long getL1MaxSize(Context applicationContext, String cacheName ){
		
    	// 这里根据当前系统的最大内存和屏幕尺寸来确定图片内存缓存的上限（32MB、14MB、7MB或4MB）
        synchronized (mLock) {
            if( !mIsL1sizeInit ){
                cacheProps.put("cache."+CACHE_QIMAGE+".l1size", getMemCacheUpper(applicationContext));
                mIsL1sizeInit = true;
            }
        }
		return getCacheProperty(cacheName , ".l1size" , DEFAULT_L1_MAX_SIZE );
	}
	
	public static long getL2Enable( String cacheName ){
		
		return getCacheProperty(cacheName , ".l2enable" , DEFAULT_L2_ENABLE );
	}

	public static long getL2RawDataSize( String cacheName ){
		
		return getCacheProperty(cacheName , ".l2rawdatasize" , DEFAULT_L2_RAWDATA_SIZE );
	}
	
	public static long getL2MaxSize( String cacheName ){
		
		return getCacheProperty(cacheName , ".l2size" , DEFAULT_L2_MAX_SIZE );
	}

	public static long getL2MaxLifetime( String cacheName ){
		
		return getCacheProperty(cacheName , ".l2lifetime" , DEFAULT_L2_MAX_LIFETIME );
	}
	
	/**
	 * Returns a snapshot array, so callers can iterate it while caches are added or destroyed.
	 */
	public static synchronized QCache[] getAllCaches(){
		List<QCache> list = new ArrayList<QCache>();
		for( QCache cache : caches.values() ){
			list.add( cache );
		}
		return list.toArray( new QCache[list.size()] );
	}

	public static synchronized QCache getCache(Context applicationContext,String name ){
        synchronized (mLock) {
            if( !mIsL1sizeInit ){
                cacheProps.put("cache."+CACHE_QIMAGE+".l1size", getMemCacheUpper(applicationContext));
                mIsL1sizeInit = true;
            }
        }
		// A name already built returns the same instance, and the Context passed in is then
		// ignored.
		QCache result = caches.get( name );
		if( result != null ){
			return result;
		}
		
		long l1Enable = getL1Enable( name );
		long l1MaxSize = getL1MaxSize( applicationContext , name );
		long l2Enable = getL2Enable( name );
		long l2RawDataSize = getL2RawDataSize( name );
		long l2MaxSize = getL2MaxSize( name );
		long l2MaxLifetime = getL2MaxLifetime( name );
		
		// enableL1 and enableL2 return the same object, so both levels are configured in one
		// chain; a level whose enable value is 0 stays unset.
		result = new QImageCache(name)
			.enableL1(l1Enable, l1MaxSize)
			.enableL2(applicationContext,l2Enable, l2RawDataSize, l2MaxSize, l2MaxLifetime);
		
		caches.put(name, result);
		
		return result;
	}

	/**
	 * Unregisters the cache first, then clears both of its levels, which recycles its L1 bitmaps.
	 */
	public static synchronized void destroyCache( String name ){
		QCache cache = caches.remove( name );
		if( cache != null ){
			cache.clear();
		}
	}
	
	/**
	 * Empties the disk level of every registered cache and leaves their in-memory images alone.
	 */
	public static synchronized void clearL2Caches(){
		Set<String> keys = caches.keySet();
		for( String key : keys ){
			QCache cache = caches.get( key );
			cache.clearL2Dir();
		}
	}
	
	/**
	 * Asks every registered cache to cut its L1 back to 40% of its limit.
	 */
	public static synchronized void shrinkCaches(){
		Set<String> keys = caches.keySet();
		for( String key : keys ){
			QCache cache = caches.get( key );
			cache.shrinkCacheWhenOOM();
		}
	}
}
