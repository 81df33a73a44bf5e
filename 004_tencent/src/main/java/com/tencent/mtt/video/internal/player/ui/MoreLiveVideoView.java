/*
 * Overlays a list page, loaded in a WebView, on top of the player. The view stacks a black mask
 * layer, a wrapper that holds the proxy's WebView, and a guide layer that is built only while a
 * stored setting says the guide has not yet been shown. The WebView starts loading in the
 * constructor and stays hidden; one second after its page finishes, the loaded flag is set and the
 * guide may appear. A fast downward fling on the guide, or an overscroll delta below -100 passed
 * in by the host, slides the wrapper in from the top. An overscroll at the bottom of the page, or
 * the Back key, slides it out, and a 350 ms lock shared by both slides keeps them from
 * overlapping.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.ui.base.DefaultVideoWebViewClient;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

/**
 * MoreLiveVideoView, live module view
 * The recommendation list is loaded in a WebView
 * A downward fling or overscroll shows the list, an upward overscroll at the bottom hides it
 */
public class MoreLiveVideoView extends FrameLayout implements View.OnKeyListener {

    private static final String TAG = "MoreLiveVideoView";

    /**
     * Minimum vertical scroll step, in the pixels GestureDetector reports, that hides the guide;
     * 40 * 0.8 is 32.0, which the cast turns into 32.
     */
    private static final int DEFAULT_GUTTER_SIZE = (int) (40 * 0.8);

    /**
     * Overscroll threshold used both ways: showing needs deltaY below -100, and hiding needs
     * deltaY above 100 while the page sits at the bottom of its scroll range.
     */
    private static final int WEBVIEW_OVERSCROLL_DELTA = 100;

    /**
     * Bound to the thread that builds the view; it runs the delayed page-loaded step and the task
     * that releases the 350 ms change lock.
     */
    private Handler mHandler;

    private View mMaskLayer;
    private FrameLayout mGuideView;
    /**
     * Becomes true only one second after onPageFinished; until then, overscrolls passed in from
     * beneath do not open the list.
     */
    private boolean mMoreLiveWebViewLoaded = false;

    private String mAdvRequestUrl;
    private IVideoWebViewProxy mWebViewProxy;
    private FrameLayout mWebViewWrapper;
    /**
     * True for 350 ms after a show or hide starts. While it is set, further show and hide requests
     * are ignored, although showMoreLiveVideoWebView still hides the guide.
     */
    private boolean mPreventMoreLiveVideoViewChanged;
    /**
     * Key code of the last ACTION_DOWN seen while the list was visible, or -1 for any key other
     * than Back; ACTION_UP dismisses only when this holds Back.
     */
    private int mKeyDownCode;

    /**
     * Both arguments are asserted non-null, which is checked only when Java assertions are
     * enabled. initContet adds the children in the order mask, WebView wrapper, guide, so the
     * guide draws above the list and the mask draws below both.
     */
    public MoreLiveVideoView(Context context, IVideoWebViewProxy webivewProxy, String requestUrl) {
        super(context);
        assert (webivewProxy != null);
        assert (requestUrl != null);
        LogUtils.d(TAG, "MoreLiveVideoView MoreLiveVideoView");
        mWebViewProxy = webivewProxy;
        mAdvRequestUrl = requestUrl;
        mHandler = new Handler();
        initContet(context);
    }

    /**
     * With animation, the slide-out goes through the change lock and, when it ends, calls
     * dismiss(false) itself. Without animation, the wrapper is hidden at once, the mask is cleared
     * and the page's videoPageHide script function is called.
     */
    public void dismiss(boolean animation) {
        if(animation) {
            hideMoreLiveVideoWebView();
        } else {
            mWebViewWrapper.setVisibility(View.GONE);
            setMaskLayerEnabled(false);
            String jsStr = "javascript:window.videoPageHide()";
            mWebViewProxy.loadUrl(jsStr);
        }
    }

    /**
     * Only the vertical delta and the loaded flag decide the result here; the other arguments are
     * just logged. For example, a deltaY of -150 after the page has loaded opens the list, while
     * -80 does nothing.
     */
    public void onOverScrollFromUnderWebView(int deltaX, int deltaY, int scrollX, int scrollY,int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        LogUtils.d(TAG, "MoreLiveVideoView.onOverScrollFromUnderWebView deltaX = " + deltaX + ", deltaY = " + deltaY + ", scrollX = " + scrollX + ", scrollY=" + scrollY + ", scrollRangeX = " + scrollRangeX + ", scrollRangeY = " + scrollRangeY + ", maxOverScrollX = " + maxOverScrollX + ", maxOverScrollY = " + maxOverScrollY  + ", isTouchEvent = " + isTouchEvent);
        if(deltaY<-WEBVIEW_OVERSCROLL_DELTA && mMoreLiveWebViewLoaded) {
            showMoreLiveVideoWebView();
        }
    }

