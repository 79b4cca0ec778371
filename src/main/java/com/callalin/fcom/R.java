package com.callalin.fcom;

public final class R {
    private R() {
    }

    public static final class color {
        public static int fc_widget_background = 0x7f060089;
        public static int fc_widget_background_fail = 0x7f06008a;
        public static int fc_widget_background_item = 0x7f06008b;
        public static int fc_widget_background_item_sel = 0x7f06008c;
        public static int fc_widget_chart_color = 0x7f06008d;
        public static int fc_widget_chart_color_negative = 0x7f06008e;
        public static int fc_widget_chart_color_positive = 0x7f06008f;
        public static int fc_widget_price_rate_color = 0x7f060090;
        public static int fc_widget_stroke = 0x7f060091;
        public static int fc_widget_text_fail = 0x7f060092;
        public static int fc_widget_text_item_selected = 0x7f060093;
        public static int fc_widget_text_primary = 0x7f060094;
        public static int fc_widget_text_secondary = 0x7f060095;

        private color() {
        }
    }

    public static final class dimen {
        public static int fc_widget_1_player_image_size = 0x7f070186;
        public static int fc_widget_1_player_image_size_compact = 0x7f070187;
        public static int fc_widget_1_player_image_size_large = 0x7f070188;
        public static int fc_widget_1_team_image_size = 0x7f070189;
        public static int fc_widget_1_team_image_size_compact = 0x7f07018a;
        public static int fc_widget_1_team_image_size_large = 0x7f07018b;
        public static int fc_widget_3_bottom_height = 0x7f07018c;
        public static int fc_widget_3_bottom_height_compact = 0x7f07018d;
        public static int fc_widget_3_bottom_height_large = 0x7f07018e;
        public static int fc_widget_3_bottom_padding_bottom = 0x7f07018f;
        public static int fc_widget_3_bottom_padding_end = 0x7f070190;
        public static int fc_widget_3_bottom_padding_start = 0x7f070191;
        public static int fc_widget_3_bottom_padding_top = 0x7f070192;
        public static int fc_widget_3_chart_height = 0x7f070193;
        public static int fc_widget_3_chart_height_compact = 0x7f070194;
        public static int fc_widget_3_chart_height_large = 0x7f070195;
        public static int fc_widget_3_chart_margin_horizontal = 0x7f070196;
        public static int fc_widget_3_chart_margin_horizontal_compact = 0x7f070197;
        public static int fc_widget_3_chart_margin_horizontal_large = 0x7f070198;
        public static int fc_widget_3_top_height = 0x7f070199;
        public static int fc_widget_3_top_height_compact = 0x7f07019a;
        public static int fc_widget_3_top_height_large = 0x7f07019b;
        public static int fc_widget_3_top_padding_bottom = 0x7f07019c;
        public static int fc_widget_3_top_padding_end = 0x7f07019d;
        public static int fc_widget_3_top_padding_start = 0x7f07019e;
        public static int fc_widget_3_top_padding_top = 0x7f07019f;
        public static int fc_widget_bg_padding = 0x7f0701a0;
        public static int fc_widget_compact_threshold = 0x7f0701a1;
        public static int fc_widget_large_threshold = 0x7f0701a2;
        public static int fc_widget_normal_threshold = 0x7f0701a3;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_2x2_black_img = 0x7f0800b2;
        public static int bg_2x2_blue_img = 0x7f0800b3;
        public static int bg_2x2_error_img = 0x7f0800b4;
        public static int bg_2x2_gray_img = 0x7f0800b5;
        public static int bg_2x2_green_img = 0x7f0800b6;
        public static int bg_2x2_img = 0x7f0800b7;
        public static int bg_2x2_orange_img = 0x7f0800b8;
        public static int bg_2x2_purple_img = 0x7f0800b9;
        public static int bg_2x2_red_img = 0x7f0800ba;
        public static int bg_2x2_skyblue_img = 0x7f0800bb;
        public static int bg_2x2_white_img = 0x7f0800bc;
        public static int bg_2x2_yellow_img = 0x7f0800bd;
        public static int bg_4x2_error_img = 0x7f0800be;
        public static int bg_4x2_img = 0x7f0800bf;
        public static int fc_widget_background = 0x7f080162;
        public static int fc_widget_background1 = 0x7f080163;
        public static int fc_widget_background10 = 0x7f080164;
        public static int fc_widget_background2 = 0x7f080165;
        public static int fc_widget_background2_2 = 0x7f080166;
        public static int fc_widget_background3 = 0x7f080167;
        public static int fc_widget_background4 = 0x7f080168;
        public static int fc_widget_background4_2 = 0x7f080169;
        public static int fc_widget_background5 = 0x7f08016a;
        public static int fc_widget_background6 = 0x7f08016b;
        public static int fc_widget_background7 = 0x7f08016c;
        public static int fc_widget_background8 = 0x7f08016d;
        public static int fc_widget_background9 = 0x7f08016e;
        public static int fc_widget_background_fail = 0x7f08016f;
        public static int fc_widget_background_item = 0x7f080170;
        public static int fc_widget_background_item_sel = 0x7f080171;
        public static int icon_transparent_square = 0x7f080298;
        public static int match_draw_icon = 0x7f0802ad;
        public static int match_lose_icon = 0x7f0802ae;
        public static int match_lose_icon_f = 0x7f0802af;
        public static int match_win_icon = 0x7f0802b0;
        public static int match_win_icon_f = 0x7f0802b1;
        public static int norank_icon = 0x7f080316;
        public static int preview_img1 = 0x7f080333;
        public static int preview_img2 = 0x7f080334;
        public static int preview_img3 = 0x7f080335;
        public static int preview_img4 = 0x7f080336;
        public static int strong_1 = 0x7f08033a;
        public static int strong_10 = 0x7f08033b;
        public static int strong_11 = 0x7f08033c;
        public static int strong_12 = 0x7f08033d;
        public static int strong_13 = 0x7f08033e;
        public static int strong_2 = 0x7f08033f;
        public static int strong_3 = 0x7f080340;
        public static int strong_4 = 0x7f080341;
        public static int strong_5 = 0x7f080342;
        public static int strong_6 = 0x7f080343;
        public static int strong_7 = 0x7f080344;
        public static int strong_8 = 0x7f080345;
        public static int strong_9 = 0x7f080346;

