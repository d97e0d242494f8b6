package com.zenlator.messagelibrary;

public final class R {
    public static final class array {
        public static final int invite_array = 0x7f0d0001;
    }
    public static final class string {
        public static final int InviteBtn = 0x7f080040;
        public static final int InviteNegativeBtn = 0x7f080041;
        public static final int UpdateBtn = 0x7f080051;
        public static final int UpdateNegativeBtn = 0x7f080052;
        public static final int UpdateTitle = 0x7f080053;
        public static final int abc_action_bar_home_description = 0x7f080000;
        public static final int abc_action_bar_home_description_format = 0x7f080001;
        public static final int abc_action_bar_home_subtitle_description_format = 0x7f080002;
        public static final int abc_action_bar_up_description = 0x7f080003;
        public static final int abc_action_menu_overflow_description = 0x7f080004;
        public static final int abc_action_mode_done = 0x7f080005;
        public static final int abc_activity_chooser_view_see_all = 0x7f080006;
        public static final int abc_activitychooserview_choose_application = 0x7f080007;
        public static final int abc_capital_off = 0x7f080008;
        public static final int abc_capital_on = 0x7f080009;
        public static final int abc_search_hint = 0x7f08000a;
        public static final int abc_searchview_description_clear = 0x7f08000b;
        public static final int abc_searchview_description_query = 0x7f08000c;
        public static final int abc_searchview_description_search = 0x7f08000d;
        public static final int abc_searchview_description_submit = 0x7f08000e;
        public static final int abc_searchview_description_voice = 0x7f08000f;
        public static final int abc_shareactionprovider_share_with = 0x7f080010;
        public static final int abc_shareactionprovider_share_with_application = 0x7f080011;
        public static final int abc_toolbar_collapse_description = 0x7f080012;
        public static final int common_google_play_services_enable_button = 0x7f080014;
        public static final int common_google_play_services_enable_text = 0x7f080015;
        public static final int common_google_play_services_enable_title = 0x7f080016;
        public static final int common_google_play_services_install_button = 0x7f080017;
        public static final int common_google_play_services_install_text = 0x7f080018;
        public static final int common_google_play_services_install_title = 0x7f080019;
        public static final int common_google_play_services_notification_ticker = 0x7f08001a;
        public static final int common_google_play_services_unknown_issue = 0x7f08001b;
        public static final int common_google_play_services_unsupported_text = 0x7f08001c;
        public static final int common_google_play_services_update_button = 0x7f08001d;
        public static final int common_google_play_services_update_text = 0x7f08001e;
        public static final int common_google_play_services_update_title = 0x7f08001f;
        public static final int common_google_play_services_updating_text = 0x7f080020;
        public static final int common_google_play_services_wear_update_text = 0x7f080021;
        public static final int common_open_on_phone = 0x7f080022;
        public static final int common_signin_button_text = 0x7f080023;
        public static final int common_signin_button_text_long = 0x7f080024;
        public static final int google_app_id = 0x7f0800a5;
        public static final int invitation_cta = 0x7f0800b7;
        public static final int invitation_custom_image = 0x7f0800b8;
        public static final int invitation_deep_link = 0x7f0800b9;
        public static final int invitation_message = 0x7f0800ba;
        public static final int invitation_title = 0x7f0800bb;
        public static final int invite_dialog_title = 0x7f0800bc;
        public static final int mobilesdk_app_id = 0x7f0800d7;
        public static final int send_failed = 0x7f0800fd;
        public static final int sent_invitations_fmt = 0x7f0800fe;
        public static final int share = 0x7f080127;
        public static final int status_bar_notification_info_overflow = 0x7f08002d;
    }
    public static final class xml {
        public static final int remote_config_defaults = 0x7f060001;
    }
}
