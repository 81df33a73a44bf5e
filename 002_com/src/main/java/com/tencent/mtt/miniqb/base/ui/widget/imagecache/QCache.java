package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import java.io.File;
import java.util.Collection;

/**
 * Two-level image cache. L1 holds decoded QImage objects. L2 is backed by a directory, as
 * clearL2Dir and getQImageFile show.
 */
public interface QCache {
	/**
	 * 根据名称获取缓存
	 * @param key
	 * @param reqWidth 所需图片的宽度
	 * @param reqHeight 所需图片的高度
	 * @param needCrop 是否需要裁剪
	 * @param cropMode 裁剪模式:中间,顶部还是底部
	 * @return
	 */
	public QImage get( String key , int reqWidth , int reqHeight , boolean needCrop , int cropMode );
	
	/**
	 * 根据名称从L1缓存中获取缓存
	 * @param key
	 * @param reqWidth 所需图片的宽度
	 * @param reqHeight 所需图片的高度
	 * @param needCrop 是否需要裁剪
	 * @param cropMode 裁剪模式:中间,顶部还是底部
	 * @return
	 */
	public QImage getFromL1( String key , int reqWidth , int reqHeight , boolean needCrop , int cropMode);
	
	/**
	 * Stores raw encoded bytes; decoding to a QImage happens in the implementation.
	 */
	public void put( String key , byte[] value );
	
	public void remove( String name );
	
	public void clear();
	
	public void clearL1();
	
	public void clearL2Dir();
	
	/**
	 * Frees part of the in-memory level after an OutOfMemoryError.
	 */
	public void shrinkCacheWhenOOM();
	
	public byte[] getRawData( String key );
	
	public long getMaxNum();
	
	public long getMaxSize();
	
	public long getMaxLifetime();
	
	public void init();
	
	public String getName();
	
	public int getCacheSize();
	
	public long getCacheHits();
	
	public long getCacheMisses();
	
	public Collection<QImage> values();
	
	public boolean containsKey( String key );
	
	public File getQImageFile( String url );
	
}
