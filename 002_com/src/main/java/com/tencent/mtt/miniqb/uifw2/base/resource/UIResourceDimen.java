/*
 * Converts density-independent sizes to pixels and holds the UI kit's fixed pixel dimensions.
 * dip2px reads the current display density on every call. The nested dimen class looks up each
 * named dimension once, through TESResources, when the JVM first initializes that nested class.
 * TESResources therefore has to be ready before either one is first used.
 */
package com.tencent.mtt.miniqb.uifw2.base.resource;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/**
 * Dimensions of the UI kit, in pixels: dip2px from the display density, the named ones read by
 * name through TESResources when this class is first used (after boot).
 */
public final class UIResourceDimen {
    /**
     * Multiplies by the density and adds 0.5 before the int cast, which rounds positive results to
     * the nearest pixel: 6 dip at density 2.75 gives 16.5 + 0.5 = 17.0, so 17 px.
     */
    public static int dip2px(float dip) {
        float density = TESResources.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * This class is initialized separately from the outer one, so calling dip2px does not run
     * these lookups; only the first read of a dimen field does. The values are static finals, so
     * they keep what they were at that moment for the life of the class loader, even if the
     * resources or the density change later. If any lookup throws, class initialization fails and
     * every later read of a field here fails as well.
     */
    public static final class dimen {
        public static final int bottom_sheet_max_height = TESResources.getDimensionPixelSize("bottom_sheet_max_height");
        public static final int uifw_control_switch_btn_button_width = TESResources.getDimensionPixelSize("uifw_control_switch_btn_button_width");
        public static final int uifw_control_switch_btn_height = TESResources.getDimensionPixelSize("uifw_control_switch_btn_height");
        public static final int uifw_control_switch_btn_width = TESResources.getDimensionPixelSize("uifw_control_switch_btn_width");
        public static final int uifw_listitem_contentbase_marginTopandBottom = TESResources.getDimensionPixelSize("uifw_listitem_contentbase_marginTopandBottom");
        public static final int uifw_listitem_contentbase_marginleftandright = TESResources.getDimensionPixelSize("uifw_listitem_contentbase_marginleftandright");
        public static final int uifw_menu_updateicon_right_margin = TESResources.getDimensionPixelSize("uifw_menu_updateicon_right_margin");
        public static final int uifw_menu_updateicon_top_margin = TESResources.getDimensionPixelSize("uifw_menu_updateicon_top_margin");
        public static final int uifw_radio_btn_height = TESResources.getDimensionPixelSize("uifw_radio_btn_height");
        public static final int uifw_radio_btn_maigin = TESResources.getDimensionPixelSize("uifw_radio_btn_maigin");
        public static final int uifw_radio_btn_text_left_maigin = TESResources.getDimensionPixelSize("uifw_radio_btn_text_left_maigin");
        public static final int uifw_radio_btn_two_line_height = TESResources.getDimensionPixelSize("uifw_radio_btn_two_line_height");
        public static final int uifw_recycler_refresh_icon_distance_between_icon_text = TESResources.getDimensionPixelSize("uifw_recycler_refresh_icon_distance_between_icon_text");
        public static final int uifw_recycler_refresh_text_height = TESResources.getDimensionPixelSize("uifw_recycler_refresh_text_height");
        public static final int uifw_style_btn_hollow_padding = TESResources.getDimensionPixelSize("uifw_style_btn_hollow_padding");
        public static final int uifw_text_paint_offset_y = TESResources.getDimensionPixelSize("uifw_text_paint_offset_y");
        public static final int uifw_textsize_10 = TESResources.getDimensionPixelSize("uifw_textsize_10");
        public static final int uifw_textsize_12 = TESResources.getDimensionPixelSize("uifw_textsize_12");
        public static final int uifw_textsize_14 = TESResources.getDimensionPixelSize("uifw_textsize_14");
        public static final int uifw_textsize_16 = TESResources.getDimensionPixelSize("uifw_textsize_16");
        public static final int uifw_textsize_18 = TESResources.getDimensionPixelSize("uifw_textsize_18");
    }
}
