package com.elterix.anime.sticker;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int colorAccent = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;
        public static int ic_launcher_background = 2131034225;
        public static int white = 2131034339;
    }

    public static final class drawable {
        private drawable() {}

        public static int dialog_background = 2131165305;
        public static int edt_search_bg = 2131165306;
        public static int ic_add = 2131165309;
        public static int ic_back = 2131165310;
        public static int ic_cancel = 2131165311;
        public static int ic_coin = 2131165314;
        public static int ic_cutout_crown = 2131165315;
        public static int ic_diamond = 2131165316;
        public static int ic_done = 2131165317;
        public static int ic_export = 2131165318;
        public static int ic_gmail = 2131165319;
        public static int ic_lock = 2131165321;
        public static int ic_menu_fb = 2131165322;
        public static int ic_more_app = 2131165323;
        public static int ic_new = 2131165328;
        public static int ic_play = 2131165330;
        public static int ic_premium = 2131165331;
        public static int ic_setting_facebook = 2131165332;
        public static int ic_setting_policy = 2131165333;
        public static int ic_setting_rate = 2131165334;
        public static int ic_setting_share = 2131165335;
        public static int ic_setting_store = 2131165336;
        public static int ic_settings = 2131165337;
        public static int ic_tiktok = 2131165338;
        public static int ic_unlock_2 = 2131165339;
        public static int ic_youtube = 2131165340;
        public static int logo = 2131165341;
        public static int premium_item_bg = 2131165375;
    }

    public static final class font {
        private font() {}

        public static int sf_pro_regular = 2131230720;
    }

    public static final class id {
        private id() {}

        public static int banner = 2131296346;
        public static int bg = 2131296352;
        public static int btn_add = 2131296364;
        public static int btn_add_whatsapp = 2131296365;
        public static int btn_added = 2131296366;
        public static int btn_back = 2131296367;
        public static int btn_buy_pack = 2131296368;
        public static int btn_cancel = 2131296369;
        public static int btn_close = 2131296370;
        public static int btn_coins_10 = 2131296371;
        public static int btn_coins_100 = 2131296372;
        public static int btn_coins_30 = 2131296373;
        public static int btn_coins_60 = 2131296374;
        public static int btn_download = 2131296375;
        public static int btn_export = 2131296376;
        public static int btn_facebook = 2131296377;
        public static int btn_go_premium = 2131296378;
        public static int btn_install = 2131296379;
        public static int btn_lock = 2131296380;
        public static int btn_more_app = 2131296381;
        public static int btn_policy = 2131296382;
        public static int btn_premium = 2131296383;
        public static int btn_premium_1 = 2131296384;
        public static int btn_premium_12 = 2131296385;
        public static int btn_premium_3 = 2131296386;
        public static int btn_premium_6 = 2131296387;
        public static int btn_rate = 2131296388;
        public static int btn_request_sticker = 2131296389;
        public static int btn_setting = 2131296390;
        public static int btn_share = 2131296391;
        public static int btn_store = 2131296392;
        public static int btn_subscription = 2131296393;
        public static int btn_tiktok = 2131296394;
        public static int btn_tray = 2131296395;
        public static int btn_unlock = 2131296396;
        public static int btn_ytb = 2131296397;
        public static int control_layout = 2131296432;
        public static int edt_search = 2131296475;
        public static int entry_activity_progress = 2131296482;
        public static int export_layout = 2131296486;
        public static int footer = 2131296502;
        public static int icon = 2131296526;
        public static int icplay = 2131296529;
        public static int img_add = 2131296534;
        public static int img_crown = 2131296535;
        public static int img_icon = 2131296536;
        public static int img_main = 2131296537;
        public static int img_sticker = 2131296538;
        public static int img_tray = 2131296539;
        public static int item_root = 2131296546;
        public static int label_new = 2131296550;
        public static int logo = 2131296562;
        public static int lv_more_app = 2131296563;
        public static int pack_info_layout = 2131296647;
        public static int pager = 2131296649;
        public static int prg_bar_layout = 2131296663;
        public static int progress = 2131296664;
        public static int row_coin = 2131296676;
        public static int rv_items_preview = 2131296678;
        public static int sticker_pack_list = 2131296737;
        public static int tab_bar = 2131296744;
        public static int toolbar = 2131296783;
        public static int tv_add_whatsapp = 2131296795;
        public static int tv_added = 2131296796;
        public static int tv_coin = 2131296797;
        public static int tv_coins_100_cost = 2131296798;
        public static int tv_coins_10_cost = 2131296799;
        public static int tv_coins_30_cost = 2131296800;
        public static int tv_coins_60_cost = 2131296801;
        public static int tv_copy_right = 2131296802;
        public static int tv_pack_author = 2131296803;
        public static int tv_pack_title = 2131296804;
        public static int tv_powered = 2131296805;
        public static int tv_premium_12_cost = 2131296806;
        public static int tv_premium_1_cost = 2131296807;
        public static int tv_premium_3_cost = 2131296808;
        public static int tv_premium_6_cost = 2131296809;
        public static int tv_reserved = 2131296810;
        public static int tv_size = 2131296811;
        public static int tv_text = 2131296812;
        public static int tv_title = 2131296813;
        public static int tv_version = 2131296814;
        public static int wrap_img_icon = 2131296835;
        public static int wrap_sticker = 2131296836;
    }

    public static final class layout {
        private layout() {}

        public static int activity_entry = 2131492892;
        public static int activity_more_apps = 2131492893;
        public static int activity_pack_detail = 2131492894;
        public static int activity_pack_list = 2131492895;
        public static int activity_premium = 2131492896;
        public static int activity_setting_acitivity = 2131492897;
        public static int dialog_about_us = 2131492917;
        public static int dialog_export_sticker = 2131492918;
        public static int dialog_progress = 2131492919;
        public static int dialog_sticker_view = 2131492920;
        public static int dialog_unlock_pack = 2131492921;
        public static int fragment_buy_coins = 2131492923;
        public static int fragment_subscription = 2131492924;
        public static int item_moreapp = 2131492925;
        public static int item_pack_list = 2131492926;
        public static int item_preview = 2131492927;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {}

        public static int add_pack_fail_prompt_update_play_link = 2131755035;
        public static int add_pack_fail_prompt_update_whatsapp = 2131755036;
        public static int add_to_whatsapp = 2131755037;
        public static int admob_app_id = 2131755038;
        public static int admob_banner_id = 2131755039;
        public static int admob_open_id = 2131755040;
        public static int admob_popup_id = 2131755041;
        public static int admob_reward_id = 2131755042;
        public static int app_name = 2131755045;
        public static int buy_coins = 2131755050;
        public static int buy_coins_desc = 2131755051;
        public static int buy_coins_note = 2131755052;
        public static int buy_this_pack = 2131755053;
        public static int cancel = 2131755054;
        public static int cannot_find_play_store = 2131755055;
        public static int coins_10 = 2131755061;
        public static int coins_100 = 2131755062;
        public static int coins_30 = 2131755063;
        public static int coins_60 = 2131755064;
        public static int copy_right = 2131755083;
        public static int dev_name = 2131755085;
        public static int download = 2131755086;
        public static int export_sticker = 2131755088;
        public static int facebook = 2131755092;
        public static int gmail = 2131755097;
        public static int go_premium = 2131755098;
        public static int install = 2131755101;
        public static int loding_data = 2131755107;
        public static int mail_title = 2131755108;
        public static int message_share = 2131755129;
        public static int more_app = 2131755130;
        public static int need_premium = 2131755169;
        public static int not_enough_coins = 2131755170;
        public static int onesignal_id = 2131755183;
        public static int pack_added = 2131755185;
        public static int pack_export_success = 2131755186;
        public static int pack_unlock = 2131755187;
        public static int please_wait = 2131755196;
        public static int policy = 2131755197;
        public static int premium_1 = 2131755199;
        public static int premium_12 = 2131755200;
        public static int premium_3 = 2131755201;
        public static int premium_6 = 2131755202;
        public static int premium_cancel_notice = 2131755203;
        public static int premium_desc = 2131755204;
        public static int privacy_link = 2131755205;
        public static int rate_app = 2131755206;
        public static int rationale_storage = 2131755209;
        public static int request_pack = 2131755210;
        public static int search_hint = 2131755219;
        public static int setting_premium = 2131755221;
        public static int settings = 2131755222;
        public static int share = 2131755223;
        public static int share_app = 2131755224;
        public static int sticker_downloading = 2131755230;
        public static int sticker_export_success = 2131755231;
        public static int stickers = 2131755232;
        public static int store = 2131755233;
        public static int subscription = 2131755234;
        public static int suggest_for_you = 2131755235;
        public static int toast_consume_success = 2131755237;
        public static int toast_subs_success = 2131755238;
        public static int unity_app_id = 2131755239;
        public static int unity_banner_id = 2131755240;
        public static int unity_open_id = 2131755241;
        public static int unity_popup_id = 2131755242;
        public static int unity_reward_id = 2131755243;
        public static int unknown_error = 2131755244;
        public static int unlock_notice = 2131755245;
        public static int unlock_sticker_pack = 2131755246;
        public static int unlock_this_pack = 2131755247;
        public static int version = 2131755248;
    }

    public static final class style {
        private style() {}

        public static int CustomDialog90PercentWidth = 2131820777;
        public static int ProgressBarStyle = 2131820805;
        public static int Theme_AnimeSticker = 2131820944;
    }

    public static final class xml {
        private xml() {}

        public static int paths = 2131951617;
    }

}
