package io.lorralor.sharedmodule;

public final class R {

    public static final class string {
        public static int interview_status_text_expired = 2131888207;
        public static int interview_status_text_finished = 2131888208;
        public static int interview_status_text_new = 2131888209;
        public static int interview_status_text_ready = 2131888210;
        public static int interview_status_text_waiting = 2131888211;
        public static int invitation_msg_provide_email_invitation_code = 2131888212;
        public static int invitation_msg_title_shown_toparticipants = 2131888213;
        public static int login_msg_email_already_used = 2131888225;
        public static int login_waring_msg_multiple_accounts = 2131888226;
        public static int nexon_android_msg_toast_ad_push_agreement = 2131888384;
        public static int nexon_android_msg_toast_ad_push_agreement_not = 2131888385;
        public static int nexon_android_msg_toast_night_push_agreement = 2131888386;
        public static int nexon_android_msg_toast_night_push_agreement_not = 2131888387;
        public static int nexon_android_msg_toast_sms_agreement = 2131888388;
        public static int nexon_android_msg_toast_sms_agreement_not = 2131888389;
        public static int nexon_android_profile_warning_meg_update_once_per_month = 2131888390;
        public static int nexon_check_cash_balance = 2131888391;
        public static int nexon_connected_with_nexon_id = 2131888392;
        public static int nexon_membership_management_menu = 2131888393;
        public static int nexon_msg_ad_sms_agreement = 2131888394;
        public static int nexon_msg_ad_sms_agreement_sub = 2131888395;
        public static int nexon_msg_byou_public_invitation = 2131888396;
        public static int nexon_msg_error_no_profile_done = 2131888397;
        public static int nexon_msg_how_to_gigs_payment = 2131888398;
        public static int nexon_msg_how_to_interview_be_honest = 2131888399;
        public static int nexon_msg_how_to_interview_schedule_session = 2131888400;
        public static int nexon_msg_how_to_interview_video_chat = 2131888401;
        public static int nexon_msg_login_with_invitation_email = 2131888402;
        public static int nexon_msg_privacy_account = 2131888403;
        public static int nexon_msg_privacy_extended_profile = 2131888404;
        public static int nexon_msg_walk_through_earn = 2131888405;
        public static int nexon_msg_you_got_invitation = 2131888406;
        public static int nexon_text_ad_push_agreement = 2131888407;
        public static int nexon_text_ad_sms_agreement = 2131888408;
        public static int nexon_text_everything_looks_great = 2131888409;
        public static int nexon_text_location = 2131888410;
        public static int nexon_text_night_push_agreement = 2131888411;
        public static int nexon_text_no_balance = 2131888412;
        public static int password_rest_msg_provide_email = 2131888894;
        public static int patcher_allow_permissions = 2131888896;
        public static int patcher_android_welcome = 2131888897;
        public static int patcher_android_welcome_hi = 2131888898;
        public static int patcher_block_emulator_desc = 2131888899;
        public static int patcher_block_emulator_title = 2131888900;
        public static int patcher_bug_report = 2131888901;
        public static int patcher_build_number_cont = 2131888902;
        public static int patcher_cancel = 2131888903;
        public static int patcher_confirm = 2131888904;
        public static int patcher_done = 2131888905;
        public static int patcher_download_extension_dialog_desc = 2131888906;
        public static int patcher_download_extension_dialog_title = 2131888907;
        public static int patcher_error_msg_can_not_connect_server = 2131888908;
        public static int patcher_error_msg_invalid_user_code = 2131888909;
        public static int patcher_error_msg_test_not_started = 2131888910;
        public static int patcher_error_msg_test_period_over = 2131888911;
        public static int patcher_finish_recording = 2131888912;
        public static int patcher_forum = 2131888913;
        public static int patcher_hover_header = 2131888914;
        public static int patcher_install_extension_by_user_desc = 2131888915;
        public static int patcher_install_extension_by_user_title = 2131888916;
        public static int patcher_install_extension_instruction = 2131888917;
        public static int patcher_mobile_test_platform = 2131888918;
        public static int patcher_msg_add_comment_to_post = 2131888919;
        public static int patcher_msg_allow_permission_screen_recording = 2131888920;
        public static int patcher_msg_allow_screen_recording = 2131888921;
        public static int patcher_msg_apptest_is_running = 2131888922;
        public static int patcher_msg_are_you_sure = 2131888923;
        public static int patcher_msg_bug_report_desc = 2131888924;
        public static int patcher_msg_camera_photo_permission = 2131888925;
        public static int patcher_msg_can_not_detect_headphones = 2131888926;
        public static int patcher_msg_choose_why_screenshot = 2131888927;
        public static int patcher_msg_deleted_by_author = 2131888928;
        public static int patcher_msg_download_new_version = 2131888929;
        public static int patcher_msg_duplicated_connection_other_device = 2131888930;
        public static int patcher_msg_enter_unique_user_code = 2131888931;
        public static int patcher_msg_enter_unique_user_code_custom_client = 2131888932;
        public static int patcher_msg_enter_user_code = 2131888933;
        public static int patcher_msg_enter_user_code_nexon = 2131888934;
        public static int patcher_msg_finish_mobile_ux_test = 2131888935;
        public static int patcher_msg_forum_not_setup = 2131888936;
        public static int patcher_msg_forum_post_create_body = 2131888937;
        public static int patcher_msg_illegal_screenshot = 2131888938;
        public static int patcher_msg_invalid_project = 2131888939;
        public static int patcher_msg_long_resume_app_test = 2131888940;
        public static int patcher_msg_lorralor_apptest_is_running = 2131888941;
        public static int patcher_msg_lorralor_user_code = 2131888942;
        public static int patcher_msg_mobile_ux_already_completed = 2131888943;
        public static int patcher_msg_mobile_ux_need_headphones = 2131888944;
        public static int patcher_msg_mobile_ux_task_start = 2131888945;
        public static int patcher_msg_more_detail = 2131888946;
        public static int patcher_msg_need_thinker_app = 2131888947;
        public static int patcher_msg_need_whitelabel_app = 2131888948;
        public static int patcher_msg_open_thinker_app = 2131888949;
        public static int patcher_msg_open_whitelabel_app = 2131888950;
        public static int patcher_msg_permission_setting_menu = 2131888951;
        public static int patcher_msg_project_requirement_desc = 2131888952;
        public static int patcher_msg_removed_from_campaign = 2131888953;
        public static int patcher_msg_rerplay_kit_error = 2131888954;
        public static int patcher_msg_short_resume_app_test = 2131888955;
        public static int patcher_msg_something_wrong = 2131888956;
        public static int patcher_msg_starting_mobile_ux = 2131888957;
        public static int patcher_msg_successfully_submitted = 2131888958;
        public static int patcher_msg_suggestion_desc = 2131888959;
        public static int patcher_msg_use_wifi_network = 2131888960;
        public static int patcher_msg_your_duplicate_last_text_entry = 2131888961;
        public static int patcher_new_version_found = 2131888962;
        public static int patcher_news = 2131888963;
        public static int patcher_next = 2131888964;
        public static int patcher_no_news = 2131888965;
        public static int patcher_no_survey = 2131888966;
        public static int patcher_other = 2131888967;
        public static int patcher_project_requirement = 2131888968;
        public static int patcher_req_show_touch = 2131888969;
        public static int patcher_send_answer = 2131888970;
        public static int patcher_set_devmode = 2131888971;
        public static int patcher_set_devmode_guide = 2131888972;
        public static int patcher_settings = 2131888973;
        public static int patcher_show_touch_option_first = 2131888974;
        public static int patcher_show_touch_option_second = 2131888975;
        public static int patcher_show_touch_setup = 2131888976;
        public static int patcher_show_touch_setup_option_first = 2131888977;
        public static int patcher_show_touch_setup_option_second = 2131888978;
        public static int patcher_start_recording = 2131888979;
        public static int patcher_start_testing = 2131888980;
        public static int patcher_suggestion = 2131888981;
        public static int patcher_survey = 2131888982;
        public static int patcher_tap_to_see_image = 2131888983;
        public static int patcher_tap_to_watch_video = 2131888984;
        public static int patcher_text_add_comment = 2131888985;
        public static int patcher_text_admin = 2131888986;
        public static int patcher_text_answer = 2131888987;
        public static int patcher_text_apptest = 2131888988;
        public static int patcher_text_attachments = 2131888989;
        public static int patcher_text_cancel = 2131888990;
        public static int patcher_text_close = 2131888991;
        public static int patcher_text_comment = 2131888992;
        public static int patcher_text_complete = 2131888993;
        public static int patcher_text_completed = 2131888994;
        public static int patcher_text_completed_time = 2131888995;
        public static int patcher_text_confirm = 2131888996;
        public static int patcher_text_create_forum_profile = 2131888997;
        public static int patcher_text_create_profile = 2131888998;
        public static int patcher_text_delete = 2131888999;
        public static int patcher_text_download = 2131889000;
        public static int patcher_text_edit_post = 2131889001;
        public static int patcher_text_flagged_inappropriate = 2131889002;
        public static int patcher_text_forum = 2131889003;
        public static int patcher_text_forum_profile_image = 2131889004;
        public static int patcher_text_minutes = 2131889005;
        public static int patcher_text_new_post = 2131889006;
        public static int patcher_text_next = 2131889007;
        public static int patcher_text_nick_name = 2131889008;
        public static int patcher_text_ok = 2131889009;
        public static int patcher_text_private = 2131889010;
        public static int patcher_text_profile_picture = 2131889011;
        public static int patcher_text_questions = 2131889012;
        public static int patcher_text_required_time = 2131889013;
        public static int patcher_text_settings = 2131889014;
        public static int patcher_text_start = 2131889015;
        public static int patcher_text_strongly_agree = 2131889016;
        public static int patcher_text_strongly_disagree = 2131889017;
        public static int patcher_text_task = 2131889018;
        public static int patcher_text_title = 2131889019;
        public static int patcher_text_total_duration = 2131889020;
        public static int patcher_text_unable_to_complete = 2131889021;
        public static int patcher_text_upload = 2131889022;
        public static int patcher_text_yes_headphones_connected = 2131889023;
        public static int patcher_user_already_logined = 2131889024;
        public static int patcher_user_code = 2131889025;
        public static int patcher_voice_answer = 2131889026;
        public static int patcher_your_progress = 2131889027;
        public static int payment_warning_msg_no_payment_methods = 2131889032;
        public static int phone_number_verification_msg_biz = 2131889033;
        public static int phone_number_verification_msg_thinker = 2131889034;
        public static int phone_numer_verification_msg_invitation = 2131889035;
        public static int phone_verification_wrong_code = 2131889036;
        public static int profile_warning_meg_update_once_per_month = 2131889038;
        public static int project_invitation_msg_you_need_accept_invitation = 2131889041;
        public static int project_invitation_msg_you_need_accept_invitation_to_download = 2131889042;
        public static int project_msg_already_added_participant = 2131889043;
        public static int project_warning_msg_no_projects = 2131889044;
        public static int project_warning_msg_no_recruitment = 2131889045;
        public static int question_msg_max_goto_settings = 2131889046;
        public static int question_warningmsg_no_question_list = 2131889047;
        public static int recording_msg_use_url_self_recording_video = 2131889049;
        public static int recording_privacy_msg_no_shared_with_3rd_party = 2131889050;
        public static int referral_msg_bonus_earned = 2131889051;
        public static int referral_msg_gig_sms_referral_message = 2131889052;
        public static int referral_msg_ready_to_share_referral_link = 2131889053;
        public static int review_msg_review_all_participants_while_project = 2131889055;
        public static int review_text_thorough = 2131889056;
        public static int review_text_unengaged = 2131889057;
        public static int schedule_change_msg_please_select_preferred_day_and_time = 2131889058;
        public static int schedule_change_warning_msg_change_without_waiting = 2131889059;
        public static int schedule_conflict_msg_other_schedule = 2131889060;
        public static int schedule_error_msg_schedule_conflicted = 2131889061;
        public static int screen_share_warning_msg_ending_screen_sharing = 2131889062;
        public static int screener_warning_msg_no_screener_questions = 2131889063;
        public static int sdk_android_text_intercept_i_in = 2131889064;
        public static int sdk_msg_are_you_sure_discard_recording = 2131889065;
        public static int sdk_msg_are_you_sure_re_record = 2131889066;
        public static int sdk_msg_audio_record_response = 2131889067;
        public static int sdk_msg_confirm_following_info = 2131889068;
        public static int sdk_msg_enter_information = 2131889069;
        public static int sdk_msg_follow_tasks_list = 2131889070;
        public static int sdk_msg_forum_not_setup = 2131889071;
        public static int sdk_msg_move_head_to_rate = 2131889072;
        public static int sdk_msg_screen_recoring_paused = 2131889073;
        public static int sdk_msg_select_1_per_row = 2131889074;
        public static int sdk_msg_select_all_per_row = 2131889075;
        public static int sdk_msg_single_line_answer = 2131889076;
        public static int sdk_msg_single_line_answers = 2131889077;
        public static int sdk_msg_tap_in_order = 2131889078;
        public static int sdk_msg_tap_to_select = 2131889079;
        public static int sdk_msg_type_your_answer = 2131889080;
        public static int sdk_msg_upload_from_device = 2131889081;
        public static int sdk_msg_video_record_response = 2131889082;
        public static int sdk_text_cancel = 2131889083;
        public static int sdk_text_close = 2131889084;
        public static int sdk_text_confirm = 2131889085;
        public static int sdk_text_edit = 2131889086;
        public static int sdk_text_email = 2131889087;
        public static int sdk_text_next = 2131889088;
        public static int sdk_text_not_interested = 2131889089;
        public static int sdk_text_phone_number = 2131889090;
        public static int sdk_text_private = 2131889091;
        public static int sdk_text_question = 2131889092;
        public static int sdk_text_recording = 2131889093;
        public static int sdk_text_reset = 2131889094;
        public static int sdk_text_screen_recording_ing = 2131889095;
        public static int sdk_text_settings = 2131889096;
        public static int sdk_text_start = 2131889097;
        public static int sdk_text_start_recording = 2131889098;
        public static int sdk_text_strongly_agree = 2131889099;
        public static int sdk_text_strongly_disagree = 2131889100;
        public static int sdk_text_successfully_completed = 2131889101;
        public static int sdk_text_tap_to_answer = 2131889102;
        public static int sdk_text_tap_to_audio_record = 2131889103;
        public static int sdk_text_tap_to_upload = 2131889104;
        public static int sdk_text_tap_to_video_record = 2131889105;
        public static int sdk_text_thank_you_feedback = 2131889106;
        public static int search_msg_keywords_detail = 2131889108;
        public static int search_msg_need_other_conditions = 2131889109;
        public static int search_msg_no_exact_match = 2131889110;
        public static int social_login_text_apple = 2131889116;
        public static int social_login_text_facebook = 2131889117;
        public static int social_login_text_google = 2131889118;
        public static int social_login_text_linkedin = 2131889119;
        public static int social_login_text_twitter = 2131889120;
        public static int survey_msg_allow_multiple_answer_choices_no_go_to = 2131889123;
        public static int survey_msg_answer_invalid = 2131889124;
        public static int survey_msg_complete_profile_survey_first = 2131889125;
        public static int survey_msg_go_to_setting_no_multiple_selection = 2131889126;
        public static int survey_msg_internal_question_desc = 2131889127;
        public static int survey_msg_progress_found = 2131889128;
        public static int survey_msg_save_question_first = 2131889129;
        public static int survey_msg_survey_will_be_available_session_time = 2131889130;
        public static int survey_msg_to_assign_go_to_rule = 2131889131;
        public static int survey_msg_your_duplicate_last_text_entry = 2131889132;
        public static int survey_text_low_end_text = 2131889133;
        public static int survey_text_make_live_now = 2131889134;
        public static int survey_warning_msg_lose_all_answers = 2131889135;
        public static int survey_warning_msg_no_survey_import = 2131889136;
        public static int survey_warning_msg_not_completed_previous_survey = 2131889137;
        public static int survey_warning_msg_sequence_logic_rule = 2131889138;
        public static int tutorial_msg_3d_touch_screen_recording_button = 2131889139;
        public static int tutorial_msg_accept_request_now = 2131889140;
        public static int tutorial_msg_apply_video_chat = 2131889141;
        public static int tutorial_msg_biz_confirm_schedule = 2131889142;
        public static int tutorial_msg_create_new_screener_questions = 2131889143;
        public static int tutorial_msg_create_new_survey_questions = 2131889144;
        public static int tutorial_msg_get_to_know_thinkers = 2131889145;
        public static int tutorial_msg_go_to_settings_control_center_customize_controls = 2131889146;
        public static int tutorial_msg_join_conversation_administrator_or_observer = 2131889147;
        public static int tutorial_msg_join_video_chat_button_available = 2131889148;
        public static int tutorial_msg_stop_screen_sharing = 2131889149;
        public static int tutorial_msg_thinker_confirm_schedule = 2131889150;
        public static int tutorial_warning_msg_no_show_details = 2131889151;
        public static int user_msg_already_added_user = 2131889153;
        public static int user_warning_msg_no_favorite = 2131889154;
        public static int videoChat_msg_connection_too_slow = 2131889158;
        public static int videoChat_text_connection_issue = 2131889159;
        public static int video_chat_msg_only_moderator_send_message = 2131889160;
        public static int video_chat_msg_only_moderator_send_question = 2131889161;
        public static int video_chat_msg_participant_only_see_moderator = 2131889162;
        public static int video_chat_msg_requested_web_sharing = 2131889163;
        public static int video_chat_msg_transcription_requested = 2131889164;
        public static int video_interview_msg_do_not_disturb = 2131889165;
        public static int video_interview_msg_end_session = 2131889166;
        public static int video_interview_msg_observer_screen_share_botice = 2131889167;
        public static int video_interview_msg_ready_to_leave = 2131889168;
        public static int video_interview_warning_msg_mobile_network = 2131889169;

