package com.tencent.tmf.keyboard;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int popup_dismiss_anim = 2130772016;
        public static final int popup_show_anim = 2130772017;

        private anim() {
        }
    }

    public static final class attr {
        public static final int borderColor = 2130772060;
        public static final int borderCorner = 2130772061;
        public static final int borderFillColor = 2130772062;
        public static final int border_width = 2130772064;
        public static final int contentKeyNormalColor = 2130772164;
        public static final int contentKeyNormalDrawable = 2130772165;
        public static final int contentKeyPressColor = 2130772166;
        public static final int contentKeyPressDrawable = 2130772167;
        public static final int dotColor = 2130772193;
        public static final int dotRadius = 2130772194;
        public static final int drawBorder = 2130772195;
        public static final int drawableResizeThreshold = 2130772199;
        public static final int enterKeyNormalColor = 2130772215;
        public static final int enterKeyNormalDrawable = 2130772216;
        public static final int enterKeyPressColor = 2130772217;
        public static final int enterKeyPressDrawable = 2130772218;
        public static final int fnKeyNormalColor = 2130772246;
        public static final int fnKeyNormalDrawable = 2130772247;
        public static final int fnKeyPressColor = 2130772248;
        public static final int fnKeyPressDrawable = 2130772249;
        public static final int focusBorderColor = 2130772250;
        public static final int focusBorderFillColor = 2130772251;
        public static final int focusStateTextColor = 2130772252;
        public static final int hidePlainText = 2130772277;
        public static final int hideRadiusSide = 2130772278;
        public static final int horizontalGap = 2130772286;
        public static final int layerColor = 2130772321;
        public static final int layerNormalStateElevation = 2130772322;
        public static final int layerPressStateElevation = 2130772323;
        public static final int normalStateTextColor = 2130772442;
        public static final int textGap = 2130772866;
        public static final int textLength = 2130772868;
        public static final int textWidth = 2130772871;
        public static final int text_size = 2130772872;
        public static final int verticalGap = 2130772947;

        private attr() {
        }
    }

    public static final class color {
        public static final int default_border_color = 2131034197;
        public static final int default_border_fill_color = 2131034198;
        public static final int default_content_key_normal_color = 2131034199;
        public static final int default_content_key_press_color = 2131034200;
        public static final int default_dot_normal_state_color = 2131034201;
        public static final int default_enter_key_normal_color = 2131034202;
        public static final int default_enter_key_normal_from_color = 2131034203;
        public static final int default_enter_key_normal_state_text_color = 2131034204;
        public static final int default_enter_key_normal_to_color = 2131034205;
        public static final int default_enter_key_press_color = 2131034206;
        public static final int default_enter_key_press_from_color = 2131034207;
        public static final int default_enter_key_press_state_text_color = 2131034208;
        public static final int default_enter_key_press_to_color = 2131034209;
        public static final int default_fn_key_normal_color = 2131034210;
        public static final int default_fn_key_press_color = 2131034211;
        public static final int default_focus_border_color = 2131034212;
        public static final int default_focus_border_fill_color = 2131034213;
        public static final int default_key_layer_color = 2131034214;
        public static final int default_key_normal_state_text_color = 2131034215;
        public static final int default_key_press_state_text_color = 2131034216;
        public static final int default_keyboard_view_background = 2131034217;
        public static final int default_text_color = 2131034218;
        public static final int transparent = 2131034399;
        public static final int white = 2131034403;

        private color() {
        }
    }

    public static final class dimen {
        public static final int default_border_corner = 2131099743;
        public static final int default_border_width = 2131099744;
        public static final int default_dot_radius = 2131099745;
        public static final int default_enter_key_text_size = 2131099746;
        public static final int default_fn_key_text_size = 2131099747;
        public static final int default_key_normal_layer_elevation = 2131099748;
        public static final int default_key_press_layer_elevation = 2131099749;
        public static final int default_key_text_size = 2131099750;
        public static final int default_keyboard_horizontal_key_gap = 2131099751;
        public static final int default_keyboard_vertical_Key_gap = 2131099752;
        public static final int default_letter_keyboard_horizontal_key_extra_gap = 2131099753;
        public static final int default_letter_keyboard_horizontal_key_gap = 2131099754;
        public static final int default_letter_keyboard_padding_bottom = 2131099755;
        public static final int default_letter_keyboard_padding_left_right = 2131099756;
        public static final int default_letter_keyboard_vertical_Key_gap = 2131099757;
        public static final int default_number_keyboard_horizontal_key_extra_gap = 2131099758;
        public static final int default_number_keyboard_horizontal_key_gap = 2131099759;
        public static final int default_number_keyboard_padding_bottom = 2131099760;
        public static final int default_number_keyboard_padding_left_right = 2131099761;
        public static final int default_number_keyboard_vertical_Key_gap = 2131099762;
        public static final int default_symbol_keyboard_horizontal_key_extra_gap = 2131099763;
        public static final int default_symbol_keyboard_horizontal_key_gap = 2131099764;
        public static final int default_symbol_keyboard_padding_bottom = 2131099765;
        public static final int default_symbol_keyboard_padding_left_right = 2131099766;
        public static final int default_symbol_keyboard_vertical_Key_gap = 2131099767;
        public static final int default_text_gap = 2131099768;
        public static final int default_text_size = 2131099769;
        public static final int logo_hide_key_right_margin = 2131099848;
        public static final int logo_icon_left_margin = 2131099849;
        public static final int logo_panel_height = 2131099850;
        public static final int logo_text_left_margin = 2131099851;
        public static final int logo_text_size = 2131099852;
        public static final int tmf_key_view_height = 2131099948;
        public static final int tmf_keyboard_panel_height = 2131099949;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int brand_icon = 2131165279;
        public static final int btn_collapse = 2131165286;
        public static final int enter_key_normal = 2131166151;
        public static final int enter_key_press = 2131166152;
        public static final int img_norkey_pressed_bak = 2131166212;
        public static final int key_del_normal = 2131166259;
        public static final int key_del_pressed = 2131166260;
        public static final int key_preview_bg = 2131166261;
        public static final int key_shift_normal = 2131166262;
        public static final int key_shift_pressed = 2131166263;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bottom = 2131296367;
        public static final int brand_icon = 2131296382;
        public static final int brand_panel = 2131296383;
        public static final int brand_title = 2131296384;
        public static final int hide_icon = 2131296532;
        public static final int keyboard_panel = 2131296654;
        public static final int left = 2131296661;
        public static final int letter_keyboard = 2131296663;
        public static final int none = 2131296707;
        public static final int number_keyboard = 2131296713;
        public static final int right = 2131296782;
        public static final int symbol_keyboard = 2131296856;
        public static final int top = 2131296903;

        private id() {
        }
    }

    public static final class layout {
        public static final int default_key_preview_layout = 2131492921;
        public static final int letter_keyboard_layout = 2131493017;
        public static final int number_keyboard_layout = 2131493039;
        public static final int symbol_keyboard_layout = 2131493065;
        public static final int tmf_keyboard_layout = 2131493070;
        public static final int tmf_keyboard_top_panel_layout = 2131493071;

        private layout() {
        }
    }

    public static final class string {
        public static final int brand_title = 2131755047;
        public static final int default_backspace_key_display_text = 2131755089;
        public static final int default_enter_key_display_text = 2131755090;
        public static final int default_fn_key_switch_to_letter_keyboard_display_text = 2131755091;
        public static final int default_fn_key_switch_to_number_keyboard_display_text = 2131755092;
        public static final int default_fn_key_switch_to_symbols_keyboard_display_text = 2131755093;
        public static final int default_fn_key_switch_to_symbols_keyboard_display_text_short = 2131755094;

        private string() {
        }
    }

    public static final class style {
        public static final int popup_anim_style = 2131821163;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CustomKeyboardView = {R.attr.borderColor, R.attr.borderCorner, R.attr.border_width, R.attr.contentKeyNormalColor, R.attr.contentKeyNormalDrawable, R.attr.contentKeyPressColor, R.attr.contentKeyPressDrawable, R.attr.drawableResizeThreshold, R.attr.enterKeyNormalColor, R.attr.enterKeyNormalDrawable, R.attr.enterKeyPressColor, R.attr.enterKeyPressDrawable, R.attr.fnKeyNormalColor, R.attr.fnKeyNormalDrawable, R.attr.fnKeyPressColor, R.attr.fnKeyPressDrawable, R.attr.focusBorderColor, R.attr.focusStateTextColor, R.attr.hideRadiusSide, R.attr.horizontalGap, R.attr.layerColor, R.attr.layerNormalStateElevation, R.attr.layerPressStateElevation, R.attr.normalStateTextColor, R.attr.text_size, R.attr.verticalGap};
        public static final int CustomKeyboardView_borderColor = 0;
        public static final int CustomKeyboardView_borderCorner = 1;
        public static final int CustomKeyboardView_border_width = 2;
        public static final int CustomKeyboardView_contentKeyNormalColor = 3;
        public static final int CustomKeyboardView_contentKeyNormalDrawable = 4;
        public static final int CustomKeyboardView_contentKeyPressColor = 5;
        public static final int CustomKeyboardView_contentKeyPressDrawable = 6;
        public static final int CustomKeyboardView_drawableResizeThreshold = 7;
        public static final int CustomKeyboardView_enterKeyNormalColor = 8;
        public static final int CustomKeyboardView_enterKeyNormalDrawable = 9;
        public static final int CustomKeyboardView_enterKeyPressColor = 10;
        public static final int CustomKeyboardView_enterKeyPressDrawable = 11;
        public static final int CustomKeyboardView_fnKeyNormalColor = 12;
        public static final int CustomKeyboardView_fnKeyNormalDrawable = 13;
        public static final int CustomKeyboardView_fnKeyPressColor = 14;
        public static final int CustomKeyboardView_fnKeyPressDrawable = 15;
        public static final int CustomKeyboardView_focusBorderColor = 16;
        public static final int CustomKeyboardView_focusStateTextColor = 17;
        public static final int CustomKeyboardView_hideRadiusSide = 18;
        public static final int CustomKeyboardView_horizontalGap = 19;
        public static final int CustomKeyboardView_layerColor = 20;
        public static final int CustomKeyboardView_layerNormalStateElevation = 21;
        public static final int CustomKeyboardView_layerPressStateElevation = 22;
        public static final int CustomKeyboardView_normalStateTextColor = 23;
        public static final int CustomKeyboardView_text_size = 24;
        public static final int CustomKeyboardView_verticalGap = 25;
        public static final int[] PasswordEditText = {R.attr.borderColor, R.attr.borderCorner, R.attr.borderFillColor, R.attr.border_width, R.attr.dotColor, R.attr.dotRadius, R.attr.drawBorder, R.attr.focusBorderColor, R.attr.focusBorderFillColor, R.attr.hidePlainText, R.attr.normalStateTextColor, R.attr.textGap, R.attr.textLength, R.attr.textWidth, R.attr.text_size};
        public static final int PasswordEditText_borderColor = 0;
        public static final int PasswordEditText_borderCorner = 1;
        public static final int PasswordEditText_borderFillColor = 2;
        public static final int PasswordEditText_border_width = 3;
        public static final int PasswordEditText_dotColor = 4;
        public static final int PasswordEditText_dotRadius = 5;
        public static final int PasswordEditText_drawBorder = 6;
        public static final int PasswordEditText_focusBorderColor = 7;
        public static final int PasswordEditText_focusBorderFillColor = 8;
        public static final int PasswordEditText_hidePlainText = 9;
        public static final int PasswordEditText_normalStateTextColor = 10;
        public static final int PasswordEditText_textGap = 11;
        public static final int PasswordEditText_textLength = 12;
        public static final int PasswordEditText_textWidth = 13;
        public static final int PasswordEditText_text_size = 14;

        private styleable() {
        }
    }
}
