/*
 * Names resource keys as string constants in nested drawable, color and string classes, so code
 * writes UIResourceDefine.drawable.x in the style of Android's R classes. Each field is a
 * compile-time constant, so javac copies the value into callers and a changed value needs those
 * callers rebuilt. The value, not the field name, is the key callers pass on, and several values
 * drop or change the field's prefix.
 */
package com.tencent.mtt.miniqb.uifw2.base.resource;

/**
 * Final and holding only static nested classes, so it serves purely as a namespace.
 */
public final class UIResourceDefine {
    /**
     * Image keys. Most come as a normal key plus a _press variant, and under theme icons
     * common_input_btn_clear_fg_normal maps to the value x5_midpage_title_close_normal, so that
     * lookup uses a name unrelated to the field.
     */
    public static class drawable {
        //hollow button bg
        public static final String uifw_hollow_blue_button_bg = "uifw_hollow_blue_button_bg";
        /**
         * Grey, yellow, green and red mirror the blue key above; only blue, grey, yellow and green
         * get a press key below.
         */
        public static final String uifw_hollow_grey_button_bg = "uifw_hollow_grey_button_bg";
        public static final String uifw_hollow_yellow_button_bg = "uifw_hollow_yellow_button_bg";
        public static final String uifw_hollow_green_button_bg = "uifw_hollow_green_button_bg";
        public static final String uifw_hollow_red_button_bg = "uifw_hollow_red_button_bg";
        public static final String uifw_hollow_blue_button_press_bg = "uifw_hollow_blue_button_press_bg";
        public static final String uifw_hollow_yellow_button_press_bg = "uifw_hollow_yellow_button_press_bg";
        public static final String uifw_hollow_grey_button_press_bg = "uifw_hollow_grey_button_press_bg";
        public static final String uifw_hollow_green_button_press_bg = "uifw_hollow_green_button_press_bg";
        /**
         * Blue alone also has a progress foreground key.
         */
        public static final String uifw_hollow_blue_button_progress_fg = "uifw_hollow_blue_button_progress_fg";


        //列表刷新箭头图标
        public static final String uifw_recycler_refresh_progress = "uifw_recycler_refresh_progress";
        /**
         * Fail and success follow the progress key above, giving three refresh states.
         */
        public static final String uifw_recycler_refresh_fail = "uifw_recycler_refresh_fail";
        public static final String uifw_recycler_refresh_suc = "uifw_recycler_refresh_suc";
        /**
         * The _stroke key is the same value with a suffix added, so both are looked up separately.
         */
        public static final String uifw_menu_intercalate_right_prompt = "uifw_menu_intercalate_right_prompt";
        public static final String uifw_menu_intercalate_right_prompt_stroke = "uifw_menu_intercalate_right_prompt_stroke";

        //theme icons
        public static final String common_input_btn_clear_fg_normal = "x5_midpage_title_close_normal";
        /**
         * Value equals the field name and carries no uifw_ prefix.
         */
        public static final String theme_item_bg_normal = "theme_item_bg_normal";
        public static final String uifw_theme_indicator_checked_fg_normal = "uifw_theme_indicator_checked_fg_normal";
        public static final String uifw_theme_indicator_unchecked_fg_normal = "uifw_theme_indicator_unchecked_fg_normal";
        public static final String uifw_theme_radiobutton_on_fg = "uifw_theme_radiobutton_on_fg";
        /**
         * The value drops the field's uifw_ prefix, giving theme_icon_new_bkg_normal, while the
         * stroke key on the next line keeps it, so the two keys don't share a stem.
         */
        public static final String uifw_theme_icon_new_bkg_normal = "theme_icon_new_bkg_normal";
        public static final String uifw_theme_icon_new_bkg_normal_stroke = "uifw_theme_icon_new_bkg_normal_stroke";

