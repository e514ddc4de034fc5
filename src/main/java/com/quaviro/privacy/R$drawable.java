package com.quaviro.privacy;

/**
 * Each field is the int id of one drawable resource, looked up by name at compile time. Every
 * field is static final and set from a literal, so javac copies the number into each class that
 * reads it. A changed value therefore reaches only the callers that are recompiled. The numbers
 * have to agree with the resource table packaged with the same app. If one drifts, a lookup loads
 * a different drawable or throws Resources.NotFoundException at run time.
 */
public final class R$drawable {
    /**
     * The values run in name order, one apart, with no gaps. This first entry is 2131165190 and
     * yw_1222 is 2131165416, so 2131165416 - 2131165190 + 1 = 227 ids for 227 fields. Adding a
     * name in the middle shifts every id after it, so a hand edit to one entry puts the rest out
     * of step with the resources.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
    public static final int abc_btn_colored_material = 2131165196;
    public static final int abc_btn_default_mtrl_shape = 2131165197;
    public static final int abc_btn_radio_material = 2131165198;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
    public static final int abc_cab_background_internal_bg = 2131165203;
    public static final int abc_cab_background_top_material = 2131165204;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165205;
    public static final int abc_control_background_material = 2131165206;
    public static final int abc_dialog_material_background = 2131165207;
    public static final int abc_edit_text_material = 2131165208;
    public static final int abc_ic_ab_back_material = 2131165209;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
    public static final int abc_ic_clear_material = 2131165211;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;
    public static final int abc_ic_go_search_api_material = 2131165213;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;
    public static final int abc_ic_menu_overflow_material = 2131165216;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;
    public static final int abc_ic_search_api_material = 2131165220;
    public static final int abc_ic_star_black_16dp = 2131165221;
    public static final int abc_ic_star_black_36dp = 2131165222;
    public static final int abc_ic_star_black_48dp = 2131165223;
    public static final int abc_ic_star_half_black_16dp = 2131165224;
    public static final int abc_ic_star_half_black_36dp = 2131165225;
    public static final int abc_ic_star_half_black_48dp = 2131165226;
    public static final int abc_ic_voice_search_api_material = 2131165227;
    public static final int abc_item_background_holo_dark = 2131165228;
    public static final int abc_item_background_holo_light = 2131165229;
    public static final int abc_list_divider_material = 2131165230;
    public static final int abc_list_divider_mtrl_alpha = 2131165231;
    public static final int abc_list_focused_holo = 2131165232;
    public static final int abc_list_longpressed_holo = 2131165233;
    public static final int abc_list_pressed_holo_dark = 2131165234;
    public static final int abc_list_pressed_holo_light = 2131165235;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165236;
    public static final int abc_list_selector_background_transition_holo_light = 2131165237;
    public static final int abc_list_selector_disabled_holo_dark = 2131165238;
    public static final int abc_list_selector_disabled_holo_light = 2131165239;
    public static final int abc_list_selector_holo_dark = 2131165240;
    public static final int abc_list_selector_holo_light = 2131165241;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165242;
    public static final int abc_popup_background_mtrl_mult = 2131165243;
    public static final int abc_ratingbar_indicator_material = 2131165244;
    public static final int abc_ratingbar_material = 2131165245;
    public static final int abc_ratingbar_small_material = 2131165246;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165247;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165248;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165249;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165250;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165251;
    public static final int abc_seekbar_thumb_material = 2131165252;
    public static final int abc_seekbar_tick_mark_material = 2131165253;
    public static final int abc_seekbar_track_material = 2131165254;
    public static final int abc_spinner_mtrl_am_alpha = 2131165255;
    public static final int abc_spinner_textfield_background_material = 2131165256;
    public static final int abc_switch_thumb_material = 2131165257;
    public static final int abc_switch_track_mtrl_alpha = 2131165258;
    public static final int abc_tab_indicator_material = 2131165259;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165260;
    public static final int abc_text_cursor_material = 2131165261;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165262;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165263;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165267;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165268;
    public static final int abc_textfield_default_mtrl_alpha = 2131165269;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_material = 2131165272;
    public static final int abc_vector_test = 2131165273;
    /**
     * The order is by name alone, not by where a drawable comes from. The abc_ block ends just
     * above, and design_, gdt_, mtrl_ and notification_ entries appear further down among the
     * rest.
     */
    public static final int ad_tag = 2131165274;
    public static final int alarm_arrow_down = 2131165275;
    public static final int app_lock_off = 2131165276;
    public static final int app_lock_on = 2131165277;
    public static final int app_lock_selector = 2131165278;
    public static final int applock_pop_bg = 2131165279;
    public static final int arrow_left = 2131165280;
    public static final int arrow_right = 2131165281;
    public static final int audio_circle = 2131165282;
    public static final int audio_default_bg = 2131165283;
    public static final int audio_green_bg = 2131165284;
    public static final int audio_list = 2131165285;
    public static final int audio_next = 2131165286;
    public static final int audio_no_voice = 2131165287;
    public static final int audio_pan = 2131165288;
    public static final int audio_pause = 2131165289;
    public static final int audio_play = 2131165290;
    public static final int audio_pre = 2131165291;
    public static final int audio_purple_ng = 2131165292;
    public static final int audio_random = 2131165293;
    public static final int audio_red_bg = 2131165294;
    public static final int audio_single_circle = 2131165295;
    public static final int audio_voice = 2131165296;
    public static final int avd_hide_password = 2131165297;
    public static final int avd_show_password = 2131165298;
    public static final int back_up = 2131165299;
    public static final int backup_restore = 2131165300;
    public static final int book_popup_bg = 2131165301;
    public static final int book_popup_f_bg = 2131165302;
    public static final int bright = 2131165303;
    public static final int checkbox_seclector = 2131165304;
    public static final int circle_bg = 2131165305;
    public static final int circle_shadow = 2131165306;
    public static final int design_bottom_navigation_item_background = 2131165307;
    public static final int design_fab_background = 2131165308;
    public static final int design_ic_visibility = 2131165309;
    public static final int design_ic_visibility_off = 2131165310;
    public static final int design_password_eye = 2131165311;
    public static final int design_snackbar_background = 2131165312;
    public static final int dot_menu = 2131165313;
    public static final int dot_red = 2131165314;
    public static final int edit_alarm = 2131165315;
    public static final int edit_bg = 2131165316;
    public static final int email = 2131165317;
    public static final int fake_password = 2131165318;
    public static final int fb_bg = 2131165319;
    public static final int file_mp3 = 2131165320;
    public static final int file_path_popup_bg = 2131165321;
    public static final int file_picture = 2131165322;
    public static final int file_txt = 2131165323;
    public static final int file_unknown = 2131165324;
    public static final int file_video = 2131165325;
    public static final int file_word = 2131165326;
    public static final int finger = 2131165327;
    public static final int finger_round_bg = 2131165328;
    public static final int folder = 2131165329;
    public static final int folder_bg = 2131165330;
    public static final int folder_nul = 2131165331;
    public static final int full = 2131165332;
    public static final int gdt_ic_express_back_to_port = 2131165333;
    public static final int gdt_ic_express_close = 2131165334;
    public static final int gdt_ic_express_enter_fullscreen = 2131165335;
    public static final int gdt_ic_express_pause = 2131165336;
    public static final int gdt_ic_express_play = 2131165337;
    public static final int gdt_ic_express_volume_off = 2131165338;
    public static final int gdt_ic_express_volume_on = 2131165339;
    public static final int gou = 2131165340;
    public static final int green_btn_selector = 2131165341;
    public static final int guide_arror = 2131165342;
    public static final int half_full = 2131165343;
    public static final int hide_icon = 2131165344;
    public static final int ic_launcher = 2131165345;
    public static final int ic_mtrl_chip_checked_black = 2131165346;
    public static final int ic_mtrl_chip_checked_circle = 2131165347;
    public static final int ic_mtrl_chip_close_circle = 2131165348;
    public static final int image_check_selector = 2131165349;
    public static final int image_checked = 2131165350;
    public static final int image_unchecked = 2131165351;
    public static final int list_item_selector = 2131165352;
    public static final int main_app_lock = 2131165353;
    public static final int main_arrow = 2131165354;
    public static final int main_audio = 2131165355;
    public static final int main_btn_bg = 2131165356;
    public static final int main_file = 2131165357;
    public static final int main_note = 2131165358;
    public static final int main_picture = 2131165359;
    public static final int main_vedio = 2131165360;
    public static final int mtrl_snackbar_background = 2131165361;
    public static final int mtrl_tabs_default_indicator = 2131165362;
    public static final int navigation_empty_icon = 2131165363;
    public static final int negative_btn_selector = 2131165364;
    public static final int negative_button_default = 2131165365;
    public static final int negative_button_pressed = 2131165366;
    public static final int note_btn_selected = 2131165367;
    public static final int note_btn_unselected = 2131165368;
    public static final int notifation_warn_bg = 2131165369;
    public static final int notification_action_background = 2131165370;
    public static final int notification_bg = 2131165371;
    public static final int notification_bg_low = 2131165372;
    public static final int notification_bg_low_normal = 2131165373;
    public static final int notification_bg_low_pressed = 2131165374;
    public static final int notification_bg_normal = 2131165375;
    public static final int notification_bg_normal_pressed = 2131165376;
    public static final int notification_icon_background = 2131165377;
    public static final int notification_template_icon_bg = 2131165378;
    public static final int notification_template_icon_low_bg = 2131165379;
    public static final int notification_tile_bg = 2131165380;
    public static final int notify_panel_notification_icon_bg = 2131165381;
    public static final int number_key_back = 2131165382;
    public static final int number_key_bg = 2131165383;
    public static final int number_key_press = 2131165384;
    public static final int number_key_selector = 2131165385;
    public static final int password = 2131165386;
    public static final int password_protect = 2131165387;
    public static final int pause = 2131165388;
    public static final int picture_selector = 2131165389;
    public static final int play = 2131165390;
    public static final int privacy_menu = 2131165391;
    public static final int problem = 2131165392;
    public static final int progressbar_drawable = 2131165393;
    public static final int replay_normal = 2131165394;
    public static final int replay_pressed = 2131165395;
    public static final int replay_selector = 2131165396;
    public static final int rotate = 2131165397;
    public static final int round_bg = 2131165398;
    public static final int roundrect_email = 2131165399;
    public static final int safe = 2131165400;
    public static final int share = 2131165401;
    public static final int short_edit_bg = 2131165402;
    public static final int theme = 2131165403;
    public static final int thief = 2131165404;
    public static final int thumb = 2131165405;
    public static final int tip_error = 2131165406;
    public static final int tip_ok = 2131165407;
    public static final int tooltip_frame_dark = 2131165408;
    public static final int tooltip_frame_light = 2131165409;
    public static final int video_progress = 2131165410;
    public static final int volume = 2131165411;
    public static final int warn_button_default = 2131165412;
    public static final int warn_button_pressed = 2131165413;
    public static final int warn_button_selector = 2131165414;
    public static final int white_round_bg = 2131165415;
    public static final int yw_1222 = 2131165416;

    /**
     * The class holds only static fields, so an instance carries no state and is never needed to
     * read an id.
     */
    public R$drawable() {
    }
}