        private drawable() {
        }
    }

    public static final class id {
        public static int background_color_scroll = 0x7f0900a3;
        public static int background_divider = 0x7f0900a4;
        public static int bg_color_1 = 0x7f0900ba;
        public static int bg_color_10 = 0x7f0900bb;
        public static int bg_color_10_check = 0x7f0900bc;
        public static int bg_color_1_check = 0x7f0900bd;
        public static int bg_color_2 = 0x7f0900be;
        public static int bg_color_2_check = 0x7f0900bf;
        public static int bg_color_3 = 0x7f0900c0;
        public static int bg_color_3_check = 0x7f0900c1;
        public static int bg_color_4 = 0x7f0900c2;
        public static int bg_color_4_check = 0x7f0900c3;
        public static int bg_color_5 = 0x7f0900c4;
        public static int bg_color_5_check = 0x7f0900c5;
        public static int bg_color_6 = 0x7f0900c6;
        public static int bg_color_6_check = 0x7f0900c7;
        public static int bg_color_7 = 0x7f0900c8;
        public static int bg_color_7_check = 0x7f0900c9;
        public static int bg_color_8 = 0x7f0900ca;
        public static int bg_color_8_check = 0x7f0900cb;
        public static int bg_color_9 = 0x7f0900cc;
        public static int bg_color_9_check = 0x7f0900cd;
        public static int config_back_button = 0x7f09014b;
        public static int config_done_button = 0x7f09014c;
        public static int config_option_title = 0x7f09014d;
        public static int fc_widget_2_chart = 0x7f0901c2;
        public static int fc_widget_2_content_container = 0x7f0901c3;
        public static int fc_widget_2_image = 0x7f0901c4;
        public static int fc_widget_2_login_required = 0x7f0901c5;
        public static int fc_widget_2_mode_text = 0x7f0901c6;
        public static int fc_widget_2_no_info_container = 0x7f0901c7;
        public static int fc_widget_2_no_info_text = 0x7f0901c8;
        public static int fc_widget_2_price = 0x7f0901c9;
        public static int fc_widget_2_rate = 0x7f0901ca;
        public static int fc_widget_2_record_text = 0x7f0901cb;
        public static int fc_widget_2_root = 0x7f0901cc;
        public static int fc_widget_2_text_container = 0x7f0901cd;
        public static int fc_widget_2_update_text = 0x7f0901ce;
        public static int fc_widget_3_bottom_container = 0x7f0901cf;
        public static int fc_widget_3_content_container = 0x7f0901d0;
        public static int fc_widget_3_enhance_image = 0x7f0901d1;
        public static int fc_widget_3_login_required = 0x7f0901d2;
        public static int fc_widget_3_middle_container = 0x7f0901d3;
        public static int fc_widget_3_notice = 0x7f0901d4;
        public static int fc_widget_3_playername = 0x7f0901d5;
        public static int fc_widget_3_root = 0x7f0901d6;
        public static int fc_widget_3_season_image = 0x7f0901d7;
        public static int fc_widget_3_top_container = 0x7f0901d8;
        public static int fc_widget_4_content_area = 0x7f0901d9;
        public static int fc_widget_4_grade_icon = 0x7f0901da;
        public static int fc_widget_4_login_required = 0x7f0901db;
        public static int fc_widget_4_match_icon_1 = 0x7f0901dc;
        public static int fc_widget_4_match_icon_10 = 0x7f0901dd;
        public static int fc_widget_4_match_icon_2 = 0x7f0901de;
        public static int fc_widget_4_match_icon_3 = 0x7f0901df;
        public static int fc_widget_4_match_icon_4 = 0x7f0901e0;
        public static int fc_widget_4_match_icon_5 = 0x7f0901e1;
        public static int fc_widget_4_match_icon_6 = 0x7f0901e2;
        public static int fc_widget_4_match_icon_7 = 0x7f0901e3;
        public static int fc_widget_4_match_icon_8 = 0x7f0901e4;
        public static int fc_widget_4_match_icon_9 = 0x7f0901e5;
        public static int fc_widget_4_match_update = 0x7f0901e6;
        public static int fc_widget_4_no_record = 0x7f0901e7;
        public static int fc_widget_4_root = 0x7f0901e8;
        public static int fc_widget_4_team_logo = 0x7f0901e9;
        public static int fc_widget_4_teamprice = 0x7f0901ea;
        public static int fc_widget_4_tier_name = 0x7f0901eb;
        public static int fc_widget_bg_image = 0x7f0901ec;
        public static int fc_widget_bg_image2 = 0x7f0901ed;
        public static int fc_widget_bg_image3 = 0x7f0901ee;
        public static int fc_widget_bg_image4 = 0x7f0901ef;
        public static int fc_widget_login_bg_image = 0x7f0901f0;
        public static int fc_widget_login_icon2 = 0x7f0901f1;
        public static int fc_widget_login_required = 0x7f0901f2;
        public static int fc_widget_login_required_container = 0x7f0901f3;
        public static int fc_widget_login_required_container2 = 0x7f0901f4;
        public static int fc_widget_login_title2 = 0x7f0901f5;
        public static int fc_widget_player_image = 0x7f0901f6;
        public static int fc_widget_root = 0x7f0901f7;
        public static int fc_widget_team_image = 0x7f0901f8;
        public static int player_item_checkmark = 0x7f09039c;
        public static int player_item_container = 0x7f09039d;
        public static int player_item_icon = 0x7f09039e;
        public static int player_item_name = 0x7f09039f;
        public static int player_list_container = 0x7f0903a0;
        public static int player_list_description = 0x7f0903a1;
        public static int player_search_input = 0x7f0903a2;
        public static int team_option_description = 0x7f09046e;
        public static int team_radio_captain = 0x7f09046f;
        public static int team_radio_group = 0x7f090470;
        public static int team_radio_logo = 0x7f090471;
        public static int team_toggle_container = 0x7f090472;

