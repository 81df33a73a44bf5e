/*
 * Turns a downward drag of the first touch pointer into a pull-down-to-close gesture for an image
 * viewer. dispatchTouchEvent records the pointer on down and, once the drag passes the touch slop,
 * classifies it as a pull-down or a sideways slide. While pulling, it moves the content view and
 * fades the black parent background and the title and tool bars with the distance. On up or
 * cancel, a move shorter than an eighth of the screen height animates back, and a longer one
 * slides the view off screen and closes the dialog. Touches are refused while an animation runs.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.base.ui.ImageScanView;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class ImageScanGestureDetector implements ImageScanContentView.Callback {
    private final static String TAG = "ImageScanGestureDetector";
    /**
     * The background reaches its minimum alpha after a drag of a third of the screen height.
     */
    private final static float BACKGROUND_ALPHA_PERCENT = 0.333f; //透明度取值百分比
    /**
     * The bars fade out fully over an eighth of the screen height.
     */
    private final static float TITLEBAR_TOOLBAR_ALPHA_PERCENT = 1f / 8f; //透明度取值百分比
    /**
     * Lowest background alpha, so it never fades out fully.
     */
    private final static int BACKGROUND_MIN_ALPHA = 64;
    /**
     * Minimum vertical-to-horizontal ratio; 1 means a drag of at least 45 degrees from horizontal.
     */
    private final static float MOVEMENT_SLOP = 1.0f;
    private final static int STATE_NONE = 0; // 透传
    private final static int STATE_DOWN = 1;
    private final static int STATE_PULL_DOWN = 2; // pulldown
    private final static int STATE_SLIDE = 3;
    private final static long ANIMATION_DURATION = 250; //动画时长

    private int mState;
    private float mDownX;
    private float mDownY;
    private float mMoveX;
    private float mMoveY;
    private float mScreenHeight;
    /**
     * Content Y at touch down; drags can't lift the view above it, and the return animation ends
     * here.
     */
    private float mTargetDefaultY = 0f;
    private int mActionPointerId = -1;
    private boolean mIsAnimating;

    /**
     * Replaced in the constructor by an eighth of the screen height.
     */
    private float mPullDownAnimationMinMoveDistance = 200;
    /**
     * Touch slop once setTargetView runs; zero before that.
     */
    private float mPullDownMinMoveDistance = 0;

    private ViewGroup mParentView;
    private ViewGroup mContainView;

    private ImageScanView mImageScanView;

    public ImageScanGestureDetector(ImageScanView scanView) {
        this.mImageScanView = scanView;

        updateAnimationMinMoveDistance();
    }

    /**
     * Must be called before touches arrive, because the drag and fade code use both views.
     */
    public void setTargetView(ViewGroup parent, ViewGroup targetView) {
        this.mParentView = parent;
        this.mParentView.setBackgroundColor(Color.BLACK);
        this.mContainView = targetView;
        this.mPullDownMinMoveDistance = ViewConfiguration.get(mParentView.getContext()).getScaledTouchSlop();
    }

    private void updateAnimationMinMoveDistance() {
        mScreenHeight = DeviceUtils.getHeight(mImageScanView.getContext());
        mPullDownAnimationMinMoveDistance = mScreenHeight / 8f;
    }

    /**
     * Fraction of the threshold covered, capped at 1. Example: screen 1800 and percent 1/3 give a
     * threshold of 600, so endY 300 yields 0.5.
     */
    private float getAlphaFloat(float endY, float alphaPercent) {
        return Math.min(endY / (mScreenHeight * alphaPercent), 1f);
    }

    /**
     * 根据被触摸的view下移的距离改变背景颜色的透明度
     *
     * @param endY 被触摸的view相对初始位置下移的距离
     */
    private void alphaBackground(float endY) {
        float percent = getAlphaFloat(endY, BACKGROUND_ALPHA_PERCENT);
        // Maps 0 to 255 and 1 to 64. Example: 0.5 gives int(0.5 * 191) = 95, plus 64, so 159.
        int alpha = (int) ((1f - percent) * (255 - BACKGROUND_MIN_ALPHA)) + BACKGROUND_MIN_ALPHA;
        mParentView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    private void alphaTitlebarAndToolbar(float endY) {
        // Example: on a 1800 screen the threshold is 225, so endY 112.5 gives alpha 0.5, which is
        // 127; at 225 or more the bars are fully transparent.
        float alpha = 1f - getAlphaFloat(endY, TITLEBAR_TOOLBAR_ALPHA_PERCENT);
        int iaplha = Math.min(255, (int) (alpha * 255));
        mImageScanView.alphaTitlebarAndToolbar(iaplha);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false leaves the event to normal dispatch.
        if (mImageScanView == null || mIsAnimating || event == null || !mImageScanView.canExitWillPullDown()) {
            return false;
        }
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // On ACTION_DOWN this is the first pointer, which becomes the only one tracked.
        int actionId = event.getPointerId(actionIndex); //获取actionPointer的Id
        int pointerCount = event.getPointerCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mState = STATE_DOWN;
                mTargetDefaultY = mContainView.getY();
                mActionPointerId = actionId;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the tracked pointer moves the view; offsets are measured from the down
                // point.
                for (int i = 0; i < pointerCount; i++) {
                    if (mActionPointerId == event.getPointerId(i)) {
                        mMoveX = event.getX(i) - mDownX;
                        mMoveY = event.getY(i) - mDownY;
                        // The gesture is classified once from STATE_DOWN, so a drag already taken
                        // as a slide stays a slide until the next down.
                        if (mState == STATE_DOWN) {
                            if (isPullDown(mMoveX, mMoveY)) {
                                mState = STATE_PULL_DOWN;
                            } else if (Math.abs(mMoveX) > mPullDownMinMoveDistance || Math.abs(mMoveY) > mPullDownMinMoveDistance) {
                                mState = STATE_SLIDE;
                            }
                        }
                        if (mState == STATE_PULL_DOWN) {
                            moveTargetView(mMoveX, mMoveY);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // True only while pulling, so the caller can treat the event as consumed.
        return mState == STATE_PULL_DOWN;
    }

    public boolean isPullDowning() {
        return mState == STATE_PULL_DOWN;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onInitUICallback(ViewGroup contentView) {
        this.mContainView = contentView;
    }

    private boolean isPullDown(float moveX, float moveY) {
        // Example with slop 16: moveY 30, moveX 20 gives ratio 1.5 and counts; moveX 40 gives 0.75
        // and does not. A zero moveX skips the division.
        return moveY > mPullDownMinMoveDistance && (moveX == 0 || (Math.abs(moveY) / Math.abs(moveX)) >= MOVEMENT_SLOP);
    }

    @SuppressLint("NewApi")
    private void moveTargetView(float moveX, float moveY) {
        // The clamp keeps the view from rising above its down-time position.
        float endY = Math.max(mContainView.getY() + moveY, mTargetDefaultY);
        mContainView.setY(endY);
        mContainView.invalidate();
        alphaBackground(endY - mTargetDefaultY);
        alphaTitlebarAndToolbar(endY - mTargetDefaultY);
    }

    @SuppressLint("NewApi")
    private void reset() {
        // If the view never moved, nothing animates and the stored touch values are left as they
        // are.
        float realMoveY = mContainView.getY() - mTargetDefaultY;
        if (realMoveY != 0) {
            if (realMoveY < mPullDownAnimationMinMoveDistance) {
                animationToDefaultPosition();
            } else {
                animationToHide();
            }

            mDownY = -1;
            mDownX = -1;
            mMoveX = 0;
            mMoveY = 0;
            mActionPointerId = -1;
        }

    }

    private void animationToHide() {
        animationMove(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Runs after the view has slid down by a full screen height.
                mImageScanView.closeDialog("", false);
            }
        }, mScreenHeight, ANIMATION_DURATION);
    }

    @SuppressLint("NewApi")
    private void animationMove(final AnimationEndListener listener, float endY, long duration) {
        float startY = mContainView.getY();

        // The update listener below also sets Y and fades using the absolute distance, so
        // backgrounds track the animation both ways.
        ValueAnimator moveAnimator = ObjectAnimator.ofFloat(mContainView, "y", startY, endY);
        moveAnimator.setDuration(duration);
        moveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
                // Clearing the flag lets touches through again.
                mIsAnimating = false;
                mState = STATE_NONE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                mContainView.setY(y);
                alphaBackground(Math.abs(y - mTargetDefaultY));
                alphaTitlebarAndToolbar(Math.abs(y - mTargetDefaultY));
            }
        });
        moveAnimator.start();
        // Set after start; dispatchTouchEvent refuses events until the end listener clears it.
        mIsAnimating = true;
    }

    private void animationToDefaultPosition() {
        animationMove(null, mTargetDefaultY, ANIMATION_DURATION);
    }

    private interface AnimationEndListener {
        void onAnimationEnd();
    }
}
