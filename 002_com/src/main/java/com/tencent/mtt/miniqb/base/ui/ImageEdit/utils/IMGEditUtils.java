/*
 * Maps the eight palette colours to drawable resource names and builds colour buttons whose
 * backgrounds come from TESResources. getResourceString picks a name for an ARGB value, adding the
 * focus suffix when activated. addColorButton creates an ImageView sized in dp and hands that name
 * to setTesResourcesBackground, which falls back to a plain colour when no drawable is found.
 * setBackgroundDrawable chooses the background API by SDK level.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class IMGEditUtils {
    /**
     * Resource names for each palette colour; the activated variant of each is the same name
     * followed by FOCUS.
     */
    public static final String RES_ID_WHILE     = "x5_image_color_white";
    public static final String RES_ID_BLACK     = "x5_image_color_black";
    public static final String RES_ID_BLUE      = "x5_image_color_blue";
    public static final String RES_ID_GREEN     = "x5_image_color_green";
    public static final String RES_ID_PINK      = "x5_image_color_pink";
    public static final String RES_ID_PURPLE    = "x5_image_color_purple";
    public static final String RES_ID_RED       = "x5_image_color_red";
    public static final String RES_ID_YELLOW    = "x5_image_color_yellow";
    public static final String RES_ID_UNDO      = "x5_image_undo";
    /**
     * ARGB values that getResourceString matches against; each maps to exactly one resource name
     * above.
     */
    public static final int WHITE   = 0xffffffff;
    public static final int BLACK   = 0xff2b2b2b;
    public static final int BLUE    = 0xff1a9bff;
    public static final int GREEN   = 0xff10e317;
    public static final int PINK     = 0xfffa05f1;
    public static final int PURPLE  = 0xff8408fb;
    public static final int RED     = 0xfffd1b10;
    public static final int YELLOW  = 0xfffef701;
    public static final String FOCUS = "_focus";

    /**
     * Returns the base name for c, or base plus FOCUS when activated; for example BLUE with
     * activated true gives x5_image_color_blue_focus. A value not in the palette falls back to the
     * white name without the suffix, even when activated is true.
     */
    public static String getResourceString(int c, boolean activated) {
        String RES_ID = IMGEditUtils.RES_ID_WHILE;
        switch (c) {
            case WHITE:
                RES_ID = activated ? RES_ID_WHILE + FOCUS : RES_ID_WHILE;
                break;
            case BLACK:
                RES_ID = activated ? RES_ID_BLACK + FOCUS : RES_ID_BLACK;
                break;
            case BLUE:
                RES_ID = activated ? RES_ID_BLUE + FOCUS : RES_ID_BLUE;
                break;
            case GREEN:
                RES_ID = activated ? RES_ID_GREEN + FOCUS : RES_ID_GREEN;
                break;
            case PINK:
                RES_ID = activated ? RES_ID_PINK + FOCUS : RES_ID_PINK;
                break;
            case PURPLE:
                RES_ID = activated ? RES_ID_PURPLE + FOCUS : RES_ID_PURPLE;
                break;
            case RED:
                RES_ID = activated ? RES_ID_RED + FOCUS : RES_ID_RED;
                break;
            case YELLOW:
                RES_ID = activated ? RES_ID_YELLOW + FOCUS : RES_ID_YELLOW;
                break;
            default:
                RES_ID = IMGEditUtils.RES_ID_WHILE;
                break;
        }
        return RES_ID;
    }

    /**
     * width and height are in dp and go through dp2px; defaultcolor is only used when resId yields
     * no drawable, and the finished button is added to parent and returned.
     */
    public static ImageView addColorButton(Context context, int defaultcolor, int id, int width, int height, String resId, ViewGroup parent, View.OnClickListener listener) {
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setId(id);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                MidPageUtils.dp2px(width), MidPageUtils.dp2px(height));
        setTesResourcesBackground(button, resId,defaultcolor);
        parent.addView(button, LP);
        return button;
    }
    /**
     * Looks up resId through TESResources; a null drawable means a solid defaultcolor background
     * instead. Any exception from the lookup or the setters is caught and ignored, leaving the
     * background as it was.
     */
    @SuppressLint("NewApi")
    public static void setTesResourcesBackground(View view, String resId, int defaultcolor) {
        try {
            Drawable res = TESResources.getDrawable(resId);
            if (res != null) {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable; this split is why the NewApi lint warning is suppressed.
                if (android.os.Build.VERSION.SDK_INT < 16) {
                    view.setBackgroundDrawable(res);
                } else {
                    view.setBackground(res);
                }
            } else {
                view.setBackgroundColor(defaultcolor);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Same SDK-level split as setTesResourcesBackground, but without a fallback colour or
     * exception handling; d is set as given.
     */
    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View view, Drawable d) {
        if (android.os.Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(d);
        } else {
            view.setBackground(d);
        }
    }
}