        public static final String uifw_theme_checkbox_off_fg_normal = "uifw_theme_checkbox_off_fg_normal";
        public static final String uifw_theme_checkbox_on_fg_normal = "uifw_theme_checkbox_on_fg_normal";
        /**
         * Vertical keeps uifw_ in its value; horizontal on the next line drops it, so its key is
         * theme_scrollbar_horizontal_fg_normal.
         */
        public static final String uifw_theme_scrollbar_vertical_fg_normal = "uifw_theme_scrollbar_vertical_fg_normal";
        public static final String uifw_theme_scrollbar_horizontal_fg_normal = "theme_scrollbar_horizontal_fg_normal";
        /**
         * The x5_-prefixed keys here and in the next three lines use the same text as value and
         * name.
         */
        public static final String x5_text_select_holder = "x5_text_select_holder";
        public static final String x5_midpage_download_btn_progress_bg = "x5_midpage_download_btn_progress_bg";
        public static final String x5_midpage_download_btn_press_bg = "x5_midpage_download_btn_press_bg";
        public static final String x5_midpage_uifw_hollow_blue_button_press_bg = "x5_midpage_uifw_hollow_blue_button_press_bg";
        /**
         * Three keys for one switch: front, button and background.
         */
        public static final String uifw_theme_setting_switch_front_normal = "uifw_theme_setting_switch_front_normal";
        public static final String uifw_theme_setting_switch_btn_normal = "uifw_theme_setting_switch_btn_normal";
        public static final String uifw_theme_setting_switch_bkg_normal = "uifw_theme_setting_switch_bkg_normal";
        public static final String uifw_fast_scroller = "uifw_fast_scroller";

        //theme styled button bkg
        public static final String uifw_theme_styledbtn_bg_disable = "uifw_theme_styledbtn_bg_disable";
        /**
         * Pressed pairs with the disable key above; there is no normal key in this group.
         */
        public static final String uifw_theme_styledbtn_bg_pressed = "uifw_theme_styledbtn_bg_pressed";

        /**
         * Card list items have four positions, top, mid, bottom and full, each with a normal key
         * and a _press key, eight keys in all.
         */
        public static final String uifw_card_recycler_item_top_bg = "uifw_card_recycler_item_top_bg";
        public static final String uifw_card_recycler_item_top_bg_press = "uifw_card_recycler_item_top_bg_press";
        public static final String uifw_card_recycler_item_mid_bg = "uifw_card_recycler_item_mid_bg";
        public static final String uifw_card_recycler_item_mid_bg_press = "uifw_card_recycler_item_mid_bg_press";
        public static final String uifw_card_recycler_item_bottom_bg = "uifw_card_recycler_item_bottom_bg";
        public static final String uifw_card_recycler_item_bottom_bg_press = "uifw_card_recycler_item_bottom_bg_press";
        public static final String uifw_card_recycler_item_full_bg = "uifw_card_recycler_item_full_bg";
        public static final String uifw_card_recycler_item_full_bg_press = "uifw_card_recycler_item_full_bg_press";
        /**
         * Field uifw_focus_background looks up the short key focus_bg.
         */
        public static final String uifw_focus_background = "focus_bg";

    }

