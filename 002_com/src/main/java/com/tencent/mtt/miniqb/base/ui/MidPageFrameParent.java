/*
 * Hosts a PageScroller that animates back/forward page flips for the window manager's current web
 * view, and supplies it with page snapshots. Touch and over-scroll events are passed to the
 * scroller. back() and forward() either start a scroller animation or navigate the web view
 * directly. The animation callbacks record the direction in mNextIndex, navigate when a flip
 * completes, and arm a 2-second fallback that restores the scroller. Moves requested during an
 * animation are counted in mPendingBackforward and replayed after the restore. Snapshots come from
 * kernel history base layers, the home view, or a pooled bitmap of the visible page cached in
 * mCurrentBitmap.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.WebViewManager;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.web.extensions.SecondaryWebviewManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.support.v4.util.DebugUtils;
import com.tencent.mtt.miniqb.uifw2.support.v4.util.Pools;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * 处理截屏以及动画逻辑
 */
public class MidPageFrameParent extends FrameLayout implements PageScroller.IPageScrollerHost,
        PageScroller.IPageScrollerCallback, WebViewManager {
    private static final String TAG = "MFLOG-MidPageWebViewFrame";

    private static final int SNAPSHOT_BITS = 134;
    /**
     * Shared by all instances; snapshotVisibleUsingBitmap sets it on its canvas only for the
     * snapshotVisible call and then clears it.
     */
    private static PaintFlagsDrawFilter sFastSnapshotDrawFilter = new PaintFlagsDrawFilter(
            SNAPSHOT_BITS, 0x40);

    private PageScroller mPageScroller;

    /**
     * Set by onPageAnimationStart and cleared by the restore; onBackForwardFinished acts only
     * while it is true.
     */
    private boolean mBackForwardStarted;
    /**
     * Makes onPageBackforwardFinished run its restore once per animation, whether the 2-second
     * timer or onBackForwardFinished arrives first.
     */
    private boolean mBackForwardFinished;
    /**
     * Flip direction: +1 forward, -1 back, 0 when no flip is recorded; it decides the flag passed
     * to the scroller on restore.
     */
    private int mNextIndex;
    private Runnable mOnPageBackforwardFinishedRunnable;
    private Runnable mForwardRunnable = new Runnable() {
        @Override
        public void run() {
            forward();
        }
    };//执行forward逻辑
    /**
     * Only the sign matters on replay, so -2 still posts a single back.
     */
    private int mPendingBackforward;//待执行的前进(正)/后退(负)次数
    private Runnable mBackRunnable = new Runnable() {
        @Override
        public void run() {
            back(false);
        }
    };//执行back逻辑

    /**
     * Snapshot of the current page, reused by snapshotCurrentPage within one
     * snapshotForBackforward pass and dropped at the end of a successful pass.
     */
    private Bitmap mCurrentBitmap = null;

    private WindowManager mWindowManager;

    /**
     * The scroller starts invisible. The window manager is fetched once here, and later calls
     * dereference it without a null check.
     */
    public MidPageFrameParent(Context context) {
        super(context);
        mPageScroller = new PageScroller(context, this);
        mPageScroller.setPageMaskDrawable(TESResources.getDrawable("viewflipper_mask"));
        mPageScroller.setPageAnimationCallback(this);
        mPageScroller.setVisibility(View.INVISIBLE);
        addView(mPageScroller);

        mWindowManager = MidPageController.getInstance().getWindowManager();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTouchEvent = false;
        try {
            mPageScroller.setTouchHandleable(true);
            onTouchEvent = mPageScroller.onTouchEvent(event);
            mPageScroller.setTouchHandleable(false);
        } catch (Exception e) {
            mPageScroller.setTouchHandleable(false);
            onTouchEvent = false;
        }
        return onTouchEvent;
    }

    public boolean inBackforwardAnimationProgress() {
        return mPageScroller.isAnimating();
    }

    @Override
    public void onPageScrollChanged(int l, int t, int oldl, int oldt) {
        mPageScroller.onPageScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        mPageScroller.setTouchHandleable(true);
        boolean res = mPageScroller.onInterceptTouchEvent(event);
        mPageScroller.setTouchHandleable(false);
        return res;
    }

    @Override
    public void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        mPageScroller.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void onPageAnimationStart(int startIndex, int endIndex) {
        // For example, start 0 and end 1 gives +1 (forward), and equal indices give 0.
        mNextIndex = startIndex < endIndex ? 1 : startIndex > endIndex ? -1 : 0;
        mBackForwardStarted = true;
        mBackForwardFinished = false;
    }

    @Override
    public void onPageAnimationEnd(int startIndex, int endIndex) {
        Log.d(TAG, "onPageAnimationEnd,startIndex=" + startIndex + ",endIndex=" + endIndex);
        if (endIndex != startIndex) {
            int nextIndex = startIndex < endIndex ? 1 : -1;
            if (nextIndex != -1 || canGoBack())
                goBackOrForward(nextIndex);
            if (null == mOnPageBackforwardFinishedRunnable) {
                // Created once and reused, so removeCallbacks can cancel the same instance later.
                mOnPageBackforwardFinishedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "do onPageBackforwardFinished,2s later");
                        onPageBackforwardFinished();
                    }
                };
            }
            postDelayed(mOnPageBackforwardFinishedRunnable, 2000);
        } else {
            restorePageDisplayAfterPageAnimations(false);
        }
    }

    /**
     * Cancels the pending fallback and restores the scroller, telling it the page switched when a
     * direction was recorded; later calls for the same animation do nothing.
     */
    public void onPageBackforwardFinished() {

        Log.d(TAG, "onPageBackforwardFinished");
        if (!mBackForwardFinished) {
            mBackForwardFinished = true;
            removeCallbacks(mOnPageBackforwardFinishedRunnable);
            restorePageDisplayAfterPageAnimations(mNextIndex != 0);
        }
    }

    @Override
    public boolean canGoBack() {
        return canGoBack(false);
    }

    /**
     * Asks the current web view; false when there is none.
     */
    public boolean canGoBack(boolean isKeyBack) {
        if (mWindowManager.getCurrentWebView() != null) {
            return mWindowManager.getCurrentWebView().canGoBack();
        }
        return false;
    }

    @Override
    public boolean canGoForward() {
        if (mWindowManager.getCurrentWebView() != null) {
            return mWindowManager.getCurrentWebView().canGoForward();
        }
        return false;
    }

    @Override
    public void back(boolean isKeyBack) {
        mPendingBackforward = 0;
        removeCallbacks(mBackRunnable);
        removeCallbacks(mForwardRunnable);
        if (inBackforwardAnimationProgress())
            mPendingBackforward--;
        else if (canGoBack(isKeyBack)) {
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.updateMessageBubble();
            }
            if (!startPureBackforwardAnimation(new int[]{-1, 0}, -1))
                goBackOrForward(-1);
        }
    }

    @Override
    public void forward() {
        if (inBackforwardAnimationProgress())
            mPendingBackforward++;
        else if (canGoForward()) {
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.updateMessageBubble();
            }
            if (!startPureBackforwardAnimation(new int[]{1, 0}, 1))
                goBackOrForward(1);
        }
    }

    /**
     * The background icon is refreshed before navigating; 0 only refreshes the icon.
     */
    private void goBackOrForward(int nextIndex) {
        Log.d(TAG, "goBackOrForward");
        if (mWindowManager.getCurrentWebView() != null) {
            mWindowManager.getCurrentWebView().updateBackgroundIcon();
            if (nextIndex < 0)
                mWindowManager.getCurrentWebView().goBack();
            else if (nextIndex > 0)
                mWindowManager.getCurrentWebView().goForward();
        }
    }

    /**
     * On success it records the direction and cancels a fallback still pending from an earlier
     * flip, so that fallback cannot restore during the new animation.
     */
    private boolean startPureBackforwardAnimation(int[] index, int nextIndex) {

        if (!mPageScroller.startPureBackforwardAnimation(index, nextIndex))
            return false;
        mNextIndex = nextIndex;
        removeCallbacks(mOnPageBackforwardFinishedRunnable);
        return true;
    }

    /**
     * 还原状态
     *
     * @param haveStartFlip 页面是否已切换
     */
    private void restorePageDisplayAfterPageAnimations(boolean haveStartFlip) {

        mBackForwardStarted = false;
        mNextIndex = 0;
        mPageScroller.onDestory(haveStartFlip);
        int pending = mPendingBackforward;
        mPendingBackforward = 0;
        Log.d(TAG, "restorePageDisplayAfterPageAnimations");
        if (pending > 0) {
            post(mForwardRunnable);
        } else if (pending < 0) {
            post(mBackRunnable);
        }
    }

    @Override
    public void onPageDrawablesCleanUp(Drawable[] drawables) {
        for (Drawable dw : drawables) {
            releaseDrawable(dw);
        }
    }

    private void releaseDrawable(Drawable dw) {
        if (dw instanceof ReleaseableDrawable)
            ((ReleaseableDrawable) dw).release();
    }

    @Override
    public Drawable[] snapshotForBackforward(int[] totalSequence, boolean dragEvent) {
        long start = System.currentTimeMillis();
        Drawable[] pictures = new Drawable[totalSequence.length];

        if (getWidth() <= 0 || getHeight() <= 0 || mWindowManager.getCurrentWebView() == null) {
            return pictures;
        }

        boolean canDrawbaseLayer = false;
        boolean snapshotForAll = false;

        for (int i = 0; i < totalSequence.length; i++) {

            if (totalSequence[i] != 0) {

                int index = PageScroller.getPicutreSlot(totalSequence, totalSequence[i]);

                //step1. to get history item
                IX5WebHistoryItem item = null;
                boolean isHomeSnapshot = false;

                IX5WebViewBase webView = mWindowManager.getCurrentWebView().getWebView();
                // The -1 offset is looked up only when the web view can go back; other offsets are
                // always looked up.
                if (totalSequence[i] != -1 || canGoBack()) {
                    if (webView != null && webView.getX5WebViewExtension() != null) {
                        item = getHistoryItem(totalSequence[i]);
                    }
                }

                //step2. to get drawbacklayer flag
                if (item != null) {
                    //whether the item is home page
                    if (MidPageController.MINIQB_HOME_PAGE.equalsIgnoreCase(item.getUrl())) {
                        isHomeSnapshot = true;
                        pictures[index] = snapshotHomePage();
                    } else {
                        // 前进到二级 webview 列表中的页面时不使用 base layer 截图
                        boolean isInSecondary = false;
                        // Only a sequence starting with +1 (a forward flip) checks the secondary
                        // web view list.
                        if (null != totalSequence && totalSequence.length > 1) {
                            if (totalSequence[0] == 1) {
                                isInSecondary = SecondaryWebviewManager.getInstance().isUrlInSecondaryList(item.getOriginalUrl());
                            }
                        }

                        boolean drawBaseLayer = item.canDrawBaseLayer();
                        if (drawBaseLayer && !isInSecondary) {
                            // 优先使用内核的base layer截图
                            Drawable drawable = new X5HistoryDrawable(item, getWidth(), getHeight(), true);
                            drawable = new NativeBitmapWrappedDrawable(drawable, -1);
                            pictures[index] = drawable;
                            // Also set for non-home base-layer captures, so it marks any captured
                            // neighbour.
                            isHomeSnapshot = true;
                        }
                    }
                }
                snapshotForAll |= isHomeSnapshot;
            }
        }

        // Example: with {-1, 0} and a back item that cannot draw its base layer, nothing is
        // captured and null is returned.
        if (!snapshotForAll) {
            LogUtils.d("DebugMiniqbSnapshot", "fail to snapshot");
            pictures = null;
        } else {
            int currentIndex = PageScroller.getPicutreSlot(totalSequence, 0);
            Drawable drawable = snapshotCurrentPage();
            pictures[currentIndex] = drawable;
            // Empty slots are filled with the current page's drawable only for a drag event, and
            // only in a direction the web view can still navigate; the same drawable object fills
            // each such slot.
            for (int i = 0; i < pictures.length; i++) {

                if (i == currentIndex || pictures[i] != null)
                    continue;
                if (i > currentIndex && (mWindowManager.getCurrentWebView() == null || !canGoForward())) {
                    continue;
                }

                if (i < currentIndex && !canGoBack()) {
                    continue;
                }

                if (dragEvent || canDrawbaseLayer) {
                    if (drawable == null) {
                        drawable = snapshotCurrentPage();
                    }

                    pictures[i] = drawable;
                }
            }
            // Forgets the cached bitmap so the next pass captures the page afresh; the drawables
            // made here still hold it.
            mCurrentBitmap = null;
            LogUtils.d("TMYPAGE", "snapshot costs=" + (System.currentTimeMillis() - start));
        }
        return pictures;
    }

    /**
     * Process-wide pool of up to three bitmaps shared by all instances.
     */
    public static class BitmapPool {
        private static final Pools.SimplePool<Bitmap> sPool = new Pools.SimplePool<>(3);

        /**
         * A pooled bitmap is returned as is, without being checked against mWidth and mHeight;
         * only a new bitmap gets the requested size, in RGB_565.
         */
        public static Bitmap obtain(int mWidth, int mHeight) {

            Bitmap instance = sPool.acquire();
            Log.d(TAG, "BitmapPool,obtain,instance=null?" + (instance == null) + "" +
                       "currPoolSize=" + sPool.mPoolSize);
            Log.v(TAG, ",trace=" + DebugUtils.printStackTrack(500));
            return instance != null ? instance : Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        }

        /**
         * A bitmap already held by the pool is not released a second time, which keeps duplicate
         * entries out.
         */
        public static void recycle(Bitmap bitmap) {

            Log.d(TAG, "BitmapPool,recycle,pool size=" + sPool.mPoolSize);
            Log.v(TAG, ",trace=" + DebugUtils.printStackTrack(500));
            if (!sPool.isInPool(bitmap)) {
                Log.d(TAG, "BitmapPool,not in pool");
                sPool.release(bitmap);
            }
        }

        public static void clear() {
            sPool.clear();
        }
    }

    private Bitmap allocBitmapIfNeed() {
        return BitmapPool.obtain(getWidth(), getHeight());
    }

    /**
     * Takes a pool bitmap first. If the home view's history item can draw its base layer, that
     * item is drawn instead and the bitmap goes back to the pool; otherwise the home view is drawn
     * into the bitmap. Null when no bitmap is obtained.
     */
    private Drawable snapshotHomePage() {
        Drawable drawable = null;
        Bitmap bitmap = allocBitmapIfNeed();
        if (bitmap != null) {
            MidPageWebView webView = mWindowManager.getHomeView();

            IX5WebHistoryItem item = null;

            if (webView != null && webView.getWebView() != null && webView.getWebView().getX5WebViewExtension() != null) {
                item = webView.getHistoryItem(0);
            }

            if (item != null && item.canDrawBaseLayer()) {
                drawable = new X5HistoryDrawable(item, getWidth(), getHeight(), true);
                BitmapPool.recycle(bitmap);
            } else {
                snapshotVisibleUsingBitmap(bitmap, true);
                drawable = new X5ReleaseableDrawable(bitmap);

            }
        }
        return drawable;
    }

    /**
     * Reuses the cached bitmap while it is not recycled. Otherwise it draws the current page, or
     * the home view when the mid page reports the home page, into a pool bitmap and caches it.
     * Null when there is no current web view.
     */
    private Drawable snapshotCurrentPage() {
        Drawable drawable = null;
        if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
            drawable = new X5ReleaseableDrawable(mCurrentBitmap);
        } else {
            if (mWindowManager.getCurrentWebView() == null) {
                return drawable;
            }
            Bitmap bitmap = allocBitmapIfNeed();

            if (bitmap != null) {
                snapshotVisibleUsingBitmap(bitmap, isCurrentPageHomepage());
                drawable = new X5ReleaseableDrawable(bitmap);
                mCurrentBitmap = bitmap;
            }
        }
        return drawable;
    }

    private boolean isCurrentPageHomepage() {
        if (MidPageController.mMidPage != null)
            return MidPageController.mMidPage.isHomePage();
        return false;
    }

    /**
     * Scales both axes by bitmap width over view width; a 540-pixel bitmap of a 1080-pixel view
     * gives 0.5, so the page is drawn at half size. A view of zero width is shown as plain white.
     */
    public void snapshotVisibleUsingBitmap(Bitmap bitmap, boolean isHomePage) {
        int width = bitmap.getWidth();
        MidPageWebView mapView;
        if (isHomePage) {
            mapView = mWindowManager.getHomeView();
        } else {
            mapView = mWindowManager.getCurrentWebView();
        }

        if (mapView != null) {
            View webView = mapView.getView();
            if (webView.getWidth() <= 0) {
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
            } else {
                if ((bitmap.getWidth() < 1) || (bitmap.getHeight() < 1)) {
                    return;
                }
                int webWidth = webView.getWidth();
                float ratio = (float) width / webWidth;
                float scaleX = ratio, scaleY = ratio;
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(scaleX, scaleY);
                canvas.setDrawFilter(sFastSnapshotDrawFilter);
                mapView.getWebView().getX5WebViewExtension().snapshotVisible(canvas, false,false,false,false);
                canvas.setDrawFilter(null);
            }
        }
    }

    /**
     * The argument is a single relative history offset; null when there is no current web view.
     */
    private IX5WebHistoryItem getHistoryItem(int totalSequence) {
        if (mWindowManager.getCurrentWebView() == null) {
            return null;
        } else {
            return mWindowManager.getCurrentWebView().getHistoryItem(totalSequence);
        }
    }

    //完成所有翻页动作，包括动画等
    @Override
    public void onBackForwardFinished(int index) {

        if (mBackForwardStarted) {
            onPageBackforwardFinished();
        }
    }

}
