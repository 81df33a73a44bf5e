/*
 * Builds a toolbar view: a fixed-height inner frame holding a close button on the left, an
 * optional centred title, and a share button on the right. The close button asks the shared
 * MidPageController to close the middle page. The share button acts on the controller's static
 * mMidPage, if one is set at click time. When isFullUX is true, no white background and no title
 * view are created, so setTitle has nothing to write to. After the children are drawn, a colour
 * mask is painted over the whole bar whenever the current mid page is not in day mode.
 */
package com.tencent.mtt.simpleqb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * 
 *         x5内核导航栏
 * 
 */
public class SimpleQbAddressBar extends FrameLayout {

    private ImageView mBackBtn;
    private TextView mTitle;
    private ImageView mShareBtn;

    /**
     * Created on the first night-mode draw and reused afterwards; only its bounds are reset on
     * each draw.
     */
    private Drawable mMask;
    /**
     * Read only when mMask is first built, so changing it after the first night-mode draw has no
     * visible effect.
     */
    private int NIGHTMODE_MASK_COLOR = 0x80000000;

    public SimpleQbAddressBar(Context context, String url, String title, boolean isFullUX) {
        super(context);
        initUI(title, isFullUX);
    }
    
    private void initUI(String title, boolean isFullUX){
        FrameLayout topBarLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams topBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                TESResources.getDimensionPixelSize("x5_midpage_toolbar_height"));
        topBarLp.gravity = Gravity.CENTER;

        // In full-UX mode no background is set, so whatever lies behind the bar shows through.
        if (!isFullUX) {
            topBarLayout.setBackgroundColor(Color.WHITE);
        }
        addView(topBarLayout, topBarLp);
        
        mBackBtn = new ImageView(getContext());
        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing goes through the shared controller, so the bar needs no reference to the
                // page it sits on.
                MidPageController.getInstance().closeMiddlePage(true);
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
        
        // mTitle stays null in full-UX mode, which is why setTitle checks it before writing.
        if (!isFullUX) {
            mTitle = new TextView(getContext());
            FrameLayout.LayoutParams titlelp = new FrameLayout.LayoutParams(
                    MidPageUtils.dp2px(200), LayoutParams.MATCH_PARENT);
            titlelp.gravity = Gravity.CENTER;
            mTitle.setLayoutParams(titlelp);
            mTitle.setGravity(Gravity.CENTER);
            if (!TextUtils.isEmpty(title)){
                mTitle.setText(title);
            }
            // The size is given in pixels from dp2px, so it follows screen density but not the
            // user's font scale.
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    MidPageUtils.dp2px(18));
            mTitle.setTextColor(0xFF393A3F);
            mTitle.setSingleLine();
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            topBarLayout.addView(mTitle);
        }

        mShareBtn = new ImageView(getContext());
        mShareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mMidPage is read at click time; when it is null the click does nothing, and the
                // statistic is recorded only when the share goes ahead.
                if (MidPageController.mMidPage != null) {
                    TBSStatManager.getInstance().userBehaviorStatistics("BDAD01");
                    MidPageController.mMidPage.doCustomShare();
                }
            }
        });
        mShareBtn.setScaleType(ScaleType.CENTER);
        mShareBtn.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_address_share",
                "x5_midpage_address_share_press", "x5_midpage_address_share_press"));
        FrameLayout.LayoutParams sharelp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // Right-aligned and vertically centred with a 16dp right margin, mirroring the back
        // button's left margin.
        sharelp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        sharelp.setMargins(0, 0, MidPageUtils.dp2px(16), 0);
        mShareBtn.setLayoutParams(sharelp);
        topBarLayout.addView(mShareBtn);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The mask is drawn after super.dispatchDraw so that it lies over every child rather than
        // under them.
        super.dispatchDraw(canvas);

        // Day mode is checked on every draw, so the mask appears or vanishes on the next redraw
        // after the mode changes.
        if (MidPageController.mMidPage != null && !MidPageController.mMidPage.isDayMode()){
            if (mMask == null)
                mMask = new ColorDrawable(NIGHTMODE_MASK_COLOR);

            // Bounds are reset each time so that the mask follows any change in the bar's size.
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    /**
     * A null title is ignored, and in full-UX mode nothing happens because no title view exists.
     */
    public void setTitle(String title) {
        if (mTitle != null && title != null) {
            mTitle.setText(title);
        }
    }
    
    /**
     * true uses GONE, so the hidden button also gives up its layout space; false makes it visible
     * again.
     */
    public void hideSharedBtn(boolean b){
        if (b){
            mShareBtn.setVisibility(View.GONE);
        } else {
            mShareBtn.setVisibility(View.VISIBLE);
        }
    }
    
    
}
