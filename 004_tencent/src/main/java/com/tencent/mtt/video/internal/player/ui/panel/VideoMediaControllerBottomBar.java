/*
 * Builds and drives the bottom control bar of a video player. It is a FrameLayout holding a
 * horizontal toolbar row (play button, elapsed time, seek bar, total time, recommendation area,
 * live spacer, speed button, fullscreen and rotate buttons) and a separate thin seek bar that is
 * shown only while the bar is locked. Outside code selects a layout with setUIBaseMode and
 * setContentMode, then pushes state through onBtnStatusChanged and onProgressStatusChanged, which
 * write into the child views. Seek-bar and animation callbacks arrive here first and are relayed
 * to the listeners given to setSeekBarChangeListener and setAnimationListener. setLockStatus and
 * the lock animations shrink the bar's height to the locked value.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.ui.base.VideoButtonResourceCreater;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.player.ui.base.ViewCompat;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.util.ArrayList;

/**
 * The bar is registered as the listener on its own seek bars and animations, so those events pass
 * through it. The seek events also update the drag state before they are relayed.
 */
public class VideoMediaControllerBottomBar extends FrameLayout implements
        VideoSeekBar.OnSeekBarChangeListener, Animation.AnimationListener, VideoMediaControllerStatusBtn.IBtnStatusChangedListener,
        VideoMediaControllerStatusProgress.IProgressStatusChangedListener {

    private static final boolean DEBUG_LAYOUT = false;

    //=========================================================底部工具栏===start
    LinearLayout mToolbarContainer; //底部工具栏容器
    VideoPlayButton mPlayBtn; //播放、暂停

    TextView mPlayTimeTxt;//播放时间
    VideoSeekBar mSeekBar;
    /**
     * Thumb drawable. Only mSeekBar receives it through setThumb; the locked bar draws no thumb.
     */
    private Drawable mTumb;
    /**
     * Three-layer progress drawable for mSeekBar, built once and then reused by
     * createProgressDrawable.
     */
    private LayerDrawable mProgressDrawable;
    TextView mTotalTimeTxt; //总时间
    RelativeLayout mRecommendLayout; //用来装推荐内容
    VideoMediaRecommendView mRecommendTextView;//推荐显示的内容

    VideoRotateButton mRotateBtn; //竖屏、横屏切换
    FullScreenBotton mFullScreenBtn; //全屏、非全屏切换
    VideoImageButton mDownloadBtn; //下载按钮
    Button mBlankArea; //空白区域

    /**
     * Full bar heights per mode. getContentHeight picks mHeightPage for mode 3, mHeightPortait for
     * mode 10 and mHeight for every other mode.
     */
    private final int mHeight = VideoResources
            .getDimensionPixelSize("video_dp_67");
    private final int mHeightPage = VideoResources
            .getDimensionPixelSize("video_dp_57");
    private final int mHeightPortait = VideoResources
            .getDimensionPixelSize("video_dp_73");
    /**
     * mSeekBarHeight is the seek bar's touch height, mSeekbarMaxHeight its drawn track height, and
     * mSeekBarHeightLocked the height of the locked bar and the strip left showing by the lock
     * animation.
     */
    private final int mSeekBarHeight = VideoResources
            .getDimensionPixelSize("video_dp_25");
    private final int mSeekBarHeightLocked = VideoResources
            .getDimensionPixelSize("video_dp_1");
    public final int mSeekbarMaxHeight = VideoResources
            .getDimensionPixelSize("video_dp_1_5");

    public final int mToolbarContainerPadding = VideoResources
            .getDimensionPixelSize("video_dp_20");
    public final int mBtnPadding = VideoResources
            .getDimensionPixelSize("video_dp_18");
    public final int mBtnPaddingPortrait = VideoResources
            .getDimensionPixelSize("video_dp_15");

    public final int mHorPadding = mBtnPadding; //横屏时的左右padding
    public final int mHorPaddingPortrait = mBtnPaddingPortrait; //竖屏时的左右padding
    public final int mHorPaddingPage = VideoResources
            .getDimensionPixelSize("video_dp_18");//page 时候的左右padding

    /**
     * Toolbar heights subtract half of the gap between the touch height and the track height. For
     * example, with mHeight 201, mSeekBarHeight 75 and mSeekbarMaxHeight 4, (75 - 4) / 2 = 35 by
     * integer division, giving 166.
     */
    private final int mToolbarHeight = mHeight - (mSeekBarHeight - mSeekbarMaxHeight) / 2;
    private final int mToolbarHeightPage = mHeightPage - (mSeekBarHeight - mSeekbarMaxHeight) / 2;
    private final int mToolbarHeightPortait = mHeightPortait
            - (mSeekBarHeight - mSeekbarMaxHeight) / 2;
    public final int mPlayTimeMargin = VideoResources
            .getDimensionPixelSize("video_dp_16");
    public final int mPlayTimeMarginPortrait = VideoResources
            .getDimensionPixelSize("video_dp_8");

    public final int mPlayTimeTextSizeFullscreen = VideoResources
            .getDimensionPixelSize("video_dp_12");//全屏的时候的playtime字体大小
    public final int mPlayTimeTextSizePortait = VideoResources
            .getDimensionPixelSize("video_dp_12");//竖屏的时候的时间字体大小
    public final int mPlayTimeTextSizePage = VideoResources
            .getDimensionPixelSize("video_dp_12");//页内的时候的时间字体大小

    /**
     * Text shown in the elapsed-time view whenever the content mode is not 100. Its measured width
     * sizes that view in onMeasure.
     */
    private final String mLiveText = VideoResources.getString("video_livestreaming");
    /**
     * Sample time string. It is the initial text of both time views and the reference for
     * measuring their widths.
     */
    private final String mMesureText = "00:00";

    private int mMesureWidth = -1;
    /**
     * Pixel width of mLiveText in the time font, measured once in initToolbar.
     */
    private int mMesureLiveTextWidth;

    public final int mTumbOffset = VideoResources
            .getDimensionPixelSize("video_dp_8");

    int mLandscapeRecommendType = 0;

    /**
     * Holds the play, fullscreen and rotate buttons in the order they were added to the toolbar.
     */
    private ArrayList<View> mBtnList = new ArrayList<View>();

    //========================================================底部工具栏===end

    private int mUIBaseMode = -1;

    Context mContext;

    /**
     * Click listener shared by every button. It must be assigned before initToolbar runs, because
     * each button is given it at creation.
     */
    private OnClickListener mOnClickListener;

    private LayerDrawable mProgressDrawableLocked;

    /**
     * When true, getContentHeight returns the locked height whatever the UI mode is.
     */
    private boolean mIsLocked = false;

    /**
     * Most recently started lock or unlock animation. A new one replaces it on every call.
     */
    private AnimationSet mToolbarAnimation;

    /**
     * Full-width strip pinned to the top of the bar. It is fed the same progress values as
     * mSeekBar and is visible only while locked.
     */
    VideoSeekBar mSeekBarLocked;

    private static final int STATUS_SEEKBAR_NORMAL = 0;

    private static final int STATUS_SEEKBAR_DRAG = 1;

    /**
     * Set to STATUS_SEEKBAR_DRAG between onStartTrackingTouch and onStopTrackingTouch. While it is
     * set, onProgressStatusChanged leaves the seek bar values alone so player updates do not fight
     * the user's finger.
     */
    private int mSeekBarStatus = STATUS_SEEKBAR_NORMAL;

    /**
     * Content mode 100 shows the seek bar and both time texts. Any other value switches to the
     * live-text layout; see setContentMode.
     */
    private int mContentMode = 100;

    private Animation.AnimationListener mAnimationListener;

    private VideoSeekBar.OnSeekBarChangeListener mSeekBarChangeListener;

    public VideoMediaControllerBottomBar(Context context, OnClickListener listener) {
        super(context);
        mContext = context;
        // The listener is stored before the child views are built, so that initToolbar can attach
        // it to each button.
        mOnClickListener = listener;
        setClickable(true);
        // The toolbar container is added first and the locked seek bar second. In FrameLayout draw
        // order the locked strip therefore sits above the toolbar at the top edge.
        initToolbar();//初始化底部工具栏
        initSeekBarForLocked();
    }

    /**
     * true paints a vertical gradient from opaque black at the bottom, through black at 0xbd
     * alpha, to fully transparent at the top. false uses the video_bar_bg resource instead.
     */
    private void setBarBackground(boolean isGradient) {
        if (isGradient) {
            GradientDrawable drawable = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
                            0xff000000, 0xbd000000, 0x00000000 });
            mToolbarContainer.setBackgroundDrawable(drawable);
        } else {
            mToolbarContainer.setBackgroundDrawable(VideoResources
                    .getDrawable("video_bar_bg"));
        }
    }

    /**
     * mIsLocked is assigned first because getContentHeight reads it to pick the new height. If the
     * view has no layout params yet, no height is set here; the flag still takes effect at the
     * next setUIBaseMode.
     */
    public void setLockStatus(boolean isLock) {
        mIsLocked = isLock;

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = getContentHeight();
            setLayoutParams(lp);
        }
        mSeekBarLocked.setVisibility(isLock ? View.VISIBLE : View.GONE);
        // In the locked state the strip is shown without a thumb. Unlocking hides the strip and
        // restores the thumb's temp visibility.
        mSeekBarLocked.setThumbTempVisiblity(isLock ? View.GONE : View.VISIBLE);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        mAnimationListener = listener;
    }

    /**
     * Slides the whole bar down by (mHeight - mSeekBarHeightLocked) / mHeight of its own height
     * over 100 ms. With mHeight 201 and a locked height of 3 that is 198/201, about 0.985, leaving
     * only a strip at the top visible. fillAfter is not set, so the view returns to its laid-out
     * position at the end; the end event is relayed to mAnimationListener.
     */
    public void prepairBarLockAnimation() {
        mToolbarAnimation = new AnimationSet(true);
        TranslateAnimation lp1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, (float) (mHeight - mSeekBarHeightLocked) / mHeight);
        mToolbarAnimation.addAnimation(lp1);
        mToolbarAnimation.setDuration(100);
        mToolbarAnimation.setAnimationListener(this);
        startAnimation(mToolbarAnimation);
    }

    /**
     * Reverse of the lock animation: it starts displaced by the same fraction and slides back to
     * offset 0 in 100 ms.
     */
    public void prepairBarUnLockAnimation() {
        mToolbarAnimation = new AnimationSet(true);
        TranslateAnimation lp1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                (float) (mHeight - mSeekBarHeightLocked) / mHeight,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mToolbarAnimation.addAnimation(lp1);
        mToolbarAnimation.setDuration(100);
        mToolbarAnimation.setAnimationListener(this);
        startAnimation(mToolbarAnimation);
    }

    /**
     * Zero-width, weight-1 filler that starts GONE. setContentMode shows it when the seek bar is
     * removed, so it takes the free width and keeps the later buttons pushed to the right end.
     */
    private void initSpaceViewForLive() {
        mSpaceViewForLive = new View(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        mToolbarContainer.addView(mSpaceViewForLive, lp);
        mSpaceViewForLive.setVisibility(View.GONE);
    }

    /**
     * The seek bar uses a 0..1000 scale, so the progress values arriving in
     * onProgressStatusChanged must be on that scale. Its view height is video_dp_27 for touch,
     * while min and max height clamp the drawn track to mSeekbarMaxHeight.
     */
    private void initSeekBar() {
        mSeekBar = new VideoSeekBar(mContext);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMinHeight(mSeekbarMaxHeight);
        mSeekBar.setMaxHeight(mSeekbarMaxHeight);
        mSeekBar.setClickable(true);
        mSeekBar.setMax(1000);
        mSeekBar.setId(1000);
        mTumb = VideoButtonResourceCreater.createStateDrawable(
                "video_control_lite", "video_control_lite");

        mProgressDrawable = createProgressDrawable();
        mSeekBar.setThumb(mTumb);
        mSeekBar.setThumbOffset(mTumbOffset);
        mSeekBar.setProgressDrawable(mProgressDrawable);
        // Zero width with weight 1 makes the seek bar take all the row width left over between the
        // two time texts and the buttons.
        LinearLayout.LayoutParams seekBarLp = new LinearLayout.LayoutParams(0,
                VideoResources.getDimensionPixelSize("video_dp_27"));

        mSeekBar.setPadding(VideoResources.getDimensionPixelSize("video_dp_4"), 0,
                VideoResources.getDimensionPixelSize("video_dp_4"), 0);
        seekBarLp.weight = 1;
        seekBarLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mToolbarContainer.addView(mSeekBar, seekBarLp);
    }

    /**
     * Same scale (max 1000) and listener as the main seek bar, so a drag on the locked strip sets
     * the same drag state and is relayed in the same way.
     */
    private void initSeekBarForLocked() {
        mSeekBarLocked = new VideoSeekBar(mContext);
        mSeekBarLocked.setOnSeekBarChangeListener(this);
        mSeekBarLocked.setMinHeight(mSeekbarMaxHeight);
        mSeekBarLocked.setMaxHeight(mSeekbarMaxHeight);
        mSeekBarLocked.setClickable(true);
        mSeekBarLocked.setMax(1000);
        mSeekBarLocked.setId(1000);
        mTumb = VideoButtonResourceCreater.createStateDrawable(
                "video_control_lite", "video_control_lite");

        mProgressDrawableLocked = createProgressDrawableLocked();
        mSeekBarLocked.setProgressDrawable(mProgressDrawableLocked);
        mSeekBarLocked.setPadding(VideoResources.getDimensionPixelSize("video_dp_4"), 0,
                VideoResources.getDimensionPixelSize("video_dp_4"), 0);
        // -1 is MATCH_PARENT: the strip spans the bar's full width at a height of
        // mSeekBarHeightLocked. It starts GONE until setLockStatus(true).
        FrameLayout.LayoutParams seekBarLp = new FrameLayout.LayoutParams(-1,
                mSeekBarHeightLocked);
        seekBarLp.gravity = Gravity.LEFT | Gravity.TOP;
        addView(mSeekBarLocked, seekBarLp);
        mSeekBarLocked.setVisibility(View.GONE);
    }

    /**
     * 初始化播放、暂停按钮、播放时间、seekbar、总时长、推荐内容、倍速、全屏、转屏
     */
    private void initToolbar() {
        // Children are added in row order. Their index in the LinearLayout decides their
        // left-to-right position.
        mToolbarContainer = new LinearLayout(mContext);

        mPlayBtn = new VideoPlayButton(mContext);
        mPlayBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPlayBtn.setId(34);
        mPlayBtn.setOnClickListener(mOnClickListener);
        // Button width is its content width plus mBtnPadding on each side. A height of -1
        // (MATCH_PARENT) fills the row.
        int playBtnWidth = mPlayBtn.getContentWidth() + mBtnPadding * 2;
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                playBtnWidth, -1);
        mToolbarContainer.addView(mPlayBtn, lp1);
        mBtnList.add(mPlayBtn);
        int textColor = VideoResources.getColor("video_topbar_text_title_normal");
        mPlayTimeTxt = new TextView(mContext);
        mPlayTimeTxt.setBackgroundColor(0);
        mPlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mPlayTimeTextSizeFullscreen);
        mPlayTimeTxt.setTextColor(textColor);
        mPlayTimeTxt.setMinimumWidth(0);
        mPlayTimeTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mPlayTimeTxt.setSingleLine();
        mPlayTimeTxt.setEllipsize(TextUtils.TruncateAt.END);

        // The sample text is set before the paint measures widths, so the view starts out at the
        // width of a five-character time.
        mPlayTimeTxt.setText(mMesureText);

        //播放时间的margin
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp6.setMargins(0, 0, VideoResources.getDimensionPixelSize("video_dp_4"), 0);
        mToolbarContainer.addView(mPlayTimeTxt, lp6);
        // Uses the view's paint after its text size has been set, so the measured widths match the
        // font that will be drawn.
        mMesureWidth = (int) mPlayTimeTxt.getPaint().measureText(mMesureText);

        mMesureLiveTextWidth = (int) mPlayTimeTxt.getPaint().measureText(mLiveText);
        // Stores a character count, not pixels: 5 for "00:00". onProgressStatusChanged re-measures
        // the time view only when the length of the incoming text differs from this count.
        mPlayTimeTxtWidth = mMesureText.length();

        LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(
                VideoResources.getDimensionPixelSize("video_dp_40"),
                VideoResources.getDimensionPixelSize("video_dp_30"));
        lp10.gravity = Gravity.CENTER_VERTICAL;

        // The seek bar is added at this point so that it falls between the elapsed-time text and
        // the total-time text.
        initSeekBar();
        mTotalTimeTxt = new TextView(mContext);
        mTotalTimeTxt.setBackgroundColor(0);
        mTotalTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mPlayTimeTextSizeFullscreen);
        mTotalTimeTxt.setTextColor(textColor);
        mTotalTimeTxt.setMinimumWidth(0);
        mTotalTimeTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTotalTimeTxt.setSingleLine();
        mTotalTimeTxt.setEllipsize(TextUtils.TruncateAt.END);
        mTotalTimeTxt.setText(mMesureText);

        //总时间的margin
        LinearLayout.LayoutParams lp62 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp62.setMargins(VideoResources.getDimensionPixelSize("video_dp_4"), 0, 0, 0);
        mToolbarContainer.addView(mTotalTimeTxt, lp62);
        // The total-time view starts with the same character count as the elapsed-time view.
        mTotalTimeTxtWidth = mPlayTimeTxtWidth;

        mRecommendLayout = new RelativeLayout(mContext);
        mRecommendLayout.setVisibility(INVISIBLE); //默认是隐藏
        LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp9.gravity = Gravity.CENTER;
        lp9.weight = 1;
        // mCanShowBottomAdv is initialised to true and is not changed in the shown code, so with
        // it the recommendation layout is not added to the toolbar here. It still receives the
        // visibility changes in setUIBaseMode.
        if (!mCanShowBottomAdv) {
            mToolbarContainer.addView(mRecommendLayout, lp9);
        }

        mRecommendTextView = new VideoMediaRecommendView(mContext, false);

        mRecommendTextView.setId(76);
        mRecommendTextView.setBtnStatus(0);
        mRecommendTextView.setOnClickListener(mOnClickListener);

        //字体和前面的间距
        int recomedMargin = VideoResources.getDimensionPixelSize("video_dp_16")
                + VideoResources.getDimensionPixelSize("video_dp_8");
        //文本字体上下的padding

        mRecommendTextView.setPadding(
                0,
                VideoResources.getDimensionPixelSize("video_dp_16"),
                0,
                VideoResources.getDimensionPixelSize("video_dp_16"));

        RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpr.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpr.leftMargin = recomedMargin;
        lpr.rightMargin = recomedMargin;
        mRecommendLayout.addView(mRecommendTextView, lpr);

        // The live spacer goes after the recommendation area and before the speed, fullscreen and
        // rotate buttons, so those stay at the right end when it expands.
        initSpaceViewForLive();

        mSpeedPlayButton = new VideoTextButton(mContext);
        mSpeedPlayButton.setText(VideoResources.getString("video_speed_play"));
        mSpeedPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                VideoResources.getDimensionPixelSize("video_dp_16"));
        mSpeedPlayButton.setGravity(Gravity.CENTER_VERTICAL);
        mSpeedPlayButton.setOnClickListener(mOnClickListener);
        mSpeedPlayButton.setId(83);

        // The speed button starts hidden. setUIBaseMode shows it for modes 9 and 10 and hides it
        // for mode 3.
        mSpeedPlayButton.setTempVisibility(View.GONE);
        mSpeedPlayButton.setTextColor(VideoResources.getColor("video_seekbar_played"));
        LinearLayout.LayoutParams speedPlayBtnLp = new LinearLayout.LayoutParams(
                -2, LinearLayout.LayoutParams.MATCH_PARENT);
        speedPlayBtnLp.gravity = Gravity.CENTER;
        speedPlayBtnLp.setMargins(VideoResources.getDimensionPixelSize("video_dp_30"), 0, 0, 0);
        mToolbarContainer.addView(mSpeedPlayButton, speedPlayBtnLp);

        mFullScreenBtn = new FullScreenBotton(mContext);
        mFullScreenBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The initial drawable matches FullScreenBotton's starting mode 0, which is neither 9 nor
        // 10.
        mFullScreenBtn.setImageDrawable("video_small_tofullscreen");
        mFullScreenBtn.setId(45);
        mFullScreenBtn.setOnClickListener(mOnClickListener);
        int fullscreenBtnWidth = mFullScreenBtn.getContentWidth() + mBtnPadding * 2;
        RelativeLayout.LayoutParams lpp2 = new RelativeLayout.LayoutParams(
                fullscreenBtnWidth, -1);
        lpp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mToolbarContainer.addView(mFullScreenBtn, lpp2);
        mBtnList.add(mFullScreenBtn);

        mRotateBtn = new VideoRotateButton(mContext);
        mRotateBtn.setOnClickListener(mOnClickListener);
        mRotateBtn.setId(59);
        // Rotate button width uses the portrait padding, not mBtnPadding.
        RelativeLayout.LayoutParams lpp3 = new RelativeLayout.LayoutParams(
                mRotateBtn.getContentWidth() + mBtnPaddingPortrait * 2, -1);
        lpp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mToolbarContainer.addView(mRotateBtn, lpp3);
        mBtnList.add(mRotateBtn);

        int padding = mHorPadding - mBtnPadding;

        // The gradient background is the one applied at start-up. setBarBackground(false) is the
        // only path to the flat resource background.
        setBarBackground(true);

        // Only right padding is applied here; setUIBaseMode resets all four paddings for each
        // mode.
        mToolbarContainer.setPadding(0, 0, mToolbarContainerPadding, 0);

        // The toolbar row starts mHeight tall and pinned to the top of the frame. setUIBaseMode
        // later changes its height and top margin.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, mHeight);
        layout.gravity = Gravity.LEFT | Gravity.TOP;
        addView(mToolbarContainer, layout);

    }

    /**
     * For non-empty text it appends "X" (for example "1.5" becomes "1.5X") and applies a selected
     * colour, whose resource depends on a host check. Null or empty text restores the default
     * label and the played-bar colour.
     */
    public void updateSpeedPlayText(String speed) {
        if (!TextUtils.isEmpty(speed)) {
            mSpeedPlayButton.setText(speed + "X");
            int color = !PackageUtils.isWeiXinHost(mContext) ? VideoResources
                    .getColor("video_menu_item_selected_color")
                    : VideoResources.getColor("video_menu_item_selected_color_WinXin");
            mSpeedPlayButton.setCustomTextColor(color);
        } else {
            mSpeedPlayButton.setText(VideoResources.getString("video_speed_play"));
            mSpeedPlayButton.setCustomTextColor(VideoResources.getColor("video_seekbar_played"));
        }
    }

    /**
     * The whole Bundle is stored as the view's tag, so the click listener can read it back from
     * the clicked view. data must not be null, because getString is called on it directly.
     */
    public void updateRecommendText(Bundle data) {
        mRecommendTextView.setTag(data);
        mRecommendTextView.setText(data.getString("title"));
        // The minimum width is raised to the text width so the title is not squeezed by the
        // surrounding row.
        mRecommendTextView.setMinimumWidth(mRecommendTextView.getTextWidth());
    }

    private class VideoClarityButton extends VideoTextButton {

        String[] mClarityStringArray = null;
        int mTextSize = VideoResources
                .getDimensionPixelSize("video_dp_13");

        public VideoClarityButton(Context context) {
            super(context);
            setBackgroundDrawable("video_hd_background");
            mClarityStringArray = VideoResources.getStringArray("video_hd_items_list");
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            setText(getArrayString(0));
        }

        @Override
        public boolean setBtnStatus(int status) {
            if (status != mStatus) {
                switch (status) {
                    case 2:
                        setText(getArrayString(0));
                        break;
                    //清晰度状态
                    case 11:
                        setText(getArrayString(0));
                        this.setClickable(true);
                        resetBackground();
                        setTextColor(defaultTextColor);
                        setBtnStatusVisibility(VISIBLE);
                        break;
                    case 12:
                        setText(getArrayString(1));
                        this.setClickable(true);
                        resetBackground();
                        setTextColor(defaultTextColor);
                        setBtnStatusVisibility(VISIBLE);
                        break;
                    case 13:
                        setText(getArrayString(2));
                        this.setClickable(true);
                        resetBackground();
                        setTextColor(defaultTextColor);
                        setBtnStatusVisibility(VISIBLE);
                        break;
                    case 14:
                        setText(getArrayString(3));
                        this.setClickable(true);
                        resetBackground();
                        setTextColor(defaultTextColor);
                        setBtnStatusVisibility(VISIBLE);
                        break;
                }
                return super.setBtnStatus(status);
            }
            return false;
        }

        public String getArrayString(int position) {
            if (mClarityStringArray != null && position < mClarityStringArray.length) {
                return mClarityStringArray[position];
            }
            return "";
        }
    }

    /**
     * Play and pause drawables are loaded on first use and cached. mNormalDrawable, a base-class
     * field, is pointed at the same drawable that is shown.
     */
    private class VideoPlayButton extends VideoImageButton {

        private Drawable mPauseDrawable = null;
        private Drawable mPlayDrawable = null;

        public VideoPlayButton(Context context) {
            super(context);
            setImageDrawable("video_play_wide");
        }

        @Override
        public boolean setBtnStatus(int status) {

            // A status equal to the current one returns false with no change. Statuses other than
            // 1000 and 1001 still reach super.setBtnStatus, but they do not change the icon here.
            if (status != mStatus) {
                switch (status) {
                //播放状态
                    case 1000:
                        if (mPlayDrawable == null) {
                            mPlayDrawable = VideoResources.getDrawable("video_play_wide");
                        }
                        mNormalDrawable = mPlayDrawable;
                        setAlpha(0xff);

                        setImageDrawable(mPlayDrawable);
                        setClickable(true);
                        setBtnStatusVisibility(View.VISIBLE);
                        break;
                    //暂停状态
                    case 1001:
                        if (mPauseDrawable == null) {
                            mPauseDrawable = VideoResources.getDrawable("video_pause_wide");
                        }
                        setAlpha(0xff);
                        setImageDrawable(mPauseDrawable);
                        mNormalDrawable = mPauseDrawable;
                        setClickable(true);
                        setBtnStatusVisibility(View.VISIBLE);
                        break;
                }

                return super.setBtnStatus(status);

            }
            return false;
        }
    }

    /**
     * Cached landscape and portrait icons. The constructor selects status 10001, so the button
     * starts with the portrait drawable.
     */
    private class VideoRotateButton extends VideoImageButton {

        private Drawable mLandDrawable = null;
        private Drawable mPortraitDrawable = null;

        public VideoRotateButton(Context context) {
            super(context);
            setBtnStatus(10001);
        }

        @Override
        public boolean setBtnStatus(int status) {
            if (status != mStatus) {
                switch (status) {
                //转到横屏
                    case 10000:
                        if (mLandDrawable == null) {
                            mLandDrawable = VideoResources.getDrawable("video_rotate_land_btn_fg");
                        }
                        setAlpha(0xff);

                        setImageDrawable(mLandDrawable);
                        mNormalDrawable = mLandDrawable;
                        setClickable(true);
                        setBtnStatusVisibility(VISIBLE);
                        break;
                    //转到竖屏
                    case 10001:
                        if (mPortraitDrawable == null) {
                            mPortraitDrawable = VideoResources.getDrawable("video_rotate_protrait_btn_fg");
                        }
                        mNormalDrawable = mPortraitDrawable;
                        setAlpha(0xff);

                        setImageDrawable(mPortraitDrawable);
                        setClickable(true);
                        setBtnStatusVisibility(VISIBLE);
                        break;
                }

                return super.setBtnStatus(status);
            }
            return false;
        }
    }

    /**
     * Tracks its own copy of the UI mode. Modes 9 and 10 show the exit-fullscreen icon; every
     * other mode shows the enter-fullscreen icon.
     */
    private static class FullScreenBotton extends VideoImageButton {
        private int mUiBaseMode = 0;

        public FullScreenBotton(Context context) {
            super(context);
        }

        public void setUiBaseMode(int mode) {
            // The drawable is reloaded only when the mode actually changes.
            if (mUiBaseMode != mode) {
                mUiBaseMode = mode;
                if (mUiBaseMode == 9 || mUiBaseMode == 10) {
                    setImageDrawable("video_exit_full_screen");
                } else {
                    setImageDrawable("video_small_tofullscreen");
                }
            }
        }
    }

    /**
     * Each layer is a left-anchored horizontal ClipDrawable, so a layer's level, set through its
     * id from progress or secondary progress, decides how much of its width is drawn.
     */
    private LayerDrawable createProgressDrawable() {
        if (mProgressDrawable == null) {
            int progress_bg_color = VideoResources.getColor("video_seekbar_bg");
            int progress_second_color = VideoResources.getColor("video_seekbar_cache");
            int progress_first_color = VideoResources.getColor("video_seekbar_played");
            ClipDrawable[] clipDrawable = new ClipDrawable[3];
            clipDrawable[0] = new ClipDrawable(
                    new ColorDrawable(progress_bg_color),
                    Gravity.LEFT, ClipDrawable.HORIZONTAL); //背景
            clipDrawable[1] = new ClipDrawable(new ColorDrawable(progress_second_color),
                    Gravity.LEFT, ClipDrawable.HORIZONTAL); //缓冲
            clipDrawable[2] = new ClipDrawable(new ColorDrawable(progress_first_color),
                    Gravity.LEFT, ClipDrawable.HORIZONTAL); //played

            Drawable[] progress = clipDrawable;
            // 10000 is the maximum drawable level, so the background layer is never clipped and
            // always covers the full track.
            clipDrawable[0].setLevel(10000); //背景的背景，需要全屏
            mProgressDrawable = new LayerDrawable(progress);
            mProgressDrawable.setId(0, android.R.id.background);
            mProgressDrawable.setId(1, android.R.id.secondaryProgress);
            mProgressDrawable.setId(2, android.R.id.progress);
        }
        return mProgressDrawable;
    }

    /**
     * The locked strip gets its own drawable instance. Drawable levels are per instance, so
     * sharing one with mSeekBar would let each bar overwrite the other's fill.
     */
    private LayerDrawable createProgressDrawableLocked() {
        if (mProgressDrawableLocked == null) {
            int progress_bg_color = VideoResources.getColor("video_seekbar_bg");
            int progress_second_color = VideoResources.getColor("video_seekbar_cache");
            int progress_first_color = VideoResources.getColor("video_seekbar_played");
            ClipDrawable[] clipDrawable = new ClipDrawable[3];
            clipDrawable[0] = new ClipDrawable(
                    new ColorDrawable(progress_bg_color), Gravity.LEFT,
                    ClipDrawable.HORIZONTAL); //背景
            clipDrawable[1] = new ClipDrawable(new ColorDrawable(
                    progress_second_color), Gravity.LEFT, ClipDrawable.HORIZONTAL); //缓冲
            clipDrawable[2] = new ClipDrawable(new ColorDrawable(
                    progress_first_color), Gravity.LEFT, ClipDrawable.HORIZONTAL); //played

            Drawable[] progress = clipDrawable;
            clipDrawable[0].setLevel(10000); //背景的背景，需要全屏
            mProgressDrawableLocked = new LayerDrawable(progress);
            mProgressDrawableLocked.setId(0, android.R.id.background);
            mProgressDrawableLocked.setId(1, android.R.id.secondaryProgress);
            mProgressDrawableLocked.setId(2, android.R.id.progress);
        }
        return mProgressDrawableLocked;
    }

    /**
     * Character count of the last time text measured in modes 9 and 10. -1 never equals a length,
     * so setContentMode uses it to force a re-measure.
     */
    private int mPlayTimeTxtWidth;
    private int mTotalTimeTxtWidth;
    private boolean mCanShowBottomAdv = true;
    private VideoTextButton mSpeedPlayButton;
    private View mSpaceViewForLive;

    /**
     * Both seek bars report here. The seekBar argument tells the listener which one moved.
     */
    @Override
    public void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser) {
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(VideoSeekBar seekBar) {
        // Drag state is set before the listener runs, so any progress push triggered from that
        // callback is already ignored.
        mSeekBarStatus = STATUS_SEEKBAR_DRAG;
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(VideoSeekBar seekBar) {
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
        // Reset only after the listener returns, so a progress update pushed from inside
        // onStopTrackingTouch still leaves the seek bar value alone.
        mSeekBarStatus = STATUS_SEEKBAR_NORMAL;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationStart(animation);
        }
    }

    @Override
    public void onBtnStatusChanged(VideoMediaControllerStatusBtn status) {
        if (mUIBaseMode == 9) {
            mPlayBtn.setBtnStatus(status.playBtnStatus);
            mSeekBar.setThumbBtnStatus(status.seekbarBtnStatus);
            mRotateBtn.setBtnStatus(status.rotateBtnStatus);
            mRecommendTextView.setBtnStatus(status.recommendTextStatus);
            mFullScreenBtn.setBtnStatus(status.fullscreenBtnStatus);
            mSpeedPlayButton.setBtnStatus(status.speedPlayBtnStatus);
            // Each push with speed status 0 logs one usage statistic. Its key joins a fixed prefix
            // to the converted screen-mode code 102 here and 104 in mode 10.
            if (status.speedPlayBtnStatus == 0) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        "BZNT101" + CommonUtils
                                .convertScreenMode(102));
            }
        } else if (mUIBaseMode == 10) {
            mPlayBtn.setBtnStatus(status.playBtnStatus);
            mSeekBar.setThumbBtnStatus(status.seekbarBtnStatus);
            mRotateBtn.setBtnStatus(status.rotateBtnStatus);
            mRecommendTextView.setBtnStatus(status.recommendTextStatus);
            mFullScreenBtn.setBtnStatus(status.fullscreenBtnStatus);
            mSpeedPlayButton.setBtnStatus(status.speedPlayBtnStatus);
            if (status.speedPlayBtnStatus == 0) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        "BZNT101" + CommonUtils
                                .convertScreenMode(104));

            }

        } else if (mUIBaseMode == 3) {
            mPlayBtn.setBtnStatus(status.playBtnStatus);
            mSeekBar.setThumbBtnStatus(status.seekbarBtnStatus);
            mFullScreenBtn.setBtnStatus(status.fullscreenBtnStatus);
        }

    }

    /**
     * A mode equal to the current one returns at once. mUIBaseMode is assigned only at the end, so
     * the branches pass uiBaseMode to getContentHeight explicitly instead of relying on the field.
     * An unknown mode changes no views and just records the mode.
     */
    public void setUIBaseMode(int uiBaseMode) {
        if (mUIBaseMode == uiBaseMode) {
            return;
        }
        LogUtils.d("VideoMediaControllerBottomBar", "setUIBaseMode " + uiBaseMode);

        if (uiBaseMode == 9) {
            ViewCompat.setScaleX(mPlayBtn, 1);
            ViewCompat.setScaleY(mPlayBtn, 1);

            mFullScreenBtn.setUiBaseMode(uiBaseMode);

            // Player mode 1 forces the rotate button to GONE. The right padding below then grows
            // by video_dp_12 to make up for its absence.
            int rotationVisiblity = getRotateBtnVisiblity(View.VISIBLE);
            mRotateBtn.setTempVisibility(rotationVisiblity);
            mRecommendLayout.setVisibility(View.VISIBLE);

            mPlayBtn.setLeftRightPadding(mBtnPadding,
                    mBtnPadding);

            mRotateBtn.setLeftRightPadding(mBtnPadding,
                    mBtnPadding);

            //时间字体大小
            mPlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPlayTimeTextSizeFullscreen);
            FrameLayout.LayoutParams lpfl = (FrameLayout.LayoutParams) mToolbarContainer
                    .getLayoutParams();
            if (lpfl != null) {

                // Layout params are changed in place without setLayoutParams. The requestLayout
                // call at the end of the method is what applies them.
                lpfl.height = mHeight;
                lpfl.topMargin = 0;
            }

            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = getContentHeight(uiBaseMode);
            }

            mSpeedPlayButton.setTempVisibility(View.VISIBLE);
            int ptm = rotationVisiblity != View.VISIBLE ? mToolbarContainerPadding + VideoResources
                    .getDimensionPixelSize("video_dp_12") : mToolbarContainerPadding;
            mToolbarContainer.setPadding(0, 0, ptm, 0);
            mToolbarContainer.setVisibility(View.VISIBLE);
            // The seek bar is shown again here only for content mode 100, so live content keeps it
            // hidden after a mode switch.
            if (mContentMode == 100) {
                mSeekBar.setVisibility(View.VISIBLE);
            } else {
                mSeekBar.setVisibility(View.GONE);
            }
        } else if (uiBaseMode == 10) {
            ViewCompat.setScaleX(mPlayBtn, 1);
            ViewCompat.setScaleY(mPlayBtn, 1);

            mFullScreenBtn.setUiBaseMode(uiBaseMode);

            int rotationVisiblity = getRotateBtnVisiblity(View.VISIBLE);
            mRotateBtn.setTempVisibility(rotationVisiblity);
            mRecommendTextView.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.VISIBLE);

            mPlayBtn.setLeftRightPadding(
                    VideoResources.getDimensionPixelSize("video_dp_14"),
                    VideoResources.getDimensionPixelSize("video_dp_8"));

            mSpeedPlayButton.setTempVisibility(View.VISIBLE);

            mRotateBtn.setLeftRightPadding(mBtnPaddingPortrait,
                    mBtnPaddingPortrait);
            // Entering mode 10 always resets the rotate button to status 10001 (the portrait
            // icon).
            mRotateBtn.setBtnStatus(10001);

            LinearLayout.LayoutParams lpp1 = (LinearLayout.LayoutParams) mPlayTimeTxt
                    .getLayoutParams();
            if (lpp1 != null) {
                lpp1.setMargins(0, 0, VideoResources.getDimensionPixelSize("video_dp_4"), 0);
            }
            LinearLayout.LayoutParams lpp2 = (LinearLayout.LayoutParams) mTotalTimeTxt
                    .getLayoutParams();
            if (lpp1 != null) {
                lpp2.setMargins(VideoResources.getDimensionPixelSize("video_dp_4"), 0, 0, 0);
            }
            //时间字体大小
            mPlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPlayTimeTextSizePortait);
            FrameLayout.LayoutParams lpfl = (FrameLayout.LayoutParams) mToolbarContainer
                    .getLayoutParams();
            if (lpfl != null) {

                // Portrait mode uses the reduced toolbar height with no top margin, so the row
                // sits at the top of a bar that is mHeightPortait tall.
                lpfl.height = mToolbarHeightPortait;
                lpfl.topMargin = 0;
            }

            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = getContentHeight(uiBaseMode);
            }

            // Same rule as mode 9, with video_dp_10 of extra right padding when the rotate button
            // is hidden.
            int ptm = rotationVisiblity != View.VISIBLE ? mToolbarContainerPadding + VideoResources
                    .getDimensionPixelSize("video_dp_10") : mToolbarContainerPadding;
            mToolbarContainer.setPadding(0, 0, ptm, 0);

        } else if (uiBaseMode == 3) {
            // In page mode the play button is drawn at 85% of its size.
            ViewCompat.setScaleX(mPlayBtn, (float) 0.85);
            ViewCompat.setScaleY(mPlayBtn, (float) 0.85);

            mFullScreenBtn.setUiBaseMode(uiBaseMode);

            mFullScreenBtn.setTempVisibility(View.VISIBLE);

            mRotateBtn.setTempVisibility(View.GONE);
            mRecommendTextView.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.INVISIBLE);

            //时间字体大小
            mPlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPlayTimeTextSizePage);

            mSpeedPlayButton.setTempVisibility(View.GONE);
            FrameLayout.LayoutParams lpfl = (FrameLayout.LayoutParams) mToolbarContainer
                    .getLayoutParams();
            if (lpfl != null) {

                lpfl.height = mToolbarHeightPage;
                // The top margin equals (mSeekBarHeight - mSeekbarMaxHeight) / 2, which pushes the
                // shorter toolbar down so its bottom lines up with the bottom of the
                // mHeightPage-tall bar.
                lpfl.topMargin = mHeightPage - mToolbarHeightPage;
            }

            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = getContentHeight(uiBaseMode);
            }

            // mHorPaddingPage and mBtnPadding come from the same resource (video_dp_18), so the
            // left and right padding here is 0. The top padding is one track height.
            int toolbarContaier = mHorPaddingPage - mBtnPadding;

            mToolbarContainer.setPadding(toolbarContaier, mSeekbarMaxHeight, toolbarContaier, 0);
        }
        requestLayout();
        invalidate();
        mUIBaseMode = uiBaseMode;
    }

    @Override
    public void onProgressStatusChanged(VideoMediaControllerStatusProgress info) {
        // Content modes other than 100 take no progress, time or cache updates at all.
        if (mContentMode != 100) {
            return;
        }
        boolean isEnableSecondProgress = (mUIBaseMode == 9 || mUIBaseMode == 10);
        // While the user is dragging, both seek bars keep their current values, but the time texts
        // below are still updated.
        if (mSeekBarStatus == STATUS_SEEKBAR_NORMAL) {
            mSeekBar.setProgress(info.progress);
            mSeekBarLocked.setProgress(info.progress);
        }
        String playTimeText = info.playTime;
        if (isEnableSecondProgress) {
            mSeekBar.setSecondaryProgress(info.secondProgress);
            mSeekBarLocked.setSecondaryProgress(info.secondProgress);

            // Only in modes 9 and 10 is the elapsed-time view resized, and only when the text
            // length changes. info.playTime must be non-null there, because its length is read.
            if (mPlayTimeTxtWidth != playTimeText.length()) {
                ViewGroup.LayoutParams lpp1 = mPlayTimeTxt
                        .getLayoutParams();
                if (lpp1 != null) {
                    // Five- or six-character times (such as "12:34" or "12:34 ") all get the width
                    // of "88:88", so the seek bar does not shift as the digits change. Longer text
                    // such as "1:02:03" gets its own measured width plus 6 px.
                    if ("00:00".length() == playTimeText.length()
                            || "00:00 ".length() == playTimeText.length()) {
                        lpp1.width = Math.round(mPlayTimeTxt.getPaint().measureText("88:88"));
                    } else {
                        lpp1.width = Math.round(6.0f
                                + mPlayTimeTxt.getPaint().measureText(playTimeText));
                    }
                    mPlayTimeTxt.setLayoutParams(lpp1);
                }
            }
            mPlayTimeTxtWidth = playTimeText.length();
        }
        // Secondary progress is applied in every mode, including mode 3, and also during a drag.
        mSeekBar.setSecondaryProgress(info.secondProgress);
        mSeekBarLocked.setSecondaryProgress(info.secondProgress);
        mPlayTimeTxt.setText(playTimeText);
        mTotalTimeTxt.setText(info.totalTime);

    }

    /**
     * Height for the current mode and lock state, as used by setLockStatus.
     */
    public int getContentHeight() {
        return getContentHeight(mUIBaseMode);
    }

    /**
     * The mode picks the base height; the lock flag then overrides it with (mSeekBarHeightLocked +
     * mSeekbarMaxHeight) / 2. With 3 and 4 px that is 7 / 2 = 3 by integer division.
     */
    private int getContentHeight(int uiBaseMode) {
        int height = mHeight;
        if (uiBaseMode == 3) {
            height = mHeightPage;
        } else if (uiBaseMode == 10) {
            height = mHeightPortait;
        }
        if (mIsLocked) {
            height = (mSeekBarHeightLocked + mSeekbarMaxHeight) / 2;
        }
        return height;
    }

    /**
     * Always returns the value derived from mHeight, whatever the current UI mode.
     */
    public int getToolbarHeight() {
        return mToolbarHeight;
    }

    public void setSeekBarChangeListener(VideoSeekBar.OnSeekBarChangeListener listener) {
        mSeekBarChangeListener = listener;
    }

    /**
     * Only top is filled in: the parent's height minus mToolbarHeight, with left, right and bottom
     * left at 0. With no parent, the top is Integer.MAX_VALUE minus the toolbar height, which puts
     * it far below any real view.
     */
    public Rect getCalarityBtnRect() {
        View v = (View) getParent();
        int height;
        Rect r = new Rect(0, 0, 0, 0);
        if (v != null) {
            height = v.getHeight();
        } else {
            height = Integer.MAX_VALUE;
        }
        r.top = height - mToolbarHeight;
        return r;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Children still receive the event through super. Returning true regardless tells the
        // parent the event was handled, so every later event of the gesture is delivered here too.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * A content mode equal to the current one is ignored. Mode 100 restores the seek bar and total
     * time, clears the elapsed text, sets its width back to WRAP_CONTENT, and sets the stored
     * length to -1 so the next progress update in modes 9 and 10 re-measures the width.
     */
    public void setContentMode(int contentMode) {
        if (contentMode == mContentMode) {
            return;
        }
        if (contentMode == 100) {
            mSeekBar.setVisibility(View.VISIBLE);
            mPlayTimeTxt.setText("");
            mPlayTimeTxtWidth = -1;
            ViewGroup.LayoutParams lpt = mPlayTimeTxt.getLayoutParams();
            if (lpt != null) {
                lpt.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                mPlayTimeTxt.setLayoutParams(lpt);
            }
            mTotalTimeTxt.setVisibility(View.VISIBLE);
            mSpaceViewForLive.setVisibility(View.GONE);
        } else {
            // Any other content mode shows the spacer in place of the seek bar and puts the live
            // text in the elapsed-time view.
            mSpaceViewForLive.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            mPlayTimeTxt.setText(mLiveText);
            mTotalTimeTxt.setVisibility(View.GONE);
        }
        mContentMode = contentMode;
    }

    private int getBtnTotalWidth() {
        int width = 0;
        for (View v : mBtnList) {
            if (v.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp != null) {
                    width = width + lp.width + v.getPaddingLeft() + v.getPaddingRight();
                }
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // In content mode 101 the elapsed-time view is fixed to the live text width plus
        // mPlayTimeMargin before the children are measured.
        if (mContentMode == 101) {
            int width = mMesureLiveTextWidth + mPlayTimeMargin;
            ViewGroup.LayoutParams lp = mPlayTimeTxt.getLayoutParams();
            if (lp != null) {
                lp.width = width;
            }
        }
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (NullPointerException e) {
            // 忽略测量时的空指针异常
        }
    }

    /**
     * Player mode 1 hides the rotate button; any other player mode returns the requested
     * visibility unchanged.
     */
    int getRotateBtnVisiblity(int visible) {
        return (mPlayerMode == 1) ? View.GONE
                : visible;
    }

    private int mPlayerMode;

    /**
     * Takes effect only at the next setUIBaseMode call that changes the UI mode, since calls with
     * an unchanged mode return before the rotate button's visibility is read.
     */
    public void setPlayerMode(int playerMode) {
        mPlayerMode = playerMode;
    }

    /**
     * Releases the recommendation view if it was created.
     */
    public void destroy() {
        if (mRecommendTextView != null) {
            mRecommendTextView.release();
        }
    }

}
