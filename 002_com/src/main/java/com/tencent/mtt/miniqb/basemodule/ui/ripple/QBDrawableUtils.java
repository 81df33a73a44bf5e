/*
 * Builds GradientDrawable backgrounds: solid or outlined rectangles with right or rounded corners,
 * and filled or outlined ovals. Every public method passes its arguments to one of two private
 * builders, getRectDrawable or getOvalDrawable, supplying defaults for what it leaves out: corner
 * radius 0 for right angles, stroke width 0 for solid shapes, and a transparent fill for
 * outline-only shapes. Each call returns a new drawable, and no mutable state is shared between
 * calls.
 */
package com.tencent.mtt.miniqb.basemodule.ui.ripple;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 一些比较简单的drawable创建。
 *
 * 1. 矩形框，圆角
 * 2. 椭圆框，圆
 */
public class QBDrawableUtils {

    /** 创建drawable时，圆角标准值 */
    public static final int STANDDARD_CORNER_RADIUS = 15;

    /** 最基本的drawable */
    private static Drawable getOvalDrawable( int ringRadius , int ringThickness
            , int ringColor , int insideRingColor ) {
        GradientDrawable gradientDrawable = null;

        gradientDrawable = new GradientDrawable();
        // mutate() gives this drawable its own state, so the stroke, colour and size set below do
        // not reach other drawables built from the same constant state.
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.mutate();
        // A negative thickness is clamped to 0 (for example -3 becomes 0), which draws no outline.
        gradientDrawable.setStroke(Math.max(ringThickness, 0), ringColor);
        gradientDrawable.setColor(insideRingColor);
        // ringRadius is used as both the intrinsic width and height, so a value of 20 gives a
        // 20x20 intrinsic size: the value acts as the full size of the oval, not half of it.
        gradientDrawable.setSize(ringRadius, ringRadius);

        return gradientDrawable;
    }

    private static Drawable getRectDrawable( int ringWidth , int ringHeight
            , int ringThickness , int ringCornerRadius
            , int ringColor , int insideRingColor ) {
        GradientDrawable gradientDrawable = null;

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.mutate();
        gradientDrawable.setStroke(Math.max(ringThickness, 0), ringColor);
        gradientDrawable.setColor(insideRingColor);
        // A radius of 0 gives square corners, which is what the right-angle variants below rely
        // on.
        gradientDrawable.setCornerRadius(ringCornerRadius);
        // This only sets the intrinsic size; the drawn area follows the bounds the host view
        // assigns.
        gradientDrawable.setSize(ringWidth, ringHeight);

        return gradientDrawable;
    }

    ////////////////////////////////////////////////////////////
    /** 创建一个矩形框区域 */
    public static Drawable getRightAngleRectDrawable(int rectWidth, int rectHeight, int rectColor) {
        // With stroke 0 and the same colour for outline and fill, the result is a solid rectangle
        // of rectColor.
        return getRectDrawable(rectWidth, rectHeight, 0, 0
                , rectColor, rectColor);
    }

    /** 创建一个圆角矩形框区域 */
    public static Drawable getRoundAngleRectDrawable(int rectWidth, int rectHeight, int rectCornerRadius, int rectColor) {
        return getRectDrawable(rectWidth, rectHeight, 0, rectCornerRadius
                , rectColor, rectColor);
    }

    ////////////////////////////////////////////////////////////
    /** 创建一个有色的圆角矩形框 */
    public static Drawable getRoundAngleRingDrawable( int ringWidth , int ringHeight
            , int ringThickness , int ringCornerRadius
            , int ringColor , int insideRingColor ) {
        return getRectDrawable(ringWidth, ringHeight, ringThickness, ringCornerRadius
                , ringColor, insideRingColor);
    }

    /** 创建透明背景圆角矩形框 */
    public static Drawable getRoundAngleRingDrawble( int ringWidth, int ringHeight
            , int ringThickness , int ringCornerRadius
            , int ringColor ) {
        // The transparent fill leaves only the outline of ringThickness visible.
        return getRectDrawable(ringWidth, ringHeight, ringThickness, ringCornerRadius
                , ringColor, Color.TRANSPARENT);
    }

    /** 创建一个有色的矩形框 */
    public static Drawable getRightAngleRingDrawable( int ringWidth , int ringHeight
            , int ringThickness
            , int ringColor , int insideRingColor ) {
        return getRectDrawable(ringWidth, ringHeight, ringThickness, 0
                , ringColor, insideRingColor);
    }
    /** 创建透明背景矩形框 */
    public static Drawable getRightAngleRingDrawable( int ringWidth, int ringHeight
            , int ringThickness
            , int ringColor ) {
        return getRectDrawable(ringWidth, ringHeight, ringThickness, 0
                , ringColor, Color.TRANSPARENT);
    }

    ////////////////////////////////////////////////////////////
    /** 创建带框的圆 */
    public static Drawable getOvalRingDrawable( int ringRadius, int ringThickness, int ringColor ) {
        return getOvalDrawable(ringRadius, ringThickness, ringColor, Color.TRANSPARENT);
    }

    /** 创建圆 */
    public static Drawable getOvalRingDrawable( int ringRadius, int ringThickness, int ringColor
            , int insideRingColor ) {
        return getOvalDrawable(ringRadius, ringThickness, ringColor, insideRingColor);
    }

    public static Drawable getOvalDrawable( int radius, int insideRingColor ) {
        // The stroke width is 0, so the transparent stroke colour draws nothing and the result is
        // a solid circle of insideRingColor.
        return getOvalDrawable(radius, 0, Color.TRANSPARENT , insideRingColor);
    }
}
