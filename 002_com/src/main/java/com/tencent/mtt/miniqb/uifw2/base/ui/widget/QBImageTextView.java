/*
 * A linear layout that pairs a skinnable image view with a text view, side by side or stacked
 * according to a style fixed at construction. The style sets orientation and child order once, and
 * later decides which image margin setDistanceBetweenImageAndText sets. Image and text setters
 * forward to the two children. Top-right icon, press gradient and selected-background calls go to
 * the inherited resource manager, which draws its decorations after the children. Enabled, pressed
 * and selected state set on this view is copied to both children.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

/**
 * ImageTextView:<br>
 * 1.左图右文，右图左文，上图下文，下图上文四种模式<br>
 * 2.图片支持正常，按下，禁用3种状态<br>
 * 3.支持右上角显示红点或文字<br>
 */
public class QBImageTextView extends QBLinearLayout {

    //Image Text Style
    public static final int STYLE_LEFT_IAMGE_RIGHT_TEXT = 1;
    public static final int STYLE_RIGHT_IMAGE_LEFT_TEXT = 2;
    public static final int STYLE_TOP_IAMGE_BOTTOM_TEXT = 3;
    public static final int STYLE_BOTTOM_IMAGE_TOP_TEXT = 4;

    //TopRightIcon对齐方式
    public static final int TOP_RIGHT_ICON_ALIGN_CENTER = 0;
    public static final int TOP_RIGHT_ICON_ALIGN_RIGHT = 1;
    public static final int TOP_RIGHT_ICON_ALIGH_CENTER_LEFT = 2;
    public static final int TOP_RIGHT_ICON_ALIGH_CENTER_RIGHT = 3;

    /**
     * Integer.MAX_VALUE, passed for both margins by the shorter top-right-icon overloads.
     */
    public static final int INVALID_MARGIN = Integer.MAX_VALUE;

    /**
     * Public and created in the constructor, so callers can style each child directly as well as
     * through this class.
     */
    public QBImageView mQBImageView;
    public QBTextView mQBTextView;


    /**
     * Set once in the constructor; only the four STYLE_ values add children or set a margin.
     */
    protected int mStyle = STYLE_LEFT_IAMGE_RIGHT_TEXT;//图片位置方式
    private int mDistanceBetweenImageAndText = 0;

    public QBImageTextView(Context context) {
        this(context, STYLE_LEFT_IAMGE_RIGHT_TEXT);
    }

    public QBImageTextView(Context context, int style) {
        this(context, style, true);
    }

    public QBImageTextView(Context context, int style, boolean skin) {
        super(context, skin);
        // The layout centres its content in both directions.
        this.setGravity(Gravity.CENTER);
        ViewCompat.setDefaultLayotuDirection(this);

        mQBImageView = new QBImageView(context, skin);

        mQBTextView = new QBTextView(context, skin);
        mStyle = style;

        // Both children start with WRAP_CONTENT LinearLayout params; the cast in
        // setDistanceBetweenImageAndText relies on the image keeping this type.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mQBImageView.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mQBTextView.setLayoutParams(lp);

        //加入Views
        switch (style) {
            // Orientation and add order follow the style: for bottom-image style the text is added
            // first, then the image, in a vertical stack.
            case STYLE_BOTTOM_IMAGE_TOP_TEXT: {
                this.setOrientation(VERTICAL);
                this.addView(mQBTextView);
                this.addView(mQBImageView);
                break;
            }
            case STYLE_TOP_IAMGE_BOTTOM_TEXT: {
                this.setOrientation(VERTICAL);
                this.addView(mQBImageView);
                this.addView(mQBTextView);
                break;
            }
            case STYLE_RIGHT_IMAGE_LEFT_TEXT: {
                this.setOrientation(HORIZONTAL);
                this.addView(mQBTextView);
                this.addView(mQBImageView);
                break;
            }
            case STYLE_LEFT_IAMGE_RIGHT_TEXT: {//left image
                this.setOrientation(HORIZONTAL);
                this.addView(mQBImageView);
                this.addView(mQBTextView);
                break;
            }
            // An unrecognised style adds neither child and leaves the orientation unchanged.
            default:
                break;
        }
    }

    /**
     * 设置图片大小
     */
    public void setImageSize(int width, int height) {
        mQBImageView.setImageSize(width, height);
    }

    /**
     * 设置图片与文字之间的间距
     *
     * @param distance
     */
    public void setDistanceBetweenImageAndText(int distance) {
        // The distance becomes the margin on the side of the image that faces the text.
        mDistanceBetweenImageAndText = distance;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mQBImageView.getLayoutParams();

        // With distance 10 and STYLE_RIGHT_IMAGE_LEFT_TEXT the text comes first, so the image gets
        // leftMargin 10. Other margins keep their earlier values, and a style outside the four
        // changes none.
        switch (mStyle) {
            case STYLE_BOTTOM_IMAGE_TOP_TEXT: {
                params.topMargin = mDistanceBetweenImageAndText;
                break;
            }
            case STYLE_TOP_IAMGE_BOTTOM_TEXT: {
                params.bottomMargin = mDistanceBetweenImageAndText;
                break;
            }
            case STYLE_RIGHT_IMAGE_LEFT_TEXT: {
                params.leftMargin = mDistanceBetweenImageAndText;
                break;
            }
            case STYLE_LEFT_IAMGE_RIGHT_TEXT: {//left image
                params.rightMargin = mDistanceBetweenImageAndText;
                break;
            }
            default:
                break;
        }

        // Puts the modified params back on the image so the new margin applies at the next layout.
        updateViewLayout(mQBImageView, params);
    }


