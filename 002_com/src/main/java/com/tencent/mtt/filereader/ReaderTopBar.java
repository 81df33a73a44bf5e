/*
 * A file-reader top bar: a vertical LinearLayout holding a frame with a centered title and a left
 * back button, above a thin divider line. init(height) creates those views, so it must run before
 * setTitle or setLeftBtnClickListener. setHidden either slides the bar off or onto the screen with
 * a TranslateAnimation or switches its visibility at once. changeVisiableHeight partly reveals the
 * bar through translationY. Both record the shown height in mVisiableBarHeight, while mAnimation
 * doubles as the in-progress flag read by isAnimating.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.Map;

class ReaderTopBar extends LinearLayout {
    private ImageView mBackBtn;
    /**
     * Read once at construction; slide offsets in setHidden include it so the bar moves fully past
     * the status bar.
     */
    private int mStatusBarHeight = DeviceUtils.getStatusBarHeight();

    /**
     * The constructor always overwrites this with FileReaderSettings.sColor before init() applies
     * it.
     */
    protected int mTopBarBgColor = 0xFFFFFFFF;
    protected TranslateAnimation mAnimation = null;
    protected boolean mIsWxFW = false;//是否微信访问，默认否
    protected int mLogTextColor = 0xff888888;
    protected boolean mHideRightButton = false;
    protected int mBarHeight;
    /**
     * Portion of the bar currently meant to be shown, from 0 to mBarHeight; getVisiableHeight
     * reports it.
     */
    protected int mVisiableBarHeight;
    private Map<String, String> mData;
    private TextView mTitle;

    /**
     * barHeight drives the slide and translation offsets, while the laid-out height comes from the
     * separate argument to init().
     */
    public ReaderTopBar(Context context, int barHeight) {
        super(context);
        mBarHeight = barHeight;
        mVisiableBarHeight = mBarHeight;
        mTopBarBgColor = FileReaderSettings.sColor;
    }

    public void setWxFw(boolean isWxFW) {
        mIsWxFW = isWxFW;
    }

    public void hideRightButton() {
        mHideRightButton = true;
    }

    public void setLogText(int logTextColor) {
        mLogTextColor = logTextColor;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public int getTopBarColor() {
        return mTopBarBgColor;
    }
    @SuppressLint("NewApi")
    public void init(int height)
    {
        // 初始化 布局等。
        LinearLayout.LayoutParams containLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(containLp);
        setBackgroundColor(mTopBarBgColor);
        // setAlpha exists only from API 11, so older devices keep the bar opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setAlpha(0.94f);
        }
        setOrientation(LinearLayout.VERTICAL);

        FrameLayout topBarLayout = new FrameLayout(getContext());
        // The frame gets the full height minus the divider so both fit: height 144 with a 1 px
        // divider leaves 143 for the frame.
        LinearLayout.LayoutParams topBarLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  height - MidPageUtils.dp2px(0.33f));
        topBarLp.gravity = Gravity.CENTER;
        addView(topBarLayout, topBarLp);

        mTitle = new TextView(getContext());
        // The title is a fixed 130 dp wide, centered and single-line, so long titles are cut with
        // an ellipsis at the end.
        FrameLayout.LayoutParams titlelp = new FrameLayout.LayoutParams(MidPageUtils.dp2px(130), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        mTitle.setLayoutParams(titlelp);
        mTitle.setGravity(Gravity.CENTER);
        // The size is given in pixels from dp2px, so the user's font-scale setting does not
        // enlarge the title.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(20));
        mTitle.setTextColor(0xFF242424);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        topBarLayout.addView(mTitle);

        // 左侧返回按钮
        mBackBtn = new ImageView(getContext());
        mBackBtn.setScaleType(ImageView.ScaleType.CENTER);
        // 设置左侧按钮图片
        mBackBtn.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_filereader_exit_normal", "x5_midpage_filereader_exit_press", "x5_midpage_filereader_exit_press"));
        // Added after the title, so the back button draws on top wherever the two overlap.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MidPageUtils.dp2px(48), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mBackBtn.setLayoutParams(lp);
        topBarLayout.addView(mBackBtn);

        // 下方分割线
        LinearLayout line = new LinearLayout(getContext());
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(0.33f));
        line.setBackgroundColor(0xFFCCCCCC);
        addView(line, lineLp);
    }


    public void setLeftBtnClickListener(View.OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
    }

    public void setRightBtnCanPressed(boolean canPressed, View.OnClickListener lis) {

    }

    public boolean isAnimating() {
        return mAnimation != null ;
    }

    public void setHidden(final boolean hidden, final boolean anim)
    {
        // Proceeds on a real change or while an animation runs: hiding needs the bar not INVISIBLE,
        // showing needs it not VISIBLE. Repeated calls are no-ops, and GONE passes both checks.
        if (mAnimation != null || ((hidden || (getVisibility() != View.VISIBLE))
                && ((!hidden) || (getVisibility() != View.INVISIBLE))))
        {
            // Set before any animation starts, so getVisiableHeight reports the target state at
            // once.
            mVisiableBarHeight = hidden ? 0 : mBarHeight;
            if (anim)
            {
                float startY = 0.0f;
                float endY = 0.0f;

                if (hidden) {
                    startY = 0.0f;
                    // With mVisiableBarHeight at 0 this gives -(status bar + bar), e.g. -(72 +
                    // 144) = -216. When showing, startY uses that same full offset, so the slide
                    // begins where hiding left the bar.
                    endY = - mStatusBarHeight + (mVisiableBarHeight - mBarHeight);
                } else {
                    endY = 0.0f;
                    startY = - mStatusBarHeight - mBarHeight;
                }

                // A 200 ms vertical slide. The translation does not move the layout, so visibility
                // is only switched once the slide ends.
                mAnimation =new TranslateAnimation(0.0f, 0.0f, startY, endY);
                mAnimation.setDuration(200);
                mAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Ignores the end of an animation that a newer setHidden call has already
                        // replaced, so the newer one's visibility and flag are not overwritten.
                        if (animation != mAnimation) {
                            return;
                        }
                        if (!hidden)
                        {
                            setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            setVisibility(View.INVISIBLE);
                        }

                        mAnimation = null;
                    }

                });
                startAnimation(mAnimation);
            }
            else
            {
                // Without animation the visibility changes at once and mAnimation is left as it
                // was.
                if (!hidden)
                {
                    setVisibility(View.VISIBLE);
                }
                else
                {
                    setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // 取出实际高度
    public int getRealHeight()
    {
        // Returns the laid-out size, which is 0 before the first layout pass.
        return getHeight();
    }

    public int getRealWidth()
    {
        return getWidth();
    }

    public int getVisiableHeight()
    {
        return mVisiableBarHeight;
    }

    public void changeVisiableHeight(int visiableBarHeight) {
        LogUtils.d("ReaderTopBar", "changeVisiableHeight: " + visiableBarHeight);

        // Only negatives are clamped. For a bar height of 144, a value of 100 gives translationY
        // -44, and values above the bar height push the bar downward.
        if (visiableBarHeight < 0) {
            visiableBarHeight = 0;
        }
        mVisiableBarHeight = visiableBarHeight;

        setTranslationY(mVisiableBarHeight - mBarHeight);
        // An in-flight slide from setHidden would fight the manual translation, so it is
        // cancelled.
        if (mAnimation != null) {
            mAnimation.cancel();
        }
    }
    public void setCenterBtnShow(Boolean is_show){
    }
    public void destroy(){
    }
}