    /**
     * Color keys. Values of the uifw_theme_common_color_ fields drop uifw_, so
     * uifw_theme_common_color_a1 looks up theme_common_color_a1.
     */
    public static class color {
        //theme color
        public static final String theme_list_water_mark_color = "theme_list_water_mark_color";
        public static final String uifw_theme_recyclerview_refresh_text_color = "uifw_theme_recyclerview_refresh_text_color";
        /**
         * Stored among colors beside the watermark color key, with value equal to its name.
         */
        public static final String theme_list_water_mark_alpha = "theme_list_water_mark_alpha";
        public static final String theme_edittext_selected_bkg = "theme_edittext_selected_bkg";
        /**
         * The common palette runs a1 to a5 here, b1 to b6 next and c1 to c5 after that; c7, c8,
         * b7, b8 and d1, d2, d3, d4, d6 come further down.
         */
        public static final String uifw_theme_common_color_a1 = "theme_common_color_a1";
        public static final String uifw_theme_common_color_a2 = "theme_common_color_a2";
        public static final String uifw_theme_common_color_a3 = "theme_common_color_a3";
        public static final String uifw_theme_common_color_a4 = "theme_common_color_a4";
        public static final String uifw_theme_common_color_a5 = "theme_common_color_a5";
        public static final String uifw_theme_common_color_b1 = "theme_common_color_b1";
        public static final String uifw_theme_common_color_b2 = "theme_common_color_b2";
        public static final String uifw_theme_common_color_b3 = "theme_common_color_b3";
        public static final String uifw_theme_common_color_b4 = "theme_common_color_b4";
        public static final String uifw_theme_common_color_b5 = "theme_common_color_b5";
        public static final String uifw_theme_common_color_b6 = "theme_common_color_b6";
        public static final String uifw_theme_common_color_c1 = "theme_common_color_c1";
        public static final String uifw_theme_common_color_c2 = "theme_common_color_c2";
        public static final String uifw_theme_common_color_c3 = "theme_common_color_c3";
        public static final String uifw_theme_common_color_c4 = "theme_common_color_c4";
        public static final String uifw_theme_common_color_c5 = "theme_common_color_c5";
        /**
         * Transparent and black carry no prefix in name or value.
         */
        public static final String theme_common_color_transparent = "theme_common_color_transparent";
        public static final String theme_common_color_black = "theme_common_color_black";
        public static final String uifw_theme_common_color_c7 = "theme_common_color_c7";
        public static final String uifw_theme_common_color_c8 = "theme_common_color_c8";
        public static final String uifw_theme_common_color_b7 = "theme_common_color_b7";
        public static final String uifw_theme_common_color_b8 = "theme_common_color_b8";
        public static final String uifw_theme_common_color_d1 = "theme_common_color_d1";
        public static final String uifw_theme_common_color_d2 = "theme_common_color_d2";
        /**
         * Unlike uifw_theme_common_color_d2 on the line above, this x5_midpage_ variant keeps its
         * full name as its value.
         */
        public static final String x5_midpage_theme_common_color_d2 = "x5_midpage_theme_common_color_d2";
        public static final String uifw_theme_common_color_d3 = "theme_common_color_d3";
        public static final String uifw_theme_common_color_d4 = "theme_common_color_d4";
        public static final String uifw_theme_common_color_d6 = "theme_common_color_d6";
        /**
         * List item background normal and pressed keys; both values drop uifw_.
         */
        public static final String uifw_theme_list_item_bg_normal = "theme_list_item_bg_normal";
        public static final String uifw_theme_list_item_bg_pressed = "theme_list_item_bg_pressed";

        /**
         * One of several refresh-ball keys; the rest, with header, colored and background
         * variants, sit near the end of this class.
         */
        public static final String uifw_theme_refresh_ball_loading = "uifw_theme_refresh_ball_loading";

        public static final String theme_common_color_bg = "theme_common_color_bg";
        public static final String theme_color_divider = "theme_color_divider";
        public static final String theme_toolbar_item_pressed = "theme_toolbar_item_pressed";
        public static final String common_input_text_color = "common_input_text_color";
        public static final String input_hint_text = "input_hint_text";
        public static final String edit_select_copy_text = "edit_select_copy_text";
        /**
         * The reader_ keys keep their names as values.
         */
        public static final String reader_theme_common_color_a1 = "reader_theme_common_color_a1";
        public static final String reader_theme_common_color_b1 = "reader_theme_common_color_b1";
        public static final String reader_titlebar_back_mask_pressed = "reader_titlebar_back_mask_pressed";
        public static final String reader_theme_common_color_a4 = "reader_theme_common_color_a4";
        public static final String theme_suggest_edittext_bg = "theme_suggest_edittext_bg";
        public static final String theme_home_feeds_qb_color_b1 = "theme_home_feeds_qb_color_b1";
        public static final String theme_color_setting_item_explain_text = "theme_color_setting_item_explain_text";
        public static final String uifw_focus_ui_focused_color = "uifw_focus_ui_focused_color";
        public static final String miniqb_function_page_bg_color = "miniqb_function_page_bg_color";
        public static final String theme_dialog_btn_pressed = "theme_dialog_btn_pressed";

