package tv.miroro.widget.res;

/**
 * 资源 R 文件
 *
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int commonres_pagestatus_action_login = 2131689697;
        public static final int commonres_pagestatus_action_refresh = 2131689698;
        public static final int commonres_pagestatus_empty = 2131689699;
        public static final int commonres_pagestatus_net_error = 2131689700;
        public static final int commonres_pagestatus_unknown = 2131689701;

        private string() {
        }
    }

    public static final class layout {

        public static final int commonres_empty_loading_view = 2131492954;

        private layout() {
        }
    }

    public static final class id {

        public static final int iv_empty = 2131296743;
        public static final int iv_loading = 2131296798;
        public static final int tv_button = 2131297310;
        public static final int tv_desc = 2131297352;
        private id() {
        }
    }

    public static final class drawable {
        public static final int common_blue_button = 2131230938;
        public static final int common_blue_button_d = 2131230939;
        public static final int common_blue_button_n = 2131230940;
        public static final int common_blue_button_p = 2131230941;
        public static final int common_cancel_button = 2131230942;
        public static final int common_cancel_button_n = 2131230943;
        public static final int common_cancel_button_p = 2131230944;
        public static final int common_ic_black_back = 2131230945;
        public static final int common_ic_black_close = 2131230946;
        public static final int common_ic_white_back = 2131230947;
        public static final int common_ic_white_close = 2131230948;
        public static final int common_red_button = 2131230949;
        public static final int common_red_button_d = 2131230950;
        public static final int common_red_button_n = 2131230951;
        public static final int common_red_button_p = 2131230952;
        public static final int common_select_bg = 2131230953;
        public static final int commonres_bg_page_status_button = 2131230954;
        public static final int commonres_bg_page_status_button_enable = 2131230955;
        public static final int commonres_bg_page_status_button_pressed = 2131230956;
        public static final int commonres_female_big = 2131230957;
        public static final int commonres_female_no_border = 2131230958;
        public static final int commonres_female_small = 2131230959;
        public static final int commonres_loading = 2131230960;
        public static final int commonres_loading_0 = 2131230961;
        public static final int commonres_loading_1 = 2131230962;
        public static final int commonres_loading_2 = 2131230963;
        public static final int commonres_loading_3 = 2131230964;
        public static final int commonres_loading_4 = 2131230965;
        public static final int commonres_loading_5 = 2131230966;
        public static final int commonres_loading_6 = 2131230967;
        public static final int commonres_loading_7 = 2131230968;
        public static final int commonres_loading_8 = 2131230969;
        public static final int commonres_loading_9 = 2131230970;
        public static final int commonres_male_big = 2131230971;
        public static final int commonres_male_no_border = 2131230972;
        public static final int commonres_male_small = 2131230973;
        public static final int commonres_no_friend = 2131230974;
        public static final int commonres_pagestatus_empty = 2131230975;
        public static final int commonres_pagestatus_loading = 2131230976;
        public static final int commonres_pagestatus_need_login= 2131230977;
        public static final int commonres_pagestatus_net_error = 2131230978;
        public static final int commonres_pagestatus_progress = 2131230979;
        public static final int commonres_pagestatus_success = 2131230980;
        public static final int commonres_pagestatus_unknown_error = 2131230981;
        public static final int commonres_placeholder_icon= 2131230982;
        public static final int flyto_indicator = 2131231157;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int commonres_back_icon_size = 2131165268;
        public static final int commonres_page_status_icon_size = 2131165269;
        public static final int commonres_page_status_loading_size = 2131165270;
        private dimen() {
        }
    }

    public static final class color {
        public static final int commonres_first_black = 2131099755;
        public static final int commonres_placeholder_bg = 2131099756;
        public static final int commonres_second_black = 2131099757;
        public static final int commonres_selected_green = 2131099758;
        public static final int commonres_text_white = 2131099759;
        public static final int default_blue_text = 2131099762;
        public static final int default_red_text = 2131099772;
        public static final int default_text_color = 2131099774;
        public static final int default_weaken_text_color = 2131099776;
        public static final int flyto_red = 2131099810;

        private color() {
        }
    }

    /** Debian's aapt v1 can't place anims at type 0x01 (where these ids were), so they follow the generated R. */
    public static final class anim {
        public static final int commonres_activity_alpha_in = com.miroro.oasis.R.anim.commonres_activity_alpha_in;
        public static final int commonres_activity_alpha_out = com.miroro.oasis.R.anim.commonres_activity_alpha_out;
        public static final int commonres_activity_enter_bottom = com.miroro.oasis.R.anim.commonres_activity_enter_bottom;
        public static final int commonres_activity_enter_left = com.miroro.oasis.R.anim.commonres_activity_enter_left;
        public static final int commonres_activity_enter_right = com.miroro.oasis.R.anim.commonres_activity_enter_right;
        public static final int commonres_activity_exit_bottom = com.miroro.oasis.R.anim.commonres_activity_exit_bottom;
        public static final int commonres_activity_exit_left = com.miroro.oasis.R.anim.commonres_activity_exit_left;
        public static final int commonres_activity_exit_right = com.miroro.oasis.R.anim.commonres_activity_exit_right;
        private anim() {
        }
    }
}
