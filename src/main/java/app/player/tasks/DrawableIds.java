/*
 * Holds named int constants in a final class with no methods, read statically as DrawableIds.name;
 * each is a constant variable, so javac copies its value into every class that reads it, and a
 * changed value reaches readers only once they are recompiled.
 */
package app.player.tasks;

public final class DrawableIds {
  /**
   * Values rise down the list as names rise in character-code order, and no two are equal, so any
   * of these constants can share one switch as case labels without a duplicate-label compile
   * error.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
  public static final int abc_action_bar_item_background_material = 2131165191;
  public static final int abc_btn_borderless_material = 2131165192;
  public static final int abc_btn_check_material = 2131165193;
  /**
   * Values are not contiguous: abc_btn_check_material is 2131165193 and this one 2131165195, with
   * no constant holding 2131165194, so no ID here can be reached by adding an offset to another.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
  public static final int abc_btn_colored_material = 2131165197;
  public static final int abc_btn_default_mtrl_shape = 2131165198;
  public static final int abc_btn_radio_material = 2131165199;
  /**
   * Another gap: 2131165199 is followed by 2131165201, so a loop stepping by one from
   * abc_btn_radio_material would hit a number that no name here carries.
   */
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
   * The step from 2131165252 to 2131165255 skips two values, so the position of a name in the list
   * cannot be computed from its value.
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
   * The jump from 2131165268 to 2131165575 is the widest here; overall the constants span
   * 2131165190 to 2131166130, 941 values, yet the class declares only 97, so the range says
   * nothing about the count.
   */
  public static final int dialog_body = 2131165575;
  public static final int dialog_footer = 2131165576;
  public static final int dialog_title = 2131165577;
  public static final int full_screen_alt = 2131165619;
  public static final int full_screen_exit = 2131165620;
  /**
   * fullscreen is 2131165621 here but 2131296737 in ViewIds, so passing the other class's constant
   * gives a number that no name in this class carries.
   */
  public static final int fullscreen = 2131165621;
  public static final int ic_launcher = 2131165642;
  /**
   * notification_action_background through notify_panel_notification_icon_bg take twelve
   * consecutive values, 2131165859 to 2131165870; stepping by one from a known value is valid only
   * inside such a run.
   */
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
   * pause here is 2131165908, while ViewIds.pause in app.res is 2131297036; the two share a simple
   * name but not a value, so with static imports of both classes the intended one must be named
   * explicitly.
   */
  public static final int pause = 2131165908;
  /**
   * play, 2131165914, sits six above pause, with no constant in between, so code switching between
   * the two must name each constant rather than derive one from the other.
   */
  public static final int play = 2131165914;
  public static final int seekbarcolors = 2131165955;
  public static final int thumb = 2131166128;
  public static final int tooltip_frame_dark = 2131166129;
  /**
   * The last values, 2131166129 and 2131166130, stay far below Integer.MAX_VALUE, 2147483647, and
   * every ViewIds value lies above 2131166130, so no number appears in both classes and a switch
   * mixing them still compiles.
   */
  public static final int tooltip_frame_light = 2131166130;
}
