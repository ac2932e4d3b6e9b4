package com.lanvivel.library;

public final class R {
    public static final class drawable {
        public static final int lanvivel_background_pattern=2130837534;
        public static final int lanvivel_background_rectangle=2130837535;
        public static final int lanvivel_banner_lanvivel_320x50=2130837536;
        public static final int lanvivel_button_arsenic=2130837537;
        public static final int lanvivel_button_blackpearl=2130837538;
        public static final int lanvivel_button_green=2130837539;
        public static final int lanvivel_button_orange=2130837540;
        public static final int lanvivel_button_seagull=2130837541;
        public static final int lanvivel_button_white_sky=2130837542;
        public static final int lanvivel_button_whiteline=2130837543;
        public static final int lanvivel_button_yellow=2130837544;
        public static final int lanvivel_checkbox=2130837545;
        public static final int lanvivel_checkbox_checked=2130837546;
        public static final int lanvivel_checkbox_unchecked=2130837547;
        public static final int lanvivel_icon_call_48x48=2130837548;
        public static final int lanvivel_icon_xms_48x48=2130837549;
        public static final int lanvivel_pattern_yellow_check=2130837550;
        public static final int lanvivel_progressbar_yellow=2130837551;
        public static final int lanvivel_speaker_bg_red_16x16=2130837552;
        public static final int lanvivel_speaker_red_16x16=2130837553;
    }
    public static final class id {
        public static final int button=2131624118;
        public static final int button2=2131624119;
        public static final int button3=2131624120;
        public static final int button4=2131624121;
        public static final int button5=2131624122;
        public static final int button6=2131624123;
        public static final int button7=2131624124;
        public static final int button8=2131624125;
    }
    public static final class layout {
        public static final int button_test=2130968581;
    }
    public static final class string {
        public static final int dw_app_description_title=2131165228;
        public static final int dw_appstore_info_title=2131165229;
        public static final int dw_copyright_title=2131165243;
        public static final int dw_db_already_exist=2131165244;
        public static final int dw_db_list_count=2131165245;
        public static final int dw_db_not_exist=2131165246;
        public static final int dw_developer_info_title=2131165247;
        public static final int dw_license_evaluation_period_expired=2131165248;
        public static final int dw_license_evaluation_period_expires_in_days=2131165249;
        public static final int dw_license_evaluation_period_has_expired=2131165250;
        public static final int dw_license_full_version=2131165251;
        public static final int dw_license_purchase_after_evaluation_period_expires=2131165252;
        public static final int dw_license_purchase_failure=2131165253;
        public static final int dw_license_purchase_license=2131165254;
        public static final int dw_license_purchase_success=2131165255;
        public static final int dw_name=2131165257;
        public static final int dw_phone=2131165259;
        public static final int dw_phone_number=2131165260;
        public static final int dw_version_info_title=2131165261;
        public static final int dw_btn_add=2131165230;
        public static final int dw_btn_cancel=2131165231;
        public static final int dw_btn_change=2131165232;
        public static final int dw_btn_close=2131165233;
        public static final int dw_btn_contacts=2131165234;
        public static final int dw_btn_del=2131165235;
        public static final int dw_btn_info=2131165237;
        public static final int dw_btn_install=2131165238;
        public static final int dw_btn_no=2131165239;
        public static final int dw_btn_ok=2131165240;
        public static final int dw_btn_stop=2131165241;
        public static final int dw_btn_yes=2131165242;
    }
    public static final class style {
        public static final int AppBaseTheme=2131492864;
        public static final int AppTheme=2131492865;
    }
}
