package com.huawei.it.w3m.widget;

public final class R {
    public static final class anim {
        public static final int slide_in_bottom;
        public static final int slide_out_bottom;
        public static final int w3_widget_dialog_spiner_processing;
        public static final int w3_widget_init_loading;
        public static final int w3_widget_loading = 2131034149;
        public static final int w3_widget_popup_in = 2131034150;
        public static final int w3_widget_popup_out = 2131034151;
        public static final int w3_widget_xlist_loading = 2131034152;
        public static final int we_loading_anim_left_point;
        public static final int we_loading_anim_middle_point;
        public static final int we_loading_anim_right_point;
        public static final int we_tsnackbar_top_in;
        public static final int we_tsnackbar_top_out;

        static {
            slide_in_bottom = 2131034141;
            slide_out_bottom = 2131034142;
            w3_widget_dialog_spiner_processing = 2131034147;
            w3_widget_init_loading = 2131034148;
            we_loading_anim_left_point = 2131034153;
            we_loading_anim_middle_point = 2131034154;
            we_loading_anim_right_point = 2131034155;
            we_tsnackbar_top_in = 2131034156;
            we_tsnackbar_top_out = 2131034157;
        }
    }

    public static final class attr {
        public static final int maxProgress = 2130772307;
        public static final int numberProgressBarStyle = 2130772278;
        public static final int pickerview_dividerColor = 2130772338;
        public static final int pickerview_gravity = 2130772334;
        public static final int pickerview_lineSpacingMultiplier = 2130772339;
        public static final int pickerview_textColorCenter = 2130772337;
        public static final int pickerview_textColorOut = 2130772336;
        public static final int pickerview_textSize = 2130772335;
        public static final int progress = 2130772306;
        public static final int progress_reached_bar_height = 2130772310;
        public static final int progress_reached_color = 2130772309;
        public static final int progress_text_color = 2130772313;
        public static final int progress_text_offset = 2130772314;
        public static final int progress_text_size = 2130772312;
        public static final int progress_unreached_bar_height = 2130772311;
        public static final int progress_unreached_color = 2130772308;
        public static final int wptvShowIcon = 2130772315;
        public static final int wptvText = 2130772316;
    }

    public static final class color {
        public static final int bgColor_default = 2131623947;
        public static final int bgColor_overlay = 2131623948;
        public static final int pickerview_bg_topbar = 2131624080;
        public static final int pickerview_timebtn_nor = 2131624081;
        public static final int pickerview_timebtn_pre = 2131624082;
        public static final int pickerview_topbar_title = 2131624083;
        public static final int pickerview_wheelview_textcolor_center = 2131624084;
        public static final int pickerview_wheelview_textcolor_divider = 2131624085;
        public static final int pickerview_wheelview_textcolor_out = 2131624086;
        public static final int w3_widget_action_menu_bg_xdddddd = 2131624154;
        public static final int w3_widget_black = 2131624155;
        public static final int w3_widget_dialog_text_x039be5;
        public static final int w3_widget_dialog_text_x333333;
        public static final int w3_widget_dialog_text_xb2039be5 = 2131624158;
        public static final int w3_widget_dialog_text_xb2ffffff = 2131624159;
        public static final int w3_widget_dialog_text_xf04b3d;
        public static final int w3_widget_dialog_x1e1e1e = 2131624161;
        public static final int w3_widget_dialog_x414141 = 2131624162;
        public static final int w3_widget_dialog_x434343 = 2131624163;
        public static final int w3_widget_dialog_x606776 = 2131624164;
        public static final int w3_widget_dialog_xacacac = 2131624165;
        public static final int w3_widget_init_loading_text_x343545 = 2131624166;
        public static final int w3_widget_loading_view_bg_x3c4053 = 2131624167;
        public static final int w3_widget_loading_view_bg_xf5f5f5 = 2131624168;
        public static final int w3_widget_loading_view_text_x999999;
        public static final int w3_widget_nav_bar_btn_text_selector;
        public static final int w3_widget_nav_text_xa8a8a8 = 2131624170;
        public static final int w3_widget_nav_text_xf0f0f0 = 2131624171;
        public static final int w3_widget_navigationbar_bg_x343745 = 2131624172;
        public static final int w3_widget_popup_menu_item_bg_normal_xffffff = 2131624173;
        public static final int w3_widget_popup_menu_item_bg_pressed_26ffffff = 2131624174;
        public static final int w3_widget_separator_line = 2131624175;
        public static final int w3_widget_tab_pressed = 2131624176;
        public static final int w3_widget_tips_bg_xfdedeb = 2131624177;
        public static final int w3_widget_white;
        public static final int we_tsnackbar_prompt_error_bg = 2131624179;
        public static final int we_tsnackbar_prompt_normal_bg;
        public static final int we_tsnackbar_prompt_success_bg = 2131624181;
        public static final int we_tsnackbar_prompt_warning_bg;

