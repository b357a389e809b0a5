package com.renrelin.frame;

public final class R {
    public static final class attr {
        public static final int border_color = 2130771969;
        public static final int border_width = 2130771968;
        public static final int DialogSpotColor = 2130771972;
        public static final int DialogSpotCount = 2130771973;
        public static final int DialogTitleAppearance = 2130771970;
        public static final int DialogTitleText = 2130771971;
    }
    public static final class color {
        public static final int account_text = 2131099678;
        public static final int account_text2 = 2131099679;
        public static final int address_select = 2131099721;
        public static final int address_un_select = 2131099722;
        public static final int bg_gray = 2131099695;
        public static final int bgray = 2131099705;
        public static final int black2 = 2131099711;
        public static final int black_333 = 2131099691;
        public static final int blue = 2131099708;
        public static final int bottom_menu_down = 2131099666;
        public static final int bottom_menu_up = 2131099667;
        public static final int bottom_text_off = 2131099670;
        public static final int bottom_text_on = 2131099671;
        public static final int btn_transparent_press = 2131099680;
        public static final int choose_eara_item_press_color = 2131099717;
        public static final int common_btn_bg_down = 2131099661;
        public static final int common_btn_bg_down2 = 2131099662;
        public static final int common_btn_bg_down3 = 2131099663;
        public static final int common_btn_bg_unenable = 2131099664;
        public static final int common_btn_bg_up = 2131099660;
        public static final int common_layout_bg_down = 2131099665;
        public static final int common_text = 2131099653;
        public static final int content_bg = 2131099652;
        public static final int darkgray = 2131099692;
        public static final int default_text_color = 2131099746;
        public static final int diving_line = 2131099677;
        public static final int folder_text_color = 2131099747;
        public static final int gesture_bg = 2131099654;
        public static final int gray = 2131099712;
        public static final int gray2 = 2131099713;
        public static final int gray3 = 2131099715;
        public static final int gray4 = 2131099714;
        public static final int gray_33 = 2131099682;
        public static final int gray_66 = 2131099683;
        public static final int gray_99 = 2131099684;
        public static final int gray_bb = 2131099685;
        public static final int gray_eee = 2131099687;
        public static final int gray_hint = 2131099686;
        public static final int green = 2131099706;
        public static final int green_zc = 2131099689;
        public static final int index_company = 2131099673;
        public static final int index_project_title = 2131099672;
        public static final int list = 2131099651;
        public static final int list_item_background_normal = 2131099649;
        public static final int list_item_background_pressed = 2131099648;
        public static final int no_color = 2131099718;
        public static final int orange = 2131099710;
        public static final int plan_chengben = 2131099675;
        public static final int plan_lirun = 2131099674;
        public static final int plan_lv_item_text = 2131099676;
        public static final int popup_main_background = 2131099716;
        public static final int progress_off = 2131099668;
        public static final int progress_text = 2131099669;
        public static final int prompt_color = 2131099688;
        public static final int public_blue_light = 2131099702;
        public static final int public_font_gray_33 = 2131099696;
        public static final int public_font_gray_66 = 2131099697;
        public static final int public_font_green = 2131099703;
        public static final int public_gray_99 = 2131099698;
        public static final int public_gray_bb = 2131099699;
        public static final int public_line_color = 2131099693;
        public static final int public_red_dark = 2131099701;
        public static final int public_red_light = 2131099700;
        public static final int red = 2131099707;
        public static final int sep_line_color = 2131099719;
        public static final int separator_color = 2131099681;
        public static final int slidemenu_separator_color = 2131099720;
        public static final int spots_dialog_color = 2131099650;
        public static final int title_red = 2131099690;
        public static final int titlebar_bg_gray = 2131099694;
        public static final int top = 2131099655;
        public static final int top2 = 2131099657;
        public static final int top_press = 2131099656;
        public static final int top_text_check = 2131099658;
        public static final int top_text_uncheck = 2131099659;
        public static final int transparent = 2131099709;
        public static final int white = 2131099704;
    }
    public static final class dimen {
        public static final int folder_cover_size = 2131165186;
        public static final int image_size = 2131165184;
        public static final int progress_margin = 2131165189;
        public static final int progress_width = 2131165190;
        public static final int space_size = 2131165185;
        public static final int spot_size = 2131165187;
        public static final int title_margin = 2131165188;
    }
    public static final class drawable {
        public static final int action_btn = 2130837519;
        public static final int arrow = 2130837528;
        public static final int arrow_up = 2130837536;
        public static final int asv = 2130837538;
        public static final int asy = 2130837539;
        public static final int btn_back = 2130837550;
        public static final int btn_selected = 2130837565;
        public static final int btn_unselected = 2130837571;
        public static final int default_check = 2130837606;
        public static final int default_check_s = 2130837607;
        public static final int default_error = 2130837608;
        public static final int frame_loading = 2130837630;
        public static final int ic_launcher = 2130837650;
        public static final int ic_menu_back = 2130837651;
        public static final int list_item_background = 2130837710;
        public static final int loading = 2130837712;
        public static final int loading_01 = 2130837713;
        public static final int loading_02 = 2130837714;
        public static final int loading_03 = 2130837715;
        public static final int loading_04 = 2130837716;
        public static final int loading_05 = 2130837717;
        public static final int loading_06 = 2130837718;
        public static final int loading_07 = 2130837719;
        public static final int loading_08 = 2130837720;
        public static final int loading_09 = 2130837721;
        public static final int loading_10 = 2130837722;
        public static final int loading_11 = 2130837723;
        public static final int loading_12 = 2130837724;
        public static final int loading_bg = 2130837725;
        public static final int progress_medium_holo = 2130837854;
        public static final int progressbar_bg = 2130837855;
        public static final int selector_indicator = 2130837892;
        public static final int spot = 2130837911;
        public static final int text_indicator = 2130837930;
    }
    public static final class id {
        public static final int btn_back = 2131427588;
        public static final int category_btn = 2131427696;
        public static final int checkmark = 2131427914;
        public static final int commit = 2131427589;
        public static final int cover = 2131427908;
        public static final int footer = 2131427695;
        public static final int grid = 2131427693;
        public static final int head_arrowImageView = 2131427761;
        public static final int head_contentLayout = 2131427760;
        public static final int head_lastUpdatedTextView = 2131427765;
        public static final int head_linetest = 2131427763;
        public static final int head_progressBar = 2131427762;
        public static final int head_tipsTextView = 2131427764;
        public static final int image = 2131427912;
        public static final int image_grid = 2131427372;
        public static final int indicator = 2131427909;
        public static final int load_more = 2131427629;
        public static final int mask = 2131427913;
        public static final int name = 2131427910;
        public static final int photoview = 2131427825;
        public static final int preview = 2131427697;
        public static final int progress = 2131427591;
        public static final int pull_to_refresh_progress = 2131427628;
        public static final int refresh_hint = 2131428014;
        public static final int refresh_time = 2131428017;
        public static final int refresh_time_layout = 2131428015;
        public static final int size = 2131427911;
        public static final int textView1 = 2131428016;
        public static final int textView2 = 2131428018;
        public static final int timeline_area = 2131427694;
        public static final int title = 2131427354;
        public static final int tv_img_index = 2131427384;
        public static final int view_pager = 2131427383;
    }
    public static final class layout {
        public static final int activity_default = 2130903047;
        public static final int activity_image_preview = 2130903049;
        public static final int cmp_customer_actionbar = 2130903083;
        public static final int dialog = 2130903086;
        public static final int dialog_wait = 2130903092;
        public static final int footer_view = 2130903101;
        public static final int fragment_multi_image = 2130903112;
        public static final int header_view = 2130903130;
        public static final int image_preview_item = 2130903143;
        public static final int list_item_camera = 2130903169;
        public static final int list_item_folder = 2130903170;
        public static final int list_item_image = 2130903171;
        public static final int refresh_top_item = 2130903206;
    }
    public static final class string {
        public static final int folder_all = 2131230720;
        public static final int msg_amount_limit = 2131230723;
        public static final int msg_no_camera = 2131230722;
        public static final int p2refresh_doing_end_refresh = 2131230730;
        public static final int p2refresh_doing_head_refresh = 2131230729;
        public static final int p2refresh_end_click_load_more = 2131230726;
        public static final int p2refresh_end_load_more = 2131230725;
        public static final int p2refresh_head_load_more = 2131230724;
        public static final int p2refresh_pull_to_refresh = 2131230728;
        public static final int p2refresh_refresh_lasttime = 2131230731;
        public static final int p2refresh_release_refresh = 2131230727;
        public static final int preview = 2131230721;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int LodingDialog = 2131296259;
        public static final int SpotsDialogDefault = 2131296260;
        public static final int loading = 2131296258;
    }
    public static final class styleable {
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int Dialog_DialogSpotColor = 2;
        public static final int Dialog_DialogSpotCount = 3;
        public static final int Dialog_DialogTitleAppearance = 0;
        public static final int Dialog_DialogTitleText = 1;
        public static final int[] CircleImageView = new int[]{2130771968, 2130771969};
        public static final int[] Dialog = new int[]{2130771970, 2130771971, 2130771972, 2130771973};
    }
}