        private string() {}
    }

    public static final class style {
        private style() {}

        public static int AppThemeCommon = 2131951628;
        public static int AppTheme_Legacy_NumberPicker = 2131951627;
        public static int GridQuestionActivityTheme = 2131951912;
        public static int QuestionDialogAnimation = 2131951992;
        public static int SeekbarStyle = 2131952010;
        public static int SplashTheme = 2131952073;
        public static int Theme_AppCompat_Transparent = 2131952221;
    }

    public static final class styleable {
        private styleable() {}

        public static int CustomView_fw;
        public static int MTKAppTestStatusItem_mtk_status_color;
        public static int MTKAppTestStatusItem_mtk_status_detail = 1;
        public static int MTKAppTestStatusItem_mtk_status_title = 2;
        public static int MTKConfirmButton_mtk_button_title;
        public static int MTKCurrencyLabel_mtk_additional_font_color;
        public static int MTKCurrencyLabel_mtk_additional_font_size = 1;
        public static int MTKCurrencyLabel_mtk_icon_tint = 2;
        public static int MTKCurrencyLabel_mtk_icon_type = 3;
        public static int MTKCurrencyLabel_mtk_icon_width = 4;
        public static int MTKCurrencyLabel_mtk_is_bold = 5;
        public static int MTKCurrencyLabel_mtk_main_font_color = 6;
        public static int MTKCurrencyLabel_mtk_main_font_size = 7;
        public static int MTKNavigationBarLayout_mtk_nav_icon_type;
        public static int MTKNavigationBarLayout_mtk_nav_title = 1;
        public static int MTKNavigationBarLayout_mtk_nav_type_home = 2;
        public static int MTKProgressBarRound_mtk_progress_bar_purpose;
        public static int MTKProgressBarRound_mtk_progress_bar_size = 1;
        public static int MTKRoundCornerLayout_mtk_add_loading;
        public static int MTKRoundCornerLayout_mtk_add_ripple = 1;
        public static int MTKRoundCornerLayout_mtk_background_color = 2;
        public static int MTKRoundCornerLayout_mtk_border_color = 3;
        public static int MTKRoundCornerLayout_mtk_border_width = 4;
        public static int MTKRoundCornerLayout_mtk_corner_radius = 5;
        public static int MTKRoundCornerLayout_mtk_only_top_round = 6;
        public static int MTKRoundImageButton_mtk_src;
        public static int MTKTagTextView_mtk_tag_tv_background_color;
        public static int MTKTagTextView_mtk_tag_tv_corner_radius = 1;
        public static int RoundedImageView_cornerRadius;

        public static int[] MTKCurrencyLabel = new int[]{
                2130969511,
                2130969512,
                2130969518,
                2130969519,
                2130969520,
                2130969521,
                2130969522,
                2130969523
        };

        public static int[] MTKRoundCornerLayout = new int[]{
                2130969509,
                2130969510,
                2130969513,
                2130969514,
                2130969515,
                2130969517,
                2130969527
        };

        public static int[] MTKProgressBarRound = new int[]{
                2130969528,
                2130969529
        };

        public static int[] MTKTagTextView = new int[]{
                2130969534,
                2130969535
        };

        public static int[] RoundedImageView = new int[]{
                2130968944
        };

        public static int[] MTKAppTestStatusItem = new int[]{
                2130969531,
                2130969532,
                2130969533
        };

        public static int[] CustomView = new int[]{
                2130969148
        };

        public static int[] MTKConfirmButton = new int[]{
                2130969516
        };

        public static int[] MTKNavigationBarLayout = new int[]{
                2130969524,
                2130969525,
                2130969526
        };

        public static int[] MTKRoundImageButton = new int[]{
                2130969530
        };
    }
}