        static {
            w3_widget_dialog_text_x039be5 = 2131624156;
            w3_widget_dialog_text_x333333 = 2131624157;
            w3_widget_dialog_text_xf04b3d = 2131624160;
            w3_widget_loading_view_text_x999999 = 2131624169;
            w3_widget_nav_bar_btn_text_selector = 2131624215;
            w3_widget_white = 2131624178;
            we_tsnackbar_prompt_normal_bg = 2131624180;
            we_tsnackbar_prompt_warning_bg = 2131624182;
        }
    }

    public static final class dimen {
        public static final int pickerview_textsize;
        public static final int pickerview_topbar_btn_textsize = 2131296493;
        public static final int pickerview_topbar_height = 2131296494;
        public static final int pickerview_topbar_padding = 2131296495;
        public static final int pickerview_topbar_title_textsize = 2131296496;

        static {
            pickerview_textsize = 2131296492;
        }
    }

    public static final class drawable {
        public static final int selector_pickerview_btn = 2130837730;
        public static final int w3_loading_anim = 2130837753;
        public static final int w3_widget_action_menu;
        public static final int w3_widget_dialog_bg = 2130837755;
        public static final int w3_widget_dialog_bt_normal = 2130837756;
        public static final int w3_widget_dialog_bt_press = 2130837757;
        public static final int w3_widget_dialog_button_selector = 2130837758;
        public static final int w3_widget_dialog_progress = 2130837759;
        public static final int w3_widget_dialog_progress_bg = 2130837760;
        public static final int w3_widget_dialog_progressbar_drawable = 2130837761;
        public static final int w3_widget_fliter_listbg = 2130837762;
        public static final int w3_widget_nav_bar_selected_bg = 2130837763;
        public static final int w3_widget_pager_tabstrip_bg;
        public static final int w3_widget_popup_menu_item_selector = 2130837765;
        public static final int w3_widget_rounded_button = 2130837766;
        public static final int w3_widget_search_bar = 2130837767;
        public static final int w3_widget_view_shape = 2130837768;
        public static final int w3_widget_we_popupmenu_bg = 2130837769;
        public static final int we_loading_view_anim_blue_point = 2130837770;
        public static final int we_loading_view_anim_red_point = 2130837771;
        public static final int we_loading_view_anim_yellow_point = 2130837772;

        static {
            w3_widget_action_menu = 2130837754;
            w3_widget_pager_tabstrip_bg = 2130837764;
        }
    }

    public static final class id {
        public static final int btnCancel;
        public static final int btnSubmit;
        public static final int center = 2131689554;
        public static final int content_container;
        public static final int day;
        public static final int dialog_bottom_layout;
        public static final int dialog_bottom_separator_btn_line = 2131689822;
        public static final int dialog_bottom_separator_line;
        public static final int dialog_content;
        public static final int dialog_content_layout;
        public static final int dialog_layout;
        public static final int dialog_negative_button;
        public static final int dialog_positive_button;
        public static final int dialog_title;
        public static final int dialog_title_layout;
        public static final int hour;
        public static final int iv_blue;
        public static final int iv_init_loading_img;
        public static final int iv_loading_img;
        public static final int iv_menu_item_icon;
        public static final int iv_red;
        public static final int iv_yellow;
        public static final int left = 2131689559;
        public static final int ll_container;
        public static final int ll_menu_container = 2131690293;
        public static final int ll_title_contaienr;
        public static final int lv_action_menu_item_list;
        public static final int min;
        public static final int mjet_day;
        public static final int mjet_month;
        public static final int mjet_parent_layout = 2131690297;
        public static final int mjet_year;
        public static final int month;
        public static final int number_progress;
        public static final int options1;
        public static final int options2;
        public static final int options3;
        public static final int optionspicker;
        public static final int outmost_container;
        public static final int rl_loading_img_container;
        public static final int rl_loading_text_container = 2131690288;
        public static final int right = 2131689560;
        public static final int rv_topbar;
        public static final int searchview_closeicon;
        public static final int searchview_contentview;
        public static final int searchview_query;
        public static final int searchview_start_query;
        public static final int second;
        public static final int sub_title_text;
        public static final int timepicker;
        public static final int title_text;
        public static final int toast_hint;
        public static final int toast_img;
        public static final int tvTitle;
        public static final int tv_init_loading_text;
        public static final int tv_loading_text;
        public static final int tv_menu_cancel;
        public static final int tv_menu_item;
        public static final int tv_menu_item_text;
        public static final int tv_menu_title;
        public static final int v_sp_line = 2131690296;
        public static final int w3_xlistview_header_content;
        public static final int wlv_loading_view;
        public static final int xlistview_footer_content;
        public static final int xlistview_footer_hint_textview;
        public static final int xlv_loading_img;
        public static final int year;

