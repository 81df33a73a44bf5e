/*
 * Builds a modal loading box: a spinning drawable with a percentage drawn over it, and an optional
 * description line below, sized to 84% of the screen's shorter side. The constructor fixes the
 * width and builds the views. show() starts the spin and applies the width before the window
 * appears, and setProgress and setBoxDesc update the text afterwards. The inner view keeps itself
 * spinning by advancing its angle and asking for another draw on every frame while loading is on.
 * A night-mode flag makes the body paint a translucent mask over all its children on each draw.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class TBSLoadingDialog extends DialogBase {

    private Context mContext;
    private LoadingImageView mLoadingImageView;
    private int mDlgWidth;
    private TextView mDescView;

    private final  String x5_midpage_block_dlg_bg = "x5_midpage_block_dlg_bg";
    private final  String x5_midpage_loading_normal = "x5_midpage_loading_normal";

    private String mDesc;
    /**
     * Half-transparent black: alpha 0x80 is 128 of 255 and RGB is all zero, so night mode dims the
     * box to about half brightness.
     */
    public final int NIGHTMODE_MASK_COLOR = 0x80000000;
    private  Drawable mMask;
    /**
     * Read on every draw of the body; changing it does not trigger a redraw, so the mask appears
     * or disappears at the next draw.
     */
    private boolean mIsDayMode = true;

    public TBSLoadingDialog(Context context) {
        super(context);
        mContext = context;

        Context appContext = mContext.getApplicationContext();
        int min = Math.min(GdiMeasureImpl.getScreenWidth(appContext),
                GdiMeasureImpl.getScreenHeight(appContext));
        // Width in pixels, fixed once here; e.g. a 1080 x 1920 screen gives min 1080, and 1080 *
        // 0.84 = 907.2, truncated to 907.
        mDlgWidth = (int) (min * 0.84f);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the body's own background drawable shows, not the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
        initUI();
    }

    private void initUI() {
        LinearLayout body = new LinearLayout(mContext) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // Children are drawn first so the mask below lands on top of the spinner and the
                // text.
                super.dispatchDraw(canvas);

                // Darken the dialog with a translucent mask in night mode
                if(!mIsDayMode){
                    // The mask drawable is built on the first night-mode draw and reused after
                    // that.
                    if( mMask == null) {
                        mMask = new ColorDrawable(NIGHTMODE_MASK_COLOR);
                    }
                    mMask.setBounds(0, 0, getWidth(), getHeight());
                    mMask.draw(canvas);
                }
            }
        };
        body.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setBackgroundDrawable(TESResources.getDrawable(x5_midpage_block_dlg_bg));
        this.setContentView(body);
        mLoadingImageView = new LoadingImageView(getContext());
        mLoadingImageView.setTextColor(0xFF248BF2);
        mLoadingImageView.setTextSize(UIUtils.dp2px(14f, getContext()));
        mLoadingImageView.setGravity(Gravity.CENTER);
        mLoadingImageView.setLoadingDrawable(TESResources.getDrawable(x5_midpage_loading_normal));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UIUtils.dp2px(90f, getContext());
        layoutParams.bottomMargin = UIUtils.dp2px(44f, getContext());
        mLoadingImageView.setLayoutParams(layoutParams);
        body.addView(mLoadingImageView);

        mDescView = new TextView(getContext());
        mDescView.setGravity(Gravity.CENTER);
        mDescView.setTextColor(0xFF333333);
        mDescView.setTextSize(16);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = UIUtils.dp2px(32f, getContext());
        mDescView.setLayoutParams(layoutParams);
        body.addView(mDescView);
    }

    public void setProgress(int progress) {
        // The text view draws this on top of the spinner, centred by its gravity; e.g. 42 shows as
        // 42%.
        mLoadingImageView.setText(progress + "%");
    }

    @Override
    public void show() {
        // Resets the angle to 0 and starts the self-repeating redraw, so each show spins from the
        // top.
        mLoadingImageView.startLoading();


        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mDlgWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width must be set through the window attributes because the body's MATCH_PARENT only
        // fills whatever width the window has.
        window.setAttributes(lp);

        // DialogBase.show registers the dialog with the manager, or swallows a bad-token failure.
        super.show();
    }
    public void setBoxDesc(String desc){
        // Makes the description line visible; the text is also kept in mDesc.
        mDescView.setVisibility(View.VISIBLE);
        mDesc =desc;
        if(mDescView != null){
            mDescView.setText(mDesc);
        }
    }

    public void  setIsDayMode(boolean isDay){
        mIsDayMode = isDay;
    }

    /**
     * Text view that paints a rotating drawable behind its own text, with the drawable's size
     * deciding the view's size.
     */
    class LoadingImageView extends QBTextView {

        Drawable mLoadingDrawable;

        Paint mPaint = new Paint();

        /**
         * Rotation in degrees, kept in [0, 360).
         */
        float mCurrDegree = 0.0f;

        /**
         * While true, each onDraw schedules the next one.
         */
        boolean mPageLoading = false;

        public LoadingImageView(Context context) {
            super(context);
        }

        public void setLoadingDrawable(Drawable drawable) {
            mLoadingDrawable = drawable;
        }

        public void startLoading() {
            mPageLoading = true;
            mCurrDegree = 0.0f;
            postInvalidate();
        }

        public void stopLoading() {
            // Only clears the flag; the frame already scheduled still draws, then the chain stops
            // at the current angle.
            mPageLoading = false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int h = 0, w = 0;

            if (mLoadingDrawable != null) {
                h = mLoadingDrawable.getIntrinsicHeight();
                w = mLoadingDrawable.getIntrinsicWidth();
            }

            if (mLoadingDrawable != null) {
                h = Math.max(h, mLoadingDrawable.getIntrinsicHeight());
                w = Math.max(w, mLoadingDrawable.getIntrinsicWidth());
            }

            // With no drawable or a zero intrinsic size, the view falls back to measuring its
            // text; otherwise it takes exactly the drawable's size and ignores the measure specs.
            if (h == 0 || w == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension(w, h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mLoadingDrawable != null) {
                mLoadingDrawable.setBounds(0,
                        0,
                        mLoadingDrawable.getIntrinsicWidth(),
                        mLoadingDrawable.getIntrinsicHeight());
                canvas.save();
                // Rotates about the drawable's centre using integer halves; e.g. a 49 px wide
                // image pivots at x 24.
                canvas.rotate(mCurrDegree,
                        mLoadingDrawable.getIntrinsicWidth() / 2,
                        mLoadingDrawable.getIntrinsicHeight() / 2);
                mLoadingDrawable.draw(canvas);
                // Restoring before super.onDraw keeps the percentage text upright.
                canvas.restore();
            }

            // Keep spinning by advancing the angle and redrawing
            if (mPageLoading) {
                // At 8 degrees per frame the angle wraps after 45 frames: 45 * 8 = 360, and 360 %
                // 360 gives 0.
                mCurrDegree += 8.0;
                mCurrDegree %= 360.0f;
                postInvalidate();
            }

            super.onDraw(canvas);
        }
    }

}
