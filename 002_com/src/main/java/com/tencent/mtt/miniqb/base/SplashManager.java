/*
 * Decides whether a splash should appear, using a preference flag, and renders a source bitmap
 * into a target-sized bitmap. Two modes exist. With bBigImgFade the image is fitted inside the
 * target and the margins are filled by stretching its edge pixels. Without it the image is scaled
 * to cover the target and centred, so the overflow is cropped. The result is returned in a
 * SplashData together with the scale and centring offsets.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

public class SplashManager {
	/**
	 * Public and assigned lazily in the synchronized getInstance.
	 */
	public static SplashManager sIntance = null;
	private SplashManager(){
		
	}
	public synchronized static SplashManager getInstance(){
		if(null == sIntance){
			sIntance = new SplashManager();
		}
		return sIntance;
	}
	
	/**
	 * The initial true is always overwritten by the preference value.
	 */
	public boolean shouldShowSplash(Context context){
		boolean res = true;
		res = PreferenceManager.getInstance(context).isStartQBLogoFeatureEnable();
		return res;
	}
	
	/**
	 * Returns null for a missing bitmap or a non-positive target or source size. The caller owns
	 * the returned bitmap, which is either the source itself or a new bitmap of exactly imgWidth
	 * by imgHeight.
	 */
	public static SplashData getSplashFilter(int imgWidth, int imgHeight, Bitmap srcBitmap, boolean bBigImgFade) {
        if (srcBitmap == null || imgWidth <= 0 || imgHeight <= 0) {
            return null;
        }

        int splashImgWidth = srcBitmap.getWidth();
        int splashImageHeight = srcBitmap.getHeight();
        if (splashImgWidth <= 0 || splashImageHeight <= 0) {
            return null;
        }
        SplashData splashData = new SplashData();

        // Same size needs no drawing, so the source object itself is returned unscaled.
        if (imgWidth == splashImgWidth && imgHeight == splashImageHeight) {
            splashData.bitmap = srcBitmap;
            splashData.offsetx = 0;
            splashData.offsety = 0;
            splashData.scale = 1f;
            return splashData;
        }
        int scaledWidth = 0;
        int scaledHeight = 0;
        // Comparing the two aspect ratios decides which axis to scale to.
        float screenRatio = (float) imgWidth / imgHeight;
        float splashImageRatio = (float) srcBitmap.getWidth() / (float) srcBitmap.getHeight();
        // Fit mode scales to the axis that keeps the whole image inside. Example: target 1080x1920
        // (ratio 0.5625), source 720x1080 (ratio 0.667). Scale = 1080/720 = 1.5, giving 1080x1620,
        // so offsetY = (1920-1620)/2 = 150 and 150px bands remain above and below.
        if (bBigImgFade) {
            if (screenRatio < splashImageRatio) {
                splashData.scale = (float) imgWidth / srcBitmap.getWidth();
                scaledWidth = imgWidth;
                scaledHeight = srcBitmap.getHeight() * imgWidth / srcBitmap.getWidth();
            } else {
                splashData.scale = (float) imgHeight / srcBitmap.getHeight();
                scaledWidth = (int) ((float) srcBitmap.getWidth() * imgHeight / srcBitmap.getHeight());
                scaledHeight = imgHeight;
            }
        } else {
            // Cover mode scales to the axis that leaves no gap. With the same 1080x1920 target and
            // 720x1080 source, scale = 1920/1080 ≈ 1.778. The width becomes (int)(720*1920/1080) =
            // 1280, so offsetX = -100 and 100px are cropped on each side.
            if (screenRatio > splashImageRatio) {
                splashData.scale = (float) imgWidth / srcBitmap.getWidth();
                scaledWidth = imgWidth;
                scaledHeight = srcBitmap.getHeight() * imgWidth / srcBitmap.getWidth();
            } else {
                splashData.scale = (float) imgHeight / srcBitmap.getHeight();
                scaledWidth = (int) ((float) srcBitmap.getWidth() * imgHeight / srcBitmap.getHeight());
                scaledHeight = imgHeight;
            }
        }
        // Integer division truncates toward zero. A margin of odd width therefore puts the extra
        // pixel on the right or bottom.
        int offsetX = (imgWidth - scaledWidth) / 2;
        int offsetY = (imgHeight - scaledHeight) / 2;
        
        Bitmap splashMiniBitmap = srcBitmap;
		// Catches Error (for example, from allocating the bitmap). If createBitmap fails, the
		// source bitmap is returned but with the computed offsets. If a later step fails, a partly
		// drawn bitmap is returned.
		try {
			splashMiniBitmap = Bitmap.createBitmap(imgWidth, imgHeight, srcBitmap.getConfig());
			Canvas canvas = new Canvas(splashMiniBitmap);

			// Adds bitmap filtering and dithering to every draw on this canvas, which smooths the
			// scaled output.
			PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			canvas.setDrawFilter(pfdf);
			Rect rectSrc = new Rect();
			Rect rectDst = new Rect();
			Paint paint = new Paint();

			rectSrc.set(0, 0, splashImgWidth, splashImageHeight);
			rectDst.set(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);
			// Parts of the destination rectangle that lie outside the canvas (negative offsets in
			// cover mode) are clipped, which produces the crop.
			canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);

			// Stretch the edge pixels of the source to fill the margins around the scaled image
			if (bBigImgFade && (offsetX != 0 || offsetY != 0)) {
				// In either fit branch one offset is zero. The strips and corners on that axis
				// then have zero size and draw nothing, so only the bands on the other axis get
				// filled.
				rectSrc.set(0, 0, 1, splashImageHeight);
				rectDst.set(0, offsetY, offsetX, offsetY + scaledHeight);
				canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);

				rectSrc.set(splashImgWidth - 1, 0, splashImgWidth, splashImageHeight);
				rectDst.set(offsetX + scaledWidth, offsetY, imgWidth, offsetY + scaledHeight);
				canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);

				rectSrc.set(0, 0, splashImgWidth, 1);
				rectDst.set(offsetX, 0, offsetX + scaledWidth, offsetY);
				canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);

				rectSrc.set(0, splashImageHeight - 1, splashImgWidth, splashImageHeight);
				rectDst.set(offsetX, offsetY + scaledHeight, offsetX + scaledWidth, imgHeight);
				canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);

				// Each corner is filled by stretching the single matching corner pixel of the
				// source.
				rectSrc.set(0, 0, 1, 1);
				rectDst.set(0, 0, offsetX, offsetY);
				canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);

				rectSrc.set(splashImgWidth - 1, 0, splashImgWidth, 1);
				rectDst.set(offsetX + scaledWidth, 0, imgWidth, offsetY);
				canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);

				rectSrc.set(0, splashImageHeight - 1, 1, splashImageHeight);
				rectDst.set(0, offsetY + scaledHeight, offsetX, imgHeight);
				canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);

				rectSrc.set(splashImgWidth - 1, splashImageHeight - 1, splashImgWidth, splashImageHeight);
				rectDst.set(offsetX + scaledWidth, offsetY + scaledHeight, imgWidth, imgHeight);
				canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);
				
				if(offsetY < 0) {// image is cut off vertically: keep the bottom 15% of the source visible
					int deltaY = (int) (splashImageHeight * 0.15);
					int deltaYRange = (int) (deltaY * splashData.scale);
					rectSrc.set(0, splashImageHeight-deltaY, splashImgWidth, splashImageHeight);
					rectDst.set(0, imgHeight - deltaYRange, imgWidth, imgHeight);
					canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);
					
					rectSrc.set(0, splashImageHeight-deltaY, 1, splashImageHeight);
					rectDst.set(0, imgHeight - deltaYRange, offsetX, imgHeight);
					canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);
					
					rectSrc.set(splashImgWidth - 1, splashImageHeight-deltaY, splashImgWidth, splashImageHeight);
					rectDst.set(imgWidth - offsetX, imgHeight - deltaYRange, imgWidth, imgHeight);
					canvas.drawBitmap(srcBitmap, rectSrc, rectDst, paint);
					
				}
			}
		} catch (Error e) {
			e.printStackTrace();
		}

        // scale was already set in the branches above. Here the rendered bitmap and the centring
        // offsets are stored.
        splashData.bitmap = splashMiniBitmap;
        splashData.offsetx = offsetX;
        splashData.offsety = offsetY;
        return splashData;
    }
}
