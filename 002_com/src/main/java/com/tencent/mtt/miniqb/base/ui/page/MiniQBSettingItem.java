/*
 * Draws one settings row: a left label, and on the right a switch, a text value, an arrow, or text
 * plus arrow, chosen by setStyle. The row catches its own switch's callback and forwards it to a
 * single outside listener with the row as the source, so callers identify rows rather than inner
 * widgets. Optional separator and border lines are painted in dispatchDraw after the children,
 * from flags set by setBorderShow and setHasBottomSeperator; the flags only take effect on the
 * next draw.
 */
package com.tencent.mtt.miniqb.base.ui.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class MiniQBSettingItem extends QBFrameLayout implements QBSwitch.OnSwitchListener{

    private QBTextView mLeftText;

    private QBTextView mRightText;

    private QBImageView mRightArrow;

    private QBSwitch mSwitchButton;

    /**
     * Single outside listener; setting another replaces it, and null simply drops switch events.
     */
    private QBSwitch.OnSwitchListener mOnSwitchListener;

    public static final int ITEM_RIGHT_STYLE_DEFAULT = 0;

    public static final int ITEM_RIGHT_STYLE_SWITCH = 1;

    public static final int ITEM_RIGHT_STYLE_TEXT = 2;

    public static final int ITEM_RIGHT_STYLE_TEXT_WITH_ARROW = 3;

    /**
     * Starts at 0 (ITEM_RIGHT_STYLE_DEFAULT), so setStyle(0) on a new item is ignored and the
     * widgets keep the visibility set in initUI.
     */
    private int mStyle = 0;

    /**
     * Line widths in pixels, also used as each line's inset from the row edge.
     */
    private static final int ITEM_SEPERATOR_HEIGHT = 1;

    private static final int SETTING_BORDER_HEIGHT = 1;

    private static final int ITEM_NORMAL_BG_COLOR = Color.parseColor("#ffffff");

    private static final int ITEM_PRESSED_BG_COLOR = Color.parseColor("#f5f6fa");

    private static final int ITEM_SEPERATOR_COLOR = Color.parseColor("#ffe5e5e5");

    private static final int SETTING_BORDER_COLOR = Color.parseColor("#D7D7D7");

    private static final int ITEM_TEXT_COLOR = TESResources.getColor("x5_midpage_theme_common_color_a1");

    private static final int ITEM_TEXT_SIZE = TESResources.getDimensionPixelSize("common_fontsize_t3");

    private static final int ITEM_CONTENT_PADDING_LEFT = MidPageUtils.dp2px(20);

    private static final int ITEM_CONTENT_PADIING_RIGHT = MidPageUtils.dp2px(20);

    private static final int RIGHT_TEXT_SIZE = TESResources.getDimensionPixelSize("common_fontsize_t2");

    private static final int RIGHT_TEXT_COLOR = TESResources.getColor("x5_midpage_theme_common_color_a2");

    private static final int ARROW_MARGIN_LEFT = MidPageUtils.dp2px(4);

    /**
     * Drawing flags read in dispatchDraw; all start false, so a plain row draws no lines.
     */
    private boolean mHasBottomSeperator = false;

    private boolean mHasTopBorderLine = false;

    private boolean mHasBottomBorderLine = false;

    /**
     * Shared paint, reconfigured before every line because consecutive lines may use different
     * colours.
     */
    private Paint mPaint = new Paint();

    public MiniQBSettingItem(Context context) {
        super(context);
        initUI();
    }

    /**
     * Children are stacked in the frame: the label sits left, while the switch and the right
     * container are both right-aligned and vertically centred, so only the style's visibility
     * choice keeps them from overlapping. The switch and right text start hidden but keep their
     * space, and the arrow starts visible.
     */
    private void initUI() {
        setPadding(ITEM_CONTENT_PADDING_LEFT, 0, ITEM_CONTENT_PADIING_RIGHT, 0);
        setBackgroundDrawable(UIUtils.addStateColorDrawable(ITEM_NORMAL_BG_COLOR, ITEM_PRESSED_BG_COLOR, ITEM_PRESSED_BG_COLOR));
        mLeftText = new QBTextView(getContext());
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setTextColor(ITEM_TEXT_COLOR);
        mLeftText.setTextSize(ITEM_TEXT_SIZE);
        FrameLayout.LayoutParams params = new LayoutParams(-2, -2);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        this.addView(mLeftText, params);
        this.mSwitchButton = new QBSwitch(this.getContext());
        this.mSwitchButton.setVisibility(4);
        FrameLayout.LayoutParams switchLp = new FrameLayout.LayoutParams(-2, -2);
        switchLp.gravity = 21;
        // The row listens to its own switch and forwards events through onSwitched below.
        this.mSwitchButton.setOnSwitchListener(this);
        this.addView(this.mSwitchButton, switchLp);
        QBLinearLayout rightContainer = new QBLinearLayout(getContext());
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams rightContainerLp = new FrameLayout.LayoutParams(-2, -2);
        rightContainerLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(rightContainer, rightContainerLp);
        mRightText = new QBTextView(getContext());
        mRightText.setGravity(Gravity.CENTER_VERTICAL);
        mRightText.setTextColor(RIGHT_TEXT_COLOR);
        mRightText.setTextSize(RIGHT_TEXT_SIZE);
        mRightText.setVisibility(INVISIBLE);
        LinearLayout.LayoutParams rightTextParams = new LinearLayout.LayoutParams(-2, -2);
        rightContainer.addView(mRightText, rightTextParams);
        mRightArrow = new QBImageView(getContext());
        mRightArrow.setScaleType(ImageView.ScaleType.CENTER);
        mRightArrow.setImageDrawable(TESResources.getDrawable("miniqb_setting_item_arrow"));
        // The arrow fills the container height, and the centre scale type keeps the drawable
        // unscaled in the middle.
        LinearLayout.LayoutParams arrowImageParams = new LinearLayout.LayoutParams(-2, -1);
        arrowImageParams.leftMargin = ARROW_MARGIN_LEFT;
        rightContainer.addView(mRightArrow, arrowImageParams);
    }

    /**
     * Acts only when the style changes; an unknown value is stored but changes no visibility.
     * Hidden parts use GONE so they stop taking space. For example, style 2 leaves only the right
     * text, as on a count row.
     */
    public void setStyle(int style) {
        if(style != this.mStyle) {
            this.mStyle = style;
            switch(this.mStyle) {
                case ITEM_RIGHT_STYLE_DEFAULT:
                    this.mSwitchButton.setVisibility(GONE);
                    this.mRightArrow.setVisibility(VISIBLE);
                    this.mRightText.setVisibility(GONE);
                    break;
                case ITEM_RIGHT_STYLE_SWITCH:
                    this.mSwitchButton.setVisibility(VISIBLE);
                    this.mRightArrow.setVisibility(GONE);
                    this.mRightText.setVisibility(GONE);
                    break;
                case ITEM_RIGHT_STYLE_TEXT:
                    this.mSwitchButton.setVisibility(GONE);
                    this.mRightArrow.setVisibility(GONE);
                    this.mRightText.setVisibility(VISIBLE);
                    break;
                case ITEM_RIGHT_STYLE_TEXT_WITH_ARROW:
                    this.mSwitchButton.setVisibility(GONE);
                    this.mRightArrow.setVisibility(VISIBLE);
                    this.mRightText.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * Only stores the flags and issues no invalidate, so a change made after the first draw shows
     * only when the row is next redrawn.
     */
    public void setBorderShow(boolean hasTop, boolean hasBottom) {
        this.mHasTopBorderLine = hasTop;
        this.mHasBottomBorderLine = hasBottom;
    }

    public void setLeftText(String text) {
        this.mLeftText.setText(text);
    }

    public void setRightText(String text) {
        this.mRightText.setText(text);
    }

    public void setHasBottomSeperator(boolean has) {
        this.mHasBottomSeperator = has;
    }

    public void setOnSwitchListener(QBSwitch.OnSwitchListener listener) {
        this.mOnSwitchListener = listener;
    }

    public void setSwitchState(boolean open) {
        this.mSwitchButton.initButton(open);
    }

    public void animateSwitchState() {
        this.mSwitchButton.startSwitch();
    }

    public void setSwitchBtnEnabled(boolean enable) {
        this.mSwitchButton.setEnabled(enable);
    }

    /**
     * Lines are drawn after super so they appear over the children and background. With height 96
     * px and width 1080 px, the separator runs from x = left padding to 1080 at y 95, the bottom
     * border runs the full width at y 95, and the top border sits at y 1. Separator and bottom
     * border share a y, so the border colour drawn later wins where both are on.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int itemWidth = this.getMeasuredWidth();
        int itemHeight = this.getMeasuredHeight();
        if(this.mHasBottomSeperator) {
            this.mPaint.setStrokeWidth((float) ITEM_SEPERATOR_HEIGHT);
            this.mPaint.setColor(ITEM_SEPERATOR_COLOR);
            canvas.drawLine((float)ITEM_CONTENT_PADDING_LEFT, (float)(itemHeight - ITEM_SEPERATOR_HEIGHT), (float)itemWidth, (float)(itemHeight - ITEM_SEPERATOR_HEIGHT), this.mPaint);
        }

        if(this.mHasBottomBorderLine) {
            this.mPaint.setStrokeWidth((float) SETTING_BORDER_HEIGHT);
            this.mPaint.setColor(SETTING_BORDER_COLOR);
            canvas.drawLine(0.0F, (float)(itemHeight - SETTING_BORDER_HEIGHT), (float)itemWidth, (float)(itemHeight - SETTING_BORDER_HEIGHT), this.mPaint);
        }

        if(this.mHasTopBorderLine) {
            this.mPaint.setStrokeWidth((float)SETTING_BORDER_HEIGHT);
            this.mPaint.setColor(SETTING_BORDER_COLOR);
            canvas.drawLine(0.0F, (float)SETTING_BORDER_HEIGHT, (float)itemWidth, (float)SETTING_BORDER_HEIGHT, this.mPaint);
        }

    }

    /**
     * Replaces the inner QBSwitch with this row as the source view, which the page relies on when
     * comparing against its item fields.
     */
    public void onSwitched(View siwtch, boolean current) {
        if(this.mOnSwitchListener != null) {
            this.mOnSwitchListener.onSwitched(this, current);
        }

    }
}