        /**
         * In this class, hollow-button text colors exist for grey, yellow and green.
         */
        public static final String uifw_hollow_grey_button_text_color_normal = "uifw_hollow_grey_button_text_color_normal";
        public static final String uifw_hollow_yellow_button_text_color_normal = "uifw_hollow_yellow_button_text_color_normal";
        public static final String uifw_hollow_green_button_text_color_normal = "uifw_hollow_green_button_text_color_normal";
        /**
         * Annulus progress button: a background plus ongong and paused foregrounds; callers must
         * use the spelling ongong exactly, since the value is the key.
         */
        public static final String uifw_annulus_progress_button_bg = "uifw_annulus_progress_button_bg";
        public static final String uifw_annulus_progress_button_ongong_fg = "uifw_annulus_progress_button_ongong_fg";
        public static final String uifw_annulus_progress_button_paused_fg = "uifw_annulus_progress_button_paused_fg";

        /**
         * Value drops uifw_, so the key is new_icon_text_color.
         */
        public static final String uifw_new_icon_text_color = "new_icon_text_color";
        public static final String reader_unsupport_progress_bar_green_color = "reader_unsupport_progress_bar_green_color";
        public static final String uifw_theme_refresh_ball_loading_header = "uifw_theme_refresh_ball_loading_header";
        public static final String uifw_theme_refresh_ball_yellow = "uifw_theme_refresh_ball_yellow";
        public static final String uifw_theme_refresh_ball_red = "uifw_theme_refresh_ball_red";
        public static final String uifw_theme_refresh_ball_green = "uifw_theme_refresh_ball_green";
        public static final String uifw_theme_refresh_bg = "uifw_theme_refresh_bg";
        public static final String uifw_theme_refresh_tips_bg = "uifw_theme_refresh_tips_bg";
        /**
         * The _native keys repeat the refresh background and tips background keys above with a
         * suffix.
         */
        public static final String uifw_theme_refresh_bg_native = "uifw_theme_refresh_bg_native";
        public static final String uifw_theme_refresh_tips_bg_native = "uifw_theme_refresh_tips_bg_native";
    }

    /**
     * Text keys; in this class every value equals its field name.
     */
    public static class string {
        public static final String uifw_oom_tip = "uifw_oom_tip";
        public static final String uifw_app_name = "uifw_app_name";
        /**
         * Pull-down refresh text for five states: pull, release, suc, fail and ing.
         */
        public static final String uifw_recycler_pull_down_refresh_pull = "uifw_recycler_pull_down_refresh_pull";
        public static final String uifw_recycler_pull_down_refresh_release = "uifw_recycler_pull_down_refresh_release";
        public static final String uifw_recycler_pull_down_refresh_suc = "uifw_recycler_pull_down_refresh_suc";
        public static final String uifw_recycler_pull_down_refresh_fail = "uifw_recycler_pull_down_refresh_fail";
        public static final String uifw_recycler_pull_down_refresh_ing = "uifw_recycler_pull_down_refresh_ing";
        /**
         * List-item loading texts: loading, finish with number1 and number2 variants,
         * clickbackwards, error with network variants, retry and pullup.
         */
        public static final String uifw_recycler_list_item_loading = "uifw_recycler_list_item_loading";
        public static final String uifw_recycler_list_item_loading_finish = "uifw_recycler_list_item_loading_finish";
        public static final String uifw_recycler_list_item_loading_finish_number1 = "uifw_recycler_list_item_loading_finish_number1";
        public static final String uifw_recycler_list_item_loading_finish_number2 = "uifw_recycler_list_item_loading_finish_number2";
        public static final String uifw_recycler_list_item_loading_clickbackwards = "uifw_recycler_list_item_loading_clickbackwards";
        public static final String uifw_recycler_list_item_loading_error = "uifw_recycler_list_item_loading_error";
        public static final String uifw_recycler_list_item_loading_error_networkerror = "uifw_recycler_list_item_loading_error_networkerror";
        public static final String uifw_recycler_list_item_loading_error_networkdisconnected = "uifw_recycler_list_item_loading_error_networkdisconnected";
        public static final String uifw_recycler_list_item_loading_retry = "uifw_recycler_list_item_loading_retry";
        public static final String uifw_recycler_list_item_loading_pullup = "uifw_recycler_list_item_loading_pullup";
        public static final String uifw_recycler_list_item_delete = "uifw_recycler_list_item_delete";

        /**
         * ok has no prefix at all, unlike the other keys.
         */
        public static final String ok = "ok";
        public static final String reader_cancel_loading = "reader_cancel_loading";
    }

    ;
}
