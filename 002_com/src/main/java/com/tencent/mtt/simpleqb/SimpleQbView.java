/*
 * A dialog that shows a web page full screen under a dark top bar with a close button, a title and
 * a share button, with a SimpleQbWebView filling the space below. init builds all of this and has
 * to run before openUrl; until then mWebView is null and openUrl does nothing. Page titles arrive
 * through the static updateTitle, which writes to a static mTitle shared by every instance. Each
 * dialog keeps its own view in mOwnTitle, reclaims the static slot in onStart if it is empty, and
 * releases it in dismiss only while it still owns it. A back press steps back through the web
 * history before it dismisses the dialog.
 */
package com.tencent.mtt.simpleqb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.share.ShareView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * 
 *         SimpleQb View容器
 * 
 */
public class SimpleQbView extends Dialog {
    
    /**
     * The root vertical layout: the bar first, then the frame that holds the web view.
     */
    private LinearLayout mContainView;

    private SimpleQbWebView mWebView;
    
    private ImageView mBackBtn;
    /**
     * This is static so updateTitle can reach it without an instance. It holds the title view of
     * whichever dialog ran init last, and is cleared while that dialog is dismissed.
     */
    private static TextView mTitle;
    /**
     * This dialog's own title view, kept so that it can reclaim or release the shared static
     * mTitle.
     */
    private TextView mOwnTitle;
    private ImageView mShareBtn;
    
    /**
     * Set only by doCustomShare; dismiss closes it if it is still showing.
     */
    private ShareView mShareLayout = null;
    private Context mContext;

    public SimpleQbView(Context context) {
        // The dialog theme is looked up by name at run time through TESResources.
        super(context, TESResources.loadIdentifierResource("x5_dialogTheme", "style"));
        mContext = context;
    }

    @SuppressLint("NewApi")
    public void init(String title, int posId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();

        // Clearing FLAG_DIM_BEHIND leaves the content behind undimmed, and clearing
        // FLAG_NOT_FOCUSABLE lets this window take focus and key input, which onBackPressed
        // depends on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        WindowManager.LayoutParams windowLP = window.getAttributes();

        // Top-left gravity with y set to 0 pins the window to the top edge of the screen.
        windowLP.gravity = Gravity.TOP | Gravity.LEFT;

        windowLP.y = 0;
        window.setAttributes(windowLP);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 允许外部点击
        super.setCanceledOnTouchOutside(true);

        // 全尺寸模式
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mContainView = new LinearLayout(mContext);
        LinearLayout.LayoutParams containLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContainView.setLayoutParams(containLp);
        mContainView.setBackgroundColor(Color.WHITE);
        mContainView.setOrientation(LinearLayout.VERTICAL);

        /** 导航 **/
        FrameLayout topBarLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams topBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                TESResources.getDimensionPixelSize("x5_midpage_toolbar_height"));
        topBarLp.gravity = Gravity.CENTER;
        topBarLayout.setBackgroundColor(0xFF393A3F);
        mContainView.addView(topBarLayout, topBarLp);
        
        // 返回
        mBackBtn = new ImageView(getContext());
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button dismisses at once and skips the web history, unlike the back
                // key.
                SimpleQbView.this.dismiss();
            }
        });
        mBackBtn.setScaleType(ScaleType.CENTER);
        mBackBtn.setImageDrawable(UIUtils.addStateDrawable("x5_simpleqb_close_normal",
                "x5_simpleqb_close_press", "x5_simpleqb_close_press"));
        FrameLayout.LayoutParams backlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        backlp.gravity = Gravity.LEFT;

        backlp.setMargins(MidPageUtils.dp2px(16), 0, 0, 0);
        mBackBtn.setLayoutParams(backlp);
        topBarLayout.addView(mBackBtn);
        // 标题
        mTitle = new TextView(getContext());
        // The static mTitle is overwritten by whichever dialog runs init last, so this copy is the
        // only way the dialog can later tell whether the slot is still its own.
        mOwnTitle = mTitle;
        FrameLayout.LayoutParams titlelp = new FrameLayout.LayoutParams(
                MidPageUtils.dp2px(200), LayoutParams.MATCH_PARENT);
        titlelp.gravity = Gravity.CENTER;
        mTitle.setLayoutParams(titlelp);
        mTitle.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(18));
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        topBarLayout.addView(mTitle);

        // 分享
        mShareBtn = new ImageView(getContext());
        mShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doCustomShare();
            }
        });
        mShareBtn.setScaleType(ScaleType.CENTER);
        // The same image is given for all three states, so the share icon looks the same whether
        // or not it is pressed.
        mShareBtn.setImageDrawable(UIUtils.addStateDrawable("x5_simpleqb_share_normal",
                "x5_simpleqb_share_normal", "x5_simpleqb_share_normal"));
        FrameLayout.LayoutParams sharelp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        sharelp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        sharelp.setMargins(0, 0, MidPageUtils.dp2px(16), 0);
        mShareBtn.setLayoutParams(sharelp);
        topBarLayout.addView(mShareBtn);

        /** WebView **/
        FrameLayout webviewLayout = new FrameLayout(getContext());
        // In a vertical LinearLayout with no weights, this MATCH_PARENT child is measured after
        // the bar and gets the remaining height.
        LinearLayout.LayoutParams wvLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mContainView.addView(webviewLayout, wvLp);

        mWebView = new SimpleQbWebView(mContext);
        webviewLayout.addView(mWebView.getView(), new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (mWebView != null) {
            mWebView.setPosId(posId);
        }
        
        super.setContentView(mContainView);
    }

    /**
     * Does nothing before init or when no web view was created.
     */
    public void openUrl(String url) {
        if (mWebView != null && mWebView.getWebView() != null) {
            mWebView.getWebView().loadUrl(url);
        }
    }
    
    /**
     * Does nothing while no dialog holds mTitle: it is set only in init and cleared at dismiss.
     */
    public static void updateTitle(String title){
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Takes the static slot back only when it is empty, so a dialog shown again receives
        // titles once more without taking them from a dialog that holds the slot now.
        if (mTitle == null && mOwnTitle != null) {
            mTitle = mOwnTitle;
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("destorySimpleQB", "onBackPressed");
        // With no web view, the back press is consumed and the dialog stays open.
        if (mWebView != null && mWebView.getWebView() != null) {
            if (mWebView.getWebView().canGoBack()) {
                mWebView.getWebView().goBack(); // goBack()表示返回WebView的上一页面
            } else {
                dismiss();
            }
        }
    }
    
    @Override
    public void dismiss() {
        // The share panel is closed first so that it does not stay up after the dialog is gone.
        if (mShareLayout != null && mShareLayout.isShowing()){
            mShareLayout.dismiss(true);
        }
        // The slot is cleared only when it still points at this dialog's view, so dismissing an
        // older dialog does not cut off title updates for a newer one.
        if (mTitle == mOwnTitle) {
            mTitle = null;
        }
        super.dismiss();
    }
    
    /**
     * A new ShareView is made on each tap and replaces the reference, so dismiss can close only
     * the most recent one.
     */
    private void doCustomShare() {
        mShareLayout = new ShareView(mContext);
        mShareLayout.show();
    }

}
