package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.graphics.Bitmap;

import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.evlabex.tencent.common.utils.bitmap.QImageParams;

/**
 *  缓存的image对象
 *
 */
public class QImage {
	private static final String TAG = "QImage";
	private Bitmap mBitmap;
	private QImageParams mImageParams;
	
	/**
	 * 从byte[]初始化
	 * @param data
	 */
	public QImage(byte[] data) {
		this(data, 0, 0);
	}
	
	/**
	 * 从byte[]初始化，默认需要裁剪图片
	 * @param data
	 * @param reqWidth 所需图片的宽度，0表示不约束
	 * @param reqHeight 所需图片的高度，0表示不约束
	 */
	public QImage(byte[] data, int reqWidth, int reqHeight) {
		this(data, reqWidth, reqHeight, true);
	}
	
	/**
	 * 从byte[]初始化，默认采用普通裁剪模式
	 * @param data
	 * @param reqWidth 所需图片的宽度，0表示不约束
	 * @param reqHeight 所需图片的高度，0表示不约束
	 * @param needCrop 是否需要裁剪
	 */
	public QImage(byte[] data, int reqWidth, int reqHeight, boolean needCrop) {
		this(data, reqWidth, reqHeight, needCrop, BitmapUtils.CROP_MODE_NORMAL);
	}
	
	/**
	 * 从byte[]初始化
	 * @param data
	 * @param reqWidth 所需图片的宽度，0表示不约束
	 * @param reqHeight 所需图片的高度，0表示不约束
	 * @param needCrop 是否需要裁剪
	 * @param cropMode 裁剪模式:中间,顶部还是底部
	 */
	public QImage(byte[] data, int reqWidth, int reqHeight, boolean needCrop, int cropMode) {
		// Params are kept only when both sizes are positive. Otherwise decoding runs with null
		// params, meaning no size constraint.
		if (reqWidth > 0 && reqHeight > 0) {
			mImageParams = new QImageParams(reqWidth, reqHeight, needCrop, cropMode);
		}
		mBitmap = BitmapUtils.decodeBitmap(data, mImageParams);
		
	}
	
	/**
	 * Prefers the raw bytes held by QImageManager for the url. When url is null or it has nothing,
	 * the bitmap is re-encoded. Returns null if neither source yields data.
	 */
	public byte[] getRawData(String url){
		byte[] data=null;
		if(url!=null){
			data = QImageManager.getInstance().getRawData(url);
		}
		if(url==null||data==null){
			if(mBitmap != null){
				data=BitmapUtils.Bitmap2Bytes(mBitmap);
			}
		}
		return data;
	}
	
	
	/**
	 * 从Bitmap初始化
	 * @param bitmap
	 */
	public QImage(Bitmap bitmap) {
		mBitmap = bitmap;
		// Null params make QImageCache treat this image as matching any requested size.
		mImageParams = null;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	/**
	 * 设置图片目标尺寸
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h) {
		mImageParams = new QImageParams(w, h);
	}
	
	/**
	 * 设置图片目标尺寸，同时需要指定是否需要裁剪
	 * @param w
	 * @param h
	 * @param needCrop 是否裁剪
	 */
	public void setImageParams(int w, int h, boolean needCrop) {
		mImageParams = new QImageParams(w, h ,needCrop);
	}
	
	public QImageParams getImageParams() {
		return mImageParams;
	}
	
	public int getCacheSize() {
		// Estimates 2 bytes per pixel regardless of bitmap config; for example 100 x 50 gives
		// 10000.
		return (mBitmap != null ? (mBitmap.getWidth() * mBitmap.getHeight() * 2) : 0);
	}
	
	/**
	 * Recycle image resource
	 */
	public void recycle() {
		// Nulling after recycle makes repeated calls no-ops and makes the size getters return 0.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	public int getWidth(){
		return mBitmap!=null?mBitmap.getWidth():0;
	}
	
	public int getHeight(){
		return mBitmap!=null?mBitmap.getHeight():0;
	}
	
	
}
