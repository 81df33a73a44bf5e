/*
 * Builds a video player's top bar as a FrameLayout holding two parts: a status strip (clock,
 * battery, network) pinned to the top, and a horizontal row pinned to the bottom with a back
 * button, a title, a flexible spacer, a small-window text button and a menu button. setUIBaseMode
 * switches the layout between mode 9, mode 10 and every other value, changing heights, paddings,
 * which buttons show and the background. getContentHeight reports the bar height for a mode, and
 * while the bar is locked it shrinks to the status strip alone. Lock and unlock fade the button
 * row over 100 ms and pass the animation callbacks on to the listener given to
 * setAnimationListener. The bar and its buttons all report clicks to the listener passed to the
 * constructor, which tells them apart by view id.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.resource.VideoResources;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoMediaControllerTopbar extends FrameLayout implements Animation.AnimationListener,
        VideoMediaControllerStatusBtn.IBtnStatusChangedListener {
    public final int mSystemHeight = VideoResources.getDimensionPixelSize("video_dp_20");
    public final int mHeight = VideoResources.getDimensionPixelSize("video_dp_67");
    /**
     * The title row fills what the status strip leaves, so the row height plus mSystemHeight
     * always equals the full bar height for that orientation.
     */
    public final int mTitleBarHeight = mHeight - mSystemHeight;
    public final int mHeightPortait = VideoResources.getDimensionPixelSize("video_dp_74");
    public final int mTitleBarHeightPortait = mHeightPortait - mSystemHeight;
    public final int mTopBarRightPadding = VideoResources.getDimensionPixelSize("video_dp_16");
    public final int mBtnPadding = VideoResources.getDimensionPixelSize("video_dp_18");
    public final int mBtnPaddingPortrait = VideoResources.getDimensionPixelSize("video_dp_15");
    /**
     * mHorPadding equals mBtnPadding, so every marginLeft computed as their difference comes out
     * as 0.
     */
    public final int mHorPadding = mBtnPadding;
    public final int mHorPaddingPortrait = mBtnPaddingPortrait;

    Context mContext = null;

    View.OnClickListener mClickListener = null;

    TextView mTitle = null;
    LinearLayout mTopBarBtnContainer = null;

    VideoImageButton mMenuBtn = null;
    VideoImageButton mBackBtn = null;
    VideoTextButton mLiteWndBtn = null;
    VideoTextButton mRecommendBtn = null;
    VideoMediaControllerSystemStatusView mSystemStatusView = null;

    /**
     * A 24-hour clock pattern: 2:05 pm shows as 14:05.
     */
    SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

    private AnimationSet mTopBarBtnAnimation = null;
    private Animation.AnimationListener mAnimationListener = null;
    /**
     * -1 matches no mode, so the first setUIBaseMode call always applies its layout, and
     * getContentHeight falls back to the landscape height mHeight until then.
     */
    private int mUIBaseMode = -1;
    
    private boolean mIsLocked = false;
    
    
    /**
     * mIsLocked is set before getContentHeight is called because that method reads it to shrink
     * the height. If the bar has no layout params yet, only the row's visibility changes here.
     */
    public void setLockStatus(boolean lock){
        this.mIsLocked = lock;
        
        if (lock == true){
            mTopBarBtnContainer.setVisibility(GONE);
        } else {
            mTopBarBtnContainer.setVisibility(VISIBLE); 
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null){
            lp.height = this.getContentHeight();
            this.setLayoutParams(lp);
        }
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.mAnimationListener = animationListener;
    }

    /**
     * This only fades the row's alpha. The row's visibility is changed separately by
     * setLockStatus.
     */
    public void prepairBarLockAnimation() {
        mTopBarBtnAnimation = new AnimationSet(true);
        mTopBarBtnAnimation.addAnimation(new AlphaAnimation(1, 0));
        mTopBarBtnAnimation.setDuration(100);
        mTopBarBtnAnimation.setAnimationListener(this);
        mTopBarBtnContainer.startAnimation(mTopBarBtnAnimation);
    }

    public void prepairBarUnLockAnimation() {
        mTopBarBtnAnimation = new AnimationSet(true);
        mTopBarBtnAnimation.addAnimation(new AlphaAnimation(0, 1));
        mTopBarBtnAnimation.setDuration(100);
        mTopBarBtnAnimation.setAnimationListener(this);
        mTopBarBtnContainer.startAnimation(mTopBarBtnAnimation);
    }

    /**
     * The bar gets the same listener as its buttons, so taps on its empty area also reach the
     * caller. Both children are built here, while mUIBaseMode is still -1.
     */
    public VideoMediaControllerTopbar(Context context, OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.mClickListener = listener;
        setOnClickListener(this.mClickListener);
        setClickable(true);
        this.setBackgroundDrawable(VideoResources.getDrawable("video_bar_bg"));
        
        initSystemStatusBar();
        initBtnContainer();
    }

    private void initSystemStatusBar() {
        mSystemStatusView = new VideoMediaControllerSystemStatusView(mContext);
        LayoutParams lp = new LayoutParams(-1, mSystemHeight);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        this.addView(mSystemStatusView, lp);
        // The strip shows 50, not charging, until setBatteryStatus is called.
        mSystemStatusView.setBattaryLevel(50, false);
        mSystemStatusView.setTimeText(getCurrentTimeStr());
        mSystemStatusView.setNetworkDrawable(VideoResources.getDrawable("video_network_wifi"));
    }

    private void initBtnContainer() {
        int marginLeft = mHorPadding - mBtnPadding;
        mTopBarBtnContainer = new LinearLayout(mContext);
        mTopBarBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
        mBackBtn = new VideoImageButton(mContext);
        mBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mBackBtn.setImageDrawable("video_back");
        mBackBtn.setOnClickListener(mClickListener);
        // Ids 32, 33 and 35 are how the shared click listener tells the back, small-window and
        // menu buttons apart.
        mBackBtn.setId(32);
        // The back button's width is its content width plus mBtnPadding on each side. onMeasure
        // reads this width to limit the title.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mBackBtn.getContentWidth() + (mBtnPadding * 2),
                ViewGroup.LayoutParams.MATCH_PARENT);
        mTopBarBtnContainer.addView(mBackBtn, lp);

        int width = VideoResources.getDimensionPixelSize("video_dp_15");
        int color = VideoResources.getColor("video_topbar_text_title_normal");

        mTitle = new TextView(mContext);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
        mTitle.setTextColor(color);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setSingleLine();
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // This MATCH_PARENT width is replaced in onMeasure before each measure pass, so the title
        // is never really given the full row.
        lp = new LinearLayout.LayoutParams(-1, -1);
        lp.leftMargin = marginLeft;
        mTopBarBtnContainer.addView(mTitle, lp);

        // The spacer takes all leftover width at weight 1, which pushes the small-window and menu
        // buttons to the right edge.
        View view = new View(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        mTopBarBtnContainer.addView(view, lp);

        mLiteWndBtn = new VideoTextButton(mContext);
        mLiteWndBtn.setText(VideoResources.getString("video_switch_win") + VideoResources.getString("video_switch_win_play"));
        mLiteWndBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
        mLiteWndBtn.setPadding(mBtnPadding, 0, mBtnPadding, 0);
        mLiteWndBtn.setOnClickListener(mClickListener);
        mLiteWndBtn.setId(33);
        lp = new LinearLayout.LayoutParams(-2, LayoutParams.MATCH_PARENT);
        mTopBarBtnContainer.addView(mLiteWndBtn, lp);

        mMenuBtn = new VideoImageButton(mContext);
        mMenuBtn.setImageDrawable("video_menu_btn_fg");
        mMenuBtn.setOnClickListener(mClickListener);
        mMenuBtn.setId(35);
        mMenuBtn.setPadding(mBtnPadding, 0, mBtnPadding, 0);
        lp = new LinearLayout.LayoutParams(-2, LayoutParams.MATCH_PARENT);
        mTopBarBtnContainer.addView(mMenuBtn, lp);

        // mUIBaseMode is still -1 when the constructor runs, so the row starts at the landscape
        // title height.
        int contentHeight = mUIBaseMode == 10 ? mTitleBarHeightPortait : mTitleBarHeight;
        mTopBarBtnContainer.setPadding(marginLeft, 0, mTopBarRightPadding + marginLeft, 0);
        LayoutParams lp2 = new LayoutParams(-1, contentHeight);
        // Bottom gravity places the row directly under the status strip, because the bar height is
        // the strip height plus the row height.
        lp2.gravity = Gravity.BOTTOM | Gravity.LEFT;
        this.addView(mTopBarBtnContainer, lp2);
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationStart(animation);
    }

    @Override
    public void onBtnStatusChanged(VideoMediaControllerStatusBtn statusBtn) {
        // Copies both button states from the status holder whenever it reports a change.
        mLiteWndBtn.setBtnStatus(statusBtn.litewndBtnStatus);
        mMenuBtn.setBtnStatus(statusBtn.menuBtnStatus);
    }

    public int getContentHeight() {
        return getContentHeight(mUIBaseMode);
    }

    /**
     * Mode 10 selects the taller portrait height and any other mode the landscape height. Lock
     * overrides both: with mode 10 and mIsLocked true, the result is mSystemHeight, not
     * mHeightPortait.
     */
    public int getContentHeight(int uiMode) {
        int height = mHeight;

        if (uiMode == 10) {
            height = mHeightPortait;
        }

        if (mIsLocked){
            height = this.mSystemHeight;
        }
        
        return height;
    }

    public void setBatteryStatus(int battery, boolean isCharging) {
        mSystemStatusView.setBattaryLevel(battery, isCharging);
    }

    public void setNetWorkSymbol(Drawable drawable) {
        mSystemStatusView.setNetworkDrawable(drawable);
    }

    // Consumes every touch so it does not reach views underneath the bar
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super still delivers the event to the child buttons, so their clicks keep working even
        // though the result is forced to true.
        super.dispatchTouchEvent(ev);
        return true;
    }


    public void setTitle(String title, String subTitle) {
        mTitle.setText(title);
    }

    @Override
    public void setVisibility(int visibility) {

        // The clock text is refreshed only on a change from not visible to visible. Repeated
        // VISIBLE calls leave the shown time unchanged.
        if (visibility == View.VISIBLE && visibility != getVisibility()) {
            mSystemStatusView.setTimeText(getCurrentTimeStr());
        }
        super.setVisibility(visibility);
    }

    private String getCurrentTimeStr() {
        return mTimeFormat.format(new Date(System.currentTimeMillis()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the title at half the offered width minus the back button's width. For example,
        // 1080 px wide with a 120 px back button gives 420 px. It is set before super.onMeasure so
        // the LinearLayout measures with the capped width.
        int finallyWidth = MeasureSpec.getSize(widthMeasureSpec);

        int leftMargin = mBackBtn.getLayoutParams() != null ? mBackBtn.getLayoutParams().width : 0;


        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        if (param != null) {
            param.width = finallyWidth / 2 - leftMargin;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setBarBackground(boolean isGradient)
    {
        if (isGradient)
        {
            // A top-to-bottom fade from opaque black through partly transparent black to fully
            // transparent at the bottom edge.
            int[] colors = { 0xff000000, 0x75000000, 0 };
            GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            setBackgroundDrawable(grad);
        }
        else
        {
            setBackgroundDrawable(VideoResources.getDrawable("video_bar_bg"));
        }
    }
    
    /**
     * Does nothing when the mode is unchanged. mUIBaseMode is stored only at the end, so the
     * branches pass uiMode explicitly to getContentHeight. Modes 9 and 10 hide the small-window
     * button and use the gradient. Any other mode shows both buttons and uses the resource
     * background.
     */
    public void setUIBaseMode(int uiMode) {
        
        if (mUIBaseMode != uiMode) {
            if (uiMode == 9) {
                mBackBtn.setLeftRightPadding(mBtnPadding, mBtnPadding);
                mMenuBtn.setTempVisibility(View.VISIBLE);
                mMenuBtn.setLeftRightPadding(mBtnPadding, mBtnPadding);
                mLiteWndBtn.setTempVisibility(View.GONE);
                // Heights are written straight into the existing layout params objects. If a view
                // has no params yet, its height is left unchanged.
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.height = getContentHeight(uiMode);
                }
                lp = mTopBarBtnContainer.getLayoutParams();
                if (lp != null) {
                    lp.height = this.mTitleBarHeight;
                }
                int marginLeft = mHorPadding - mBtnPadding;
                mTopBarBtnContainer.setPadding(marginLeft, 0, mTopBarRightPadding + marginLeft, 0);

                setBarBackground(true);
            } else if (uiMode == 10) {
                mMenuBtn.setTempVisibility(VISIBLE);
                mLiteWndBtn.setTempVisibility(GONE);
                // The paddings mirror each other, so the outer edges get 16 dp and the inner sides
                // 8 dp.
                mMenuBtn.setPadding(VideoResources.getDimensionPixelSize("video_dp_8"), 0, VideoResources.getDimensionPixelSize("video_dp_16"), 0);
                mBackBtn.setLeftRightPadding(VideoResources.getDimensionPixelSize("video_dp_16"), VideoResources.getDimensionPixelSize("video_dp_8"));
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.height = getContentHeight(uiMode);
                }
                lp = mTopBarBtnContainer.getLayoutParams();
                if (lp != null) {
                    lp.height = this.mTitleBarHeightPortait;
                }
                // Both portrait paddings are the same resource, so this is 0 as well, and the
                // right padding is just the 10 dp value.
                int marginLeft = mHorPaddingPortrait - mBtnPaddingPortrait;

                int paddingRight = VideoResources.getDimensionPixelSize("video_dp_10");
                mTopBarBtnContainer.setPadding(marginLeft, 0, marginLeft + paddingRight, 0);
                setBarBackground(true);
            } else {
                // Any mode other than 9 or 10, including the initial -1, takes this path.
                mMenuBtn.setTempVisibility(View.VISIBLE);
                mLiteWndBtn.setTempVisibility(View.VISIBLE);
                mLiteWndBtn.setLeftRightPadding(mBtnPadding, mBtnPadding);
                mBackBtn.setLeftRightPadding(mBtnPadding, mBtnPadding);
                mMenuBtn.setLeftRightPadding(mBtnPadding, mBtnPadding);
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.height = getContentHeight(uiMode);
                }
                lp = mTopBarBtnContainer.getLayoutParams();
                if (lp != null) {
                    lp.height = this.mTitleBarHeight;
                }
                int marginLeft = mHorPadding - mBtnPadding;

                mTopBarBtnContainer.setPadding(marginLeft, 0, mTopBarRightPadding + marginLeft, 0);
                setBarBackground(false);
            }
            
            mUIBaseMode = uiMode;
        }
    }
}
