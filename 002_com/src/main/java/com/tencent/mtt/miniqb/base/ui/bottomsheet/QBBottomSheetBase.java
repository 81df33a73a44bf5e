/*
 * Provides a bottom sheet dialog that fills the window and pins one caller-supplied content view
 * to the bottom, dimming what is behind it. Its inner scroll view stacks a transparent spacer,
 * which dismisses on tap, above the content. onMeasure sizes the spacer so the content sits at the
 * bottom and is capped at mContentMaxHeight. Beyond the cap, the content scrolls inside the sheet.
 * On show, the content is re-measured and then slides up with a small bounce. On dismiss, it
 * slides down and fades, unless default animation is turned off. The outer dialog and the content
 * view both dismiss on outside touches and fast downward flings, and an optional mTitleView is
 * re-laid out on every scroll so it stays at the window top.
 */
package com.tencent.mtt.miniqb.base.ui.bottomsheet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

public class QBBottomSheetBase extends DialogBase {

  /**
   * Created only by the three-argument constructor, so the one-argument constructor leaves it
   * null.
   */
  QBBottomSheetContentView mContentView;

  protected View mTitleView;

  /**
   * A height in pixels. Content taller than this is shown in a window of this height and scrolls.
   * show() lowers it when it exceeds the screen height.
   */
  int mContentMaxHeight = UIResourceDimen.dimen.bottom_sheet_max_height;

  /**
   * The bounce makes the entry animation end with the content 10dp below its resting place. The
   * content is measured 10dp taller on show so that no gap opens at the bottom.
   */
  public static final int ANIMATION_IN_HEIGHT_OFFSET_BOUNCE = UIResourceDimen.dip2px(10);
  public static final int ANIMATION_IN_HEIGHT_OFFSET = UIResourceDimen.dip2px(50);

  public Handler mHandler = new Handler(Looper.getMainLooper());
  private DialogInterface.OnShowListener mCustomOnShowListener = null;
  private DialogInterface.OnDismissListener mCustomOnDismissListener = null;
  /**
   * When false, neither the entry nor the exit animator runs, but the custom listeners are still
   * called.
   */
  private boolean mEnableDefaultAnimation = true;

  /**
   * 别用这个 初始化有问题
   *  @param context 上下文
   * @see {@link #QBBottomSheetBase(Context, int, int)}
   */
  public QBBottomSheetBase(Context context) {
    super(context);
  }

  /**
   * The animators are built once here and reused on every show and dismiss, since the listeners
   * below capture them.
   */
  public QBBottomSheetBase(Context context, int style, int animationStyle) {
    super(context, style);
    //这里我们去掉头部上面的线条
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    //创建容器
    mContentView = new QBBottomSheetContentView(context);

    //设置容器参数
    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);

    // Bottom gravity places the scroll container against the bottom edge of the window, which the
    // lines below make full-screen.
    contentParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    mContentView.setLayoutParams(contentParams);

    //给dialog设置内容
    setContentView(mContentView);

    //给Window设置一些属性
    Window dialogWindow = getWindow();
    dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    WindowManager.LayoutParams windowLp = dialogWindow.getAttributes();
    //Dialog背景透明度
    windowLp.dimAmount = 0.5f;
    dialogWindow.setAttributes(windowLp);

    //我们希望这个dialog充满全屏、填满屏幕
    dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    //状态栏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // Entry runs in sequence: a 200ms rise from 50dp below to 0 with a strong deceleration, then a
    // 100ms linear drop from 0 to the 10dp bounce offset.
    final AnimatorSet mAnimatorSetTotal = new AnimatorSet();
    final AnimatorSet mAnimatorSetFirst = new AnimatorSet();
    long translateYAnimationRiseTime = 200;
    long translateYAnimationBounceBackTime = 100;
    //升起
    ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(mContentView, "translationY",
        new float[]{ANIMATION_IN_HEIGHT_OFFSET, 0f}).setDuration(translateYAnimationRiseTime);
    translateYAnimator.setInterpolator(new DecelerateInterpolator(2.5f));

