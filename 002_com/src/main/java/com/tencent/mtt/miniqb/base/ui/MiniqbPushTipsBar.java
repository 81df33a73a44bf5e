/*
 * Builds a horizontal 48dp bar with a one-line, end-ellipsized message and an icon on the right.
 * It is clickable and focusable only while a click listener is set. When there is no mid page
 * view, or that view is not in day mode, a half-transparent black overlay is drawn over its
 * children.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class MiniqbPushTipsBar extends LinearLayout {

    private Drawable mMask;
    private TextView mTipsMessage;
    private ImageView mTipsGo;
    private Context mContext;

    /**
     * The layout params are FrameLayout ones, matching a FrameLayout parent, and are fixed to full
     * width by 48dp.
     */
    public MiniqbPushTipsBar(Context context) {
        super(context);
        mContext = context;
        FrameLayout.LayoutParams tvDownloadTipContainLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                MidPageUtils.dp2px(48));
        this.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_download_tips_bg"));
        this.setLayoutParams(tvDownloadTipContainLP);
        this.setOrientation(HORIZONTAL);
        initUI();
    }

    /**
     * Called from the constructor; calling it again would add a second message and icon.
     */
    public void initUI() {

        //提示文字
        mTipsMessage = new TextView(mContext);
        LinearLayout.LayoutParams tvDownloadTipLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the message take the width the icon leaves.
        tvDownloadTipLP.weight = 1;
        mTipsMessage.setLayoutParams(tvDownloadTipLP);
        int tipHorPadding = MidPageUtils.dp2px(16);
        mTipsMessage.setPadding(tipHorPadding, 0, tipHorPadding, 0);
        mTipsMessage.setGravity(Gravity.CENTER_VERTICAL);
        mTipsMessage.setTextColor(0xff333333);
        // The size is set in pixels converted from 14dp, so the system font scale does not change
        // it.
        mTipsMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(14));
        mTipsMessage.setLines(1);
        mTipsMessage.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTipsMessage);

        mTipsGo = new ImageView(mContext);
        LinearLayout.LayoutParams tipsGoLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsGoLp.setMargins(0, 0, MidPageUtils.dp2px(16), 0);
        tipsGoLp.gravity = Gravity.CENTER_VERTICAL;
        mTipsGo.setLayoutParams(tipsGoLp);
        mTipsGo.setScaleType(ImageView.ScaleType.CENTER);
        mTipsGo.setImageDrawable(MidPageUtils.addStateDrawable(
                TESResources.getDrawable("x5_midpage_download_tips_icon"),
                TESResources.getDrawable("x5_midpage_download_tips_icon"),
                TESResources.getDrawable("x5_midpage_download_tips_icon")
        ));
        addView(mTipsGo);
    }

    /**
     * GONE frees the bar's layout space; visibility is only changed when it differs.
     */
    public void hideTips() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    public void showTips() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }

    public void setTipsMessage(String message) {
        mTipsMessage.setText(message);
    }

    /**
     * A null listener makes the bar neither clickable nor focusable; a non-null one makes it both.
     */
    public void setTipsClickListener(View.OnClickListener clickListener) {
        if(clickListener != null) {
            setClickable(true);
            setFocusable(true);
        } else {
            setClickable(false);
            setFocusable(false);
        }
        setOnClickListener(clickListener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (BaseUiManager.getInstance().getMidpageView() == null ||
                !BaseUiManager.getInstance().getMidpageView().isDayMode()) {
            if (null == mMask)
                mMask = new ColorDrawable(0x80000000);
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

}