        private id() {
        }
    }

    public static final class integer {
        public static int fc_widget_refresh_all_min_interval_ms = 0x7f0a0008;
        public static int fc_widget_retry_delay_ms = 0x7f0a0009;

        private integer() {
        }
    }

    public static final class layout {
        public static int fc_widget_config_layout = 0x7f0c003b;
        public static int fc_widget_config_layout3 = 0x7f0c003c;
        public static int fc_widget_layout = 0x7f0c003d;
        public static int fc_widget_layout2 = 0x7f0c003e;
        public static int fc_widget_layout2_compact = 0x7f0c003f;
        public static int fc_widget_layout2_large = 0x7f0c0040;
        public static int fc_widget_layout3 = 0x7f0c0041;
        public static int fc_widget_layout3_compact = 0x7f0c0042;
        public static int fc_widget_layout3_large = 0x7f0c0043;
        public static int fc_widget_layout4 = 0x7f0c0044;
        public static int fc_widget_layout4_compact = 0x7f0c0045;
        public static int fc_widget_layout4_large = 0x7f0c0046;
        public static int fc_widget_layout_compact = 0x7f0c0047;
        public static int fc_widget_layout_large = 0x7f0c0048;
        public static int fc_widget_login_required = 0x7f0c0049;
        public static int fc_widget_login_required2 = 0x7f0c004a;
        public static int fc_widget_player_item = 0x7f0c004b;