        static {
            btnCancel = 2131690025;
            btnSubmit = 2131690027;
            content_container = 2131689481;
            day = 2131690125;
            dialog_bottom_layout = 2131690281;
            dialog_bottom_separator_line = 2131689819;
            dialog_content = 2131690280;
            dialog_content_layout = 2131690279;
            dialog_layout = 2131690276;
            dialog_negative_button = 2131689821;
            dialog_positive_button = 2131689823;
            dialog_title = 2131690278;
            dialog_title_layout = 2131690277;
            hour = 2131690130;
            iv_blue = 2131690313;
            iv_init_loading_img = 2131690284;
            iv_loading_img = 2131690287;
            iv_menu_item_icon = 2131690294;
            iv_red = 2131690311;
            iv_yellow = 2131690312;
            ll_container = 2131689771;
            ll_title_contaienr = 2131690268;
            lv_action_menu_item_list = 2131690270;
            min = 2131690131;
            mjet_day = 2131690300;
            mjet_month = 2131690299;
            mjet_year = 2131690298;
            month = 2131690124;
            number_progress = 2131690282;
            options1 = 2131690127;
            options2 = 2131690128;
            options3 = 2131690129;
            optionspicker = 2131690126;
            outmost_container = 2131690071;
            rl_loading_img_container = 2131690286;
            rv_topbar = 2131690024;
            searchview_closeicon = 2131690291;
            searchview_contentview = 2131690289;
            searchview_query = 2131690290;
            searchview_start_query = 2131690292;
            second = 2131690132;
            sub_title_text = 2131690317;
            timepicker = 2131690122;
            title_text = 2131690316;
            toast_hint = 2131690315;
            toast_img = 2131690314;
            tvTitle = 2131690026;
            tv_init_loading_text = 2131690285;
            tv_loading_text = 2131689859;
            tv_menu_cancel = 2131690271;
            tv_menu_item = 2131690272;
            tv_menu_item_text = 2131690295;
            tv_menu_title = 2131690269;
            w3_xlistview_header_content = 2131690303;
            wlv_loading_view = 2131690283;
            xlistview_footer_content = 2131690301;
            xlistview_footer_hint_textview = 2131690302;
            xlv_loading_img = 2131690304;
            year = 2131690123;
        }
    }

    public static final class integer {
        public static final int animation_default_duration = 2131492867;
    }

    public static final class layout {
        public static final int include_pickerview_topbar = 2130968718;
        public static final int layout_basepickerview;
        public static final int pickerview_date;
        public static final int pickerview_options;
        public static final int pickerview_time;
        public static final int w3_widget_action_menu;
        public static final int w3_widget_action_menu_item;
        public static final int w3_widget_bluepage_main_filter_list = 2130968806;
        public static final int w3_widget_content_dialog = 2130968807;
        public static final int w3_widget_dialog_horizontal_progress_layout;
        public static final int w3_widget_dialog_new;
        public static final int w3_widget_dialog_new_no_title;
        public static final int w3_widget_dialog_progress_layout;
        public static final int w3_widget_dialog_rich_text;
        public static final int w3_widget_init_loading_view;
        public static final int w3_widget_loading_view;
        public static final int w3_widget_overlay_layout = 2130968815;
        public static final int w3_widget_searchview;
        public static final int w3_widget_we_popup_menu;
        public static final int w3_widget_we_popup_menu_icon_item;
        public static final int w3_widget_we_popup_menu_item;
        public static final int w3_widget_wheelview_date_wheel_layout;
        public static final int w3_widget_xlistview_footer;
        public static final int w3_widget_xlistview_header;
        public static final int we_loading_anim_view_layout;
        public static final int we_toast_view_layout;
        public static final int we_tsnackbar_view;
        public static final int we_widget_dialog_horizontal_progress_title_layout;

