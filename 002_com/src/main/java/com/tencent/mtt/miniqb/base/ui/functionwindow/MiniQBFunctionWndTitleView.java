/*
 * Title bar for a function window, with a back button at the left and a centered title. A click on
 * the back button asks the window to go back, with false marking it as not coming from the back
 * key. After the children are drawn, a one-pixel separator line is drawn along the bottom edge.
 */
package com.tencent.mtt.miniqb.base.ui.functionwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.ripple.QBRippleDrawable;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class MiniQBFunctionWndTitleView extends QBFrameLayout implements View.OnClickListener {
    private static final int TITLE_BACK_MARGIN_LEFT = MidPageUtils.dp2px(24);
    private static final int TITLE_TEXT_COLOR = Color.parseColor("#ff242424");
    private static final int TITLE_BG_COLOR = Color.parseColor("#ffffff");
    private static final int TITLE_TEXT_SIZE = MidPageUtils.dp2px(18);
    /**
     * Measured in pixels, not dp.
     */
    private static final int SEPERATOR_HEIGHT = 1;
    private static final int SEPERATOR_COLOR = Color.parseColor("#ffe5e5e5");
    private ImageView mBackBtn;
    private QBTextView mTitleView;
    private IFunctionWindow mFuncWnd;
    private Paint mPaint;

    public MiniQBFunctionWndTitleView(Context context, IFunctionWindow funcWindow) {
        super(context);
        mFuncWnd = funcWindow;
        mPaint = new Paint();
        initUI();
    }

    private void initUI(){
        mBackBtn = new ImageView(getContext());
        mBackBtn.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_update_qb_back_normal", "x5_midpage_update_qb_back_pressed", "x5_midpage_update_qb_back_pressed"));
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        backParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // Left padding is 24dp and right padding is 2.5 times that, truncated, which widens the
        // touch area. At 3 pixels per dp, that gives 72px on the left and 180px on the right.
        mBackBtn.setPadding(TITLE_BACK_MARGIN_LEFT, 0, (int)(TITLE_BACK_MARGIN_LEFT * 2.5), 0);
        QBRippleDrawable ripeBack = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
        // Adds a ripple press effect to the back button.
        ripeBack.attachToView(mBackBtn, false);
        mBackBtn.setOnClickListener(this);
        addView(mBackBtn, backParams);

        mTitleView = new QBTextView(getContext());
        mTitleView.setTextColor(TITLE_TEXT_COLOR);
        mTitleView.setTextSize(TITLE_TEXT_SIZE);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        addView(mTitleView, titleLp);
        setBackgroundColor(TITLE_BG_COLOR);
    }

    /**
     * Text set here is centered in the bar.
     */
    protected void setTitle(String title){
        mTitleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if(v == mBackBtn){
            mFuncWnd.onRequestBack(false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super keeps the separator on top of the child views.
        super.dispatchDraw(canvas);
        mPaint.setStrokeWidth(1.0f);
        mPaint.setColor(SEPERATOR_COLOR);
        int itemWidth = getMeasuredWidth();
        int itemHeight = getMeasuredHeight();
        // The line sits on the last pixel row. For example, with a height of 144px it is drawn at
        // y = 143.
        canvas.drawLine(0, itemHeight - SEPERATOR_HEIGHT, itemWidth, itemHeight - SEPERATOR_HEIGHT, mPaint);
    }
}
