/*
 * Gives fixed int identifiers readable names for use across the app. Reading down the list, each
 * value is larger than the one before it, so no two fields share a value. All but eight are
 * compile-time constants. Eight are declared without a value and assigned in the static block,
 * which in Java makes them ordinary static finals: other classes read them from this class at run
 * time instead of copying the number in when they are compiled, and they cannot be used as switch
 * case labels.
 */
package app.res;

public final class ResourceIds {
	/**
	 * The abc_ run spans 2131165190 to 2131165268, but not every number in that range appears.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
	public static final int abc_action_bar_item_background_material = 2131165191;
	public static final int abc_btn_borderless_material = 2131165192;
	public static final int abc_btn_check_material = 2131165193;
	/**
	 * abc_btn_check_material is 2131165193 and this is 2131165195, so no value can be derived from
	 * a neighbour by adding an offset: 2131165193 + 1 = 2131165194, which no field here holds.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
	public static final int abc_btn_colored_material = 2131165197;
	public static final int abc_btn_default_mtrl_shape = 2131165198;
	public static final int abc_btn_radio_material = 2131165199;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
	public static final int abc_cab_background_internal_bg = 2131165205;
	public static final int abc_cab_background_top_material = 2131165206;
	public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
	public static final int abc_control_background_material = 2131165208;
	public static final int abc_dialog_material_background = 2131165209;
	public static final int abc_edit_text_material = 2131165210;
	public static final int abc_ic_ab_back_material = 2131165211;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
	public static final int abc_ic_clear_material = 2131165213;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
	public static final int abc_ic_go_search_api_material = 2131165215;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
	public static final int abc_ic_menu_overflow_material = 2131165218;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
	public static final int abc_ic_search_api_material = 2131165222;
	public static final int abc_ic_voice_search_api_material = 2131165223;
	public static final int abc_item_background_holo_dark = 2131165224;
	public static final int abc_item_background_holo_light = 2131165225;
	public static final int abc_list_divider_material = 2131165226;
	public static final int abc_list_divider_mtrl_alpha = 2131165227;
	public static final int abc_list_focused_holo = 2131165228;
	public static final int abc_list_longpressed_holo = 2131165229;
	public static final int abc_list_pressed_holo_dark = 2131165230;
	public static final int abc_list_pressed_holo_light = 2131165231;
	public static final int abc_list_selector_background_transition_holo_dark = 2131165232;
	public static final int abc_list_selector_background_transition_holo_light = 2131165233;
	public static final int abc_list_selector_disabled_holo_dark = 2131165234;
	public static final int abc_list_selector_disabled_holo_light = 2131165235;
	public static final int abc_list_selector_holo_dark = 2131165236;
	public static final int abc_list_selector_holo_light = 2131165237;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165238;
	public static final int abc_popup_background_mtrl_mult = 2131165239;
	public static final int abc_ratingbar_indicator_material = 2131165240;
	public static final int abc_ratingbar_material = 2131165241;
	public static final int abc_ratingbar_small_material = 2131165242;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131165243;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131165246;
	public static final int abc_scrubber_track_mtrl_alpha = 2131165247;
	public static final int abc_seekbar_thumb_material = 2131165248;
	public static final int abc_seekbar_tick_mark_material = 2131165249;
	public static final int abc_seekbar_track_material = 2131165250;
	public static final int abc_spinner_mtrl_am_alpha = 2131165251;
	public static final int abc_spinner_textfield_background_material = 2131165252;
	/**
	 * This skips from 2131165252 to 2131165255; a new field placed between the two must keep the
	 * ascending order.
	 */
	public static final int abc_switch_thumb_material = 2131165255;
	public static final int abc_switch_track_mtrl_alpha = 2131165256;
	public static final int abc_tab_indicator_material = 2131165257;
	public static final int abc_tab_indicator_mtrl_alpha = 2131165258;
	public static final int abc_text_cursor_material = 2131165259;
	public static final int abc_textfield_activated_mtrl_alpha = 2131165263;
	public static final int abc_textfield_default_mtrl_alpha = 2131165264;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131165265;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131165266;
	public static final int abc_textfield_search_material = 2131165267;
	public static final int abc_vector_test = 2131165268;
	/**
	 * The gap from abc_vector_test's 2131165268 to 2131165363 is 95, the largest jump between
	 * neighbours at this point in the list.
	 */
	public static final int back_previous_push = 2131165363;
	public static final int back_previous_push_50 = 2131165364;
	public static final int bg_btn_fermer = 2131165379;
	public static final int bg_cadre_parametre = 2131165384;
	public static final int bt_continuer_active = 2131165438;
	public static final int bt_continuer_normal = 2131165439;
	public static final int bt_fermer_notif = 2131165444;
	public static final int bt_fermer_selected = 2131165445;
	public static final int btn_cancel_in_push = 2131165458;
	public static final int btn_cancel_in_push_selected = 2131165459;
	public static final int btn_next = 2131165478;
	public static final int btn_next_in_push = 2131165479;
	public static final int btn_next_in_push_disabled = 2131165480;
	public static final int btn_next_in_push_selected = 2131165481;
	public static final int btn_next_off = 2131165482;
	public static final int btn_next_selected = 2131165483;
	public static final int btn_prev = 2131165485;
	public static final int btn_prev_off = 2131165486;
	public static final int btn_prev_selected = 2131165487;
	public static final int btn_previous_in_push = 2131165488;
	public static final int btn_previous_in_push_disabled = 2131165489;
	public static final int btn_previous_in_push_selected = 2131165490;
	public static final int btn_valider_imc = 2131165502;
	public static final int btn_valider_imc_selected = 2131165503;
	public static final int close = 2131165534;
	public static final int close_modal_link = 2131165535;
	public static final int close_selected = 2131165536;
	public static final int common_full_open_on_phone = 2131165537;
	public static final int common_google_signin_btn_icon_dark = 2131165538;
	public static final int common_google_signin_btn_icon_dark_focused = 2131165539;
	public static final int common_google_signin_btn_icon_dark_normal = 2131165540;
	public static final int common_google_signin_btn_icon_dark_normal_background = 2131165541;
	public static final int common_google_signin_btn_icon_disabled = 2131165542;
	public static final int common_google_signin_btn_icon_light = 2131165543;
	public static final int common_google_signin_btn_icon_light_focused = 2131165544;
	public static final int common_google_signin_btn_icon_light_normal = 2131165545;
	public static final int common_google_signin_btn_icon_light_normal_background = 2131165546;
	public static final int common_google_signin_btn_text_dark = 2131165547;
	public static final int common_google_signin_btn_text_dark_focused = 2131165548;
	public static final int common_google_signin_btn_text_dark_normal = 2131165549;
	public static final int common_google_signin_btn_text_dark_normal_background = 2131165550;
	public static final int common_google_signin_btn_text_disabled = 2131165551;
	public static final int common_google_signin_btn_text_light = 2131165552;
	public static final int common_google_signin_btn_text_light_focused = 2131165553;
	public static final int common_google_signin_btn_text_light_normal = 2131165554;
	public static final int common_google_signin_btn_text_light_normal_background = 2131165555;
	/**
	 * The three dialog_ fields are consecutive, 2131165575 to 2131165577.
	 */
	public static final int dialog_body = 2131165575;
	public static final int dialog_footer = 2131165576;
	public static final int dialog_title = 2131165577;
	public static final int fermer = 2131165614;
	/**
	 * A blank final: the static block must assign it exactly once or the class won't compile.
	 * Because it is not a constant, a change to its value reaches callers without recompiling
	 * them.
	 */
	public static final int full_screen_alt;
	public static final int full_screen_exit;
	public static final int fullscreen = 2131165621;
	public static final int googleg_disabled_color_18 = 2131165622;
	public static final int googleg_standard_color_18 = 2131165623;
	public static final int ic_launcher = 2131165642;
	/**
	 * These four get consecutive values, 2131165645 to 2131165648, in the static block, keeping
	 * the ascending order between ic_launcher and ligne.
	 */
	public static final int ic_media_fullscreen_shrink;
	public static final int ic_media_fullscreen_stretch;
	public static final int ic_media_pause;
	public static final int ic_media_play;
	public static final int ligne = 2131165812;
	public static final int next_webview = 2131165857;
	public static final int next_webview_50 = 2131165858;
	public static final int notification_action_background = 2131165859;
	public static final int notification_bg = 2131165860;
	public static final int notification_bg_low = 2131165861;
	public static final int notification_bg_low_normal = 2131165862;
	public static final int notification_bg_low_pressed = 2131165863;
	public static final int notification_bg_normal = 2131165864;
	public static final int notification_bg_normal_pressed = 2131165865;
	public static final int notification_icon_background = 2131165866;
	public static final int notification_template_icon_bg = 2131165867;
	public static final int notification_template_icon_low_bg = 2131165868;
	public static final int notification_tile_bg = 2131165869;
	public static final int notify_panel_notification_icon_bg = 2131165870;
	/**
	 * pause is blank and gets 2131165908 in the static block, one below pause_button's constant
	 * 2131165909.
	 */
	public static final int pause;
	public static final int pause_button = 2131165909;
	/**
	 * play gets 2131165914 in the static block, which keeps it between pause_button and
	 * redirection_browser.
	 */
	public static final int play;
	public static final int redirection_browser = 2131165942;
	public static final int ripple_simple_effect = 2131165948;
	public static final int seekbarcolors = 2131165955;
	public static final int selector_bt_continuer = 2131165970;
	public static final int selector_bt_fermer = 2131165975;
	public static final int selector_btn_cancel_in_push = 2131165976;
	public static final int selector_btn_next_in_push = 2131165978;
	public static final int selector_btn_prev_webview = 2131165979;
	public static final int selector_btn_previous_in_push = 2131165980;
	public static final int selector_cancel_modal_link = 2131165986;
	public static final int selector_clickable_icon = 2131165988;
	public static final int selector_next_btn_webview = 2131166039;
	public static final int selector_next_off = 2131166040;
	public static final int selector_next_on = 2131166041;
	public static final int selector_open_withchrome = 2131166045;
	public static final int selector_previous_off = 2131166056;
	public static final int selector_previous_on = 2131166057;
	public static final int thumb = 2131166128;
	public static final int tooltip_frame_dark = 2131166129;
	public static final int tooltip_frame_light = 2131166130;
	public static final int upload = 2131166139;
	public static final int upload_selected = 2131166140;

	static {
		// Runs once when the class is initialised, before code outside this class can read these
		// fields. Giving one of them a literal in its declaration instead would make it a
		// compile-time constant again, so other classes would copy the number in when they are
		// compiled.
		full_screen_alt = 2131165619;
		full_screen_exit = 2131165620;
		ic_media_fullscreen_shrink = 2131165645;
		ic_media_fullscreen_stretch = 2131165646;
		ic_media_pause = 2131165647;
		ic_media_play = 2131165648;
		// pause and play sit six apart, 2131165908 and 2131165914.
		pause = 2131165908;
		play = 2131165914;
	}
}