        static {
            layout_basepickerview = 2130968733;
            pickerview_date = 2130968757;
            pickerview_options = 2130968758;
            pickerview_time = 2130968759;
            w3_widget_action_menu = 2130968804;
            w3_widget_action_menu_item = 2130968805;
            w3_widget_dialog_horizontal_progress_layout = 2130968808;
            w3_widget_dialog_new = 2130968809;
            w3_widget_dialog_new_no_title = 2130968810;
            w3_widget_dialog_progress_layout = 2130968811;
            w3_widget_dialog_rich_text = 2130968812;
            w3_widget_init_loading_view = 2130968813;
            w3_widget_loading_view = 2130968814;
            w3_widget_searchview = 2130968816;
            w3_widget_we_popup_menu = 2130968817;
            w3_widget_we_popup_menu_icon_item = 2130968818;
            w3_widget_we_popup_menu_item = 2130968819;
            w3_widget_wheelview_date_wheel_layout = 2130968820;
            w3_widget_xlistview_footer = 2130968821;
            w3_widget_xlistview_header = 2130968822;
            we_loading_anim_view_layout = 2130968826;
            we_toast_view_layout = 2130968827;
            we_tsnackbar_view = 2130968828;
            we_widget_dialog_horizontal_progress_title_layout = 2130968829;
        }
    }

    public static final class mipmap {
        public static final int dialog_loading_bg = 2130903142;
        public static final int dialog_loading_progress = 2130903143;
        public static final int dialog_loading_progress_bg = 2130903144;
        public static final int list_loading_progress = 2130903203;
        public static final int w3_init_loading1 = 2130903538;
        public static final int w3_init_loading10 = 2130903539;
        public static final int w3_init_loading11 = 2130903540;
        public static final int w3_init_loading12 = 2130903541;
        public static final int w3_init_loading13 = 2130903542;
        public static final int w3_init_loading2 = 2130903543;
        public static final int w3_init_loading3 = 2130903544;
        public static final int w3_init_loading4 = 2130903545;
        public static final int w3_init_loading5 = 2130903546;
        public static final int w3_init_loading6 = 2130903547;
        public static final int w3_init_loading7 = 2130903548;
        public static final int w3_init_loading8 = 2130903549;
        public static final int w3_init_loading9 = 2130903550;
        public static final int w3_widget_date_scroll;
        public static final int w3_widget_date_scroll_center;
        public static final int w3_widget_date_scroll_left;
        public static final int w3_widget_date_scroll_right;
        public static final int w3_widget_search_close = 2130903555;
        public static final int w3_widget_search_search = 2130903556;
        public static final int w3_widget_tab_arrow;
        public static final int w3_widget_wheelview_date_scroll;
        public static final int w3_widget_wheelview_date_scroll_center;
        public static final int w3_widget_wheelview_date_scroll_left;
        public static final int w3_widget_wheelview_date_scroll_right;
        public static final int w3_widget_wheelview_date_wheel_center_new;
        public static final int w3_widget_xlistview_arrow = 2130903563;
        public static final int w3_widget_xlistview_img = 2130903564;
        public static final int w3_widget_xlistview_img_1 = 2130903565;
        public static final int w3_widget_xlistview_img_10 = 2130903566;
        public static final int w3_widget_xlistview_img_11 = 2130903567;
        public static final int w3_widget_xlistview_img_12 = 2130903568;
        public static final int w3_widget_xlistview_img_13 = 2130903569;
        public static final int w3_widget_xlistview_img_14 = 2130903570;
        public static final int w3_widget_xlistview_img_15 = 2130903571;
        public static final int w3_widget_xlistview_img_2 = 2130903572;
        public static final int w3_widget_xlistview_img_3 = 2130903573;
        public static final int w3_widget_xlistview_img_4 = 2130903574;
        public static final int w3_widget_xlistview_img_5 = 2130903575;
        public static final int w3_widget_xlistview_img_6 = 2130903576;
        public static final int w3_widget_xlistview_img_7 = 2130903577;
        public static final int w3_widget_xlistview_img_8 = 2130903578;
        public static final int w3_widget_xlistview_img_9 = 2130903579;
        public static final int we_bounced_icon_warning;
        public static final int we_empty;
        public static final int we_empty1 = 2130903583;
        public static final int we_empty2 = 2130903584;
        public static final int we_empty3 = 2130903585;
        public static final int we_empty_error_404;
        public static final int we_empty_is_building;
        public static final int we_empty_no_network;
        public static final int we_empty_no_right;
        public static final int we_empty_system_busy;
        public static final int we_load_failed;
        public static final int we_navigation_back = 2130903592;
        public static final int we_navigation_delete = 2130903593;
        public static final int we_navigation_msg = 2130903594;
        public static final int we_navigation_new = 2130903595;

