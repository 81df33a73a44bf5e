/*
 * Builds and drives a video player's control overlay: a frame that holds a top bar, a bottom bar,
 * a lock button, a right-side button column, a centre loading, error or pause view, and
 * caller-supplied floating views. setUIBaseMode tears the children down and rebuilds the set that
 * belongs to a layout mode. enterStatus runs a small show/hide/lock state machine over those
 * children, and the animation callbacks feed back into it. Status objects arrive through the
 * onBtnStatusChanged, onProgressStatusChanged and onLoadingStatusChanged callbacks and are
 * forwarded to whichever bars the current mode has. Clicks, seek events, touches and keys are
 * filtered here and then passed to listeners that the owner registers.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.player.ui.IMenuContainer;
import com.tencent.mtt.video.internal.player.ui.ISystemStatusView;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageTextButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Every child is created lazily and kept after it is removed, so a mode switch re-adds the same
 * instances. Most methods read mUIBaseMode and mUIStatus to decide which children exist, so those
 * fields must be kept in step with the children that are actually attached.
 */
public class VideoMediaControllerView extends FrameLayout implements VideoSeekBar.OnSeekBarChangeListener,
   Animation.AnimationListener, View.OnClickListener, IMenuContainer,
   VideoMediaControllerStatusBtn.IBtnStatusChangedListener,
   VideoMediaControllerStatusProgress.IProgressStatusChangedListener,
   VideoMediaControllerStatusLoading.ILoadingStatusChangedListener, ISystemStatusView
{
  /**
   * The centre-view modes that setLoadingMode handles. Their values overlap the MODE_UI_BASE_*
   * values (10 appears in both sets), so a value from one set must never be passed where the other
   * is expected.
   */
  public static final int MODE_LOADING_GONE=10;
  public static final int MODE_LOADING_LOADING_NORMAL=11;
  public static final int MODE_LOADING_LOADING_QBLOGO=12;
  public static final int MODE_LOADING_PAUSE=13;
  public static final int MODE_LOADING_ERROR_NORMAL=14;
  public static final int MODE_LOADING_ERROR_QBLOGO=15;
  public static final int MODE_PAUSE_VIEW_PLAY=16;
  public static final int MODE_PAUSE_VIEW_PAUSE=17;

  /**
   * -1 matches none of the loading modes, so the first setLoadingMode call always counts as a
   * change and builds a view.
   */
  private int mLoadingMode=-1;
  
  private static final String TAG = "VideoMediaControllerView";
  /**
   * The panel's visibility states. The two NORMAL states are settled. The ANIM states last only
   * while a bar animation runs, and onAnimationEnd or clearChildrenAnimation turns each one back
   * into a settled state.
   */
  private static final int STATUS_UI_INIT = -1;
  private static final int STATUS_UI_SHOW_NORMAL = 0;
  private static final int STATUS_UI_HIDE_NORMAL = 1;
  private static final int STATUS_UI_SHOW_ANIM = 2;
  private static final int STATUS_UI_HIDE_ANIM = 3;
  private static final int STATUS_UI_LOCKED_ANIM = 4;
  private static final int STATUS_UI_UNLOCKED_ANIM = 5;
  /**
   * Starts in INIT, which getCurrentTempVisiblity maps to GONE, so bars added before the first
   * showBar start hidden. onSingleTapUp also ignores taps until a settled state is reached.
   */
  private int mUIStatus = STATUS_UI_INIT;
  
  public static final int STATUS_LOCK_UNLOCKED = 0;
  public static final int STATUS_LOCK_LOCKED = 1;
  /**
   * Changed only through enterLockStatus, which also swaps the lock button's icon and text and
   * notifies the listener.
   */
  private int mLockStatus =STATUS_LOCK_UNLOCKED;
  
  /**
   * Button and spacing sizes in pixels, resolved once when the class loads. The Portal variants
   * are used when a caller passes isPortal as true.
   */
  public static final int mBtnWidth = VideoResources.getDimensionPixelSize("video_dp_44");
  public static final int mBtnWidthPortal = VideoResources.getDimensionPixelSize("video_dp_32");
  public static final int mRightMiddleBtnHeight = VideoResources.getDimensionPixelSize("video_dp_159");
  public static final int mRightMiddleBtnHeightPortal = VideoResources.getDimensionPixelSize("video_dp_120");
  public static final int mBtnHeight = VideoResources.getDimensionPixelSize("video_dp_64");
  public static final int mBtnPaddingRight = VideoResources.getDimensionPixelSize("video_dp_20");
  public static final int mBtnPaddingLight = VideoResources.getDimensionPixelSize("video_dp_6");
  public static final int mBtnPaddingPage = VideoResources.getDimensionPixelSize("video_dp_8");

  public static final int mBarBgColor = VideoResources.getColor("video_bar_bg");
  public static final int mPageBaseScaleWidth = VideoResources.getColor("video_bar_bg");
  public static final int mPageBaseScaleHeight = VideoResources.getColor("video_bar_bg");
  public static final int MODE_UI_BASE_LITEWINDOW=1;
  public static final int MODE_UI_BASE_DLNA=2;
  public static final int MODE_UI_BASE_PAGE=3;
  public static final int MODE_UI_BASE_PAGE_PAUSE=4;
  public static final int MODE_UI_BASE_LIGHT_PAGE = 5;
  public static final int MODE_UI_BASE_INIT_PAGE = 6;
  public static final int MODE_UI_BASE_INIT_FULLSCREEN = 7;
  public static final int MODE_UI_BASE_NOTHING =8;
  public static final int MODE_UI_BASE_FULLSCREEN_LAND=9;
  public static final int MODE_UI_BASE_FULLSCREEN_PORTAL=10;
    
  /**
   * The layout mode currently built into the children. setUIBaseMode assigns it only after the
   * rebuild, so helpers called during a rebuild still see the previous mode.
   */
  private int mUIBaseMode = MODE_UI_BASE_NOTHING;
  
  /**
   * The placement argument of showAbsoluteView. ABOVE views are appended and brought to the front;
   * UNDER views go to the bottom of the child order.
   */
  public static final int SHOW_TYPE_ABOVE_PANEL = 0;
  public static final int SHOW_TYPE_UNDER_PANEL = 1;
  
  /**
   * Duration in milliseconds of every bar slide built in prepairBarShowAnimation and
   * prepairBarHideAnimation.
   */
  public static final int ANIMA_DURATION = 100;
  Handler mHandler = null;
  
  /**
   * Half the sum of two dimensions, using integer division. For example, 81 px and 5 px give 86 /
   * 2 = 43 px. updateBottomDownloadView subtracts it from the bar height so the download view
   * overlaps the bottom bar by this amount.
   */
  public static final int BOTTOM_DOWNLOAD_VIEW_PADDING = (VideoResources.getDimensionPixelSize("video_dp_27") + VideoResources
    .getDimensionPixelSize("video_dp_1_5")) / 2;
  
  public static boolean animation_on_off=false;
  
  public static final int MODE_CONTENT_NORMAL = 100;
  public static final int MODE_CONTENT_LIVE = 101;
  
  VideoMediaControllerTopbar mTopBarContainer;
  VideoMediaControllerBottomBar mBottomBarContainer;
  
  LinearLayout mRightMiddleContainer;
  VideoImageButton mCloseBtn;
  VideoImageTextButton mDownloadBtn;
  VideoImageButton mFullscreenBtn;
  VideoImageButton mScaleBtn;
  VideoImageTextButton mLockBtn;
  VideoImageTextButton mFullScreenLiteWndBtn;
  VideoTextButton mLiteWndBtn;
  
  VideoBottomDownloadView mVideoBottomDownloadView;
  VideoMediaRecommendView mRecommendTextView;
  
  VideoMediaControllerStatusBtn mBtnStatus;
  VideoMediaControllerStatusProgress mProgressStatus;
  VideoMediaControllerStatusLoading mLoadingStatus;
  
  /**
   * Floating views registered through showAbsoluteView. setUIBaseMode removes every child, so
   * these sets are what it uses to re-attach them; the insertion order of the LinkedHashSet fixes
   * the order of re-adding.
   */
  Set<View> mFloatViewsUnderPanel = new LinkedHashSet<View>();
  Set<View> mFloatViewsAbovePanel = new LinkedHashSet<View>();

  /**
   * The single centre view. It may hold a loading, error or pause view, and the class of the
   * object depends on the last setLoadingMode call. Whenever it is attached it is inserted at
   * index 0, so it draws beneath the bars.
   */
  VideoMediaControllerCenterViewBase mLoadingView;

  /**
   * Kept so the same listener object (this) can receive the end events of the latest top and
   * bottom slides.
   */
  AnimationSet mTopBarAnimation;
  AnimationSet mBottomBarAnimation;
  
  public static final int PORTRAIT_RECOMMEND_TYPE_NONE = 0;
  public static final int PORTRAIT_RECOMMEND_TYPE_TEXT = 3;
  
  public static final int LANDSCAPE_RECOMMEND_TYPE_NONE = 0;
  public static final int LANDSCAPE_RECOMMEND_TYPE_TEXT = 3;

  /**
   * Last play mode reported by a loading status. -1 means none, and it is reset to -1 whenever a
   * loading or error view is set up.
   */
  private int mPlayMode = -1;
  private boolean mCanShowSpeedPlayButton = false;
  
  /**
   * Only the progress and loading status caches are created here. Every visible child waits until
   * setUIBaseMode selects a mode that needs it.
   */
  public VideoMediaControllerView(Context context)
  {
    super(context);
    mContext = context;
    
    mProgressStatus = new VideoMediaControllerStatusProgress();
    mLoadingStatus = new VideoMediaControllerStatusLoading();
  }
  
  /**
   * Creates the top bar on first use and adds it with its content height at the top edge. addView
   * needs the bar to be detached, which setUIBaseMode ensures by removing all children first.
   */
  public void addTopBar()
  {
    if (mTopBarContainer == null)
    {
      mTopBarContainer = new VideoMediaControllerTopbar(mContext, this);
      mTopBarContainer.setAnimationListener(this);
      // Re-applies the title stored by setVideoTitle, so a title set before the bar existed is not
      // lost.
      setVideoTitle(mTitle, mScondTitle);
    }
    
    // Matches the bar to the current panel state: visible only if the panel is settled in
    // SHOW_NORMAL.
    mTopBarContainer.setVisibility(getCurrentTempVisiblity());
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      mTopBarContainer.getContentHeight());
    lp.gravity = Gravity.TOP | Gravity.LEFT;
    addView(mTopBarContainer, lp);
  }
  
  /**
   * Adds the bottom bar at the bottom edge with its own content height. It has the same detached
   * precondition as addTopBar.
   */
  public void addBottomBar()
  {
    initBottomBar();
    
    mBottomBarContainer.setVisibility(getCurrentTempVisiblity());
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      mBottomBarContainer.getContentHeight());
    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
    addView(mBottomBarContainer, lp);
  }
  
  /**
   * Lazy creation is shared with updateRecommendData, which needs the bar even when it is not
   * attached. Passing this as the seek listener routes seek events through onProgressChanged and
   * the other seek callbacks to mSeekBarChangeListener.
   */
  private void initBottomBar() {
    if (mBottomBarContainer == null)
    {
      mBottomBarContainer = new VideoMediaControllerBottomBar(mContext, this);
      mBottomBarContainer.setAnimationListener(this);
      mBottomBarContainer.setSeekBarChangeListener(this);
      mBottomBarContainer.setPlayerMode(mPlayerMode);
    }
  }

  /**
   * Writes the width into the existing layout params without calling setLayoutParams. Nothing
   * happens when the bar is missing or has no params yet.
   */
  public void updateBottomBarWidth(int width)
  {
    if (mBottomBarContainer != null)
    {
      ViewGroup.LayoutParams qlp = mBottomBarContainer.getLayoutParams();
      if (qlp != null)
      {
        qlp.width = width;
      }
    }
  }

  /**
   * Shifts both bars and the lock button right by marginLeft. Each view is skipped when it is null
   * or not yet laid out with params.
   */
  public void setPanelMargin(int marginLeft) {
    if (mBottomBarContainer != null) {
      FrameLayout.LayoutParams qlp = (android.widget.FrameLayout.LayoutParams) mBottomBarContainer.getLayoutParams();
      if (qlp != null) {
        qlp.leftMargin = marginLeft;
        mBottomBarContainer.setLayoutParams(qlp);
      }
    }
    
    if (mTopBarContainer != null) {
      FrameLayout.LayoutParams qlp = (android.widget.FrameLayout.LayoutParams) mTopBarContainer.getLayoutParams();
      if (qlp != null) {
        qlp.leftMargin = marginLeft;
        mTopBarContainer.setLayoutParams(qlp);
      }
    }
    
    if (mLockBtn != null) {
      FrameLayout.LayoutParams qlp = (LayoutParams) mLockBtn.getLayoutParams();
      if (qlp != null) {
        // Keeps the lock button's own base offset from addLockBtn on top of the panel margin. For
        // example, a panel margin of 30 px and a base of 20 px give 50 px.
        qlp.leftMargin = marginLeft + VideoResources.getDimensionPixelSize("video_dp_20");
        mLockBtn.setLayoutParams(qlp);
      }
    }
  }

  /**
   * Reports the top bar's left margin as the panel margin, or 0 when there is no top bar or it has
   * no params.
   */
  public int getPanelMargin() {
    int margin = 0;
    if (mTopBarContainer != null) {
      FrameLayout.LayoutParams qlp = (android.widget.FrameLayout.LayoutParams) mTopBarContainer.getLayoutParams();
      if (qlp != null) {
        margin = qlp.leftMargin;
      }
    }
    return margin;
  }

  /**
   * Applies a right inset to both bars and the right button column.
   */
  public void setPanelMarginRight(int margin) {
    if (mBottomBarContainer != null) {
      FrameLayout.LayoutParams qlp = (android.widget.FrameLayout.LayoutParams) mBottomBarContainer.getLayoutParams();
      if (qlp != null) {
        qlp.rightMargin = margin;
        mBottomBarContainer.setLayoutParams(qlp);
      }
    }
    
    if (mTopBarContainer != null) {
      FrameLayout.LayoutParams qlp = (android.widget.FrameLayout.LayoutParams) mTopBarContainer.getLayoutParams();
      if (qlp != null) {
        qlp.rightMargin = margin;
        mTopBarContainer.setLayoutParams(qlp);
      }
    }
    
    if (mRightMiddleContainer != null) {
      FrameLayout.LayoutParams qlp = (LayoutParams) mRightMiddleContainer.getLayoutParams();
      if (qlp != null) {
        // The column already sits mBtnPaddingRight from the edge, as set in
        // initRightMiddleContainer, so the new inset is added to that base instead of replacing
        // it.
        qlp.rightMargin = mBtnPaddingRight + margin;
        mRightMiddleContainer.setLayoutParams(qlp);
      }
    }
  }

  /**
   * Same as updateBottomBarWidth, applied to the top bar.
   */
  public void updateTopBarWidth(int width)
  {
    if (mTopBarContainer != null)
    {
      ViewGroup.LayoutParams qlp = mTopBarContainer.getLayoutParams();
      if (qlp != null)
      {
        qlp.width = width;
      }
    }
  }
  
  /**
   * Once set, every later setBottomBarVisibility call forces GONE, whatever visibility the state
   * machine asks for.
   */
  private boolean mHideBottomViewForever = false;
  
  /**
   * All bottom-bar visibility changes in this class go through here so the forever-hide flag is
   * respected. The bottom bar must already exist.
   */
  void setBottomBarVisibility(int visibility){
    if(mHideBottomViewForever){
      visibility = View.GONE;
    }
    mBottomBarContainer.setVisibility(visibility);
  }
  
  /**
   * Creates the lock button once and re-sizes it for the requested orientation each time it is
   * added. It is centred vertically on the left edge and starts with the panel's current
   * visibility.
   */
  public void addLockBtn(boolean isPortal)
  {
    int btnWidth = isPortal ? mBtnWidthPortal : mBtnWidth;
    int tipsSize = isPortal ? VideoResources.getDimensionPixelSize("video_dp_11") : VideoResources.getDimensionPixelSize("video_dp_12");

    if (mLockBtn == null)
    {
      mLockBtn = new VideoImageTextButton(mContext);
      mLockBtn.setImageDrawable("video_unlock");
      mLockBtn.setOnClickListener(this);
      mLockBtn.setId(62);
      mLockBtn.setText(VideoResources.getString("video_lock_screen"));
    }
    
    mLockBtn.setTextSize(tipsSize);
    
    mLockBtn.setImageButtonSize(btnWidth);
    
    // The same value is passed for both arguments of setTempVisibility, so both parts of the
    // button follow the panel state.
    int tempVisibility = getCurrentTempVisiblity();
    mLockBtn.setTempVisibility(tempVisibility, tempVisibility);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_VERTICAL;
    lp.leftMargin = VideoResources.getDimensionPixelSize("video_dp_20");
    addView(mLockBtn, lp);
  }

  /**
   * Reuses the column if it exists, but empties it first so addDownloadAndLiteWndInRight can
   * refill it. The column is sized as one button wide, uses the orientation's fixed height, and is
   * centred on the right edge.
   */
  private void initRightMiddleContainer(boolean isPortal) {
    if (mRightMiddleContainer == null) {
      mRightMiddleContainer = new LinearLayout(mContext);
      mRightMiddleContainer.setOrientation(LinearLayout.VERTICAL);
      mRightMiddleContainer.setGravity(Gravity.CENTER);
    } else {
      // Removes the old buttons before the caller re-adds them. Without this, re-adding an
      // attached button would fail.
      mRightMiddleContainer.removeAllViewsInLayout();
    }

    FrameLayout.LayoutParams qlp = new FrameLayout.LayoutParams(isPortal ? mBtnWidthPortal
        : mBtnWidth, isPortal ? mRightMiddleBtnHeightPortal : mRightMiddleBtnHeight);
    qlp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    qlp.rightMargin = mBtnPaddingRight;
    mRightMiddleContainer.setLayoutParams(qlp);
    addView(mRightMiddleContainer);
  }
  
  /**
   * Fills the right column with the requested buttons, download above lite-window. Each button is
   * created once and then resized for orientation on every call. In the shown code both modes that
   * call this method pass true for both buttons.
   */
  public void addDownloadAndLiteWndInRight(boolean addDownloadBtn,boolean addLiteWndBtn,boolean isPortal)
  {
    initRightMiddleContainer(isPortal); 
    // 0 is View.VISIBLE, so these buttons are always visible inside the column. Whether the column
    // itself shows is decided in enterStatus and updateBarLockStatus.
    int tempVisibility = 0;
    int btnWidth = isPortal ? mBtnWidthPortal : mBtnWidth;
    int tipsWidth = isPortal ? VideoResources.getDimensionPixelSize("video_dp_11") : VideoResources.getDimensionPixelSize("video_dp_12");

    if (addDownloadBtn) {
      if (mDownloadBtn == null) {
        mDownloadBtn = new VideoImageTextButton(mContext);
        mDownloadBtn.setImageDrawable("video_download_fullscreen");
        mDownloadBtn.setOnClickListener(this);
        mDownloadBtn.setId(82);
        mDownloadBtn.setText(VideoResources.getString("video_download"));
      }
      mDownloadBtn.setTextSize(tipsWidth);
      mDownloadBtn.setImageButtonSize(btnWidth);
      mDownloadBtn.setTempVisibility(tempVisibility, tempVisibility);
      LinearLayout.LayoutParams qlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      qlp.gravity = Gravity.CENTER_HORIZONTAL;
      // A gap below the download button is added only when the lite-window button follows it. A
      // lone download button gets no trailing space.
      if (addLiteWndBtn) {
        qlp.bottomMargin = VideoResources.getDimensionPixelSize(isPortal ? "video_dp_16" : "video_dp_30");
      }
      mRightMiddleContainer.addView(mDownloadBtn, qlp);
    }
    
    if (addLiteWndBtn) {
      if (mFullScreenLiteWndBtn == null) {
        mFullScreenLiteWndBtn = new VideoImageTextButton(mContext);
        mFullScreenLiteWndBtn.setImageDrawable("video_fullscreen_litewnd");
        mFullScreenLiteWndBtn.setOnClickListener(this);
        mFullScreenLiteWndBtn.setId(81);
        mFullScreenLiteWndBtn.setText(VideoResources.getString("video_switch_win"));
      }
      mFullScreenLiteWndBtn.setTextSize(tipsWidth);
      mFullScreenLiteWndBtn.setImageButtonSize(btnWidth);
      mFullScreenLiteWndBtn.setTempVisibility(tempVisibility, tempVisibility);
      LinearLayout.LayoutParams qlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      qlp.gravity = Gravity.CENTER_HORIZONTAL;
      mRightMiddleContainer.addView(mFullScreenLiteWndBtn, qlp);
    }
  }
  
  /**
   * Sized to the icon plus mBtnPaddingLight on each side. For example, a 40 px icon with 5 px
   * padding gives a 50 px box.
   */
  public void addCloseBtn() {
    if (mCloseBtn == null) {
      mCloseBtn = new VideoImageButton(mContext);
      mCloseBtn.setImageDrawable("video_small_window_close");
      mCloseBtn.setOnClickListener(this);
      mCloseBtn.setId(44);
    }
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mCloseBtn.getContentWidth() + mBtnPaddingLight + mBtnPaddingLight,
        mCloseBtn.getContentHeight() + mBtnPaddingLight + mBtnPaddingLight);
    lp.gravity = Gravity.TOP | Gravity.LEFT;
    addView(mCloseBtn, lp);
  }
  
  public void addFullscreenBtn()
  {
    if (mFullscreenBtn == null)
    {
      mFullscreenBtn = new VideoImageButton(mContext);
      mFullscreenBtn.setImageDrawable("video_small_tofullscreen");
      mFullscreenBtn.setOnClickListener(this);
      mFullscreenBtn.setId(49);
    }
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mFullscreenBtn.getContentWidth() + mBtnPaddingLight + mBtnPaddingLight,
      mFullscreenBtn.getContentHeight() + mBtnPaddingLight + mBtnPaddingLight);
    lp.gravity = Gravity.TOP | Gravity.RIGHT;
    addView(mFullscreenBtn, lp);
  }
  
  /**
   * Added at the bottom-right at exactly its content size, with no padding.
   */
  public void addScaleBtn()
  {
    if (mScaleBtn == null)
    {
      mScaleBtn = new VideoImageButton(mContext);
      mScaleBtn.setImageDrawable("video_zoom_hint");
      mScaleBtn.setOnClickListener(this);
      // setOnClickListener makes a view clickable, so clickability is switched off afterwards to
      // keep the hint from taking taps.
      mScaleBtn.setClickable(false);
    }
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mScaleBtn.getContentWidth(), mScaleBtn.getContentHeight());
    lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    addView(mScaleBtn, lp);
  }
  
  /**
   * The label joins two string resources. The box is the text size plus mBtnPaddingPage on each
   * side, placed top-right, and starts with the panel's current visibility.
   */
  public void addLiteWndBtn()
  {
    if (mLiteWndBtn == null)
    {
      mLiteWndBtn = new VideoTextButton(mContext);
      mLiteWndBtn.setText(VideoResources.getString("video_switch_win") + VideoResources.getString("video_switch_win_play"));
      mLiteWndBtn.setOnClickListener(this);
      mLiteWndBtn.setId(47);
    }
    mLiteWndBtn.setTempVisibility(getCurrentTempVisiblity());
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mLiteWndBtn.getContentWidth() + mBtnPaddingPage + mBtnPaddingPage,
      mLiteWndBtn.getContentHeight() + mBtnPaddingPage + mBtnPaddingPage);
    lp.gravity = Gravity.TOP | Gravity.RIGHT;
    addView(mLiteWndBtn, lp);
  }
  
  /**
   * Creates the download view once, and adds it only if it is not attached, so repeated calls are
   * harmless.
   */
  public void addBottomDownloadViewIfNeed() {
    if (mVideoBottomDownloadView == null) {
      mVideoBottomDownloadView = new VideoBottomDownloadView(getContext());
      mVideoBottomDownloadView.setId(77);
      mVideoBottomDownloadView.setOnClickListener(this);
    }
    
    if (mVideoBottomDownloadView.getParent() == null) {
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          VideoResources.getDimensionPixelSize("video_dp_56"));
      lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      // The insertion index depends on the bottom bar's position. During the fullscreen rebuild
      // the children are top bar, bottom bar, lock button and right column, so the bar is at index
      // 1 and the download view goes in at 0, beneath every bar.
      addView(mVideoBottomDownloadView, indexOfChild(mBottomBarContainer) - 1, lp);
    }
  }
  
  
  /**
   * Sets the flag read by setBottomBarVisibility. It takes effect on the next visibility change,
   * not immediately.
   */
  public void setBottomViewHideForEver(boolean hide){
    mHideBottomViewForever = hide;
  }
  public void hideBottomToolsBar() {
    setBottomBarVisibility(View.GONE);
  }
  
  /**
   * Like the other download-view setters, this acts only in the two fullscreen modes and only
   * while PackageUtils.isQbAppInstalled reports false.
   */
  public void setBottomDownloadViewUseNewStyle(boolean isNewStyle) {
    if (mVideoBottomDownloadView != null && 
        (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
        || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND)
        && !PackageUtils.isQbAppInstalled(mContext)) {
      mVideoBottomDownloadView.setNewStyle(isNewStyle);
    }
  }
  
  public void setBottomDownloadViewOpenUrlAfterInstalled(Bundle data, boolean needOpenQB) {
    if (mVideoBottomDownloadView != null && 
        (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
        || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND)
        && !PackageUtils.isQbAppInstalled(mContext)) {
      mVideoBottomDownloadView.setDataForInstalled(data, needOpenQB, mUIBaseMode);
    }
  }
  
  public void resetBottomDownloadViewDataAfterInstalled() {
    if (mVideoBottomDownloadView != null) {
      mVideoBottomDownloadView.resetData();
    }
  }
  
  /**
   * Shows the download view only when the bars are settled hidden, unless forceIfneed overrides
   * that check. The fullscreen-mode and package checks still apply either way.
   */
  public void showBottomDownloadView(boolean forceIfneed) {
    if (mVideoBottomDownloadView != null && 
        (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
        || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND)
        && (mUIStatus == STATUS_UI_HIDE_NORMAL || forceIfneed)
        && !PackageUtils.isQbAppInstalled(mContext)) {
        mVideoBottomDownloadView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Hides the download view only while the bars are settled shown. Calls made during an animation
   * or while hidden do nothing.
   */
  public void hideBottomDownloadView() {
    if (mVideoBottomDownloadView != null && 
        (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
        || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND)
        && mUIStatus == STATUS_UI_SHOW_NORMAL) {
        mVideoBottomDownloadView.setVisibility(View.GONE);
    }
  }
  
  protected Context mContext;
  
  /**
   * Adjusts the download view's params for the current bar state without calling setLayoutParams.
   * Both branches set the same height, taller in portrait than in landscape.
   */
  public void updateBottomDownloadView() {
    if (mVideoBottomDownloadView != null && 
        (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
        || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND)) {
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoBottomDownloadView.getLayoutParams();
      if (isBarShown()) {
        // Lifts the view by the bottom bar's height minus BOTTOM_DOWNLOAD_VIEW_PADDING. For
        // example, a 100 px bar and a 43 px padding give a 57 px margin, so the view overlaps the
        // bar by 43 px.
        lp.bottomMargin = mBottomBarContainer.getContentHeight() - BOTTOM_DOWNLOAD_VIEW_PADDING;
        lp.height = mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL ? VideoResources.getDimensionPixelSize("video_dp_56")
            : VideoResources.getDimensionPixelSize("video_dp_28");
      } else {
        lp.bottomMargin = 0;
        lp.height = mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL ? VideoResources.getDimensionPixelSize("video_dp_56")
            : VideoResources.getDimensionPixelSize("video_dp_28");
      }
    }
  }
  
  /**
   * Acts only if one of the two recommend types is TEXT. The view is created once and attached
   * only while it has no parent.
   */
  public void addRecommendTextViewIfNeed() {
    if (mPortraitRecommendType == PORTRAIT_RECOMMEND_TYPE_TEXT 
        || mLandscapeRecommendType == LANDSCAPE_RECOMMEND_TYPE_TEXT) {
      if (mRecommendTextView == null) {
        mRecommendTextView = new VideoMediaRecommendView(mContext);
        mRecommendTextView.setId(75);
        mRecommendTextView.setOnClickListener(this);
      }
      
      if (mRecommendTextView.getParent() == null) {
        // Starts with the inverse of the bars: hidden when the panel is settled shown, and visible
        // otherwise.
        mRecommendTextView.setVisibility(getCurrentTempVisiblity() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mRecommendTextView.setPadding(0, VideoResources.getDimensionPixelSize("video_dp_16"), 0,
            VideoResources.getDimensionPixelSize("video_dp_16"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = VideoResources.getDimensionPixelSize("video_dp_16") + VideoResources.getDimensionPixelSize("video_dp_8");
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(mRecommendTextView, lp);
      }
    }
  }
  
  /**
   * useAnima is not read. The bars switch directly to the settled state, and light-page mode
   * ignores the call.
   */
  public void showBar(boolean useAnima)
  {
    if (mUIBaseMode != MODE_UI_BASE_LIGHT_PAGE)
    {
      enterStatus(STATUS_UI_SHOW_NORMAL);
    }
  }

  /**
   * Covers the initial fullscreen mode and the two laid-out fullscreen modes. onFocusChanged uses
   * it to decide whether focus should be reclaimed.
   */
  boolean isFullScreenMode(){
    return mUIBaseMode == MODE_UI_BASE_INIT_FULLSCREEN ||
          mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND ||
          mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL;
  }
  
  public void hideBar(boolean useAnima)
  {
    if (mUIBaseMode != MODE_UI_BASE_LIGHT_PAGE)
    {
      enterStatus(STATUS_UI_HIDE_NORMAL);
    }
  }
  
  /**
   * Does nothing when the mode is unchanged. Otherwise it removes every child, rebuilds the
   * children that the new mode needs, and then restores the centre view and the floating views
   * that were attached before.
   */
  public void setUIBaseMode(int newMode)
  {
    if (mUIBaseMode != newMode)
    {
      // Forces any running slide to its end state first. Otherwise an ANIM status could outlive
      // the bars it refers to.
      clearChildrenAnimation();
      boolean isLoadingAttachView = false;
      
      if (mLoadingView != null && mLoadingView.getParent() != null)
      {
        isLoadingAttachView = true;
      }
      
      boolean isFloatViewAdd = false;
      
      if (!mFloatViewsAbovePanel.isEmpty() || !mFloatViewsUnderPanel.isEmpty()) {
        isFloatViewAdd = true;
      }
      // Removes children without requesting a layout. Every add* helper later in the rebuild needs
      // its view to be detached.
      removeAllViewsInLayout();
      
      switch (newMode)
      {
        case MODE_UI_BASE_LITEWINDOW:
          addCloseBtn();
          addFullscreenBtn();
          addScaleBtn();
          setFocusEnable(false);
          break;
        case MODE_UI_BASE_DLNA:
          break;
        case MODE_UI_BASE_PAGE:
          addBottomBar();
          addLiteWndBtn();
          mBottomBarContainer.setUIBaseMode(newMode);
          setFocusEnable(false);
          enterLockStatus(STATUS_LOCK_UNLOCKED);
          break;
        case MODE_UI_BASE_PAGE_PAUSE:
          setFocusEnable(false);
          break;
        case MODE_UI_BASE_INIT_PAGE:
          setFocusEnable(false);
          break;
        case MODE_UI_BASE_INIT_FULLSCREEN:
          setFocusEnable(true);
          break;
        case MODE_UI_BASE_FULLSCREEN_LAND:
          addTopBar();
          addBottomBar();
          addLockBtn(false);
          addDownloadAndLiteWndInRight(true, true, false);
          addBottomDownloadViewIfNeed();
          setBottomBarVisibility(getCurrentTempVisiblity());
          mBottomBarContainer.setUIBaseMode(newMode);
          mTopBarContainer.setUIBaseMode(newMode);
          setFocusEnable(true);
          break;
        case MODE_UI_BASE_FULLSCREEN_PORTAL:
          addTopBar();
          addBottomBar();
          addLockBtn(true);
          addDownloadAndLiteWndInRight(true, true, true);
          addBottomDownloadViewIfNeed();
          mBottomBarContainer.setUIBaseMode(newMode);
          mTopBarContainer.setUIBaseMode(newMode);
          setFocusEnable(true);
          break;
        case MODE_UI_BASE_NOTHING:
          // Nothing mode drops the centre view, so it is not re-attached. mLoadingView still holds
          // the object, so a later setLoadingMode can reuse or replace it.
          isLoadingAttachView = false;
          setFocusEnable(false);
          break;
        default:
          break;
      }

      if (isLoadingAttachView)
      {
        mLoadingView.setUIBaseMode(newMode);
        // Index 0 keeps the centre view under the bars that were just added.
        addView(mLoadingView, 0);
      }

      // Above-panel views are appended and pulled to the front. Under-panel views are inserted at
      // index 1 after a centre view or at 0 otherwise, so each insert lands below the previous
      // one. For example, a set {A, B} with a centre view L ends up L, B, A, and then the bars.
      if (isFloatViewAdd) {
        for (View v : mFloatViewsAbovePanel) {
          addView(v);
          v.bringToFront();
        }
        
        View firstView = this.getChildAt(0);
        if (firstView != null && mLoadingView != null && firstView == mLoadingView) {
          for (View v : mFloatViewsUnderPanel) {
            addView(v, 1);
          }
        } else {
          for (View v : mFloatViewsUnderPanel) {
            addView(v, 0);
          }
        }
      }
      
      // Set last, so every helper called above still saw the previous mode.
      mUIBaseMode = newMode;
    }
  }
  
  /**
   * Only modes that built a bottom bar forward the content mode. The bar must exist in those
   * modes.
   */
  public void setContentMode(int mode)
  {
    if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND 
        || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
        || mUIBaseMode == MODE_UI_BASE_PAGE)
      mBottomBarContainer.setContentMode(mode);
  }
  
  /**
   * Returns true only when newMode differs from the last one. Loading and error views are reused
   * when the existing centre view carries the matching id; otherwise they are replaced. A pause
   * request always builds a new pause view. Values outside these branches keep the current view
   * but are still recorded.
   */
  public boolean setLoadingMode(int newMode)
  {
    boolean isChanged = false;
    LogUtils.d("VideoMediaControllerView", "setLoadingMode" + newMode);
    if (mLoadingMode == newMode)
    {
      LogUtils.d("VideoMediaControllerView", "setLoadingMode eqal" + newMode);
    }
    else
    {
      // GONE removes and forgets the centre view, so the attach block below is skipped.
      if (newMode == MODE_LOADING_GONE)
      {
        removeView(mLoadingView);
        mLoadingView = null;
      }
      else if (newMode == MODE_LOADING_LOADING_NORMAL || newMode == MODE_LOADING_LOADING_QBLOGO)
      {
        // 22 is the id of the loading view
        if (mLoadingView != null && mLoadingView.getId() == 22)
        {
          mLoadingView.setMode(newMode);
        }
        else
        {
          removeView(mLoadingView);
          mLoadingView = new VideoMediaControllerCenterLoadingView(mContext, newMode);
        }
        
        if(newMode == MODE_LOADING_LOADING_QBLOGO)
          TBSStatManager.getInstance().userBehaviorStatistics("ZZNV1");
        // Play mode is cleared whenever a loading or error view is set up; the next status with a
        // play mode supplies it again.
        mPlayMode = -1;
      }
      else if (newMode == MODE_LOADING_ERROR_NORMAL || newMode == MODE_LOADING_ERROR_QBLOGO)
      {
        // 23 is the id of the error view
        if (mLoadingView != null && mLoadingView.getId() == 23)
        {
          mLoadingView.setMode(newMode);
        }
        else
        {
          removeView(mLoadingView);
          mLoadingView = new VideoMediaControllerCenterErrorView(mContext, this, newMode);
        }
        
        if (newMode == MODE_LOADING_ERROR_QBLOGO)
          TBSStatManager.getInstance().userBehaviorStatistics("ZZNV1");
        mPlayMode = -1;
        // The panel background is cleared when an error view is shown.
        setBackgroundDrawable(null);
      }
      else if (newMode == MODE_LOADING_PAUSE)
      {
        removeView(mLoadingView);
        mLoadingView = new VideoMediaControllerCenterPauseView(mContext, this);
      }

      // Every surviving centre view gets the current layout mode. A view that is not attached is
      // added at index 0, centred, at its own content size.
      if (mLoadingView != null)
      {
        mLoadingView.setUIBaseMode(mUIBaseMode);
        if (mLoadingView.getParent() == null)
        {
          FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mLoadingView.getContentWidth(), mLoadingView.getContentHeight());
          lp.gravity = Gravity.CENTER;
          addView(mLoadingView, 0, lp);
        }
      }
      
      mLoadingMode = newMode;
      isChanged = true;
    }
    return isChanged;
  }

  /**
   * Acts only on an actual change: it updates the bars, the right column and the lock button, then
   * notifies the listener. The lock button and both bars must exist, since updateBarLockStatus and
   * the button updates do not check for null.
   */
  public void enterLockStatus(int lockStatus)
  {
    if (lockStatus != mLockStatus)
    {
      mLockStatus = lockStatus;
      switch (lockStatus)
      {
        case STATUS_LOCK_UNLOCKED:
          updateBarLockStatus(false);
          mLockBtn.setImageDrawable("video_unlock");
          mLockBtn.setText(VideoResources.getString("video_lock_screen"));
          if (mListener != null)
          {
            mListener.onPanelUnlock();
          }
          break;
        case STATUS_LOCK_LOCKED:
          updateBarLockStatus(true);
          mLockBtn.setImageDrawable("video_lock");
          mLockBtn.setText(VideoResources.getString("video_unlock_screen"));
          if (mListener != null)
          {
            mListener.onPanelLock();
          }
          break;
        default:
          break;
      }
    }
  }
  
  /**
   * Locking hides the right column and unlocking shows it again; the bars apply their own lock
   * appearance.
   */
  private void updateBarLockStatus(boolean isLocked) {
    mTopBarContainer.setLockStatus(isLocked);
    mBottomBarContainer.setLockStatus(isLocked);
    
    if (mRightMiddleContainer != null) {
      mRightMiddleContainer.setVisibility(isLocked ? View.GONE : View.VISIBLE);
    }
  }
  
  /**
   * A transition runs only if the target differs from the current status and the current status is
   * an allowed source. SHOW_NORMAL is reachable from INIT, HIDE_NORMAL, SHOW_ANIM and the two lock
   * animations. HIDE_NORMAL is reachable from SHOW_NORMAL or HIDE_ANIM. Each ANIM state is
   * reachable only from the settled state named in its case.
   */
  private void enterStatus(int status)
  {
    if (mUIStatus != status)
    {
      switch (status)
      {
        case STATUS_UI_SHOW_NORMAL:
          // From a settled or show-animation state, the children of the current mode are made
          // visible. Landscape and portrait show the lock button, and the right column is shown
          // only while unlocked. Page mode shows the lite-window button and the bottom bar.
          if ((mUIStatus == STATUS_UI_SHOW_ANIM
              || mUIStatus == STATUS_UI_HIDE_NORMAL || mUIStatus == STATUS_UI_INIT))
          {

            if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND){
              mTopBarContainer.setVisibility(View.VISIBLE);
              setBottomBarVisibility(View.VISIBLE); 
              mLockBtn.setTempVisibility(View.VISIBLE, View.VISIBLE);
              // In landscape, a TEXT recommend type records exposure statistics and notifies the
              // business listener each time the bars are shown unlocked.
              if(!isLocked()) {
                if (mLandscapeRecommendType == LANDSCAPE_RECOMMEND_TYPE_TEXT) {
                  TBSStatManager.getInstance().userBehaviorStatistics("AWTSP001");
                  TBSStatManager.getInstance().userBehaviorStatistics("AWTSP003_1");
                  LogUtils.d("Bubble", "BuryingPoint AWTSP001");
                  LogUtils.d("Bubble", "BuryingPoint AWTSP003_1");
                  if (mBusinessListener != null) {
                    mBusinessListener.onRecommendExposure(mBottomBarContainer.mRecommendTextView);
                  }
                }
                if (mRightMiddleContainer != null) {
                  mRightMiddleContainer.setVisibility(View.VISIBLE);
                }
              } else {
                if (mRightMiddleContainer != null) {
                  mRightMiddleContainer.setVisibility(View.GONE);
                }
              }
            }
            
            if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL){
              mTopBarContainer.setVisibility(View.VISIBLE);
              setBottomBarVisibility(View.VISIBLE); 
              mLockBtn.setTempVisibility(View.VISIBLE, View.VISIBLE);
              if (mRightMiddleContainer != null) {
                mRightMiddleContainer.setVisibility(!isLocked() ? View.VISIBLE : View.GONE);
              }
            }else{
              if(mUIBaseMode == MODE_UI_BASE_PAGE){
                mLiteWndBtn.setTempVisibility(View.VISIBLE);
                setBottomBarVisibility(View.VISIBLE);
              }else if(mUIBaseMode == MODE_UI_BASE_LIGHT_PAGE){
                mCloseBtn.setTempVisibility(View.VISIBLE);
                mFullscreenBtn.setTempVisibility(View.VISIBLE);
                mScaleBtn.setTempVisibility(View.VISIBLE);
              }
            }
            
            mUIStatus = status;
          }
          else if (mUIStatus == STATUS_UI_LOCKED_ANIM)
          {
            // Ending a lock or unlock animation settles the panel as shown and applies the lock
            // state in that order. This is how onAnimationEnd completes a lock change.
            enterLockStatus(STATUS_LOCK_LOCKED);
            mUIStatus = status;
          }
          else if (mUIStatus == STATUS_UI_UNLOCKED_ANIM)
          {
            enterLockStatus(STATUS_LOCK_UNLOCKED);
            mUIStatus = status;
          }
          
          // The listener is notified for any request whose target differs from the current status,
          // including requests from HIDE_ANIM that changed nothing.
          if (mListener != null)
          {
            mListener.onPanelShow();
          }
          break;
        case STATUS_UI_HIDE_NORMAL:
          // Hiding is applied only from the settled shown state or from the end of a hide slide,
          // and it hides the same children that the show branch revealed.
          if (mUIStatus == STATUS_UI_HIDE_ANIM || mUIStatus == STATUS_UI_SHOW_NORMAL)
          {
            if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND){
              mTopBarContainer.setVisibility(View.GONE);
              setBottomBarVisibility(View.GONE);
              mLockBtn.setTempVisibility(View.GONE, View.GONE);
              if (mRightMiddleContainer != null) {
                mRightMiddleContainer.setVisibility(View.GONE);
              }
            }
            if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL){
              mTopBarContainer.setVisibility(View.GONE);
              setBottomBarVisibility(View.GONE);
              mLockBtn.setTempVisibility(View.GONE, View.GONE);
              if (mRightMiddleContainer != null) {
                mRightMiddleContainer.setVisibility(View.GONE);
              }
            }else if(mUIBaseMode == MODE_UI_BASE_PAGE){
              setBottomBarVisibility(View.GONE);
              mLiteWndBtn.setTempVisibility(View.GONE);
            }else if(mUIBaseMode == MODE_UI_BASE_LIGHT_PAGE){
              mCloseBtn.setTempVisibility(View.GONE);
              mFullscreenBtn.setTempVisibility(View.GONE);
              mScaleBtn.setTempVisibility(View.GONE);
            }
            
            mUIStatus = status;
          }

          // As with show, onPanelHide fires even when the current status allowed no change.
          if (mListener != null)
          {
            mListener.onPanelHide();
          }
          break;
        // The ANIM states only start the slide here. The matching settled state is entered later,
        // in onAnimationEnd.
        case STATUS_UI_SHOW_ANIM:
          if (mUIStatus == STATUS_UI_HIDE_NORMAL)
          {
            this.prepairBarShowAnimation();
            
            mUIStatus = status;
          }
          break;
        case STATUS_UI_HIDE_ANIM:
          if (mUIStatus == STATUS_UI_SHOW_NORMAL)
          {
            this.prepairBarHideAnimation();
            mUIStatus = status;
          }
          break;
        case STATUS_UI_LOCKED_ANIM:
          if(mUIStatus == STATUS_UI_SHOW_NORMAL)
          {
            this.prepairBarLockAnimation();
            mUIStatus = status;
          }
          break;
        case STATUS_UI_UNLOCKED_ANIM:
          if(mUIStatus == STATUS_UI_SHOW_NORMAL)
          {
            this.prepairBarUnlockAnimation();
            mUIStatus = status;
          }
          break;
      }
    }
  }
  
  /**
   * Makes the bars visible first so the slide can be seen, then slides the top bar down from one
   * bar-height above and the bottom bar up from one bar-height below. Page mode slides only the
   * bottom bar.
   */
  private void prepairBarShowAnimation()
  {
    if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND) {
      mTopBarContainer.setVisibility(View.VISIBLE);
      setBottomBarVisibility(View.VISIBLE);

      mTopBarAnimation = new AnimationSet(true);
      // AnimationSet(true) shares the set's interpolator. The translation goes from -1 to 0 of the
      // bar's own height, ending at the laid-out position.
      mTopBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
      mTopBarAnimation.setDuration(ANIMA_DURATION);
      mTopBarAnimation.setAnimationListener(this);
      mTopBarContainer.startAnimation(mTopBarAnimation);
      
      mBottomBarAnimation = new AnimationSet(true);
      mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
      mBottomBarAnimation.setDuration(ANIMA_DURATION);
      mBottomBarAnimation.setAnimationListener(this);
      mBottomBarContainer.startAnimation(mBottomBarAnimation);
    }
    
    if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL) {
      mTopBarContainer.setVisibility(View.VISIBLE);
      setBottomBarVisibility(View.VISIBLE);
      
      mTopBarAnimation = new AnimationSet(true);
      mTopBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
      mTopBarAnimation.setDuration(ANIMA_DURATION);
      mTopBarAnimation.setAnimationListener(this);
      mTopBarContainer.startAnimation(mTopBarAnimation);
      
      mBottomBarAnimation = new AnimationSet(true);
      mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
      mBottomBarAnimation.setDuration(ANIMA_DURATION);
      mBottomBarAnimation.setAnimationListener(this);
      mBottomBarContainer.startAnimation(mBottomBarAnimation);
    }else if (mUIBaseMode == MODE_UI_BASE_PAGE) {
      setBottomBarVisibility(View.VISIBLE);
      
      mBottomBarAnimation = new AnimationSet(true);
      mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
      mBottomBarAnimation.setDuration(ANIMA_DURATION);
      mBottomBarAnimation.setAnimationListener(this);
      mBottomBarContainer.startAnimation(mBottomBarAnimation);
    }
  }
  
  /**
   * The reverse of the show slide: each bar moves from its position to one own-height off its
   * edge. Visibility is not changed here; the HIDE_NORMAL transition that follows in
   * onAnimationEnd sets GONE.
   */
  private void prepairBarHideAnimation()
  {
    if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND){
      mTopBarAnimation = new AnimationSet(true);
      mTopBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f));
      mTopBarAnimation.setDuration(ANIMA_DURATION);
      mTopBarAnimation.setAnimationListener(this);
      mTopBarContainer.startAnimation(mTopBarAnimation);
      
      mBottomBarAnimation = new AnimationSet(true);
      mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
      mBottomBarAnimation.setDuration(ANIMA_DURATION);
      mBottomBarAnimation.setAnimationListener(this);
      mBottomBarContainer.startAnimation(mBottomBarAnimation);
    }else if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL){
      mTopBarAnimation = new AnimationSet(true);
      mTopBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f));
      mTopBarAnimation.setDuration(ANIMA_DURATION);
      mTopBarAnimation.setAnimationListener(this);
      mTopBarContainer.startAnimation(mTopBarAnimation);
      
      mBottomBarAnimation = new AnimationSet(true);
      mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
      mBottomBarAnimation.setDuration(ANIMA_DURATION);
      mBottomBarAnimation.setAnimationListener(this);
      mBottomBarContainer.startAnimation(mBottomBarAnimation);
    }else if (mUIBaseMode == MODE_UI_BASE_PAGE) {
      mBottomBarAnimation = new AnimationSet(true);
      mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
          Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
      mBottomBarAnimation.setDuration(ANIMA_DURATION);
      mBottomBarAnimation.setAnimationListener(this);
      mBottomBarContainer.startAnimation(mBottomBarAnimation);
    }
  }
  
  /**
   * Locking animations are delegated to the bars. This view's state machine only tracks that one
   * is running.
   */
  private void prepairBarLockAnimation()
  {
    mTopBarContainer.prepairBarLockAnimation();
    mBottomBarContainer.prepairBarLockAnimation();
  }
  
  private void prepairBarUnlockAnimation()
  {
    mTopBarContainer.prepairBarUnLockAnimation();
    mBottomBarContainer.prepairBarUnLockAnimation();
  }
  
  /**
   * Both bar slides report to this listener. The first end settles the status, and the second
   * finds a settled status and does nothing. Lock and unlock animations settle into SHOW_NORMAL,
   * where the lock state is applied.
   */
  @Override
  public void onAnimationEnd(Animation animation)
  {
    if (mUIStatus == STATUS_UI_HIDE_ANIM)
    {
      enterStatus(STATUS_UI_HIDE_NORMAL);
    }
    else if (mUIStatus == STATUS_UI_SHOW_ANIM)
    {
      enterStatus(STATUS_UI_SHOW_NORMAL);
    }
    else if(mUIStatus == STATUS_UI_LOCKED_ANIM)
    {
      enterStatus(STATUS_UI_SHOW_NORMAL);
    }
    else if(mUIStatus == STATUS_UI_UNLOCKED_ANIM)
    {
      enterStatus(STATUS_UI_SHOW_NORMAL);
    }
    
  }
  
  @Override
  public void onAnimationRepeat(Animation animation)
  {}
  
  @Override
  public void onAnimationStart(Animation animation)
  {}
  
  /**
   * Time in milliseconds of the last click on the top bar, used only for the interval logged in
   * onClick.
   */
  long mLastClickTimer = 0;
  
  /**
   * Top-bar clicks only log the interval between clicks. The lock button toggles the lock state.
   * Every other click goes to the item listener, after getCanNotifyListener has filtered it.
   */
  @Override
  public void onClick(View v)
  {
    if(v == mTopBarContainer){
      LogUtils.d("test","1timer="+(System.currentTimeMillis()-mLastClickTimer));
      if(System.currentTimeMillis()-mLastClickTimer<110){
        LogUtils.d("test", "timer="+(System.currentTimeMillis()-mLastClickTimer));
      }
      mLastClickTimer = System.currentTimeMillis();
    }else if (v == mLockBtn){
      if (mLockStatus == STATUS_LOCK_LOCKED)
      {
        enterLockStatus(STATUS_LOCK_UNLOCKED);
      }
      else if (mLockStatus == STATUS_LOCK_UNLOCKED)
      {
        enterLockStatus(STATUS_LOCK_LOCKED);
      }
    } else {
      if (getCanNotifyListener(v)){
        if (mItemOnClickListener != null){
          mItemOnClickListener.onClick(v);
        }
      }
    }
  }
  
  /**
   * Forwards button states to the bars of the current mode. In fullscreen it also refreshes the
   * portrait recommend view and updates the right column, and records a statistic when a
   * right-column button reports status 0. The statistic keys differ between landscape and
   * portrait.
   */
  public void onBtnStatusChanged(VideoMediaControllerStatusBtn status)
  {
    if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND)
    {
      mTopBarContainer.onBtnStatusChanged(status);
      mBottomBarContainer.onBtnStatusChanged(status);
      updatePortraitRecommendVisibility();
      if (mDownloadBtn != null){
        mDownloadBtn.setBtnStatus(status.downloadBtnStatus);
        if (status.downloadBtnStatus == 0) {
          TBSStatManager.getInstance().userBehaviorStatistics("BZNT401_1");
        }
      }
      if (mFullScreenLiteWndBtn != null){
        mFullScreenLiteWndBtn.setBtnStatus(status.litewndBtnStatus);
        if (status.litewndBtnStatus == 0) {
          TBSStatManager.getInstance().userBehaviorStatistics("BZNT301_1");
        }
      }
    }else if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL)
    {
      mTopBarContainer.onBtnStatusChanged(status);
      mBottomBarContainer.onBtnStatusChanged(status);
      updatePortraitRecommendVisibility();
      if (mDownloadBtn != null){
        mDownloadBtn.setBtnStatus(status.downloadBtnStatus);
        if (status.downloadBtnStatus == 0) {
          TBSStatManager.getInstance().userBehaviorStatistics("BZNT401_2");
        }
      }
      if (mFullScreenLiteWndBtn != null){
        mFullScreenLiteWndBtn.setBtnStatus(status.litewndBtnStatus);
        if (status.litewndBtnStatus == 0) {
          TBSStatManager.getInstance().userBehaviorStatistics("BZNT301_2");
        }
      }
    } else if (mUIBaseMode == MODE_UI_BASE_PAGE)
    {
      mLiteWndBtn.setBtnStatus(status.litewndBtnStatus);
      mBottomBarContainer.onBtnStatusChanged(status);
    }
  }
  
  /**
   * Progress is forwarded only in modes that built a bottom bar.
   */
  public void onProgressStatusChanged(VideoMediaControllerStatusProgress status)
  {
    if (mUIBaseMode == MODE_UI_BASE_PAGE 
        || mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND
        || mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL)
    {
      mBottomBarContainer.onProgressStatusChanged(status);
    }
  }

  /**
   * Applies a loading status to the centre view. Paused-page mode ignores these updates entirely.
   */
  public void onLoadingStatusChanged(VideoMediaControllerStatusLoading status)
  {
    LogUtils.d("VideoMediaControllerView","onLoadingStatusChanged "+status.loadingMode+" "+status.attachText+" "+status.loadingPercent+"mUIBaseMode"+mUIBaseMode);
    if (mUIBaseMode != MODE_UI_BASE_PAGE_PAUSE)
    {
      boolean isLoadingModeChanged = setLoadingMode(status.loadingMode);

      if (mLoadingView != null)
      {
        // mLoadingStatus caches what the view last showed, so unchanged values are not pushed
        // again. A mode change forces the push because the view may be new. For example, with a
        // cached 40 and an incoming 55, setProgress(55) runs and the cache becomes 55; an incoming
        // 40 skips the call.
        if (isLoadingModeChanged || mLoadingStatus.loadingPercent != status.loadingPercent)
        {
          mLoadingView.setProgress(status.loadingPercent);
          mLoadingStatus.loadingPercent = status.loadingPercent;
        }

        // Text comparison goes through StringUtils.compareString, and a nonzero result is treated
        // as a change.
        if (isLoadingModeChanged || StringUtils.compareString(mLoadingStatus.attachText, status.attachText) != 0)
        {
          mLoadingView.setAttachText(status.attachText);
          mLoadingStatus.attachText = status.attachText;
        }
        
        // Error texts are not cached; all four are pushed on every status.
        mLoadingView.setErrorText(status.errorTipsFirst, status.errorTipsSecond, status.errorTipsThird, status.errorTipsFourth);

        // -1 in a status means no play mode was supplied, so the view and mPlayMode keep their
        // current value.
        if(status.playMode != -1)
        {
          mLoadingView.setPlayMode(status.playMode);
        }
      }

      if(status.playMode != -1)
      {
        mPlayMode = status.playMode;
      }
    }
  }

  /**
   * Attaches a caller's view only if it has no parent, and records it so that setUIBaseMode can
   * re-attach it after a rebuild. Unknown show types are ignored.
   */
  public void showAbsoluteView(View v, FrameLayout.LayoutParams lp, int showType){
    if(v!=null && v.getParent() == null){
      switch (showType) {
      case SHOW_TYPE_ABOVE_PANEL:
        addView(v, lp);
        v.bringToFront();
        mFloatViewsAbovePanel.add(v);
        break;
      // The view is inserted just above the centre view when that view is first, so it still draws
      // above it; otherwise it goes to the very bottom.
      case SHOW_TYPE_UNDER_PANEL:
        View firstView = this.getChildAt(0);
        if (firstView != null && mLoadingView != null && firstView == mLoadingView) {
          addView(v, 1, lp);
        } else {
          addView(v, 0, lp);
        }
        
        mFloatViewsUnderPanel.add(v);
        break;
      default:
        break;
      }
    }
  }
  
  /**
   * Removes a view only if it was registered through showAbsoluteView and is still a child of this
   * panel. It is then dropped from both sets.
   */
  public void dismissAbsoluteView(View v){
    if((mFloatViewsAbovePanel.contains(v) || mFloatViewsUnderPanel.contains(v))&& v.getParent()==this){
      removeView(v);
      mFloatViewsAbovePanel.remove(v);
      mFloatViewsUnderPanel.remove(v);
    }
  }
  
  /**
   * Panel events sent to the owner. Show and hide fire from enterStatus; lock and unlock fire from
   * enterLockStatus.
   */
  public interface IMediaControllerViewListener
  {
    void onPanelShow();
    void onPanelHide();
    void onPanelLock();
    void onPanelUnlock();
  }
  
  /**
   * Returns an empty rectangle at the origin.
   */
  public Rect getDLNABtnRect(){
    return new Rect(0, 0, 0, 0);
  }
  
  
  public Rect getCalarityBtnRect(){
    return mBottomBarContainer.getCalarityBtnRect();
  }

  /**
   * Returns whether a top bar existed to receive the value. Before a fullscreen mode builds it,
   * the call is dropped and false is returned.
   */
  @Override
  public boolean setBatteryStatus(int batteryLevel, boolean isCharging)
  {
    boolean ret = false;
    if(mTopBarContainer != null){
      ret = true;
      mTopBarContainer.setBatteryStatus(batteryLevel, isCharging);
    }
    return ret;
  }
  
  @Override
  public boolean setNetWorkSymbol(Drawable d){
    boolean ret = false;
    if(mTopBarContainer != null){
      ret = true;
      mTopBarContainer.setNetWorkSymbol(d);
    }
    return ret;
  }

  @Override
  public void updateTimeView(){}
  
  public boolean isLocked() {
    return mLockStatus == STATUS_LOCK_LOCKED;
  }
  
  /**
   * Counts an in-flight show slide as shown, so a panel that is still animating in already reports
   * true.
   */
  public boolean isBarShown(){
    return mUIStatus == STATUS_UI_SHOW_NORMAL || mUIStatus == STATUS_UI_SHOW_ANIM;
  }
  
  /**
   * Shows the bars only in modes that have them.
   */
  public void showBarIfNeed(){
    if(mUIBaseMode == MODE_UI_BASE_PAGE
        || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND
        || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL)
    {
      showBar(true);
    }
  }
  
  /**
   * Toggles the bars from a settled state only. Taps during a slide or before the first show or
   * hide are ignored.
   */
  public void onSingleTapUp()
  {
    if(mUIStatus == STATUS_UI_HIDE_NORMAL){
      if (mUIBaseMode == MODE_UI_BASE_PAGE
          || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND
          || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL) {
        showBar(true);
      }
    }else if(mUIStatus == STATUS_UI_SHOW_NORMAL){
      if (mUIBaseMode == MODE_UI_BASE_PAGE
          || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND
          || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL)
      {
        hideBar(true);
      }
    }
  }
  
  /**
   * Receives the clicks that onClick does not handle itself.
   */
  private View.OnClickListener mItemOnClickListener = null;
   
  public void setItemOnClickListener(View.OnClickListener l)
  {
    mItemOnClickListener = l;
  }
  
  /**
   * Stored so a bottom bar created later by initBottomBar receives the same value.
   */
  private int mPlayerMode = -1;
  
  private VideoSeekBar.OnSeekBarChangeListener mSeekBarChangeListener = null;
  private IMediaControllerViewListener mListener;
  
  /**
   * The seek-bar callbacks below forward to this listener when it is set.
   */
  public void setSeekBarChangeListener(VideoSeekBar.OnSeekBarChangeListener seekBarChangeListener)
  {
    mSeekBarChangeListener = seekBarChangeListener;
  }
  
  public void setMediaControllerViewListener(IMediaControllerViewListener l){
    mListener = l;
  }
  
  private IBusinessListener mBusinessListener;
  
  public interface IBusinessListener {
    public void onRecommendExposure(View view);
  }
  
  public void setBusinessListener(IBusinessListener listener) {
    mBusinessListener = listener;
  }
  
  @Override
  public void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser)
  {
    if (mSeekBarChangeListener != null)
    {
      mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
    }
  }
  
  @Override
  public void onStartTrackingTouch(VideoSeekBar seekBar)
  {
    if (mSeekBarChangeListener != null)
    {
      mSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }
  }
  
  @Override
  public void onStopTrackingTouch(VideoSeekBar seekBar)
  {
    if (mSeekBarChangeListener != null)
    {
      mSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }
  }

  private String mTitle;
  private String mScondTitle;
  /**
   * Stores the titles even when there is no top bar, so addTopBar can apply them when it creates
   * one.
   */
  public void setVideoTitle(String title,String secondTitle)
  {
    if (mTopBarContainer != null)
    {
      mTopBarContainer.setTitle(title,secondTitle);
    }
    
    mTitle = title;
    mScondTitle = secondTitle;
  }

  public void updateSpeedPlayText(String text) {
    if (mBottomBarContainer != null) {
      mBottomBarContainer.updateSpeedPlayText(text);
    }
  }
  
  private View.OnTouchListener mOnTouchListener;
  
  /**
   * Overrides View.setOnTouchListener. The listener is kept here rather than in View, so it is
   * consulted only as a fallback in onTouchEvent and never before the view's own touch handling.
   */
  public void setOnTouchListener(View.OnTouchListener l)
  {
    mOnTouchListener = l;
  }

  /**
   * An observer that sees every touch before dispatch; its return value is ignored.
   */
  private View.OnTouchListener mOnDispatchTouchListener;

  public void setOnDispatchTouchListener(View.OnTouchListener l)
  {
    mOnDispatchTouchListener = l;
  }
  
  private View.OnKeyListener mOnKeyListener;
  
  /**
   * Overrides View.setOnKeyListener the same way: the listener is consulted only after children
   * and the lock-back rule decline a key, in dispatchKeyEvent.
   */
  public void setOnKeyListener(View.OnKeyListener l)
  {
    mOnKeyListener = l;
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean ret = false;
    
    if (mUIStatus == STATUS_UI_SHOW_NORMAL && mUIStatus == STATUS_UI_HIDE_NORMAL)
    {
      ret = false;
    }
    else
    {
      // The frame's own handling runs first. If it does not consume the event, the stored touch
      // listener is asked, except in the two init modes.
      ret = super.onTouchEvent(event);
      
      if ((mUIBaseMode != MODE_UI_BASE_INIT_PAGE)&&(mUIBaseMode != MODE_UI_BASE_INIT_FULLSCREEN))
      {
        LogUtils.d("VideoMediaControllerView","dispatchTouchEvent "+event.getAction()+" consume");
        if (!ret && mOnTouchListener != null)
        {
          ret = mOnTouchListener.onTouch(this, event);
        }
      }
    }
    
    return ret;
  }
  
  /**
   * The observer cannot consume or alter the event; normal dispatch always follows.
   */
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (mOnDispatchTouchListener != null)
    {
      mOnDispatchTouchListener.onTouch(this, ev);
    }
    return super.dispatchTouchEvent(ev);
  }
  
  /**
   * Cancels any running slide and jumps to the state it was heading for. A pending lock or unlock
   * animation ends as shown and unlocked, because enterStatus first applies the pending lock state
   * and the following line switches to unlocked.
   */
  public void clearChildrenAnimation()
  {
    if (mUIStatus == STATUS_UI_HIDE_ANIM || mUIStatus == STATUS_UI_SHOW_ANIM)
    {
      if(mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL)
      {
        mTopBarContainer.clearAnimation();
        mBottomBarContainer.clearAnimation();
      }else if(mUIBaseMode == MODE_UI_BASE_PAGE)
      {
        mBottomBarContainer.clearAnimation();
      }
      
      if (mUIStatus == STATUS_UI_HIDE_ANIM)
      {
        enterStatus(STATUS_UI_HIDE_NORMAL);
      }
      else if(mUIStatus == STATUS_UI_SHOW_ANIM)
      {
        enterStatus(STATUS_UI_SHOW_NORMAL);
      }
    }
    else if(mUIStatus == STATUS_UI_LOCKED_ANIM || mUIStatus == STATUS_UI_UNLOCKED_ANIM)
    {
      if(mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND)
      {
        mTopBarContainer.clearAnimation();
        mBottomBarContainer.clearAnimation();
      }
      // From a lock animation state, this passes through enterStatus's lock branch before the
      // unlock below.
      enterStatus(STATUS_UI_SHOW_NORMAL);
      enterLockStatus(STATUS_LOCK_UNLOCKED);
    }
  }
  
  /**
   * Children get the key first. When nothing consumed it, a BACK release while locked acts as a
   * tap on the panel and is consumed. Other keys go to the stored key listener.
   */
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean ret = super.dispatchKeyEvent(event);
    
    if (!ret)
    {
      if (mLockStatus == STATUS_LOCK_LOCKED && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
        onSingleTapUp();
        ret = true;
      }
      
      if (!ret && mOnKeyListener != null)
      {
        ret = mOnKeyListener.onKey(this, event.getKeyCode(), event);
      }
    }

    return ret;
  }
  
  /**
   * Checked by the focus-recovery runnable so a panel destroyed before the post runs does not grab
   * focus.
   */
  private boolean mIsDestroyed = false;
  /**
   * Releases the bottom bar and the two recommend and download views, then drops the context. add*
   * methods that build new children should not be called afterwards.
   */
  public void destroy(){
    mIsDestroyed = true;
    if(mBottomBarContainer != null){
      mBottomBarContainer.destroy();
    }
    if (mRecommendTextView != null) {
      mRecommendTextView.release();
    }
    if (mVideoBottomDownloadView != null) {
      mVideoBottomDownloadView.release();
    }
    
    mContext = null;
  }

  /**
   * In fullscreen, lost focus is reclaimed on a later main-thread turn. The runnable re-checks
   * every condition because the panel may have been hidden, detached or destroyed in the meantime.
   */
  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    
    if (!gainFocus && isFullScreenMode() && !mIsDestroyed && getParent() != null) {
      Handler mHander = new Handler(Looper.getMainLooper());
      mHander.post(new Runnable() {
        @Override
        public void run() {
          // take the focus back in fullscreen once it has been lost
          if (!hasFocus() 
              && isFullScreenMode()
              && !mIsDestroyed && getParent() != null && isShown()) {
            
            // setFocusEnable does nothing when the flag already matches. Clearing the flag first
            // forces it to re-apply the focus settings and call requestFocus.
            mIsFocusEnable = false;
            setFocusEnable(true);
          }
        }
        
      });
    }
  }
  
  private boolean mIsFocusEnable = false;
  /**
   * A guarded switch: enabling makes the panel focusable, also in touch mode, and requests focus;
   * disabling clears it. Repeated calls with the same value do nothing.
   */
  private void setFocusEnable(boolean isFocusable) {
    LogUtils.d(TAG,"setFocusEnable : "+isFocusable);
    if (mIsFocusEnable != isFocusable) {
      if (isFocusable) {
        setFocusable(true);
        // With FOCUS_AFTER_DESCENDANTS, children get the first chance at focus before the panel
        // takes it itself.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setFocusableInTouchMode(true);
        requestFocus();
      } else {
        setFocusable(false);
        setFocusableInTouchMode(false);
        clearFocus();
      }
      mIsFocusEnable = isFocusable;
    }
  }

  /**
   * Returns false for a fixed list of view ids when the panel is not settled shown, so those
   * clicks are dropped. 82 is the id that addDownloadAndLiteWndInRight gives the download button.
   */
  private boolean getCanNotifyListener(View v) {
    boolean canNotify = true;
    if (mUIStatus != STATUS_UI_SHOW_NORMAL) {
      // clicks on these ids are not passed on while the panel is not shown
      switch (v.getId()) {
      case 30:
      case 31:
      case 35:
      case 38:
      case 40:
      case 41:
      case 82:
        canNotify = false;
        break;
      default:
        break;
      }
    }
    return canNotify;
  }
  
  /**
   * Children added while the panel is settled shown start VISIBLE; any other state, including INIT
   * and both slides, gives GONE.
   */
  int getCurrentTempVisiblity(){
    return (mUIStatus == STATUS_UI_SHOW_NORMAL ? View.VISIBLE : View.GONE);
  }
  
  /**
   * The toolbar height as reported by the bar, compared with getBottomBarTotalHeight, which is the
   * bar's full laid-out height. Both return 0 without a bar.
   */
  public int getBottomBarHeight(){
    return mBottomBarContainer != null ? mBottomBarContainer.getToolbarHeight() : 0;
  }
  
  public int getBottomBarTotalHeight(){
    return mBottomBarContainer != null ? mBottomBarContainer.getHeight() : 0;
  }
  
  public int getTopBarHeight() {
    return mTopBarContainer != null ? mTopBarContainer.getContentHeight() : 0;
  }
  
  /**
   * Attaches the menu if needed, then gives up panel focus so the menu can take it.
   */
  @Override
  public void reqShowMenu(View menuView)
  {
    if (menuView.getParent() == null)
    {
      addView(menuView);
    }
    setFocusEnable(false);
  }
  
  /**
   * Detaches the menu and makes the panel focusable again.
   */
  @Override
  public void reqHideMenu(View menuView)
  {
    super.removeView(menuView);
    setFocusEnable(true);
  }
  
  @Override
  public int getContainerHeight()
  {
    return getHeight();
  }
  
  /**
   * Removes the centre view through the GONE mode of setLoadingMode, which also records GONE as
   * the current loading mode.
   */
  public void resetPanel(){
    LogUtils.d("panelTrace", "resetPanel");
    if(mLoadingView != null){
      setLoadingMode(MODE_LOADING_GONE);
    }
  }
  
  /**
   * Updates an existing bottom bar at once; a bar created later picks the value up in
   * initBottomBar.
   */
  public void setPlayerMode(int playerMode) {
    mPlayerMode = playerMode;
    if (mBottomBarContainer != null) {
      mBottomBarContainer.setPlayerMode(mPlayerMode);
    }
  }
  
  /**
   * Acts only on a change from not visible to visible, so the exposure statistics and listener
   * call fire once per appearance and only when the view reports visible text.
   */
  public void showRecommendTextView() {
    if (mRecommendTextView != null && mRecommendTextView.getVisibility() != View.VISIBLE) {
      mRecommendTextView.setVisibility(View.VISIBLE);
      if (mRecommendTextView.isTextVisible()) {
        TBSStatManager.getInstance().userBehaviorStatistics("AWTSP001");
        TBSStatManager.getInstance().userBehaviorStatistics("AWTSP003_2");
        LogUtils.d("Bubble", "BuryingPoint AWTSP001");
        LogUtils.d("Bubble", "BuryingPoint AWTSP003_2");
        if (mBusinessListener != null) {
          mBusinessListener.onRecommendExposure(mRecommendTextView);
        }
      }
    }
  }
  
  /**
   * Stores the bundle as the view's tag and shows its "title" string. It then ensures a bottom bar
   * exists, even a detached one, so the landscape bar holds the text before it is attached.
   */
  public void updateRecommendData(Bundle b) {
    if (mRecommendTextView != null) {
      mRecommendTextView.setTag(b);
      mRecommendTextView.setText(b.getString("title"));
      // Fixing the minimum width to the text width keeps the view from shrinking below its text.
      mRecommendTextView.setMinimumWidth(mRecommendTextView.getTextWidth());
      // The portrait view reports exposure only when it is actually on screen: portrait
      // fullscreen, unlocked, bars hidden, playing, and showing text.
      if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL 
          && !isLocked() 
          && !isBarShown()
          && mIsPlaying
          && mRecommendTextView.isTextVisible()
          && mBusinessListener != null) {
        mBusinessListener.onRecommendExposure(mRecommendTextView);
      }
    }
    initBottomBar();
    mBottomBarContainer.updateRecommendText(b);
    // The landscape recommend text lives in the bottom bar, so exposure is reported when that bar
    // is shown unlocked.
    if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND 
        && !isLocked() 
        && isBarShown()
        && mBusinessListener != null) {
      mBusinessListener.onRecommendExposure(mBottomBarContainer.mRecommendTextView);
    }
  }
  
  private void hideRecommendTextView() {
    if (mRecommendTextView != null) {
      mRecommendTextView.setVisibility(View.GONE);
    }
  }
  
  /**
   * Starts true. updatePortraitRecommendVisibility and updateRecommendData read it to show or
   * report the recommend view only during playback.
   */
  private boolean mIsPlaying = true;
  public void setPlaying(boolean isPlaying) {
    mIsPlaying = isPlaying;
  }
  
  private int mPortraitRecommendType = PORTRAIT_RECOMMEND_TYPE_NONE;
  /**
   * Accepts only NONE or TEXT; any other value, such as 2, is stored as NONE. The landscape setter
   * below applies the same rule.
   */
  public void setPortraitRecommendType(int portraitRecommendType) {
    mPortraitRecommendType = (portraitRecommendType == PORTRAIT_RECOMMEND_TYPE_NONE 
        || portraitRecommendType == PORTRAIT_RECOMMEND_TYPE_TEXT) ? portraitRecommendType : PORTRAIT_RECOMMEND_TYPE_NONE;
  }
  
  private int mLandscapeRecommendType = LANDSCAPE_RECOMMEND_TYPE_NONE;
  public void setLandscapeRecommendType(int landscapeRecommendType) {
    mLandscapeRecommendType = (landscapeRecommendType == LANDSCAPE_RECOMMEND_TYPE_NONE 
        || landscapeRecommendType == LANDSCAPE_RECOMMEND_TYPE_TEXT) ? landscapeRecommendType : LANDSCAPE_RECOMMEND_TYPE_NONE;
  }
  
  /**
   * Adds the portrait recommend view only in portrait fullscreen with the TEXT type.
   */
  public void addPortraitRecommendBtnIfNeed() {
    if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL 
        && mPortraitRecommendType == PORTRAIT_RECOMMEND_TYPE_TEXT) {
      addRecommendTextViewIfNeed();
    }
  }
  
  /**
   * The recommend view is visible only in portrait fullscreen with the bars hidden, the panel
   * unlocked, playback running and the TEXT type; every other case hides it.
   */
  public void updatePortraitRecommendVisibility() {
    if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL 
        && !isBarShown() 
        && !isLocked() 
        && mIsPlaying) {
      switch (mPortraitRecommendType) {
      case PORTRAIT_RECOMMEND_TYPE_TEXT:
        showRecommendTextView();
        break;
      default:
        hideRecommendTextView();
        break;
      }
    } else {
      hideRecommendTextView();
    }
  }
}