    public void setImageNormalIds(String backgroundNormalId) {
        setImageNormalIds(backgroundNormalId, QBViewResourceManager.UNDEFINED);
    }

    public void setImageNormalIds(String backgroundNormalId, String backgroundNormalColorId) {
        // Press and disable ids become UNDEFINED with disable alpha 0xff, fully opaque; each
        // image-id setter here ends in setImageNormalPressDisableIds.
        setImageNormalPressDisableIds(backgroundNormalId, backgroundNormalColorId,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, 0xff);
    }

    /**
     * 设置普通/按下图片
     */
    public void setImageNormalPressIds(String imageNormalId, String imageNormalColorId,
                                       String imagePressId, String imagePressColorId) {
        setImageNormalPressDisableIds(imageNormalId, imageNormalColorId,
                imagePressId, imagePressColorId,
                QBViewResourceManager.UNDEFINED, 0xff);
    }

    /**
     * 设置普通/按下/禁用图片ID
     */
    public void setImageNormalPressDisableIds(String imageNormalId, String imageNormalColorId,
                                              String imagePressId, String imagePressColorId, String imageDisableId, int imageDisableAlpha) {
        // All six values go to the image view unchanged.
        mQBImageView.setImageNormalPressDisableIds(imageNormalId, imageNormalColorId, imagePressId, imagePressColorId, imageDisableId, imageDisableAlpha);
    }

    /**
     * 设置图片
     *
     * @param drawable
     */
    public void setImageDrawable(Drawable drawable) {
        mQBImageView.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mQBImageView.setImageBitmap(bitmap);
    }


    public void setTextColorNormalIds(String textColorNormalId) {
        // Mirrors the image overloads: missing press and disable colors become UNDEFINED with
        // alpha 0xff.
        setTextColorNormalPressDisableIds(textColorNormalId, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, 0xff);
    }

    public void setTextColorNormalPressIds(String textColorNormalId, String textColorPressId) {
        setTextColorNormalPressDisableIds(textColorNormalId, textColorPressId,
                QBViewResourceManager.UNDEFINED, 0xff);
    }


    /**
     * 设置字体颜色id
     */
    public void setTextColorNormalPressDisableIds(String textcolorNormalId, String textcolorPresslId,
                                                  String textcolorDisableId, int textcolorDisableAlpha) {
        mQBTextView.setTextColorNormalPressDisableIds(textcolorNormalId, textcolorPresslId, textcolorDisableId, textcolorDisableAlpha);
    }


    /**
     * 改变Text内文字
     *
     * @param text
     */
    public void setText(CharSequence text) {
        mQBTextView.setText(text);
    }


    /**
     * 以px为单位设置字体Size
     *
     * @param size
     */
    public void setTextSize(float size) {
        // The size is raw pixels, not scaled as sp would be: 24 draws 24 px text on any screen.
        mQBTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 在右上角显示小红点
     *
     * @param needTopRightIcon
     */
    public void setNeedTopRightIcon(boolean needTopRightIcon) {
        // Passes a null text; what the icon shows then is up to the resource manager.
        setNeedTopRightIcon(needTopRightIcon, null);
    }

    /**
     * 右上角显示文字
     *
     * @see #setNeedTopRightIcon(boolean)
     */
    public void setNeedTopRightIcon(boolean needTopRightIcon, String text) {
        // Both margins get INVALID_MARGIN, and the next overload sets the alignment to
        // TOP_RIGHT_ICON_ALIGN_RIGHT.
        setNeedtopRightIcon(needTopRightIcon, text, INVALID_MARGIN, INVALID_MARGIN);
    }

    public void setNeedtopRightIcon(boolean neetdTopRightIcon,
                                    String text, int topMargin, int rightMargin) {
        setNeedtopRightIcon(neetdTopRightIcon, text, topMargin, rightMargin, TOP_RIGHT_ICON_ALIGN_RIGHT);
    }

    public void setNeedtopRightIcon(boolean neetdTopRightIcon,
                                    String text, int topMargin, int rightMargin, int alignMode) {
        // The icon settings are held by the resource manager inherited from QBLinearLayout, not by
        // this class.
        mQBViewResourceManager.setNeedtopRightIcon(neetdTopRightIcon, text, topMargin, rightMargin, alignMode);
    }


    /**
     * 设置TopRightIcon，可指定图标类型
     *
     * @param neetdTopRightIcon
     * @param text
     * @param topMargin
     * @param rightMargin
     * @param iconType
     */
    public void setNeedtopRightIcon(boolean neetdTopRightIcon, String text, int topMargin, int rightMargin,
                                    int alignMode, byte iconType) {
        // Same delegation, with the icon type byte passed through unchanged.
        mQBViewResourceManager.setNeedtopRightIcon(neetdTopRightIcon, text, topMargin, rightMargin, alignMode, iconType);
    }

    /**
     * 设置按下渐变效果
     *
     * @param enable
     */
    public void enablePressGradient(boolean enable) {
        mQBViewResourceManager.enablePressGradient(enable);
    }

    /**
     * 用来绘制topRightIcon
     *
     * @param canvas
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children are drawn, so the top-right icon appears above the image and
        // text.
        mQBViewResourceManager.drawDecorations(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This view's state is set first, then the same value goes to both children, so their
        // state-based images and text colors follow the container; setPressed and setSelected
        // below do the same.
        super.setEnabled(enabled);

        mQBImageView.setEnabled(enabled);
        mQBTextView.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        mQBImageView.setPressed(pressed);
        mQBTextView.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        mQBImageView.setSelected(selected);
        mQBTextView.setSelected(selected);
    }

    public void deleteSelectedBg() {
        // Delegated to the inherited resource manager.
        mQBViewResourceManager.deleteSelectedBg();
    }
}