        static {
            w3_widget_date_scroll = 2130903551;
            w3_widget_date_scroll_center = 2130903552;
            w3_widget_date_scroll_left = 2130903553;
            w3_widget_date_scroll_right = 2130903554;
            w3_widget_tab_arrow = 2130903557;
            w3_widget_wheelview_date_scroll = 2130903558;
            w3_widget_wheelview_date_scroll_center = 2130903559;
            w3_widget_wheelview_date_scroll_left = 2130903560;
            w3_widget_wheelview_date_scroll_right = 2130903561;
            w3_widget_wheelview_date_wheel_center_new = 2130903562;
            we_bounced_icon_warning = 2130903581;
            we_empty = 2130903582;
            we_empty_error_404 = 2130903586;
            we_empty_is_building = 2130903587;
            we_empty_no_network = 2130903588;
            we_empty_no_right = 2130903589;
            we_empty_system_busy = 2130903590;
            we_load_failed = 2130903591;
        }
    }

    public static final class string {
        public static final int btn_cancel = 2131230786;
        public static final int btn_comfirm = 2131230787;
        public static final int pickerview_cancel;
        public static final int pickerview_day;
        public static final int pickerview_hours;
        public static final int pickerview_minutes;
        public static final int pickerview_month;
        public static final int pickerview_seconds;
        public static final int pickerview_submit;
        public static final int pickerview_year;
        public static final int w3_version_download = 2131231116;
        public static final int w3_widget_bluepage_alldept = 2131231117;
        public static final int w3_widget_dialog_open_file_failed_btn = 2131231118;
        public static final int w3_widget_dialog_open_file_failed_content = 2131231119;
        public static final int w3_widget_dialog_open_file_failed_title = 2131231120;
        public static final int w3_widget_empty_click_text;
        public static final int w3_widget_empty_error_404;
        public static final int w3_widget_empty_is_building;
        public static final int w3_widget_empty_no_network;
        public static final int w3_widget_empty_no_right;
        public static final int w3_widget_empty_system_busy;
        public static final int w3_widget_hint_loading = 2131231127;
        public static final int w3_widget_no_network = 2131231128;
        public static final int w3_widget_search = 2131231129;
        public static final int w3_widget_userDetail_upper_name = 2131231130;
        public static final int w3_widget_xlistview_footer_hint_loading;
        public static final int w3_widget_xlistview_footer_hint_normal;
        public static final int w3_widget_xlistview_footer_hint_ready;
        public static final int w3_widget_xlistview_header_hint_loading = 2131231134;
        public static final int w3_widget_xlistview_header_hint_normal = 2131231135;
        public static final int w3_widget_xlistview_header_hint_ready = 2131231136;
        public static final int w3_widget_xlistview_header_last_time = 2131231137;
        public static final int xlistview_update_time_date;
        public static final int xlistview_update_time_hour_ago;
        public static final int xlistview_update_time_hours_ago;
        public static final int xlistview_update_time_just_now;
        public static final int xlistview_update_time_minute_ago;

