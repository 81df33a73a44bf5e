/*
 * Two-level image cache. L1 is an in-memory LRU of decoded QImage objects. L2 is built with a
 * Context plus raw-data size, total size and lifetime limits, and it takes raw bytes. Construct
 * the cache, then call enableL1 and enableL2; until then both levels count as disabled, and
 * operations return null, false or do nothing. Reads check L1 first, then decode from L2 and copy
 * the result into L1. put, get, remove and clear are synchronized on the instance, so those calls
 * see both levels change together.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.content.Context;

import com.evlabex.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.io.File;
import java.util.Collection;

public class QImageCache implements QCache{

    static final String TAG = "QImageCache";
	
	String mName;
	
    /**
     * False until enableL1 runs with a non-zero value; mL1cache is read only while this is true.
     */
    boolean mL1Enable;
    QImageL1Cache mL1cache;
	
    boolean mL2Enable;
    QImageL2Cache mL2cache;
    
    public QImageCache( String name )
    {
    	mName = name;
    }
    
    public QImageCache enableL1( long l1Enable , long maxsize ){
    	
    	mL1Enable = l1Enable != 0;
    	if( mL1Enable ){
    		mL1cache = new QImageL1Cache(mName , maxsize);
    	}
    	
    	return this;
    }

    public QImageCache enableL2( Context applicationContext,long l2Enable , long l2RawDataSize , long l2MaxSize , long l2MaxLifetime ){
    	
    	mL2Enable = l2Enable != 0;
    	if( mL2Enable ){
    		mL2cache = new QImageL2Cache(applicationContext, mName , l2RawDataSize , l2MaxSize , l2MaxLifetime );
    	}
    	
    	return this;
    }

    /**
     * With L2 enabled, the bytes go only to L2, and L1 is filled later by get. Only an L1-only
     * cache decodes here, and that decode has no target size. The resulting image has no params,
     * so get reuses it for any requested size.
     */
    public synchronized void put(String key, byte[] value )
    {
		if(mL2Enable) {
			mL2cache.put(key, value);
		} else if (mL1Enable) {
			QImage qimage = null;
			try {
				qimage = new QImage(value);						
			} catch (OutOfMemoryError e) {
				shrinkCacheWhenOOM();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(qimage != null) {
				mL1cache.put( key, qimage);
			}
		}
    	
    }

    public synchronized QImage get(String key, int reqWidth , int reqHeight , boolean needCrop , int cropMode)
    {
    	QImage qImage = null;
    	if(mL1Enable) {
    		qImage = mL1cache.get(key);
    		if(qImage != null) {
    			// A cached image is reused only if it was decoded for the same width, height and
    			// crop mode. An image without params, or a request with a non-positive size,
    			// reuses whatever is cached. A mismatch is reloaded from L2.
    			if(reqWidth > 0 && reqHeight > 0) {
    				QImageParams qip = qImage.getImageParams();
    				if(qip != null) {
    					if(reqWidth != qip.mWidth || reqHeight != qip.mHeight || cropMode != qip.mCropMode) {
    						qImage = null;
    					}
    				}
    			}
    		}
    	}
    	
    	if(qImage == null) {
    		if(mL2Enable) {
    			try{
    	    		// L2 errors are swallowed, so a failed decode reads as a miss and get returns
    	    		// null.
    	    		qImage = mL2cache.get(key, reqWidth , reqHeight , needCrop , cropMode);
    			}catch(OutOfMemoryError e){
    				shrinkCacheWhenOOM();
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
			// Storing under the same key replaces, and recycles, whatever image L1 held for that
			// key, including one just rejected for a size mismatch.
			if(mL1Enable && qImage != null) {
    				mL1cache.put(key, qImage);
    			}
    		}
    	}
        LogUtils.d("QImageCache", toString() );
    	
    	return qImage;
    }
    
    /**
     * Same L1 lookup and size check as get, but it never reaches L2, so a miss or mismatch returns
     * null without decoding.
     */
    public synchronized QImage getFromL1( String key , int reqWidth , int reqHeight , boolean needCrop , int cropMode){
    	QImage qImage = null;
    	if(mL1Enable) {
    		qImage = mL1cache.get( key );
    		if(qImage != null) {
    			if(reqWidth > 0 && reqHeight > 0) {
    				QImageParams qip = qImage.getImageParams();
    				if(qip != null) {
    					if(reqWidth != qip.mWidth || reqHeight != qip.mHeight || cropMode != qip.mCropMode) {
    						qImage = null;
    					}
    				}
    			}
    		}
    	}
    	return qImage;
    }

    /**
     * Drops the key from both levels; the L1 image is recycled.
     */
    public synchronized void remove(String key)
    {
    	if(mL1Enable) mL1cache.remove(key);
    	if(mL2Enable) mL2cache.remove(key);
    }

 //获取最大缓存数量	
	public long getMaxNum(){
		return 0;
	}
	
//获得缓存最大的占用空间
	public long getMaxSize(){
		return 0;
	}
	
//得到缓存的最大时长	
	public long getMaxLifetime(){
		return 0;
	}

    public synchronized void clear()
    {
    	if(mL1Enable) mL1cache.clear();
    	if(mL2Enable) mL2cache.clear();
    }


    /*
     * Request from system, maybe the runtime require memory to put a bitmap with very large size
     * */
    @Override
    public synchronized void shrinkCacheWhenOOM() {
    	//这里OOM的原因是，如果之前已经占用了非常大的内存，而这个占用的内存并没有释放掉，而新的Bitmap要加载
    	//就会导致OOM，所以这里自定义调用QImageCache的OOM机制
        LogUtils.d("dalvikvm", "shrinkCacheWhenOOM,maxMemory = " + Runtime.getRuntime().maxMemory() );
        LogUtils.d("dalvikvm", "shrinkCacheWhenOOM,freeMemory = " + Runtime.getRuntime().freeMemory() );
        // A desired fraction of 0 means the threshold check in cullCache always passes. Any L1
        // above 40% of its limit is therefore trimmed, least recently used first, down to 40%; a
        // 14MB limit keeps about 5.6MB. L2 is untouched.
        if(mL1Enable) mL1cache.cullCache(0, 0.4f);
        LogUtils.d("dalvikvm", "after,shrinkCacheWhenOOM,freeMemory = " + Runtime.getRuntime().freeMemory() );
    }

    @Override
    public synchronized void clearL1() {
		if(mL1Enable) mL1cache.clear();
    }

	@Override
	public synchronized void clearL2Dir() {
		if(mL2Enable) mL2cache.clearL2Dir();
	}

	@Override
	public synchronized byte[] getRawData( String key ) {
		byte[] data=null;
		if(mL2Enable)
		{
			data = mL2cache.getRawData( key );
		}
		return data;
	}

	/**
	 * Returns a copy of the L1 images, or null rather than an empty collection when L1 is
	 * disabled.
	 */
	@Override
	public Collection<QImage> values() {

		if( mL1Enable )
			return mL1cache.values();
		
		return null;
	}

	/**
	 * The L1 check reads the map directly, so it changes neither LRU order nor the hit and miss
	 * counts.
	 */
	@Override
	public boolean containsKey(String key) {
		if( mL1Enable && mL1cache.containsKey( key ) )
			return true;
		
		if( mL2Enable && mL2cache.containsKey( key ) )
			return true;
		
		return false;
	}
	
	@Override
	public String toString(){
		
		StringBuilder sb = new StringBuilder();
		
		if(mL1Enable){
			sb.append("Cache["+mName+"] Statistics : \n");
			sb.append("L1 Count : "+mL1cache.count()+"\n");
			sb.append("L1 Size : "+mL1cache.size()+"\n");
			sb.append("L1 Hits : "+mL1cache.cacheHits+"\n");
			sb.append("L1 Miss : "+mL1cache.cacheMisses+"\n");
			sb.append("L1 HIT Rate : "+mL1cache.cacheHits / (mL1cache.cacheHits+mL1cache.cacheMisses)+"\n");
		}
		
		return sb.toString();
	}

	@Override
	public void init() {
		
    	if(mL2Enable) {
    		// Trims the L2 directory by its size and lifetime limits. QCacheFactory.getCache does
    		// not call init, so this runs only when a caller invokes it.
    		FileUtils.shrinkDir(mL2cache.getDir(), mL2cache.getMaxSize(), mL2cache.getMaxLifetime());
    	}
		
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public int getCacheSize() {
		return 0;
	}

	@Override
	public long getCacheHits() {
		return 0;
	}

	@Override
	public long getCacheMisses() {
		return 0;
	}


	@Override
	public synchronized File getQImageFile(String url) {
		File file = null;
		if(mL2Enable){
			file = mL2cache.getQImageFile(url);
		}
		return file;
	}
}
