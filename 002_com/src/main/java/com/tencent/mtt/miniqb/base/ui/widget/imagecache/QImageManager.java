/*
 * Gives the app one shared image cache. A lazily created singleton wraps a single QCache that
 * QCacheFactory builds under the name "qimage" with the host activity as context, and init() runs
 * once right after. Each method checks its url and hands the call to that cache, filling in
 * defaults for size and cropping. clearAllCachesL2 and shrinkCacheWhenOOM go through QCacheFactory
 * instead of this instance's cache.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import android.text.TextUtils;

import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.io.File;

/**
 * 管理本地
 */

public class QImageManager  {

    private static QImageManager mInstance = null;
    static final String TAG = "QImageManager";

    QCache cache = null;

    /**
     * The first call builds the cache, using whatever host activity BaseUiManager holds at that
     * moment.
     */
    public static QImageManager getInstance() {
        if(mInstance == null)
            mInstance = new QImageManager();

        return mInstance;
    }

    private QImageManager() {
        cache = QCacheFactory.getCache(BaseUiManager.getInstance().getHostActivity(), "qimage");

        // Always call init()
        cache.init();
    }

    /**
     * A null url or null data is ignored rather than stored.
     */
    public void put(String url, byte[] data) {
        if(url != null && data != null) {
            LogUtils.d(TAG, "Put : " + url);
            cache.put(url, data);
        }
    }

    public void rmCache(String url) {
        if(!TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "rmCache url: "+url);
            cache.remove(url);
        }
    }

    /**
     * Defaults to cropping on, in normal crop mode.
     */
    public QImage get(String url,  int w, int h) {
        return get(url, w, h, true);
    }

    public QImage get(String url, int w, int h, boolean needCrop) {
        return get(url, w, h, needCrop, BitmapUtils.CROP_MODE_NORMAL);
    }

    public QImage get(String url, int w, int h, boolean needCrop, int cropMode) {
        QImage ret = null;
        if(url != null) {
            LogUtils.d(TAG, "Get : " + url + "(" + w + "," + h + ") needCrop? " + needCrop
                + ",cropMode? " + cropMode);
            ret = cache.get(url, w, h, needCrop, cropMode);
        }

        return ret;
    }

    /**
     * Passes zero width and height, cropping on and normal crop mode to the cache's getFromL1.
     */
    public QImage getFromL1(String url) {
        return cache.getFromL1(url, 0, 0, true, BitmapUtils.CROP_MODE_NORMAL);
    }

    public QImage get(String url) {
        return get(url, 0, 0);
    }

    public QImage get(int resID) {
        String url = "resource://id=" + resID;
        LogUtils.d(TAG, "Get : " + url);
        return cache.get(url, 0, 0, true, BitmapUtils.CROP_MODE_NORMAL);
    }

    public byte[] getRawData(String url) {
        return url == null ? null : cache.getRawData(url);
    }

    public boolean hasCached(String url) {
        return url == null ? false : cache.containsKey(url);
    }

    public void clear() {
        cache.clear();
    }

    public void clearAllCachesL2() {
        QCacheFactory.clearL2Caches();
    }

    public void shrinkCacheWhenOOM() {
        QCacheFactory.shrinkCaches();
    }

    public void clearL1() {
        cache.clearL1();
    }

    public void clearL2Dir() {
        cache.clearL2Dir();
    }

    public File getQImageFile(String url) {
        return url == null ? null : cache.getQImageFile(url);
    }

}