    /**
     * Takes the WebView out of its wrapper before destroying the proxy.
     */
    public void destroy() {
        LogUtils.d(TAG, "MoreLiveVideoView.destory()");
        mWebViewWrapper.removeView(mWebViewProxy.getView());
        mWebViewProxy.destroy();
    }

    /**
     * Keys are consumed only while the list wrapper is visible. Back is consumed on both down and
     * up and closes the list on up. Any other up event is also consumed without action, and a
     * non-Back down falls through to the FrameLayout's key dispatch.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "MoreLiveVideoView.destory()");
        if(mWebViewWrapper.getVisibility() != View.VISIBLE)
        {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    mKeyDownCode = KeyEvent.KEYCODE_BACK;
                    return true;
                default:
                    mKeyDownCode = -1;
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (mKeyDownCode == KeyEvent.KEYCODE_BACK) {
                dismiss(true);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void initContet(Context context) {
        initMaskView(context);
        initWebView(context);
        initNewBieGuideView(context);
    }

    /**
     * The mask always stays attached and black; only its alpha changes, 0.6 while the list or the
     * guide is shown and 0 otherwise.
     */
    private void setMaskLayerEnabled(boolean enable) {
        mMaskLayer.setAlpha(enable ? 0.6f : 0f);
    }

    private void initMaskView(Context context) {
        mMaskLayer = new FrameLayout(context);
        mMaskLayer.setBackgroundColor(0xFF000000);
        mMaskLayer.setAlpha(0f);
        addView(mMaskLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loading starts right away, and the transparent background lets the mask show through the
     * page. The installed client sends the page's own overscroll to onOverScroll.
     */
    private void initWebView(Context context) {
        mWebViewProxy.loadUrl(mAdvRequestUrl);
        mWebViewProxy.getView().setBackgroundColor(0x0);
        mWebViewProxy.getView().setVerticalScrollBarEnabled(false);

        mWebViewProxy.setVideoWebViewClient(new DefaultVideoWebViewClient() {
            @Override
            public boolean onOverScroll(int deltaX, int deltaY,
                                        int scrollX, int scrollY,
                                        int scrollRangeX, int scrollRangeY,
                                        int maxOverScrollX, int maxOverScrollY,
                                        boolean isTouchEvent) {
                return MoreLiveVideoView.this.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                // The one-second delay is posted on mHandler, so the loaded flag and any change to
                // the guide happen on the handler's thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMoreLiveWebViewLoaded = true;
                        LogUtils.d("MoreLiveVideoView", "run() called with: ");
                        showGuideViewIfNeeded();
                    }
                }, 1000);
            }
        });

        mWebViewWrapper = new FrameLayout(context);
        mWebViewWrapper.addView(mWebViewProxy.getView(),new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mWebViewWrapper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The wrapper starts GONE; showMoreLiveVideoWebView makes it visible and slides it in.
        mWebViewWrapper.setVisibility(View.GONE);
    }

    /**
     * The setting is written true even when no guide view was built, so the guide is offered at
     * most once for the stored setting.
     */
    private void showGuideViewIfNeeded() {
        if(mMoreLiveWebViewLoaded && !VideoSettingManager.getInstance().getVideoLiveMoreRecommend())
        {
            if(mGuideView != null)
            {
                mGuideView.setVisibility(View.VISIBLE);
                setMaskLayerEnabled(true);
            }
            VideoSettingManager.getInstance().setVideoLiveMoreRecommend(true);
        }
    }

    private void hideGuideView() {
        if(mGuideView != null)
        {
            mGuideView.setVisibility(View.GONE);
            setMaskLayerEnabled(false);
        }
    }