    //回弹一段
    ObjectAnimator translateYBounceBackAnimator = ObjectAnimator.ofFloat(mContentView, "translationY",
        new float[]{0f, ANIMATION_IN_HEIGHT_OFFSET_BOUNCE}).setDuration(translateYAnimationBounceBackTime);
    translateYBounceBackAnimator.setInterpolator(new LinearInterpolator());

    //进场动画
    mAnimatorSetFirst.playTogether(translateYAnimator);
    mAnimatorSetTotal.playSequentially(mAnimatorSetFirst, translateYBounceBackAnimator);

    setOnShowListener(new OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        if (mEnableDefaultAnimation) {
          if (mContentView.mContent != null) {
            // The content is fixed at its measured height plus the bounce offset. The linear
            // layout is then fixed at spacer plus content, so the layout already holds the taller
            // content when the animation starts. For example, content 400px, bounce 30px and
            // spacer 600px give 430px and 1030px.
            mContentView.mContent.measure(View.MeasureSpec.makeMeasureSpec(mContentView.mContent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                    mContentView
                        .mContent
                        .getMeasuredHeight()
                        + ANIMATION_IN_HEIGHT_OFFSET_BOUNCE,
                    View.MeasureSpec.EXACTLY));
            mContentView.mContent.getLayoutParams().height = mContentView.mContent.getMeasuredHeight();
            //动画之前，先measure一次，以防动画到一半内容放不下
            mContentView.mLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(mContentView.mContent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                    mContentView
                        .mSpaceView
                        .getMeasuredHeight()
                        + mContentView
                        .mContent
                        .getMeasuredHeight(),
                    View.MeasureSpec.EXACTLY));

            // A relayout is requested only on API levels above 25.
            if (Build.VERSION.SDK_INT > 25) {
              mContentView.requestLayout();
            }
          }
          mAnimatorSetTotal.start();
        }
        if (mCustomOnShowListener != null) {
          mCustomOnShowListener.onShow(dialog);
        }
      }
    });

    final AnimatorSet mAnimatorSetDismiss = new AnimatorSet();
    long translateYAnimationDismissTime = 200;
    //退场动画
    ObjectAnimator translateYDismissAnimator = ObjectAnimator.ofFloat(mContentView, "translationY",
        new float[]{ANIMATION_IN_HEIGHT_OFFSET_BOUNCE, ANIMATION_IN_HEIGHT_OFFSET}).setDuration(translateYAnimationDismissTime);

    ObjectAnimator alphaDismissAnimator = ObjectAnimator.ofFloat(mContentView, "alpha",
        new float[]{1f, 0}).setDuration(translateYAnimationDismissTime);

    mAnimatorSetDismiss.setInterpolator(new AccelerateInterpolator(1f));
    mAnimatorSetDismiss.playTogether(translateYDismissAnimator, alphaDismissAnimator);
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (mEnableDefaultAnimation) {
          mAnimatorSetDismiss.start();
        }

        if (mCustomOnDismissListener != null) {
          mCustomOnDismissListener.onDismiss(dialog);
        }
      }
    });
  }

  /**
   * 默认动画是否开启，默认开启
   *
   * @param enable 开启与否
   */
  public void enableDefaultAnimation(boolean enable) {
    // Setting the same value returns early. Disabling swaps in the window animations of a style
    // resource in place of the animator sets.
    if(mEnableDefaultAnimation == enable){
      return;
    }
    //存一个变量，修改系统默认动画
    mEnableDefaultAnimation = enable;
    if(!mEnableDefaultAnimation){
      Window window = getWindow();
      if(window != null){
        window.setWindowAnimations(TESResources.getStyle("bottomsheetAnimationNew"));
      }
    }
  }

  /**
   * 设置监听
   * @param onShowListener 监听
   */
  public void setCustomOnShowListener(OnShowListener onShowListener) {
    mCustomOnShowListener = onShowListener;
  }

  /**
   * 设置监听
   * @param onDismissListener 监听
   */
  public void setCustomOnDismissListener(OnDismissListener onDismissListener) {
    mCustomOnDismissListener = onDismissListener;
  }

  /**
   * 限制内容的最大高度
   *
   * @param contentMaxHeight 内容最大高度
   */
  public void setContentMaxHeight(int contentMaxHeight) {
    this.mContentMaxHeight = contentMaxHeight;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mContentView.switchSkin();
  }

  @Override
  public void show() {
    // The width is set to the device width. If the maximum content height is over the screen
    // height, it becomes 80% of it, so a 2000px screen with a 2400px maximum gives 1600px.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.width = Math.min(GdiMeasureImpl.getScreenWidth(getContext().getApplicationContext()), GdiMeasureImpl.getScreenHeight(getContext().getApplicationContext()));
    lp.width = DeviceUtils.getWidth(getContext());
    // 如果mContentMaxHeight大于屏幕高度，默认取屏幕高度的0.8
    if (mContentMaxHeight > DeviceUtils.getHeight(getContext()))
      setContentMaxHeight((int) (DeviceUtils.getHeight(getContext()) * 0.8f));
    getWindow().setAttributes(lp);
    super.show();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean ret = false;
    // Only an ACTION_DOWN outside the decor view dismisses the dialog. Other events return false.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (pointOutOfBounds(event)) {
        dismiss();
        ret = true;
      }
    }

    return ret;
  }

  public boolean pointOutOfBounds(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();

    View decorView = getWindow().getDecorView();

    // Coordinates are truncated to ints. A point exactly on the right or bottom edge counts as
    // inside.
    return (x < 0 || y < 0 || x > decorView.getWidth() || y > decorView.getHeight());
  }

  /**
   * The content view throws if content has already been added, so this may succeed only once per
   * dialog.
   */
  public void addContent(ViewGroup view) {
    mContentView.addContent(view);
  }

  /**
   * 内容容器
   * 用一个scrollview做，当scrollview内容超出阈值的时候，scrollview就可以滑动
   */
  class QBBottomSheetContentView extends QBScrollView implements QBScrollView.MttScrollViewListener {

    View mContent;

    QBView mSpaceView;
    QBLinearLayout mLinearLayout;

    public QBBottomSheetContentView(Context context) {
      super(context);
      // Drag-out beyond both ends and the scrollbar are turned off, so the sheet cannot be pulled
      // past its content.
      setDownDragOutSizeEnable(false);
      setUpDragOutSizeEnable(false);
      setNeedScrollbar(false);

      //初始化带动画效果的容器
      mLinearLayout = new QBLinearLayout(context);
      mLinearLayout.setOrientation(QBLinearLayout.VERTICAL);
      mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
      addView(mLinearLayout);

      mSpaceView = new QBView(context);
      mSpaceView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
      // The 100px height is only a starting value. onMeasure replaces it with the height left
      // above the content.
      mSpaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
      mSpaceView.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED,
          "theme_common_color_transparent");

      mLinearLayout.addView(mSpaceView);
      addScrollViewListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      // The spacer takes whatever the sheet height leaves above the content, or above the cap when
      // the content is taller. With a sheet of 1000, cap 800 and content 300, the spacer is 700.
      // With content 900, the spacer is 200, and the layout of 1100 scrolls by 100.
      if (mContent != null) {
        //确定自己的上面空出多少距离
        if (mContent.getMeasuredHeight() > mContentMaxHeight) {
          mSpaceView.measure(widthMeasureSpec,
              MeasureSpec.makeMeasureSpec(getMeasuredHeight() - mContentMaxHeight, MeasureSpec.EXACTLY));
        } else {
          mSpaceView.measure(widthMeasureSpec,
              MeasureSpec.makeMeasureSpec(getMeasuredHeight() - mContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        // The spacer's layout params are set to the measured height so that the later layout pass
        // keeps it.
        mSpaceView.getLayoutParams().height = mSpaceView.getMeasuredHeight();
        mLinearLayout.measure(widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(mSpaceView.getMeasuredHeight() + mContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
      }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      // The title is re-laid out after every layout pass because a normal layout would return it
      // to its own position.
      reLayoutTitle();
    }

    public void addContent(ViewGroup content) {
      // The spacer is always the first child, so a count above one means content is already
      // present.
      if (mLinearLayout.getChildCount() > 1) {
        throw new RuntimeException("only one content can be added to bottomsheet.");
      }

      mContent = content;
      mLinearLayout.addView(mContent,
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onRawScroll(int deltaY) {

    }

    @Override
    public void onRealScroll(int deltaY) {
    }

    @Override
    public void onRealScrollEnd() {
      // When a fling or scroll settles, the stop-at-top flag is re-evaluated from where the
      // content ended up.
      resetStopAtTitle();
    }

    @Override
    public void onScrollStateChanged(int oldState, int newState) {

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      reLayoutTitle();
    }

    boolean mStopAtTop = true;

    @Override
    protected void scrollby(int deltaY, boolean checkHalf) {
      // While mStopAtTop is set, a scroll that would push the content top above the window top is
      // cut short so that the top lands exactly at 0, and the running scroll is stopped. For
      // example, a top at 40 with deltaY 100 becomes deltaY 40.
      boolean ifchange = false;
      int[] location = new int[2];
      mContent.getLocationInWindow(location);

      int itemTop = location[1];

      // 停在顶部时，滚动距离不超过内容顶部
      if (mStopAtTop) {
        if (itemTop - deltaY < 0) {
          ifchange = true;
          deltaY = itemTop;
        }
      }

      super.scrollby(deltaY, checkHalf);

      if (ifchange) {
        forceFinishedScroll();
      }
    }

    /**
     * When the content top is above the window top, the title is shifted down by that overshoot,
     * keeping its height. A location of -120 with a 60px title lays it at 120 to 180. Otherwise it
     * sits at 0.
     */
    void reLayoutTitle() {
      if (mTitleView != null) {
        int[] location = new int[2];
        mContent.getLocationInWindow(location);
        if (location[1] < 0) {
          mTitleView.layout(mTitleView.getLeft(), -location[1], mTitleView.getRight(), mTitleView.getHeight() - location[1]);
        } else {
          mTitleView.layout(mTitleView.getLeft(), 0, mTitleView.getRight(), mTitleView.getHeight());
        }
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // The tracker is created on first touch and fed every event. On ACTION_UP, velocity is
      // measured in pixels per second. A downward speed over 2000 dismisses the sheet, but only
      // when it is scrolled to its start. Every event still reaches the scroll view.
      if (velocityTracker == null) {
        velocityTracker = VelocityTracker.obtain();
      }
      velocityTracker.addMovement(event);
      final int action = event.getActionMasked();
      switch (action) {
        case MotionEvent.ACTION_DOWN: {
          break;
        }
        case MotionEvent.ACTION_MOVE:
          break;
        case MotionEvent.ACTION_UP:
          resetStopAtTitle();
          final VelocityTracker velocityTracker = this.velocityTracker;
          velocityTracker.computeCurrentVelocity(1000);
          int initialVelocity = (int) velocityTracker.getYVelocity();
          if (initialVelocity > 2000) {
            if (getScrollY() <= 0)
              dismiss();
          }
          break;
      }
      return super.onTouchEvent(event);
    }

    /**
     * The flag flips only at its boundaries. While set, it clears once the content top is exactly
     * at 0, so the next scroll can continue into taller content. While clear, it is set again once
     * the top moves back below 0.
     */
    void resetStopAtTitle() {
      if (mStopAtTop) {
        int[] itemlocation = new int[2];
        mContent.getLocationInWindow(itemlocation);
        int itemTop = itemlocation[1];

        if (itemTop == 0) {
          mStopAtTop = false;
        }
      } else {
        int[] itemlocation = new int[2];
        mContent.getLocationInWindow(itemlocation);
        int itemTop = itemlocation[1];

        if (itemTop > 0) {
          mStopAtTop = true;
        }
      }
    }

    /**
     * Shared across touch sequences and obtained lazily in onTouchEvent.
     */
    protected VelocityTracker velocityTracker;
  }
}
