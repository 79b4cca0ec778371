package io.lorralor.sharedmodule;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int mtk_common_anim_dialog_slide_out_bottom = 0x7f010029;
        public static int mtk_common_anim_dialog_slide_up_top = 0x7f01002a;
    }

    public static final class array {
        private array() {}

        public static int forum_emoji = 0x7f030000;
        public static int forum_emoji_image_name = 0x7f030001;
    }

    public static final class attr {
        private attr() {}

        public static int cornerRadius = 0x7f040170;
        public static int fw = 0x7f04023c;
        public static int mtk_add_loading = 0x7f0403a5;
        public static int mtk_add_ripple = 0x7f0403a6;
        public static int mtk_additional_font_color = 0x7f0403a7;
        public static int mtk_additional_font_size = 0x7f0403a8;
        public static int mtk_background_color = 0x7f0403a9;
        public static int mtk_border_color = 0x7f0403aa;
        public static int mtk_border_width = 0x7f0403ab;
        public static int mtk_button_title = 0x7f0403ac;
        public static int mtk_corner_radius = 0x7f0403ad;
        public static int mtk_icon_tint = 0x7f0403ae;
        public static int mtk_icon_type = 0x7f0403af;
        public static int mtk_icon_width = 0x7f0403b0;
        public static int mtk_is_bold = 0x7f0403b1;
        public static int mtk_main_font_color = 0x7f0403b2;
        public static int mtk_main_font_size = 0x7f0403b3;
        public static int mtk_nav_icon_type = 0x7f0403b4;
        public static int mtk_nav_title = 0x7f0403b5;
        public static int mtk_nav_type_home = 0x7f0403b6;
        public static int mtk_only_top_round = 0x7f0403b7;
        public static int mtk_progress_bar_purpose = 0x7f0403b8;
        public static int mtk_progress_bar_size = 0x7f0403b9;
        public static int mtk_src = 0x7f0403ba;
        public static int mtk_status_color = 0x7f0403bb;
        public static int mtk_status_detail = 0x7f0403bc;
        public static int mtk_status_title = 0x7f0403bd;
        public static int mtk_tag_tv_background_color = 0x7f0403be;
        public static int mtk_tag_tv_corner_radius = 0x7f0403bf;
    }

    public static final class color {
        private color() {}

        public static int mtk_common_apple_green = 0x7f0602f8;
        public static int mtk_common_base2BackgroundColor = 0x7f0602f9;
        public static int mtk_common_base2GrayColor = 0x7f0602fa;
        public static int mtk_common_base2TextColor = 0x7f0602fb;
        public static int mtk_common_base3BackgroundColor = 0x7f0602fc;
        public static int mtk_common_base3GrayColor = 0x7f0602fd;
        public static int mtk_common_base3TextColor = 0x7f0602fe;
        public static int mtk_common_base4GrayColor = 0x7f0602ff;
        public static int mtk_common_base5GrayColor = 0x7f060300;
        public static int mtk_common_baseBackgroundColor = 0x7f060301;
        public static int mtk_common_baseGrayColor = 0x7f060302;
        public static int mtk_common_baseGreenColor = 0x7f060303;
        public static int mtk_common_baseIndigoColor = 0x7f060304;
        public static int mtk_common_basePinkColor = 0x7f060305;
        public static int mtk_common_baseRedColor = 0x7f060306;
        public static int mtk_common_baseSeperator = 0x7f060307;
        public static int mtk_common_baseTealColor = 0x7f060308;
        public static int mtk_common_baseTextColor = 0x7f060309;
        public static int mtk_common_baseYellowColor = 0x7f06030a;
        public static int mtk_common_black = 0x7f06030b;
        public static int mtk_common_black_10 = 0x7f06030c;
        public static int mtk_common_bluey_grey_two = 0x7f06030d;
        public static int mtk_common_boxed_text_field_color = 0x7f06030e;
        public static int mtk_common_charcoal_grey = 0x7f06030f;
        public static int mtk_common_charcoal_grey_50 = 0x7f060310;
        public static int mtk_common_clear_blue = 0x7f060311;
        public static int mtk_common_colorPrimary = 0x7f060312;
        public static int mtk_common_confirm_button_bg_color = 0x7f060313;
        public static int mtk_common_confirm_button_text_color = 0x7f060314;
        public static int mtk_common_cornflower = 0x7f060315;
        public static int mtk_common_darkTextColor = 0x7f060316;
        public static int mtk_common_deep_sky_blue = 0x7f060317;
        public static int mtk_common_faded_blue = 0x7f060318;
        public static int mtk_common_lavender = 0x7f060319;
        public static int mtk_common_lightTextColor = 0x7f06031a;
        public static int mtk_common_light_grey_blue_two = 0x7f06031b;
        public static int mtk_common_pale_grey_five = 0x7f06031c;
        public static int mtk_common_pale_grey_two = 0x7f06031d;
        public static int mtk_common_primaryColor = 0x7f06031e;
        public static int mtk_common_primaryVariantColor = 0x7f06031f;
        public static int mtk_common_reverseTextColor = 0x7f060320;
        public static int mtk_common_secondaryColor = 0x7f060321;
        public static int mtk_common_silver = 0x7f060322;
        public static int mtk_common_silver_50 = 0x7f060323;
        public static int mtk_common_transparent = 0x7f060324;
        public static int mtk_common_twilight = 0x7f060325;
        public static int mtk_common_very_light_blue_10 = 0x7f060326;
        public static int mtk_common_very_light_blue_two = 0x7f060327;
        public static int mtk_common_videoChatButtonBackground = 0x7f060328;
        public static int mtk_common_white = 0x7f060329;
        public static int mtk_forum_like_icon_color = 0x7f06032a;
        public static int mtk_forum_profile_input_grey = 0x7f06032b;
        public static int mtk_rtc_white = 0x7f06032c;
        public static int mtk_section_survey_recording_button_color = 0x7f06032d;
    }

    public static final class dimen {
        private dimen() {}

        public static int corner0 = 0x7f070126;
        public static int corner1 = 0x7f070127;
        public static int corner10 = 0x7f070128;
        public static int corner2 = 0x7f070129;
        public static int corner3 = 0x7f07012a;
        public static int corner5 = 0x7f07012b;
        public static int corner8 = 0x7f07012c;
        public static int cornerRound = 0x7f07012d;
        public static int font10 = 0x7f0701a4;
        public static int font12 = 0x7f0701a5;
        public static int font14 = 0x7f0701a6;
        public static int font16 = 0x7f0701a7;
        public static int font18 = 0x7f0701a8;
        public static int font20 = 0x7f0701a9;
        public static int font22 = 0x7f0701aa;
        public static int font24 = 0x7f0701ab;
        public static int font26 = 0x7f0701ac;
        public static int iconWidth14 = 0x7f0701b4;
        public static int iconWidth16 = 0x7f0701b5;
        public static int iconWidth20 = 0x7f0701b6;
        public static int iconWidth24 = 0x7f0701b7;
        public static int iconWidth28 = 0x7f0701b8;
        public static int iconWidth30 = 0x7f0701b9;
        public static int iconWidth36 = 0x7f0701ba;
        public static int landScapeMaxWidth = 0x7f0701be;
        public static int landScapeNavigationMaxWidth = 0x7f0701bf;
        public static int ring_progress_size_for_recording = 0x7f0704e4;
    }

    public static final class drawable {
        private drawable() {}

        public static int android_progress_horizontal = 0x7f0800a9;
        public static int background_edit_dialog = 0x7f0800ac;
        public static int background_image_detach = 0x7f0800ad;
        public static int background_post_profile = 0x7f0800ae;
        public static int background_post_profile_selected = 0x7f0800af;
        public static int background_tocomment = 0x7f0800b0;
        public static int baseline_person_24 = 0x7f0800b1;
        public static int bg_bluey_grey_two_oval = 0x7f0800c4;
        public static int bg_clear_blue_radius_28 = 0x7f0800c6;
        public static int bg_deep_sky_blue_oval = 0x7f0800d1;
        public static int bg_ring_progress = 0x7f0800de;
        public static int bg_stroke_bluey_grey_two_radius_28 = 0x7f080106;
        public static int bg_stroke_pale_grey_two_radius_4 = 0x7f080107;
        public static int bg_stroke_silver_radius_2 = 0x7f080108;
        public static int bg_video_participant_pannel_renderer = 0x7f08010a;
        public static int bg_video_participant_pannel_renderer_shape = 0x7f08010b;
        public static int bg_video_participant_pannel_speak = 0x7f08010c;
        public static int bg_video_participant_pannel_white = 0x7f08010d;
        public static int bluey_grey_two_circle_button = 0x7f08010e;
        public static int btn_checkbox_choice_normal = 0x7f080112;
        public static int btn_checkbox_choice_selected = 0x7f080113;
        public static int btn_image_remove_charcoal_grey_32 = 0x7f080116;
        public static int btn_single_choice_normal = 0x7f08012a;
        public static int btn_single_choice_selected = 0x7f08012b;
        public static int ic_add_white_24dp = 0x7f080195;
        public static int ic_arrow_back_black_24dp = 0x7f080197;
        public static int ic_baseline_delete_24 = 0x7f08019e;
        public static int ic_chevron_right_black_24dp = 0x7f080208;
        public static int ic_close_black_24dp = 0x7f08020e;
        public static int ic_complete_clear_blue_32 = 0x7f080230;
        public static int ic_logo_lorralor = 0x7f08023a;
        public static int ic_logo_lorralor_video = 0x7f08023b;
        public static int ic_logo_nexon = 0x7f08023c;
        public static int ic_logo_nexon_video = 0x7f08023d;
        public static int ic_play_white = 0x7f080258;
        public static int ic_small_push_nexon = 0x7f080278;
        public static int ic_smiley_1_icon = 0x7f080279;
        public static int ic_smiley_2_icon = 0x7f08027a;
        public static int ic_smiley_3_icon = 0x7f08027b;
        public static int ic_smiley_4_icon = 0x7f08027c;
        public static int ic_smiley_5_icon = 0x7f08027d;
        public static int ic_textview_clear = 0x7f08028a;
        public static int ic_tocomment_answer = 0x7f08028b;
        public static int ic_video_interview_video_active_white = 0x7f08028e;
        public static int img_logo_lorralor_full = 0x7f080299;
        public static int img_logo_nexon_full = 0x7f08029a;
        public static int img_logoprofile = 0x7f08029b;
        public static int img_no_messages = 0x7f08029c;
        public static int img_seekbar_dot = 0x7f08029d;
        public static int layout_round_top_white = 0x7f08029f;
        public static int mtk_bottom_confirm_button_8 = 0x7f0802c5;
        public static int mtk_bottom_confirm_button_round = 0x7f0802c6;
        public static int mtk_common_ic_baseline_add_comment_24 = 0x7f0802c7;
        public static int mtk_common_ic_baseline_add_photo_alternate_24 = 0x7f0802c8;
        public static int mtk_common_ic_baseline_arrow_back_24 = 0x7f0802c9;
        public static int mtk_common_ic_baseline_arrow_forward_24 = 0x7f0802ca;
        public static int mtk_common_ic_baseline_camera_front_24 = 0x7f0802cb;
        public static int mtk_common_ic_baseline_camera_rear_24 = 0x7f0802cc;
        public static int mtk_common_ic_baseline_check_circle_outline_24 = 0x7f0802cd;
        public static int mtk_common_ic_baseline_chevron_right_24 = 0x7f0802ce;
        public static int mtk_common_ic_baseline_close_24 = 0x7f0802cf;
        public static int mtk_common_ic_baseline_comment_24 = 0x7f0802d0;
        public static int mtk_common_ic_baseline_delete_forever_24 = 0x7f0802d1;
        public static int mtk_common_ic_baseline_edit_24 = 0x7f0802d2;
        public static int mtk_common_ic_baseline_favorite_24 = 0x7f0802d3;
        public static int mtk_common_ic_baseline_file_upload_24 = 0x7f0802d4;
        public static int mtk_common_ic_baseline_group_24 = 0x7f0802d5;
        public static int mtk_common_ic_baseline_insert_photo_24 = 0x7f0802d6;
        public static int mtk_common_ic_baseline_menu_24 = 0x7f0802d7;
        public static int mtk_common_ic_baseline_play_circle_outline_24 = 0x7f0802d8;
        public static int mtk_common_ic_baseline_refresh_24 = 0x7f0802d9;
        public static int mtk_common_ic_baseline_settings_24 = 0x7f0802da;
        public static int mtk_common_ic_baseline_share_24 = 0x7f0802db;
        public static int mtk_common_ic_play = 0x7f0802dc;
        public static int mtk_common_ic_reset = 0x7f0802dd;
        public static int mtk_common_ic_stop = 0x7f0802de;
        public static int mtk_common_ic_video_record = 0x7f0802df;
        public static int mtk_common_ic_voice_record = 0x7f0802e0;
        public static int mtk_dashed_border_clear_round_5 = 0x7f0802e1;
        public static int mtk_loading_large = 0x7f0802e2;
        public static int mtk_loading_large_video = 0x7f0802e3;
        public static int mtk_loading_outer = 0x7f0802e4;
        public static int mtk_loading_small = 0x7f0802e5;
        public static int mtk_ripple_foreground = 0x7f0802e6;
        public static int mtk_survey_constant_sum_rounded_6 = 0x7f0802e7;
        public static int nf_loading_large = 0x7f080311;
        public static int nf_loading_large_video = 0x7f080312;
        public static int nf_loading_outer = 0x7f080313;
        public static int nf_loading_small = 0x7f080314;
        public static int outline_qr_code_24 = 0x7f08032c;
        public static int ring_progress_foreground_for_video = 0x7f080338;
        public static int smiley_icon_bg = 0x7f080339;
    }

}
