package com.tencent.mtt.miniqb.base.ui.push;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.MiniqbStateManager;
import com.tencent.mtt.miniqb.base.ReadInQBManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.web.extensions.WebViewScrollTracker;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.log.LogManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

public class MessageBubbleView extends QBFrameLayout implements
        MiniqbStateManager.MiniqbStateObserver {

    // message type
    public static final int MESSAGE_MODE_AD_PUSH_BUBBLE = 200;
    public static final int MESSAGE_MODE_READ_IN_QB_BUBBLE = 201;

    private static final String TAG = "MessageBubbleView";

    // 按钮类型
    static final int FUNCTION_BUTTON_TYPE_NULL = 0;

    // AD 推送
    public static final int FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE = 1;
    public static final int FUNCTION_BUTTON_TYPE_READ_IN_QB_BUBBLE = 2;

    private int mCloseBtnPressHeight = MidPageUtils.dp2px(36);
    private int mBarHeight = 0;
    private int mMessageMode;
    String mUrl;

    // 内容相关
    int mFunctionButtonType = FUNCTION_BUTTON_TYPE_NULL;
    FrameLayout mContentLayout = null;
    ADWebView mWebView  = null;
    public TextView mTextView;
    public ImageView mIcon;
    public QBStyledButtonView mTvArcBtn;
    private QBImageView mHeadIcon;

    // 头部相关
    private QBImageView mCloseBtn;

    int mMsgId;
    int mAppId;

    Drawable mMask;
    FrameLayout mMaskLayer = null;

    private boolean isClicked = false;
    private boolean isShown = false;
    private int uiStyle;
    private boolean mIsRealShown = false;
    private boolean mAnimating = false;
    private static final int ANIMATION_DURATION = 300;
    private static final int ANIMATION_DURATION_REPLACE = 2000;
    static final int MSG_TIPS_HIDE = 1;
    static final int MSG_TIPS_CHECK = 2;
    static final int MSG_TIPS_HIDE_TEMP = 3;
    static final int MSG_TIPS_SHOW = 4;
    private int mHideOrShowAnimState = -1;
    QBViewPropertyAnimator mCurrHideOrShowAnim = null;
    // The pending delayed replacement of a shown AD push, dropped when the bubble is hidden.
    Runnable mReplaceRunnable = null;

    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIPS_HIDE:
                hideBubbleOnTimeOut();
                break;
            case MSG_TIPS_CHECK:
                // Hides at once unless already invisible.
                if (getVisibility() != View.INVISIBLE) {
                    hideBubbleAtOnce();
                }
                break;
            case MSG_TIPS_HIDE_TEMP:
                hideOrShowTipsOnScroll(true);
                break;
            case MSG_TIPS_SHOW:
                hideOrShowTipsOnScroll(false);
                break;
            default:
                break;
            }
        }
    };

    public MessageBubbleView(Context context) {
        super(context);
        consumeTouchEvent();
        initFrameLayout();

        // These three states drive image loading and scroll hide/show in onStateChanged.
        MiniqbStateManager mgr = MiniqbStateManager.getInstance();
        mgr.addStateObserver("MINIQB_STATE_SHOW_IMAGE", this);
        mgr.addStateObserver("MINIQB_STATE_WEBVIEW_SCROLL_START", this);
        mgr.addStateObserver("MINIQB_STATE_WEBVIEW_SCROLL_STOP", this);
    }

    public int getMessageMode() {
        return mMessageMode;
    }

    /**
     * Attaches the bar to the mid page on first call and updates its params afterwards. It does
     * nothing while no mid page exists.
     */
    public void resetMessageBarLayout() {
        // skip while a running animation still owns the current layout
        if (getVisibility() == View.VISIBLE && getAnimation() != null && getAnimation().hasStarted()
                && !getAnimation().hasEnded()) {
            Log.e(TAG, "[resetMessageBarLayout] animation is ongoning");
            return;
        }

        ViewGroup.LayoutParams params = buildLayoutParams();
        if (getParent() == null) {
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.addMainAdditionalView(this, params);
            }
        } else {
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.updateMainAdditionalView(this, params);
            }
        }
    }

    private void setUiStyle(int style) {
        uiStyle = style;

        // The bar height is 70dp + 12dp = 82dp, or 246 px at density 3.
        mBarHeight = MidPageUtils.dp2px(70) + MidPageUtils.dp2px(12);
        Log.d("MFLOG-AD", "[setUiStyle] window height: 94: topShowHeight: 12");
        LogManager.logL1(20001, "[setUiStyle] window height: 94: topShowHeight: 12");

        resetMessageBarLayout();
    }

    public ViewGroup.LayoutParams buildLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(//
                Math.min(GdiMeasureImpl.getScreenWidth(getContext()),
                        GdiMeasureImpl.getScreenHeight(getContext())), mBarHeight);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = 0;

        return params;
    }

    public void showMessageBubble(int messageMode) {
        showMessageBubble(messageMode, null);
    }

    public void reShowMessageBubble() {
        if (mHeadIcon != null) {
            Drawable drawable =  mHeadIcon.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapUtils.Bitmap2Bytes(((BitmapDrawable) drawable).getBitmap());
            }
        }
        showMessageBubble(mMessageMode);
    }

    public boolean showMessageBubble(int messageMode, Object obj) {
        return showMultiMessageBubble(messageMode, obj, null);
    }

    public void showMultiMessageBubble(int messageMode, Object obj) {
        showMultiMessageBubble(messageMode, obj, null);
    }

    /**
     * mMessageMode is recorded even when setup fails. Any exception, including a non-String obj,
     * makes this return false. A refused read-in bubble still returns true.
     */
    private boolean showMultiMessageBubble(int messageMode, Object obj, byte[] headIcon) {
        Log.d(TAG, "[showMessageBubble] messageMode:" + messageMode + ", headIcon:" + headIcon);
        boolean success = true;
        mMessageMode = messageMode;
        try {
            switch (messageMode) {
            case MESSAGE_MODE_AD_PUSH_BUBBLE: {
                initADPushUI((String)obj);
                break;
            }
            case MESSAGE_MODE_READ_IN_QB_BUBBLE: {
                // A read-in bubble may not replace an AD push that is still showing. The type is
                // only reset to NULL in hideBubbleAtOnce.
                if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE) {
                    Log.e(TAG, "[showMultiMessageBubble] readin push can not fill AD push");
                    break;
                }
                initReadInQBUI((String)obj);
                // This is marked shown and counted only after the content was built without
                // throwing.
                ReadInQBManager.hasShown = true;
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB136");
            }
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        }

        return success == true;
    }

    private void initFrameLayout() {
        Log.e(TAG, "initFramelayout");
        // initUI must run first. It removes all child views and recomputes mCloseBtnPressHeight,
        // which the content width below depends on.
        initUI();
        mContentLayout = new FrameLayout(getContext());
        // The content stays clear of the close button's press area. For a 1080 px screen at
        // density 3: 1080 - 86 - 48 = 946 px.
        int width = GdiMeasureImpl.getScreenWidth(getContext()) - mCloseBtnPressHeight - MidPageUtils.dp2px(16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = MidPageUtils.dp2px(11);
        addView(mContentLayout, params);
        buildTop();
    }

    private void initADPushUI(final String url) {
        Log.e(TAG, "[initADPushUI]:" + url);
        mFunctionButtonType = FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE;

        mIsRealShown = false;
        // Scroll-driven hiding stays off until the entry animation's end action turns it back on.
        WebViewScrollTracker.getInstance().enableScrollTracker(false);
        // If a bubble is already up, the new content replaces it only after
        // ANIMATION_DURATION_REPLACE (2000 ms).
        if (isShown) {
            postDelayed(mReplaceRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "[initADPushUI]  POST DELAY");
                    buildADPushContent(url);
                    setVisibility(View.VISIBLE);
                    startMessageBubbleAnimation();
                }
            }, MessageBubbleView.ANIMATION_DURATION_REPLACE);
        } else {
            buildADPushContent(url);
            setVisibility(View.VISIBLE);
            startMessageBubbleAnimation();
        }
    }

    private void initReadInQBUI(final String url) {
        Log.e(TAG, "[initReadInQBUI]:" + url);
        mFunctionButtonType = FUNCTION_BUTTON_TYPE_READ_IN_QB_BUBBLE;
        buildReadInQBContent(url);
        setVisibility(View.VISIBLE);
        startMessageBubbleAnimation();
    }

    public void startMessageBubbleAnimation() {
        // mIsRealShown and mAnimating block scroll hide/show until an end action below clears
        // them.
        mIsRealShown = false;
        mAnimating = true;
        // On a replacement, only the mask covering the web content fades out, over 2000 ms. The
        // bubble itself stays in place, and isShown is not touched.
        if (isShown && mMaskLayer != null) {
            try {
                QBViewPropertyAnimator.animate(mMaskLayer).alpha(0)
                    .setDuration(ANIMATION_DURATION_REPLACE)
                    .setInterpolator(new CurvedInterpolator(1))
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mIsRealShown = true;
                            mAnimating = false;
                            WebViewScrollTracker.getInstance().enableScrollTracker(true);
                        }
                    }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewCompat.setAlpha(mMaskLayer,0);
        } else {
            if (mMaskLayer != null) {
               ViewCompat.setAlpha(mMaskLayer,0);
            }
            ViewCompat.setAlpha(this,0);
            // hideMessageBar leaves the view translated down by its height, so it is moved back
            // before fading in.
            if (isClicked) {
               ViewCompat.setTranslationY(this,0);
            }
            QBViewPropertyAnimator.animate(this).alpha(1)
                .setDuration(MessageBubbleView.ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mIsRealShown = true;
                        mAnimating = false;
                        WebViewScrollTracker.getInstance().enableScrollTracker(true);
                    }
                }).start();
            // isShown turns true only on a first show, which later routes showing to the mask-fade
            // branch.
            isShown = true;
        }
    }

    // 点击事件
    boolean handleClick() {
        if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE) {
            // 隐藏自己
            hideMessageBar();
        } else if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_READ_IN_QB_BUBBLE) {
            hideMessageBar();
        }

        return false;
    }

    private void buildTop() {
        FrameLayout topLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mCloseBtnPressHeight);
        params.topMargin = MidPageUtils.dp2px(8);
        params.gravity = Gravity.CENTER;
        topLayout.setLayoutParams(params);
        addView(topLayout);
        buildCloseBtn(topLayout);
    }

    /**
     * Each call creates a new ADWebView. Without it mWebView stays null, and the AD push shows
     * only its mask.
     */
    public void prepareData(String url) {
        mWebView = new ADWebView(getContext());
        mWebView.customWebViewFlag();
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    private void buildADPushContent(final String url) {
        cleanContentView();
        if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE) {

            ViewGroup.LayoutParams params_content = mContentLayout.getLayoutParams();
            // The AD web content spans the full width, unlike the narrowed default that
            // cleanContentView restores.
            params_content.width = LayoutParams.MATCH_PARENT;
            addWebview(mContentLayout, mWebView);

            // The mask uses the bubble background at full alpha and sits above the web view.
            // startMessageBubbleAnimation fades it to reveal the page.
            mMaskLayer = new FrameLayout(getContext());
            FrameLayout.LayoutParams testlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (BaseUiManager.getInstance().isDayMode()) {
                mMaskLayer.setBackgroundDrawable(TESResources.getDrawable("theme_pushtips_bkg"));
            } else {
                mMaskLayer.setBackgroundDrawable(TESResources.getDrawable("theme_pushtips_bkg_nightmode"));
            }
            mMaskLayer.setAlpha(1);
            mContentLayout.addView(mMaskLayer, testlp);
        }
    }

    private void buildReadInQBContent(final String url) {
        cleanContentView();
        if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_READ_IN_QB_BUBBLE) {

            LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

            mIcon = new ImageView(getContext());
            mIcon.setImageDrawable(TESResources.getDrawable("inner_tips_icon"));
            if (!BaseUiManager.getInstance().isDayMode()) {
                mIcon.setAlpha(0.55f);
            } else {
                mIcon.setAlpha(1.0f);
            }
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(//
                    MidPageUtils.dp2px(38), MidPageUtils.dp2px(38));
            iconLp.setMargins(MidPageUtils.dp2px(16), 0, 0, 0);
            contentLayout.addView(mIcon, iconLp);

            mTextView = new TextView(getContext());
            String title = "升级QQ浏览器，边看文章边聊天。";
            mTextView.setText(title);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (BaseUiManager.getInstance().isDayMode()) {
                mTextView.setTextColor(0xff242424);
            } else {
                mTextView.setTextColor(0xff686d74);
            }
            // Weight 1 makes the text take the space left between the icon and the button.
            LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(//
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            leftLp.setMargins(MidPageUtils.dp2px(8), 0, MidPageUtils.dp2px(16), 0);
            contentLayout.addView(mTextView, leftLp);

            mTvArcBtn = new QBStyledButtonView(getContext(), 7);
            mTvArcBtn
                    .setLayoutParams(new LinearLayout.LayoutParams(MidPageUtils.dp2px(56), MidPageUtils.dp2px(28)));
            mTvArcBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(14));
            if (BaseUiManager.getInstance().isDayMode()) {
                mTvArcBtn.setAlpha(1.0f);
            } else {
                mTvArcBtn.setAlpha(0.4f);
            }
            mTvArcBtn.setText("升级");
            mTvArcBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String title = "上网提速60％！";
                    String desc = "升级最新版QQ浏览器，零流量安装。";
                    String act = "极速安装";
                    Bundle data = new Bundle();
                    // -1 is sent when no window manager is available.
                    int posid = -1;
                    if (MidPageController.getInstance().getWindowManager() != null) {
                        posid = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
                    }
                    data.putString("param_key_positionid", Integer.toString(posid));
                    data.putString("param_key_featureid", "MiniQB");
                    data.putString("param_key_functionid", "0108");
                    DownloadManager.getInstance().updateQBInMidpage(//
                            getContext(), //
                            title, //
                            desc, //
                            act, //
                            TESResources.getDrawable("x5_midpage_update_dlg_banner"), false, false,
                            "AATQB60", //
                            "AATQB61",//
                            null, //
                            data, //
                            MidPageController.mMidPage.getMyDialog(), //
                            null, true, null);

                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB137");
                }
            });
            contentLayout.addView(mTvArcBtn);

            FrameLayout.LayoutParams params_content = new FrameLayout.LayoutParams(//
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);

            mContentLayout.addView(contentLayout, params_content);
        }
    }

    public int getArcBtnType() {
        // Without a button this reports style 1.
        return mTvArcBtn == null ? 1 : mTvArcBtn.getStyle();
    }

    public void setArcBtnType(int type) {
        if (mTvArcBtn != null) {
            mTvArcBtn.setStyle(type);
        }
    }

    /**
     * Expects mTvArcBtn to exist, meaning the read-in bubble is built. It only acts for style 11.
     */
    public void setProgress(int progress) {
        if (mTvArcBtn.getStyle() == 11) {
            mTvArcBtn.setProgress(progress);
            mTvArcBtn.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            mTvArcBtn.setBackgroundDrawable(TESResources.getDrawable("uifw_hollow_blue_button_bg"));
            mTvArcBtn.invalidate();
        }
    }

    public int getBubbleFunctionType() {
        return mFunctionButtonType;
    }

    /**
     * Adds the web view at index 0, so the mask added afterwards draws on top of it.
     */
    private void addWebview(ViewGroup parent, MidPageWebView webview) {

        if (webview == null) {
            return;
        }

        View view = webview.getView();
        if (view == null) {
            return;
        }

        // Already a direct child of this bubble, so it is left where it is.
        if (view.getParent() == MessageBubbleView.this) {
            return;
        }

        // A view can have only one parent, so it is detached from any other parent before being
        // added here.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, 0);
    }

    private void removeWebView(ViewGroup parent, MidPageWebView webview) {
        if (webview == null || webview.getView() == null) {
            return;
        }
        // Only detaches the web view if it is inside the given parent.
        if (webview.getView().getParent() == parent) {
            parent.removeView(webview.getView());
        }
    }

    private void buildCloseBtn(ViewGroup parent) {
        // The tap target is this square of mCloseBtnPressHeight, larger than the icon it centres.
        FrameLayout close_layout = new FrameLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mCloseBtnPressHeight, mCloseBtnPressHeight);
        lp.gravity = Gravity.CENTER | Gravity.RIGHT;
        lp.rightMargin = MidPageUtils.dp2px(8);
        close_layout.setLayoutParams(lp);
        parent.addView(close_layout);

        mCloseBtn = new QBImageView(getContext());
        FrameLayout.LayoutParams closelp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closelp.gravity = Gravity.CENTER;

        mCloseBtn.setLayoutParams(closelp);

        mCloseBtn.setImageDrawable(UIUtils.addStateDrawable("theme_pushtips_btn_close_normal",
                "theme_pushtips_btn_close_press", "theme_pushtips_btn_close_normal"));
        mCloseBtn.setUseMaskForNightMode(true);
        close_layout.addView(mCloseBtn);

        close_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE) {
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB102");
                } else if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_READ_IN_QB_BUBBLE) {
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB138");
                }

                hideMessageBar();
            }
        });

        if (!BaseUiManager.getInstance().isDayMode()) {
            if (null != mCloseBtn) {
                mCloseBtn.setAlpha(0.4f);
            }
        }
    }

    private void initUI() {
        initUI(uiStyle);
    }

    private boolean initUI(int style) {
        setUiStyle(style);
        clearAllViews();
        if (BaseUiManager.getInstance().isDayMode()) {
            setBackgroundDrawable(TESResources.getDrawable("theme_pushtips_bkg"));
        } else {
            setBackgroundDrawable(TESResources.getDrawable("theme_pushtips_bkg_nightmode"));
        }
        // Integer division truncates before doubling. At density 3: 282 * 11 / 100 = 31, times 2 =
        // 62, plus 24 = 86 px. This value replaces the 36dp default, and everything built after
        // initUI uses it.
        mCloseBtnPressHeight = MidPageUtils.dp2px(94) * 11 / 100 * 2
                + MidPageUtils.dp2px(8);
        return true;
    }

    private void clearAllViews() {
        // mCloseBtn is dropped together with its views, so later null checks skip it until
        // buildTop recreates it.
        this.removeAllViews();
        mCloseBtn = null;
    }

    private void cleanContentView() {
        // Undoes the full width that buildADPushContent sets, so the next content starts narrowed
        // again.
        if (mContentLayout != null) {
            mContentLayout.removeAllViews();

            ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
            lp.width = GdiMeasureImpl.getScreenWidth(getContext()) - mCloseBtnPressHeight - MidPageUtils.dp2px(16);
        }
    }

    public void hideMessageBar() {

        // A pending timeout hide is dropped, so it cannot restart the exit animation. A pending
        // replacement is dropped too, so it cannot show the closed bubble again.
        mHandler.removeMessages(MSG_TIPS_HIDE);
        removeCallbacks(mReplaceRunnable);
        mAnimating = true;

        // The exit always starts fully opaque and in place, then slides down by its height while
        // fading.
        ViewCompat.setAlpha(this,1);
        ViewCompat.setTranslationY(this,0);
        QBViewPropertyAnimator.animate(this).alpha(0).translationY(this.getHeight())
            .setDuration(MessageBubbleView.ANIMATION_DURATION)
            .setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideBubbleAtOnce();
                        // isClicked makes the next fade-in reset the translation this animation
                        // leaves behind.
                        isClicked = true;
                        mAnimating = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }

    public void hideBubbleAtOnce() {
        Log.e(TAG, "[hideBubbleAtOnce] : " + mFunctionButtonType);
        // Hides without animation and cancels any pending timeout hide or replacement.
        mHandler.removeMessages(MSG_TIPS_HIDE);
        removeCallbacks(mReplaceRunnable);
        setVisibility(View.INVISIBLE);
        // remove view from hierachy
        if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE) {
            WebViewScrollTracker.getInstance().enableScrollTracker(false);
            removeWebView(mContentLayout, mWebView);
        } else if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_READ_IN_QB_BUBBLE) {
            // The read-in views are released together with the type reset below. setNightMode
            // relies on them being non-null whenever the type is READ_IN.
            mTvArcBtn = null;
            mIcon = null;
            mTextView= null;
        }

        // The NULL type lets a read-in bubble show next and stops scroll messages from moving this
        // view.
        mFunctionButtonType = FUNCTION_BUTTON_TYPE_NULL;
        isShown = false;
        mIsRealShown = false;
    }

    void hideBubbleOnTimeOut() {
        if (getVisibility() == View.VISIBLE) {
            hideMessageBar();
        }
    }

    public ADWebView getADWebView() {

        return mWebView;
    }

    // 设置夜间模式
    public void setNightMode() {
        if (mWebView != null) {
            mWebView.updateWebViewDayOrNight();
        }
        // This branch relies on the read-in views existing while the type is READ_IN.
        if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_READ_IN_QB_BUBBLE) {
            if (BaseUiManager.getInstance().isDayMode()) {
                mTextView.setTextColor(0xff242424);
                mTvArcBtn.setAlpha(1.0f);
                mIcon.setAlpha(1.0f);
            } else {
                mTextView.setTextColor(0xff686d74);
                mTvArcBtn.setAlpha(0.4f);
                mIcon.setAlpha(0.55f);
            }
        }

        if (BaseUiManager.getInstance().isDayMode()) {
            setBackgroundDrawable(TESResources.getDrawable("theme_pushtips_bkg"));
            if (null != mCloseBtn) {
                mCloseBtn.setAlpha(1.0f);
            }
        } else {
            setBackgroundDrawable(TESResources.getDrawable("theme_pushtips_bkg_nightmode"));
            if (null != mCloseBtn) {
                mCloseBtn.setAlpha(0.4f);
            }
        }
        this.invalidate();
    }

    @Override
    public void onStateChanged(String state, Object params) {
        // The Boolean is passed to setLoadsImagesAutomatically exactly as received.
        if ("MINIQB_STATE_SHOW_IMAGE".equals(state) && params instanceof Boolean) {
            boolean isNoImage = (Boolean) params;
            if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE && mWebView != null) {
                IX5WebSettings webSettings = mWebView.getSettings();
                if (webSettings != null) {
                    webSettings.setLoadsImagesAutomatically(isNoImage);
                }
            }
        } else if ("MINIQB_STATE_WEBVIEW_SCROLL_START".equals(state)) {
            LogUtils.d(TAG, "onStateChanged: MINIQB_STATE_WEBVIEW_SCROLL_START");
            // Scroll events are posted to the main-looper handler rather than handled here. Only
            // an AD push reacts to them.
            if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE) {
                mHandler.sendEmptyMessage(MSG_TIPS_HIDE_TEMP);
            }
        } else if ("MINIQB_STATE_WEBVIEW_SCROLL_STOP".equals(state)) {
            LogUtils.d(TAG, "onStateChanged: MINIQB_STATE_WEBVIEW_SCROLL_STOP");
            if (mFunctionButtonType == FUNCTION_BUTTON_TYPE_AD_PUSH_BUBBLE) {
                mHandler.sendEmptyMessage(MSG_TIPS_SHOW);
            }
        }
    }

    protected void changeVisibility(boolean wantToShow){
        LogUtils.d(TAG, "hideOrShowTipsOnScroll: changeVisibility = " + wantToShow);
        setVisibility(wantToShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideOrShowTipsOnScroll(final boolean isHide) {
        // mHideOrShowAnimState: -1 means idle, 0 means sliding out, 1 means sliding back.
        LogUtils.d(TAG, "hideOrShowTipsOnScroll: isShown = " + isShown + ", mIsRealShown = " + mIsRealShown + ", mAnimating = " + mAnimating);
        // ONLY works when it IS shown & NO animation is on going
        if (!isShown || !mIsRealShown || mAnimating) {
            return;
        }
        // A repeated request in the same direction as the running animation is ignored.
        if ((isHide && mHideOrShowAnimState == 0) ||
                (!isHide && mHideOrShowAnimState == 1)) {
            return;
        }

        final QBViewPropertyAnimator anim = QBViewPropertyAnimator.animate(this)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator());

        LogUtils.d(TAG, "hideOrShowTipsOnScroll: isHide = " + isHide);

        // The slide distance is the measured height, so the bubble leaves entirely below its
        // bottom edge.
        int viewHeight = getMeasuredHeight();

        // A reversal cancels the running animation before the new one starts from the current
        // position.
        if ((isHide && mHideOrShowAnimState == 1) || (!isHide && mHideOrShowAnimState == 0)) {
            if (mCurrHideOrShowAnim != null) {
                mCurrHideOrShowAnim.cancel();
            }
        }

        mHideOrShowAnimState = isHide ? 0 : 1;

        if (isHide) {
            anim.translationY(viewHeight);
        } else {
            anim.translationY(0);
        }

        // The end action returns the state to idle so the next request in either direction runs.
        anim.withEndAction(new Runnable() {
            @Override
            public void run() {
                mHideOrShowAnimState = -1;
                mCurrHideOrShowAnim = null;
            }
        });
        anim.start();
        // Stored after start so a later reversal can cancel it.
        mCurrHideOrShowAnim = anim;
    }

}