        static {
            pickerview_cancel = 2131230979;
            pickerview_day = 2131230980;
            pickerview_hours = 2131230981;
            pickerview_minutes = 2131230982;
            pickerview_month = 2131230983;
            pickerview_seconds = 2131230984;
            pickerview_submit = 2131230985;
            pickerview_year = 2131230986;
            w3_widget_empty_click_text = 2131231121;
            w3_widget_empty_error_404 = 2131231122;
            w3_widget_empty_is_building = 2131231123;
            w3_widget_empty_no_network = 2131231124;
            w3_widget_empty_no_right = 2131231125;
            w3_widget_empty_system_busy = 2131231126;
            w3_widget_xlistview_footer_hint_loading = 2131231131;
            w3_widget_xlistview_footer_hint_normal = 2131231132;
            w3_widget_xlistview_footer_hint_ready = 2131231133;
            xlistview_update_time_date = 2131231148;
            xlistview_update_time_hour_ago = 2131231149;
            xlistview_update_time_hours_ago = 2131231150;
            xlistview_update_time_just_now = 2131231151;
            xlistview_update_time_minute_ago = 2131231152;
        }
    }

    public static final class style {
        public static final int NumberProgressBar_Funny_Orange = 2131362001;
        public static final int PopupMenu_Animation;
        public static final int Wetoast_Animation;
        public static final int custom_dialog2;
        public static final int w3_widget_baseDialog = 2131362186;
        public static final int w3_widget_dialog_baseDialog = 2131362187;
        public static final int w3_widget_dialog_progressDialog = 2131362188;

        static {
            PopupMenu_Animation = 2131362004;
            Wetoast_Animation = 2131362095;
            custom_dialog2 = 2131362176;
        }
    }

    public static final class styleable {
        public static final int[] Themes;
        public static final int Themes_numberProgressBarStyle = 0;
        public static final int[] W3NumberProgressBar;
        public static final int W3NumberProgressBar_maxProgress;
        public static final int W3NumberProgressBar_progress;
        public static final int W3NumberProgressBar_progress_reached_bar_height;
        public static final int W3NumberProgressBar_progress_reached_color;
        public static final int W3NumberProgressBar_progress_text_color;
        public static final int W3NumberProgressBar_progress_text_offset;
        public static final int W3NumberProgressBar_progress_text_size;
        public static final int W3NumberProgressBar_progress_unreached_bar_height;
        public static final int W3NumberProgressBar_progress_unreached_color;
        public static final int[] WePageOptionsView;
        public static final int WePageOptionsView_wptvShowIcon = 0;
        public static final int WePageOptionsView_wptvText = 1;
        public static final int[] pickerview;
        public static final int pickerview_pickerview_dividerColor;
        public static final int pickerview_pickerview_gravity;
        public static final int pickerview_pickerview_lineSpacingMultiplier;
        public static final int pickerview_pickerview_textColorCenter;
        public static final int pickerview_pickerview_textColorOut;
        public static final int pickerview_pickerview_textSize;

        static {
            Themes = new int[]{2130772278};
            W3NumberProgressBar = new int[]{2130772306, 2130772307, 2130772308, 2130772309, 2130772310, 2130772311, 2130772312, 2130772313, 2130772314};
            W3NumberProgressBar_maxProgress = 1;
            W3NumberProgressBar_progress = 0;
            W3NumberProgressBar_progress_reached_bar_height = 4;
            W3NumberProgressBar_progress_reached_color = 3;
            W3NumberProgressBar_progress_text_color = 7;
            W3NumberProgressBar_progress_text_offset = 8;
            W3NumberProgressBar_progress_text_size = 6;
            W3NumberProgressBar_progress_unreached_bar_height = 5;
            W3NumberProgressBar_progress_unreached_color = 2;
            WePageOptionsView = new int[]{2130772315, 2130772316};
            pickerview = new int[]{2130772334, 2130772335, 2130772336, 2130772337, 2130772338, 2130772339};
            pickerview_pickerview_dividerColor = 4;
            pickerview_pickerview_gravity = 0;
            pickerview_pickerview_lineSpacingMultiplier = 5;
            pickerview_pickerview_textColorCenter = 3;
            pickerview_pickerview_textColorOut = 2;
            pickerview_pickerview_textSize = 1;
        }
    }
}
