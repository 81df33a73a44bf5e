/*
 * Shows a set of images as swipeable full-screen pages, one per key of the URL-to-bitmap map
 * passed in, with each page's position given by that map's iteration order. The pager adapter
 * gives each page one of three views: a zoomable view for a static bitmap, an animated view for
 * images flagged as animated, or a loading placeholder while data is missing. Missing bitmaps are
 * fetched on IO threads from in-memory bytes, the web view cache, a disk cache under the external
 * files dir, or the network. Each result is posted to a main-thread handler that swaps the
 * placeholder for the real view. mCurrentIndex, mImageMap and mViewHolders are shared by the
 * adapter, the handler and the loaders, and destroy() sets mExit so background loops stop and no
 * more results are posted.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.evlabex.tencent.common.utils.FileUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBTabHostAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 图片浏览类
 */
public class ImageScanContentView extends FrameLayout implements IImageEventHolder, View.OnLongClickListener,
        View.OnClickListener {
    private final String TAG = "ImageScanContentView";
    // context
    private Context mContext = null;

    // images
    private Map<String, Bitmap> mImages = null;
    private QBViewPager mViewPager = null;

    /**
     * Bitmaps loaded by this view, keyed by URL. A key with a null value means a load is queued.
     */
    private Map<String, Bitmap> mImageMap = new HashMap<String, Bitmap>();
    /**
     * URL to whether that image is animated; animated images skip bitmap loading and go through
     * the download-to-disk path instead.
     */
    private Map<String, Boolean> mAnimateImageMap = null;
    /**
     * URL to raw image bytes already in memory; read under a lock on this view because IO-thread
     * tasks also read it.
     */
    private Map<String, byte[]> mResourceMap = null;
    /**
     * Cached bitmap of the current page, refreshed by onImageChanged; it may be null while that
     * page's bitmap is still loading.
     */
    private Bitmap mCurrentImage = null;

    // index
    private int mCurrentIndex = 0;

    // callback
    private ImageScanEventCallback mImageScanEventCallback = null;

    // viewholder
    static class ViewHolder {
        /**
         * At most one of these three is non-null at a time: instantiateItem sets exactly one, and
         * the handler only replaces a loading view, nulling it as it sets the new view.
         */
        public AnimateView animateView;
        public ImageLoading loadingView;
        public ZoomImageView zoomImageView;
    }

    // viewholders
    private ViewHolder[] mViewHolders = null;

    // if current image need resource
    private boolean mNeedSetResource = false;

    // if exit
    private boolean mExit = false;

    /**
     * Message codes for mHandler: an animated image was saved locally, a static bitmap finished
     * loading, or a decode ran out of memory and bitmaps should be pruned.
     */
    private static final int MSG_ANIMATE_IMAGE_DOWNLOAD_SUCCESS = 1;
    private static final int MAG_PRELOAD_IMAGE_DOWN = 2;
    private static final int MAG_RECYCLE_IMAGE = 3;

    /**
     * Read timeout in milliseconds for image downloads; only the read timeout is set on the
     * connection.
     */
    private static final int HTTP_READ_TIMEOUT = 20000;

    /**
     * Fully transparent, so the content behind the viewer shows until setAlpha darkens it.
     */
    private static final int CONTAIN_BACKGROUND_COLOR = 0x00000000;

    // cache file
    private String mCacheFilePath = null;

    // call back
    private Callback mCallback = null;

    /**
     * Carries a decoded bitmap and its URL from an IO-thread load to the handler in a single
     * message object.
     */
    private class BitmapURIPair {
        public Bitmap bmp;
        public String url;

        public BitmapURIPair(Bitmap _bmp, String _url) {
            bmp = _bmp;
            url = _url;
        }

    }

    class ImageViewPager extends QBViewPager {

        public ImageViewPager(Context context) {
            super(context);
        }

    }

    /**
     * Pager adapter whose pages map one-to-one onto the keys of mImages; it records each page's
     * views in mViewHolders so the handler can update them later.
     */
    private class ImagePagerAdapter extends QBTabHostAdapter {

        public ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            // Follows the live size of mImages, so after destroy() clears the map and notifies the
            // pager, the count drops to zero.
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.d("ImageScanContentView", "isViewFromObject:" + object);
            // instantiateItem returns the page's wrapper layout itself as the key object, so
            // identity comparison is enough.
            return view == object;
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // Runs each time the settled page is reported; the flag tells the handler whether a
            // finished animated download should be applied to the current page.
            if (isAnimateImageofIndex(position)) {
                mNeedSetResource = true;
            } else {
                mNeedSetResource = false;
            }
            onImageChanged(position);
        }

        /**
         * Builds the page: animated with bytes or a cached stream gets a paused AnimateView,
         * animated without data gets a placeholder, static with a bitmap gets a ZoomImageView, and
         * static without one gets a placeholder. The bitmap lookup may queue an async load whose
         * result later replaces the placeholder through the handler.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            Log.d("ImageScanContentView", "instantiateItem:" + position);
            ViewHolder holder = new ViewHolder();
            LinearLayout parentView = new LinearLayout(mContext);
            parentView.setContentDescription("parentview");
            container.setContentDescription("rootview");

            ((QBViewPager) container).addView(parentView);
            String url = getURLFromIndex(position);
            Bitmap bmp = getImageFromIndex(position);
            // In-memory bytes take precedence, so the disk or web cache stream is only opened when
            // no bytes are held for this URL.
            if (isAnimateImageofIndex(position)) {
                Log.d("ImageScanContentView", "instantiateItem load animate image");
                byte[] source = getResourceByte(url);
                InputStream stream = null;
                if (source == null) {
                    stream = getLocalImageStream(url);
                }
                if ((stream == null) && (source == null)) {
                    ImageLoading loadingView = new ImageLoading(mContext);
                    loadingView.setImageEventHolder(ImageScanContentView.this);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    parentView.addView(loadingView, lp2);
                    holder.loadingView = loadingView;
                } else {
                    AnimateView animateView = new AnimateView(mContext);
                    // Created paused; onImageChanged resumes playback only for the page that
                    // becomes current.
                    animateView.pause(true);
                    animateView.setOnLongClickListener(ImageScanContentView.this);

                    if (source != null) {
                        animateView.setSourceData(source);
                    }

                    if (stream != null) {
                        animateView.setSourceStream(stream);
                    }

                    // bmp may still be null here, since animated images never queue a bitmap load.
                    animateView.setDefaultImage(bmp);
                    LayoutParams fl = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    animateView.setLayoutParams(fl);
                    parentView.addView(animateView, 0);
                    animateView.setImageEventHolder(ImageScanContentView.this);
                    holder.animateView = animateView;
                }
            } else {
                Log.d("ImageScanContentView", "instantiateItem load zoom image");
                if (bmp != null) {
                    ZoomImageView interactView = new ZoomImageView(mContext);
                    interactView.setOnLongClickListener(ImageScanContentView.this);
                    interactView.setImageBitmap(bmp);

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    lp2.gravity = Gravity.CENTER;
                    parentView.addView(interactView, lp2);

                    interactView.setImageEventHolder(ImageScanContentView.this);
                    holder.zoomImageView = interactView;
                } else {
                    ImageLoading loadingView = new ImageLoading(mContext);
                    loadingView.setImageEventHolder(ImageScanContentView.this);

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    parentView.addView(loadingView, lp2);
                    holder.loadingView = loadingView;
                }
            }

            // The slot must be filled before preload, because a queued load's result is applied
            // only to indices whose holder is non-null.
            mViewHolders[position] = holder;
            // Warms bitmaps for this page and its two neighbours, e.g. position 3 loads 2, 3 and
            // 4.
            preload(position);
            return parentView;
        }

        @Override
        public void destroyItem(View container, int index, Object object) {
            Log.d("ImageScanContentView", "destroyItem:" + index);

            // Each view is destroyed before its wrapper is removed, so a paused animation does not
            // keep running after its page leaves the pager.
            ViewHolder holder = mViewHolders[index];
            if (holder.animateView != null) {
                holder.animateView.destroy();
                ((QBViewPager) container).removeView((View) holder.animateView
                        .getParent());
            }

            if (holder.loadingView != null) {
                ((QBViewPager) container).removeView((View) holder.loadingView
                        .getParent());
            }

            if (holder.zoomImageView != null) {
                ((QBViewPager) container).removeView((View) holder.zoomImageView
                        .getParent());
            }

            // Clearing the slot makes the handler ignore later results for this index until the
            // page is built again.
            mViewHolders[index] = null;
        }
    }

    public ImageScanContentView(Context context) {
        this(context, null, null, null, 0, null);
    }

    /**
     * images must be non-null because its size sizes mViewHolders. The call order matters:
     * mViewHolders exists before initUI attaches the adapter, which fills it. getImageFromIndex
     * queues the first page's load before any view exists, and animated downloads start on an IO
     * thread before the UI is built.
     */
    public ImageScanContentView(Context context, Map<String, Bitmap> images,
                                Map<String, Boolean> animateImageMap, Map<String, byte[]> resourceMap, int initIndex,
                                ImageScanEventCallback callback) {
        super(context);
        mContext = context;
        mImages = images;
        // When no external files dir is available, mCacheFilePath stays null.
        File dir = FileUtils.getExternalFilesDir(mContext, null);
        mCacheFilePath = null;
        if (dir != null) {
            mCacheFilePath = dir.getAbsolutePath() + File.separator + "images";
            File f = new File(mCacheFilePath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        mAnimateImageMap = animateImageMap;
        mResourceMap = resourceMap;
        mImageScanEventCallback = callback;
        // One slot per image index, with one spare slot at the end.
        mViewHolders = new ViewHolder[images.size() + 1];
        mCurrentIndex = initIndex;

        getImageFromIndex(mCurrentIndex);
        // Starts from mCurrentIndex as set just above, which is why that field is assigned before
        // this call.
        preloadAnimateImageResource();

        initUI(initIndex);
    }

    public String getCurrentImageURL() {
        return getURLFromIndex(mCurrentIndex);
    }

    /**
     * Prefers the cached bitmap, then the map or async-loaded bitmap, then the current frame of an
     * animated page; any throwable is swallowed and null is returned.
     */
    public Bitmap getCurrentImage() {
        Bitmap cur = null;
        try {
            if (mCurrentImage != null) {
                return mCurrentImage;
            }
            mCurrentImage = getImageFromIndex(mCurrentIndex);
            if (mCurrentImage != null) {
                cur = mCurrentImage;
            } else {
                ViewHolder holder = mViewHolders[mCurrentIndex];
                if (holder != null && holder.animateView != null) {
                    cur = holder.animateView.getCurrentImage();
                }
            }
        } catch (Throwable e) {
        }
        return cur;
    }

    /**
     * Returns a stream from the web cache or the disk cache file, or null when neither holds the
     * image; the caller must close it.
     */
    public InputStream getCurrentImageSource() {
        String url = getURLFromIndex(mCurrentIndex);
        if (url == null) {
            return null;
        }
        return getLocalImageStream(url);
    }

    public interface ImageScanEventCallback {
        public void onUserHandle();

        public boolean onShowMenuEvent();

        public void onImageViewClick();

        /**
         * Receives a 1-based position, e.g. index 0 is reported as 1.
         */
        public void onImageChange(int now);
    }

    /**
     * Sets mExit first so IO tasks stop posting results, then destroys animated views and recycles
     * every bitmap in the caller's map before clearing it. Bitmaps held only in mImageMap are not
     * recycled here.
     */
    public void destroy() {
        // recycle images
        mExit = true;
        if (mViewHolders != null) {
            for (int i = 0; i < mViewHolders.length; i++) {
                if (mViewHolders[i] != null && mViewHolders[i].animateView != null) {
                    mViewHolders[i].animateView.destroy();
                }
                mViewHolders[i] = null;
            }
        }

        if (mImages != null) {
            Iterator<String> iter = mImages.keySet().iterator();
            while (iter.hasNext()) {
                String url = iter.next();
                Bitmap bmp = mImages.get(url);
                if (bmp != null) {
                    bmp.recycle();
                }
            }
            mImages.clear();
            if (mViewPager != null && mViewPager.getAdapter() != null) {
                // Tells the pager the count is now zero so it tears down pages built from the
                // recycled bitmaps.
                mViewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
        // Fires at once because initUI runs inside the constructor, when mCallback is still null,
        // so its own callback check cannot fire at that point. The argument must be non-null.
        mCallback.onInitUICallback(this);
    }

    /**
     * Walks the key set counting up to index, so the cost is linear in the index. An index past
     * the end yields the last key, and an empty map yields null.
     */
    private String getURLFromIndex(int index) {
        int i = 0;
        String curURL = null;
        if (mImages != null) {
            Iterator<String> iter = mImages.keySet().iterator();
            while (iter.hasNext()) {
                curURL = iter.next();
                if (i == index) {
                    break;
                }
                i++;
            }
            return curURL;
        }
        return null;
    }

    /**
     * Returns -1 when the URL is not a key of mImages; otherwise it walks the keys in the same
     * order as getURLFromIndex.
     */
    private int getIndexWithUrl(String _url) {
        if (mImages.containsKey(_url)) {
            int curIndex = 0;
            Iterator<String> iter = mImages.keySet().iterator();
            while (iter.hasNext()) {
                String url = iter.next();
                if (url == _url) {
                    return curIndex;
                }
                curIndex++;
            }
            return curIndex;
        } else {
            return -1;
        }
    }

    /**
     * False when the URL has no entry in mAnimateImageMap or that map is null.
     */
    private boolean isAnimateImageofIndex(int index) {
        boolean isAnimate = false;
        String url = getURLFromIndex(index);
        if (url != null && mAnimateImageMap != null
                && mAnimateImageMap.containsKey(url)) {
            isAnimate = mAnimateImageMap.get(url);
        }
        return isAnimate;
    }

    /**
     * Looks in the caller's map first, then in mImageMap. When both miss, an async load is queued
     * and null is returned, so callers must handle a page that is not loaded yet.
     */
    private Bitmap getImageFromIndex(int index) {
        Bitmap img = null;
        if ((mImages != null) && (index < mImages.size())) {
            String url = getURLFromIndex(index);
            img = mImages.get(url);
            if (img == null) {
                img = mImageMap.get(url);
                if (img == null) {
                    LoadImageWithUrl(url);
                }
            }
            Log.d("ImageScanContentView", "getImageFromIndex " + index + " url="
                    + url);
        }
        return img;
    }

    /**
     * Reports the new 1-based position, signals a user action only when the page actually changed,
     * pauses the old animated page and resumes the new one, and then makes the index current.
     */
    private void onImageChanged(int index) {
        if (mImageScanEventCallback != null) {
            mImageScanEventCallback.onImageChange(index + 1);
        }

        if (mCurrentIndex != index) {
            if (mImageScanEventCallback != null) {
                mImageScanEventCallback.onUserHandle();
            }
        }

        // Errors from the holder lookup or pause calls are swallowed so that mCurrentIndex is
        // still updated.
        try {
            ViewHolder holder = mViewHolders[mCurrentIndex];
            if (holder != null && holder.animateView != null) {
                holder.animateView.pause(true);
            }
            holder = mViewHolders[index];
            if (holder != null && holder.animateView != null) {
                holder.animateView.pause(false);
            }
        } catch (Throwable e) {
        }
        mCurrentIndex = index;
        mCurrentImage = getImageFromIndex(index);
    }

    /**
     * Window is index-1 to index+1, clamped to the list; with 5 images, index 0 gives 0..1 and
     * index 4 gives 3..4. Animated pages are skipped because they never load bitmaps.
     */
    private void preload(int index) {
        int start = Math.max(0, index - 1);
        int end = Math.min(mImages.size(), index + 2);

        for (int i = start; i < end; ++i) {
            if (!isAnimateImageofIndex(i)) {
                getImageFromIndex(i);
            }
        }
    }

    /**
     * Runs on an IO thread; it saves the image locally if needed and only posts the success
     * message while the view has not exited.
     */
    private void downloadAnimateIfNeed(int i) {
        String url = getURLFromIndex(i);
        if (mAnimateImageMap.containsKey(url)
                && mAnimateImageMap.get(url).booleanValue()) {
            boolean ret = getMovieWithURL(url);
            if (ret && !mExit) {
                Message msg = mHandler.obtainMessage(
                        MSG_ANIMATE_IMAGE_DOWNLOAD_SUCCESS, url);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Downloads go in order from the current page, then forward to the end, then backward to the
     * start, so the nearest pages come first. Both loops check mExit before each step.
     */
    private void preloadAnimateImageResource() {
        if (mAnimateImageMap != null) {
            BrowserExecutorSupplier
                    .postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override
                        public void doRun() {
                            // Takes a snapshot of the index, so page changes during the task do
                            // not reorder this pass.
                            int current = mCurrentIndex;
                            downloadAnimateIfNeed(current);
                            for (int i = current + 1; i < mImages.size() && !mExit; i++) {
                                downloadAnimateIfNeed(i);
                            }
                            for (int i = current - 1; i >= 0 && !mExit; i--) {
                                downloadAnimateIfNeed(i);
                            }
                        }
                    });
        }
    }

    /**
     * The outer callback gets each event first; if it consumes it, the pager and pages never see
     * the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mCallback != null) {
            result = mCallback.dispatchTouchEvent(ev);
        }

        if (!result) {
            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    /**
     * Sets up the root layout and listeners, attaches the adapter, and selects the initial page
     * before the pager is added to this view.
     */
    private void initUI(int initIndex) {
        FrameLayout.LayoutParams parentlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        parentlp.gravity = Gravity.CENTER;

        setLayoutParams(parentlp);
        setBackgroundColor(CONTAIN_BACKGROUND_COLOR);
        setOnLongClickListener(this);
        setOnClickListener(this);

        mViewPager = new ImageViewPager(mContext);
        mViewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.setOnPageChangeListener(new QBViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int oldState, int state) {

            }
        });
        Log.d("ImageScanContentView", "initUI:" + initIndex);
        // Selecting the page here leads the adapter to build that page and its neighbours and to
        // report it as primary, which sets mCurrentIndex again.
        mViewPager.setCurrentItem(initIndex);
        addView(mViewPager);

        if (mCallback != null) {
            mCallback.onInitUICallback(this);
        }

    }

    /**
     * Outer hooks: touch events are offered here first, and onInitUICallback receives this view
     * once a callback is registered.
     */
    public static interface Callback {
        public void onBackPressed();

        public boolean dispatchTouchEvent(MotionEvent event);

        public void onInitUICallback(ViewGroup group);

    }

    /**
     * Queues a load only for a URL that is one of the pages, has no bitmap in either map, and is
     * not flagged animated.
     */
    private void LoadImageWithUrl(final String url) {
        if (!TextUtils.isEmpty(url) && mImages.containsKey(url)) {
            Bitmap bmp = mImages.get(url);
            if (bmp == null) {
                bmp = mImageMap.get(url);
                if (bmp == null && !(mAnimateImageMap != null && Boolean.TRUE.equals(mAnimateImageMap.get(url)))) {
                    LoadImageAsync(url);
                }
            }
        }
    }

    /**
     * The null placeholder put into mImageMap marks the URL as queued, so repeated lookups while
     * the task runs do not queue it twice. A failed load leaves the placeholder in place, so later
     * lookups do not queue it again.
     */
    private void LoadImageAsync(final String url) {
        if ((!TextUtils.isEmpty(url)) && (!mImageMap.containsKey(url))) {
            mImageMap.put(url, null);
            BrowserExecutorSupplier
                    .postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override
                        public void doRun() {
                            Bitmap img = getBitmapWithURL(url);
                            // Drops the result after destroy() so nothing is posted to a view that
                            // has been torn down.
                            if (img != null && !mExit) {
                                BitmapURIPair pair = new BitmapURIPair(img,
                                        url);
                                Message msg = mHandler.obtainMessage(
                                        MAG_PRELOAD_IMAGE_DOWN, pair);
                                mHandler.sendMessage(msg);
                            }
                        }
                    });

        }
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive; every message is ignored once
     * the view has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ImageScanContentView> mContentView;

        public MyHandler(ImageScanContentView view) {
            mContentView = new WeakReference<ImageScanContentView>(view);
        }

        /**
         * Refreshes an existing zoom view, or replaces a loading placeholder with a new zoom view
         * in the same wrapper. When neither exists, nothing changes.
         */
        private void setImage(int index) {
            ImageScanContentView view = mContentView.get();
            if (view != null) {
                ViewHolder holder = view.mViewHolders[index];
                if (holder.zoomImageView != null) {
                    holder.zoomImageView.setImageBitmap(view
                            .getImageFromIndex(index));
                } else {
                    if (holder.loadingView != null) {
                        ZoomImageView imageView = new ZoomImageView(view.mContext);
                        imageView.setOnLongClickListener(view);
                        imageView.setImageBitmap(view.getImageFromIndex(index));
                        imageView.setImageEventHolder(view);

                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        lp2.gravity = Gravity.CENTER;

                        ViewGroup temp = (ViewGroup) holder.loadingView
                                .getParent();
                        temp.removeView(holder.loadingView);
                        temp.addView(imageView, lp2);

                        holder.loadingView = null;
                        holder.zoomImageView = imageView;
                    }
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            ImageScanContentView view = mContentView.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                // Applied only while the current page is animated; a download that finishes for
                // another page is dropped here and read from local storage when that page is
                // built.
                case MSG_ANIMATE_IMAGE_DOWNLOAD_SUCCESS: {
                    if (view.mNeedSetResource) {
                        String _url = (String) msg.obj;
                        int index = view.getIndexWithUrl(_url);
                        // Checks the index range and that the page is instantiated, because its
                        // views may have been destroyed since the download started.
                        if (index >= 0 && index < view.mImages.size()
                                && view.mViewHolders[index] != null) {
                            if (view.mAnimateImageMap.get(_url)) {
                                byte[] source = view.getResourceByte(_url);
                                ViewHolder holder = view.mViewHolders[index];
                                if (holder.animateView != null) {
                                    if (source != null) {
                                        holder.animateView.setSourceData(source);
                                    } else {
                                        holder.animateView
                                                .setSourceStream(view
                                                        .getLocalImageStream(_url));
                                    }
                                } else {
                                    if (holder.loadingView != null) {
                                        Log.d("ImageScanContentView",
                                                "load animateView");
                                        AnimateView animateView = new AnimateView(
                                                view.mContext);
                                        animateView.pause(true);
                                        animateView
                                                .setOnLongClickListener(view);

                                        if (source != null) {
                                            animateView.setSourceData(source);
                                        } else {
                                            animateView
                                                    .setSourceStream(view
                                                            .getLocalImageStream(_url));
                                        }
                                        LayoutParams fl = new LayoutParams(
                                                LayoutParams.MATCH_PARENT,
                                                LayoutParams.MATCH_PARENT,
                                                Gravity.CENTER);
                                        animateView.setLayoutParams(fl);
                                        animateView.setImageEventHolder(view);

                                        ViewGroup temp = (ViewGroup) holder.loadingView
                                                .getParent();
                                        temp.removeView(holder.loadingView);
                                        temp.addView(animateView, 0);

                                        holder.loadingView = null;
                                        holder.animateView = animateView;
                                        view.invalidate();
                                    }
                                }
                            } else {
                                Log.d("ImageScanContentView", "download set source error");
                            }
                            view.invalidate();
                            // The flag is cleared after one apply, so later animated downloads
                            // wait until setPrimaryItem sets it again.
                            view.mNeedSetResource = false;
                            view.pruneBitmap();
                        }
                    }
                }
                break;

                // Stores the bitmap even when its page is not built yet, so a later
                // instantiateItem finds it without a new load.
                case MAG_PRELOAD_IMAGE_DOWN: {
                    BitmapURIPair pair = (BitmapURIPair) msg.obj;
                    if (pair != null && !TextUtils.isEmpty(pair.url)) {
                        view.mImageMap.put(pair.url, pair.bmp);
                        int index = view.getIndexWithUrl(pair.url);
                        if (index >= 0 && index < view.mImages.size()
                                && view.mViewHolders[index] != null) {
                            // Pages flagged animated keep their animated view, so a static bitmap
                            // is not put into them.
                            if (view.mAnimateImageMap == null || !Boolean.TRUE.equals(view.mAnimateImageMap.get(pair.url))) {
                                setImage(index);
                            }
                            view.invalidate();
                            view.pruneBitmap();
                        }
                    }
                }
                break;
                // Sent after an out-of-memory decode. It frees far-away bitmaps and, if the
                // current page still shows a placeholder and a bitmap is now at hand, installs it;
                // the lookup may also queue a new load.
                case MAG_RECYCLE_IMAGE: {
                    view.pruneBitmap();
                    ViewHolder holder = view.mViewHolders[view.mCurrentIndex];
                    if (holder != null && holder.loadingView != null) {
                        Bitmap bmp = view.getImageFromIndex(view.mCurrentIndex);
                        if (bmp != null) {
                            setImage(view.mCurrentIndex);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Created by a field initializer, so it exists before the constructor body starts the
     * background tasks that post to it.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Returns true when the image is already held locally (in-memory bytes, web cache or disk
     * file); otherwise it downloads and saves the image. Any failure returns false.
     */
    private boolean getMovieWithURL(String _url) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        boolean ret = false;
        if (hasLocalImage(_url)) {
            ret = true;
        } else {
            try {
                URL url = new URL(_url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(HTTP_READ_TIMEOUT);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                Log.d("ImageScanContentView",
                        "get connect:" + System.currentTimeMillis());
                in = urlConnection.getInputStream();
                int length = urlConnection.getContentLength();
                ret = saveStreamToLocal(_url, in, length);
                in.close();
                urlConnection.disconnect();
                Log.i("ImageScanContentView", "get image :" + _url);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return ret;
    }

    /**
     * Two lowercase hex digits per byte; 0x0A gives "a", which is padded to "0a", and -1 is masked
     * to 255 and gives "ff".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * MD5 of the key's default-charset bytes as 32 hex characters. If MD5 is unavailable, it falls
     * back to the decimal hashCode, which can be negative.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Before writing, it prunes old cache files when free space is below the content length or
     * below a fifth of the total, or when more than three days have passed since the last prune.
     * For example, 1.5 GB free of 10 GB is under 2 GB, so it prunes. An unknown length of -1 never
     * triggers the first test.
     */
    @SuppressLint("NewApi")
    private boolean saveStreamToLocal(String _url, InputStream in, int length) {
        File dir = new File(mCacheFilePath);
        long freeSpace = dir.getFreeSpace();
        long totalSize = dir.getTotalSpace();
        Log.d("ImageScanContentView", "local path freeSpace:" + freeSpace
                + " totalSize:" + totalSize);
        boolean ret = false;
        long lastRecycleTime = SharePreferenceUtils
                .getImageScanLastRecycleTime(mContext);
        if (freeSpace < length
                || freeSpace < totalSize / 5
                || (System.currentTimeMillis() - lastRecycleTime) > (86400 * 3 * 1000)) {
            pruneLocalCache();
            SharePreferenceUtils.putImageScanLastRecycleTime(mContext,
                    System.currentTimeMillis());
        }

        FileOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            // The name is the URL hash plus ".jpg" whatever the image format, and every other
            // cache lookup builds the same name.
            String filename = hashKeyForDisk(_url) + ".jpg";
            File file = new File(mCacheFilePath, filename);
            out = new FileOutputStream(file);
            int read = -1;
            while ((read = in.read(buffer)) > -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            Log.d("ImageScanContentView", "save image:" + _url + " in local:"
                    + file.getAbsolutePath());
            Log.d("ImageScanContentView", "load image length:" + length);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed copy deletes the partial file so hasLocalImage does not report it later.
            if (!ret && out != null) {
                new File(mCacheFilePath, hashKeyForDisk(_url) + ".jpg").delete();
            }
        }
        return ret;
    }

    /**
     * Existence check only: in-memory bytes first, then the web cache, whose stream is closed at
     * once, then the disk file.
     */
    private boolean hasLocalImage(String _url) {
        boolean ret = false;
        synchronized (ImageScanContentView.this) {
            if (mResourceMap != null && mResourceMap.containsKey(_url)) {
                return true;
            }
        }

        InputStream cacheStream = getCacheFileFromWebCache(_url);
        if (cacheStream != null) {
            try {
                cacheStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        String filename = hashKeyForDisk(_url) + ".jpg";
        File file = new File(mCacheFilePath, filename);
        Log.d("ImageScanContentView", "hasLocalImage url:" + _url
                + " file exists:" + Boolean.toString(file.exists()));
        ret = file.exists();
        return ret;
    }

    /**
     * The web cache is tried first; the caller owns and must close the returned stream.
     */
    private InputStream getLocalImageStream(String _url) {
        String filename = hashKeyForDisk(_url) + ".jpg";
        InputStream stream = getCacheFileFromWebCache(_url);
        if (stream == null) {
            File file = new File(mCacheFilePath, filename);
            if (!file.exists()) {
                return null;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

            stream = fis;
        }

        return stream;
    }

    /**
     * Returns null both when the URL is absent and when it maps to null.
     */
    private byte[] getResourceByte(String _url) {
        synchronized (ImageScanContentView.this) {
            if (mResourceMap != null && mResourceMap.containsKey(_url)) {
                return mResourceMap.get(_url);
            }
        }
        return null;
    }

    /**
     * Decodes the in-memory bytes in two passes: first bounds only, then a scaled decode no larger
     * than about one screen of pixels.
     */
    private Bitmap getBitmapFromMemory(String url) {
        byte[] source = null;
        Bitmap img = null;
        synchronized (ImageScanContentView.this) {
            if (mResourceMap == null || !mResourceMap.containsKey(url)) {
                return null;
            }
            source = mResourceMap.get(url);
        }

        if (source == null) {
            return null;
        }

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(source, 0, source.length, opt);
            int sw = DeviceUtils.getWidth(mContext);
            int sh = DeviceUtils.getHeight(mContext);
            int MaxSize = sw * sh;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // inSampleSize doubles until the halved size fits. On a 1080x1920 screen (2,073,600
            // pixels), a 4000x3000 image gives 2000x1500, still too big, then 1000x750, so the
            // sample is 4. Scaled images also switch to RGB_565 to halve their memory.
            if (opt.outWidth * opt.outHeight > MaxSize) {
                opt.inSampleSize = 2;
                int outWidth = opt.outWidth / 2;
                int outHeight = opt.outHeight / 2;
                while (outWidth * outHeight > MaxSize) {
                    opt.inSampleSize *= 2;
                    outWidth /= 2;
                    outHeight /= 2;
                }
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
            }

            opt.inJustDecodeBounds = false;

            Log.d("ImageScanContentView", "inSampleSize:" + opt.inSampleSize);
            img = BitmapFactory.decodeByteArray(source, 0, source.length, opt);
        } catch (OutOfMemoryError e) {
            Message msg = mHandler.obtainMessage(MAG_RECYCLE_IMAGE);
            mHandler.sendMessage(msg);
        } catch (Throwable e) {
            img = null;
        }
        return img;
    }

    /**
     * Reflectively calls a static getInputStream(String) through the mid-page web view wrapper; it
     * returns null when there is no wrapper.
     */
    private InputStream getCacheFileFromWebCache(String _url) {
        InputStream stream = null;
        MidPageWebViewWrapper webviewWrapper = MidPageController.getInstance()
                .getMidPageWrapper();
        if (webviewWrapper != null) {
            Class<?>[] params = {String.class};
            stream = (InputStream) webviewWrapper.invokeStaticMethod(
                    "com.tencent.tbs.tbsshell.WebCoreProxy", "getInputStream", params,
                    _url);
        }
        return stream;
    }

    /**
     * Decodes from the web cache stream or the disk file, bounds first and then the scaled decode
     * with the same sizing rule as getBitmapFromMemory.
     */
    private Bitmap getBitmapFromLocal(String url) {
        BufferedInputStream fs2 = null;
        BufferedInputStream fs3 = null;
        try {
            Bitmap img = null;
            String filename = hashKeyForDisk(url) + ".jpg";
            File file = new File(mCacheFilePath, filename);

            // Two separate streams are fetched because the bounds pass consumes the first one; the
            // second feeds the real decode.
            InputStream cacheStream1 = getCacheFileFromWebCache(url);
            InputStream cacheStream2 = getCacheFileFromWebCache(url);
            if (!file.exists() && cacheStream1 == null) {
                return null;
            }

            try {
                InputStream input1 = null;
                InputStream input2 = null;
                if (cacheStream1 == null) {
                    input1 = new FileInputStream(file);
                } else {
                    input1 = cacheStream1;
                    Log.d("ImageScanContentView", "load url from web cache");
                }
                BitmapFactory.Options opt = new BitmapFactory.Options();
                fs2 = new BufferedInputStream(input1);
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fs2, null, opt);
                Log.d("ImageScanContentView", "image:" + url + " size("
                        + opt.outWidth + ", " + opt.outHeight + ")");
                int sw = DeviceUtils.getWidth(mContext);
                int sh = DeviceUtils.getHeight(mContext);
                int MaxSize = sw * sh;
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (opt.outWidth * opt.outHeight > MaxSize) {
                    opt.inSampleSize = 2;
                    int outWidth = opt.outWidth / 2;
                    int outHeight = opt.outHeight / 2;
                    while (outWidth * outHeight > MaxSize) {
                        opt.inSampleSize *= 2;
                        outWidth /= 2;
                        outHeight /= 2;
                    }
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    Log.d("ImageScanContentView", "inSampleSize:" + opt.inSampleSize);
                }

                opt.inJustDecodeBounds = false;
                // Falls back to the disk file for the second pass when the web cache returned no
                // second stream.
                if (cacheStream2 == null) {
                    input2 = new FileInputStream(file);
                } else {
                    input2 = cacheStream2;
                }
                fs3 = new BufferedInputStream(input2);
                img = BitmapFactory.decodeStream(fs3, null, opt);
            } catch (OutOfMemoryError e) {
                Message msg = mHandler.obtainMessage(MAG_RECYCLE_IMAGE);
                mHandler.sendMessage(msg);
            } catch (Throwable e) {
                img = null;
                e.printStackTrace();
            } finally {
                if (fs2 != null) {
                    try {
                        fs2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fs3 != null) {
                    try {
                        fs3.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return img;
        } finally {
            if (fs2 != null) {
                try {
                    fs2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fs3 != null) {
                try {
                    fs3.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on an IO thread. It tries memory bytes, then local caches, and finally downloads to the
     * disk cache and decodes from that file, so a network image is always cached before it is
     * shown.
     */
    private Bitmap getBitmapWithURL(final String _url) {
        Bitmap img = getBitmapFromMemory(_url);
        if (img != null) {
            Log.i("ImageScanContentView", "get image from memory source:" + _url);
        } else {
            img = getBitmapFromLocal(_url);
            if (img != null) {
                Log.i("ImageScanContentView", "get image from cache:" + _url);
            } else {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(_url);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(HTTP_READ_TIMEOUT);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    int length = urlConnection.getContentLength();
                    InputStream in = urlConnection.getInputStream();
                    boolean ret = saveStreamToLocal(_url, in, length);
                    in.close();
                    urlConnection.disconnect();
                    if (ret) {
                        img = getBitmapFromLocal(_url);
                    }
                    Log.i("ImageScanContentView", "get image from net:" + _url);

                } catch (Throwable e) {
                    img = null;
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }
        return img;
    }

    /**
     * Runs only once three or more entries exist. It recycles and removes loaded bitmaps more than
     * two pages from the current one; with current page 5, pages 3 to 7 are kept. Null
     * placeholders for queued loads are left alone.
     */
    private void pruneBitmap() {
        if (mImageMap != null && mImageMap.size() >= 3) {
            Log.d("ImageScanContentView", "pruneBitmap");
            for (int i = 0; i < mImages.size(); i++) {
                if (Math.abs(mCurrentIndex - i) <= 2) {
                    continue;
                }
                String url = getURLFromIndex(i);
                if (mImageMap.get(url) == null) {
                    continue;
                }
                Bitmap bmp = mImageMap.get(url);
                bmp.recycle();
                mImageMap.remove(url);
            }
        }
    }

    /**
     * Deletes files older than three days; if none were deleted, it tries two days, then one day.
     * If still nothing was deleted, it removes files older than one hour. For example, with files
     * aged 50 h and 30 h, the three-day pass deletes nothing and the two-day pass deletes the 50 h
     * file and stops.
     */
    private void pruneLocalCache() {
        File dir = new File(mCacheFilePath);
        if (!dir.exists()) {
            return;
        }
        Log.d("ImageScanContentView", "pruneLocalCache");
        File[] flists = dir.listFiles();
        int count = 0;
        for (int day = 3; day > 0; day--) {
            long time = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * day;
            for (File f : flists) {
                if (!f.isDirectory() && f.lastModified() < time) {
                    f.delete();
                    count++;
                }
            }
            if (count >= 1) {
                break;
            }
        }

        if (count <= 0) {
            long time = System.currentTimeMillis() - 60 * 60 * 1000;
            for (File f : flists) {
                if (!f.isDirectory() && f.lastModified() < time) {
                    f.delete();
                    count++;
                }
            }
            Log.d("ImageScanContentView", "pruneLocalCache end");
        }
    }

    /**
     * True unless the current page is a loaded static image, in which case its zoom view decides.
     */
    @SuppressWarnings("unused")
    public boolean canExitWillPullDown() {
        boolean ret = true;
        if (!(isAnimateImageofIndex(mCurrentIndex))
                && (mViewHolders[mCurrentIndex] != null)
                && (mViewHolders[mCurrentIndex].loadingView == null)) {
            ZoomImageView view = mViewHolders[mCurrentIndex].zoomImageView;
            if (view != null) {
                ret = view.canExitWillPullDown();
            }
        }
        return ret;
    }

    /**
     * This is an int overload, separate from View.setAlpha(float). Below 240 the background
     * becomes black at that alpha, e.g. 128 gives half-transparent black; from 240 up it is fully
     * transparent again.
     */
    public void setAlpha(int alpha) {
        if (alpha < 0xf0) {
            setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        } else {
            setBackgroundColor(CONTAIN_BACKGROUND_COLOR);
        }
    }

    /**
     * Forwarded from a page view's tap to the outer event callback.
     */
    @Override
    public void onImageClick() {
        if (mImageScanEventCallback != null) {
            mImageScanEventCallback.onImageViewClick();
        }
    }

    /**
     * Shared by the root and each page view; it returns whatever the menu callback reports, or
     * false without a callback.
     */
    @Override
    public boolean onLongClick(View v) {
        Log.d("ImageScanContentView", "onLongPress");
        if (mImageScanEventCallback != null) {
            return mImageScanEventCallback.onShowMenuEvent();
        }
        return false;
    }

    /**
     * Forwards a gesture only when it comes from the current page's animated or zoom view; it
     * returns whether it was forwarded.
     */
    @Override
    public boolean onUserHandle(View v) {
        boolean reset = false;

        if (mViewHolders != null) {
            if (mViewHolders[mCurrentIndex] != null) {
                ViewHolder holder = mViewHolders[mCurrentIndex];
                if (holder.animateView == v || holder.zoomImageView == v) {
                    if (mImageScanEventCallback != null) {
                        mImageScanEventCallback.onUserHandle();
                    }
                    reset = true;
                }
            }
        }
        return reset;
    }

    /**
     * Registered on the root in initUI; taps on page images arrive through onImageClick instead.
     */
    @Override
    public void onClick(View v) {
        Log.d("ImageScanContentView", "onclick");
    }

}
