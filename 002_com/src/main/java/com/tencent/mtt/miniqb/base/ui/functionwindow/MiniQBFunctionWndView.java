/*
 * Builds a vertical container with a fixed-height title bar over a frame that stacks function
 * pages, the newest on top. When a page is added with animation, it starts one screen width to the
 * right and slides to 0, while the page below shifts left by a quarter width. Removing a page
 * reverses both moves, and the view is detached only after the slide ends. The title always shows
 * the page that ends up on top. In night mode a full-size mask is drawn over all children, and the
 * mode is read once and kept for the life of the view.
 */
package com.tencent.mtt.miniqb.base.ui.functionwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class MiniQBFunctionWndView extends QBLinearLayout {
    /**
     * Converted from 48dp to pixels once, when the class loads, so all instances share one value.
     */
    static private final int FUNCTION_WND_TITLE_HEIGHT = MidPageUtils.dp2px(48.0F);
    private final static int ANIMATION_DURIATING = 300;

    private MiniQBFunctionWndTitleView mTitleView;
    private QBFrameLayout mContentView;
    /**
     * Read once in the constructor and used as the slide distance for pages entering and leaving.
     */
    private int mScreenWidth;
    private IFunctionWindow mFuncWnd;
    private int mDayMode;
    /**
     * Set true when the upper page's slide starts and cleared only by that animation's end action;
     * the lower page's slide never touches it.
     */
    private boolean mAnimating;
    private Handler mUiHandler;

    private Drawable mNightModeMask;

    public MiniQBFunctionWndView(Context context, IFunctionWindow funcWindow) {
        super(context);
        mFuncWnd = funcWindow;
        mUiHandler = new Handler(Looper.getMainLooper());
        mScreenWidth = DeviceUtils.getWidth(context);
        // -1 means the day/night mode has not been read yet; dispatchDraw replaces it with 0 or 1
        // on the first draw.
        mDayMode = -1;
        mNightModeMask = new ColorDrawable(TESResources.getColor("miniqb_function_page_nightmode_mask"));
        mAnimating = false;
        initUI();
    }

    private void initUI() {
        setOrientation(LinearLayout.VERTICAL);

        if (Build.VERSION.SDK_INT >= 14)
            setFitsSystemWindows(true);

        mTitleView = new MiniQBFunctionWndTitleView(getContext(), mFuncWnd);
        LayoutParams titleViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, FUNCTION_WND_TITLE_HEIGHT);
        addView(mTitleView, titleViewLp);

        mContentView = new QBFrameLayout(getContext());
        // In this vertical layout, weight 1 gives the content frame all the height left below the
        // title bar.
        LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        addView(mContentView, contentLp);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the night mask below is painted over them.
        super.dispatchDraw(canvas);

        boolean dayMode = false;

        // day mode is looked up once and cached (-1 = unknown, 0 = night, 1 = day)
        if (mDayMode == -1) {
            dayMode = BaseUiManager.getInstance().isDayMode();
            mDayMode = (dayMode == false ? 0 : 1);
        } else if (mDayMode == 1) {
            dayMode = true;
        } else {
            dayMode = false;
        }

        if (dayMode == false) {
            // Bounds are set on every draw so the mask follows the current size of the view.
            mNightModeMask.setBounds(0, 0, getWidth(), getHeight());
            mNightModeMask.draw(canvas);
        }
    }

    /**
     * A page that already has a parent is ignored entirely, title included. With animation, the
     * page is moved off-screen before it is added, and the slide is posted so it starts after the
     * add. For example, at width 1080 the new page goes from 1080 to 0 and the previous page from
     * 0 to -270.
     */
    void addFunctionPage(final IFunctionPage page, final IFunctionPage prev, boolean withAnim) {
        if(page != null) {
            final View funcPageView = (View) page;
            if (funcPageView.getParent() == null) {
                mTitleView.setTitle(page.getTitleText());
                page.onAttachedToFuncWnd(mFuncWnd);

                if (withAnim) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            animatPage(false, page, prev);
                        }
                    });

                    funcPageView.setTranslationX(mScreenWidth);
                }

                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mContentView.addView(funcPageView, layoutParam);
            }
        }
    }

    /**
     * With animation, the view is detached later by the slide's end action. Without it, the view
     * is detached at once, but only if this content frame is its parent. The title switches to the
     * current page immediately in both cases, even when toBeRemoved is null.
     */
    public void removeFunctionPage(final IFunctionPage toBeRemoved, final IFunctionPage current, boolean withAnim) {
        if(toBeRemoved != null) {

            if (withAnim) {
                animatPage(true, toBeRemoved, current);
            } else {
                View funcPageView = (View) toBeRemoved;
                ViewParent parent = funcPageView.getParent();
                if (parent != null && mContentView == parent) {
                    mContentView.removeView(funcPageView);
                }
            }
        }

        if (current != null) {
            mTitleView.setTitle(current.getTitleText());
        }
    }

    /**
     * The upper page is the one entering or leaving, and the lower page is the one it covers. For
     * an add the end points are upper 0 and lower -width/4; for a removal they are upper width and
     * lower 0. At width 1080 that gives -270 and 0 for the lower page.
     */
    private void animatPage(boolean isRemove, final IFunctionPage upperPage, final IFunctionPage lowerPageView) {
        if (upperPage == null)
            return;

        int uppderEndX = 0;
        int lowerEndX = -mScreenWidth / 4;
        if (isRemove) {
            uppderEndX = mScreenWidth;
            lowerEndX = 0;
        }

        final View upperPageView = (View) upperPage;
        QBViewPropertyAnimator upperPageAnimator = QBViewPropertyAnimator.animate(upperPageView);
        upperPageAnimator.setDuration(ANIMATION_DURIATING);
        upperPageAnimator.withLayer();
        upperPageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        upperPageAnimator.withEndAction(new Runnable() {
            @Override
            public void run() {
                mAnimating = false;

                if (isRemove) {
                    // Detaching is posted as a later main-thread message instead of being done
                    // inside the end callback. The parent is checked again at that point, because
                    // the page may already have been removed.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewParent parent = upperPageView.getParent();
                            if (parent != null && mContentView == parent) {
                                mContentView.removeView(upperPageView);
                            }
                        }
                    });
                }
            }
        });
        upperPageAnimator.translationX(uppderEndX);
        upperPageAnimator.start();

        // The flag is raised after start() and reported by isAnimating, so callers can tell a page
        // slide is in progress.
        mAnimating = true;

        if (lowerPageView != null) {
            QBViewPropertyAnimator lowerPageAnimator = QBViewPropertyAnimator.animate((View) lowerPageView);
            lowerPageAnimator.setDuration(ANIMATION_DURIATING);
            lowerPageAnimator.withLayer();
            lowerPageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            lowerPageAnimator.translationX(lowerEndX);
            lowerPageAnimator.start();
        }
    }

    boolean isAnimating() {
        return mAnimating;
    }
}