        private layout() {
        }
    }

    public static final class string {
        public static int m_widget_2x2_connectfail = 0x7f120873;
        public static int m_widget_2x2_image_confirm = 0x7f120874;
        public static int m_widget_2x2_image_opt1 = 0x7f120875;
        public static int m_widget_2x2_image_opt1_1 = 0x7f120876;
        public static int m_widget_2x2_image_opt1_2 = 0x7f120877;
        public static int m_widget_2x2_image_opt2 = 0x7f120878;
        public static int m_widget_2x2_image_warning = 0x7f120879;
        public static int m_widget_2x2_loginfail = 0x7f12087a;
        public static int m_widget_2x2_manager_lasttime = 0x7f12087b;
        public static int m_widget_2x2_manager_modename = 0x7f12087c;
        public static int m_widget_2x2_manager_norecord = 0x7f12087d;
        public static int m_widget_2x2_manager_wdlrecord = 0x7f12087e;
        public static int m_widget_2x2_nofavorite = 0x7f12087f;
        public static int m_widget_2x2_nosquad = 0x7f120880;
        public static int m_widget_2x2_playerprice_desc = 0x7f120881;
        public static int m_widget_2x2_playerprice_favoriteplayer = 0x7f120882;
        public static int m_widget_2x2_playerprice_last7days = 0x7f120883;
        public static int m_widget_2x2_playerprice_player_enhance = 0x7f120884;
        public static int m_widget_2x2_playerprice_rate = 0x7f120885;
        public static int m_widget_2x2_underconstruction = 0x7f120886;
        public static int m_widget_4x2_connectfail = 0x7f120887;
        public static int m_widget_4x2_loginfail = 0x7f120888;
        public static int m_widget_4x2_nosquad = 0x7f120889;
        public static int m_widget_4x2_teaminfo_lastmatch = 0x7f12088a;
        public static int m_widget_4x2_teaminfo_norecord = 0x7f12088b;
        public static int m_widget_4x2_teaminfo_tier_50 = 0x7f12088c;
        public static int m_widget_4x2_teaminfo_tier_52 = 0x7f12088d;
        public static int m_widget_4x2_underconstruction = 0x7f12088e;
        public static int m_widget_inst_2x2_image_desc = 0x7f12088f;
        public static int m_widget_inst_2x2_image_name = 0x7f120890;
        public static int m_widget_inst_2x2_managermode_desc = 0x7f120891;
        public static int m_widget_inst_2x2_managermode_name = 0x7f120892;
        public static int m_widget_inst_2x2_playerprice_desc = 0x7f120893;
        public static int m_widget_inst_2x2_playerprice_name = 0x7f120894;
        public static int m_widget_inst_4x2_playerprice_desc = 0x7f120895;
        public static int m_widget_inst_4x2_playerprice_name = 0x7f120896;
        public static int m_widget_price_unit1 = 0x7f120897;
        public static int m_widget_price_unit2 = 0x7f120898;
        public static int m_widget_price_unit3 = 0x7f120899;
        public static int m_widget_price_unit3_with_man = 0x7f12089a;
        public static int m_widget_price_unit4 = 0x7f12089b;
        public static int m_widget_price_unit5 = 0x7f12089c;
        public static int m_widget_price_unit6 = 0x7f12089d;

        private string() {
        }
    }

    public static final class xml {
        public static int fc_widget_info = 0x7f150001;
        public static int fc_widget_info2 = 0x7f150002;
        public static int fc_widget_info3 = 0x7f150003;
        public static int fc_widget_info4 = 0x7f150004;

        private xml() {
        }
    }
}