    /**
     * The guide is built only when the stored setting is false. flingHold lies 80% of the way from
     * the minimum to the maximum fling velocity and is capped at 6000; for example, min 50 and max
     * 8000 give 7950 * 0.8 + 50 = 6410, which the cap reduces to 6000.
     */
    private void initNewBieGuideView(final Context context) {
        if(!VideoSettingManager.getInstance().getVideoLiveMoreRecommend())
        {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            int minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            int maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            final int flingHold = Math.min((int) ((maxFlingVelocity - minFlingVelocity) * 0.8) + minFlingVelocity, 6000);
            LogUtils.d(TAG, "TransparentDragView.onFling, minFlingVelocity = " + minFlingVelocity + ", maxFlingVelocity +  = " + maxFlingVelocity + ", flingHold = " + flingHold);
            final GestureDetector gestureDector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
                    LogUtils.d(TAG, "TransparentDragView.onFling, velocityX = " + velocityX + ", velocityY = " + velocityY);
                    // Only a downward fling, meaning a positive velocityY, that is faster than
                    // flingHold opens the list.
                    if (velocityY > flingHold) {
                        showMoreLiveVideoWebView();
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
                    // A single vertical scroll step of at least 32 pixels, like a tap, hides the
                    // guide and its mask.
                    if (Math.abs(distanceY) >= DEFAULT_GUTTER_SIZE) {
                        hideGuideView();
                        return false;
                    }
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    hideGuideView();
                    return false;
                }
            });

            // The guide consumes every touch, so the detector sees whole gestures and the views
            // beneath get no touches while the guide is shown.
            mGuideView = new FrameLayout(context) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    gestureDector.onTouchEvent(event);
                    return true;
                }
            };
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            mGuideView.addView(linearLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ImageView uparrowIcon = new ImageView(context);
            uparrowIcon.setImageDrawable(VideoResources.getDrawable("video_live_up_arrow"));
            linearLayout.addView(uparrowIcon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView textView = new TextView(context);
            textView.setText(VideoResources.getString("video_live_video_drag_to_switch"));
            textView.setTextColor(VideoResources.getColor("video_common_color_a5"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_16"));
            LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewLp.setMargins(VideoResources.getDimensionPixelSize("video_dp_4"), 0, 0, 0);
            linearLayout.addView(textView, textViewLp);
            addView(mGuideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Starts INVISIBLE, so it keeps its place in layout but draws nothing until
            // showGuideViewIfNeeded runs.
            mGuideView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the guide first, even when the lock blocks the rest. The wrapper slides in 150 ms from
     * one view height above down to 0, and when the slide ends the page's videoPageShow script
     * function is called.
     */
    protected void showMoreLiveVideoWebView() {
        LogUtils.d(TAG, "MoreLiveVideoView.showMoreLiveVideoWebView");
        if(mGuideView != null) {
            mGuideView.setVisibility(View.GONE);
        }
        if (!mPreventMoreLiveVideoViewChanged) {
            preventMoreLiveVideohangedForAWhile();
            mWebViewWrapper.setVisibility(View.VISIBLE);
            setMaskLayerEnabled(true);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mWebViewWrapper, "translationY", -getHeight(), 0);
            animator.setDuration(150);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.d(TAG, "VideoProductOperationObject.getMoreLiveData");
                    String jsStr = "javascript:window.videoPageShow()";
                    mWebViewProxy.loadUrl(jsStr);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT189");
        }
    }

    /**
     * Slides the wrapper in 150 ms from 0 up by one view height. Whether the animation ends or is
     * cancelled, dismiss(false) then hides the wrapper, clears the mask and notifies the page.
     */
    private void hideMoreLiveVideoWebView() {
        LogUtils.d(TAG, "MoreLiveVideoView.hideMoreLiveVideoWebView");
        if (!mPreventMoreLiveVideoViewChanged) {
            preventMoreLiveVideohangedForAWhile();
            ObjectAnimator animator = ObjectAnimator.ofFloat(mWebViewWrapper, "translationY", 0, -getHeight());
            animator.setDuration(150);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dismiss(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    dismiss(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * The lock lasts 350 ms, longer than the 150 ms slide, so a second request made during a
     * slide, or just after it, is dropped.
     */
    private void preventMoreLiveVideohangedForAWhile() {
        mPreventMoreLiveVideoViewChanged = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPreventMoreLiveVideoViewChanged = false;
            }
        }, 350);
    }

    /**
     * Handles the WebView's own overscroll: when scrollY equals scrollRangeY and deltaY is above
     * 100, the list slides away. It returns true in every case.
     */
    private boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        LogUtils.d(TAG, "MoreLiveVideoView.onOverScroll deltaX = " + deltaX + ", deltaY = " + deltaY + ", scrollX = " + scrollX + ", scrollY=" + scrollY + ", scrollRangeX = " + scrollRangeX + ", scrollRangeY = " + scrollRangeY + ", maxOverScrollX = " + maxOverScrollX + ", maxOverScrollY = " + maxOverScrollY  + ", isTouchEvent = " + isTouchEvent);
        if(scrollY == scrollRangeY && deltaY>WEBVIEW_OVERSCROLL_DELTA)
        {
            hideMoreLiveVideoWebView();
        }
        return true;
    }
}
