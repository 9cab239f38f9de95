package eu.norlario.four_family;

/**
 * Holds the integer ids of every drawable resource this app can use, one constant per name, with
 * the values assigned by aapt as the existing comments record. Each id follows the Android layout
 * 0xPPTTEEEE: the top byte is the package, the next byte is the resource type, and the low 16 bits
 * are the entry index within that type. Every field here shares the prefix 0x7f07, so all of them
 * belong to one package and one type. The entries run without gaps from 0x0000 to 0x01a9, which
 * makes 426 drawables. They are ordered by name, so adding or removing one drawable shifts the
 * index of every name that sorts after it. The ids have to match the resource table packaged with
 * the app: editing a value by hand makes a lookup return a different drawable, or fail for an
 * index that does not exist. The private constructor keeps the class from being instantiated,
 * since it is only a holder for constants.
 */
public final class R$drawable {
    /**
     * Because these are static final int fields with constant initialisers, Java inlines their
     * values into any class that reads them at compile time. A class built against an older set of
     * ids keeps those old numbers until it is recompiled. Worked example: bg_loc_address is
     * 0x7f070057, with package 0x7f, type 0x07 and entry 0x0057, which is 87. That is the 88th
     * drawable in name order.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;
    // aapt resource value: 0x7f070000

    public static final int abc_action_bar_item_background_material = 0x7f070001;
    // aapt resource value: 0x7f070001

    public static final int abc_btn_borderless_material = 0x7f070002;
    // aapt resource value: 0x7f070002

    public static final int abc_btn_check_material = 0x7f070003;
    // aapt resource value: 0x7f070003

    public static final int abc_btn_check_material_anim = 0x7f070004;
    // aapt resource value: 0x7f070004

    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070005;
    // aapt resource value: 0x7f070005

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070006;
    // aapt resource value: 0x7f070006

    public static final int abc_btn_colored_material = 0x7f070007;
    // aapt resource value: 0x7f070007

    public static final int abc_btn_default_mtrl_shape = 0x7f070008;
    // aapt resource value: 0x7f070008

    public static final int abc_btn_radio_material = 0x7f070009;
    // aapt resource value: 0x7f070009

    public static final int abc_btn_radio_material_anim = 0x7f07000a;
    // aapt resource value: 0x7f07000a

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000b;
    // aapt resource value: 0x7f07000b

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000c;
    // aapt resource value: 0x7f07000c

    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000d;
    // aapt resource value: 0x7f07000d

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000e;
    // aapt resource value: 0x7f07000e

    public static final int abc_cab_background_internal_bg = 0x7f07000f;
    // aapt resource value: 0x7f07000f

    public static final int abc_cab_background_top_material = 0x7f070010;
    // aapt resource value: 0x7f070010

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070011;
    // aapt resource value: 0x7f070011

    public static final int abc_control_background_material = 0x7f070012;
    // aapt resource value: 0x7f070012

    public static final int abc_dialog_material_background = 0x7f070013;
    // aapt resource value: 0x7f070013

    public static final int abc_edit_text_material = 0x7f070014;
    // aapt resource value: 0x7f070014

    public static final int abc_ic_ab_back_material = 0x7f070015;
    // aapt resource value: 0x7f070015

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070016;
    // aapt resource value: 0x7f070016

    public static final int abc_ic_clear_material = 0x7f070017;
    // aapt resource value: 0x7f070017

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070018;
    // aapt resource value: 0x7f070018

    public static final int abc_ic_go_search_api_material = 0x7f070019;
    // aapt resource value: 0x7f070019

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001a;
    // aapt resource value: 0x7f07001a

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001b;
    // aapt resource value: 0x7f07001b

    public static final int abc_ic_menu_overflow_material = 0x7f07001c;
    // aapt resource value: 0x7f07001c

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001d;
    // aapt resource value: 0x7f07001d

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001e;
    // aapt resource value: 0x7f07001e

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001f;
    // aapt resource value: 0x7f07001f

    public static final int abc_ic_search_api_material = 0x7f070020;
    // aapt resource value: 0x7f070020

    public static final int abc_ic_star_black_16dp = 0x7f070021;
    // aapt resource value: 0x7f070021

    public static final int abc_ic_star_black_36dp = 0x7f070022;
    // aapt resource value: 0x7f070022

    public static final int abc_ic_star_black_48dp = 0x7f070023;
    // aapt resource value: 0x7f070023

    public static final int abc_ic_star_half_black_16dp = 0x7f070024;
    // aapt resource value: 0x7f070024

    public static final int abc_ic_star_half_black_36dp = 0x7f070025;
    // aapt resource value: 0x7f070025

    public static final int abc_ic_star_half_black_48dp = 0x7f070026;
    // aapt resource value: 0x7f070026

    public static final int abc_ic_voice_search_api_material = 0x7f070027;
    // aapt resource value: 0x7f070027

    public static final int abc_item_background_holo_dark = 0x7f070028;
    // aapt resource value: 0x7f070028

    public static final int abc_item_background_holo_light = 0x7f070029;
    // aapt resource value: 0x7f070029

    public static final int abc_list_divider_material = 0x7f07002a;
    // aapt resource value: 0x7f07002a

    public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
    // aapt resource value: 0x7f07002b

    public static final int abc_list_focused_holo = 0x7f07002c;
    // aapt resource value: 0x7f07002c

    public static final int abc_list_longpressed_holo = 0x7f07002d;
    // aapt resource value: 0x7f07002d

    public static final int abc_list_pressed_holo_dark = 0x7f07002e;
    // aapt resource value: 0x7f07002e

    public static final int abc_list_pressed_holo_light = 0x7f07002f;
    // aapt resource value: 0x7f07002f

    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    // aapt resource value: 0x7f070030

    public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
    // aapt resource value: 0x7f070031

    public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
    // aapt resource value: 0x7f070032

    public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
    // aapt resource value: 0x7f070033

    public static final int abc_list_selector_holo_dark = 0x7f070034;
    // aapt resource value: 0x7f070034

    public static final int abc_list_selector_holo_light = 0x7f070035;
    // aapt resource value: 0x7f070035

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    // aapt resource value: 0x7f070036

    public static final int abc_popup_background_mtrl_mult = 0x7f070037;
    // aapt resource value: 0x7f070037

    public static final int abc_ratingbar_indicator_material = 0x7f070038;
    // aapt resource value: 0x7f070038

    public static final int abc_ratingbar_material = 0x7f070039;
    // aapt resource value: 0x7f070039

    public static final int abc_ratingbar_small_material = 0x7f07003a;
    // aapt resource value: 0x7f07003a

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    // aapt resource value: 0x7f07003b

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    // aapt resource value: 0x7f07003c

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    // aapt resource value: 0x7f07003d

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    // aapt resource value: 0x7f07003e

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    // aapt resource value: 0x7f07003f

    public static final int abc_seekbar_thumb_material = 0x7f070040;
    // aapt resource value: 0x7f070040

    public static final int abc_seekbar_tick_mark_material = 0x7f070041;
    // aapt resource value: 0x7f070041

    public static final int abc_seekbar_track_material = 0x7f070042;
    // aapt resource value: 0x7f070042

    public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
    // aapt resource value: 0x7f070043

    public static final int abc_spinner_textfield_background_material = 0x7f070044;
    // aapt resource value: 0x7f070044

    public static final int abc_switch_thumb_material = 0x7f070045;
    // aapt resource value: 0x7f070045

    public static final int abc_switch_track_mtrl_alpha = 0x7f070046;
    // aapt resource value: 0x7f070046

    public static final int abc_tab_indicator_material = 0x7f070047;
    // aapt resource value: 0x7f070047

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070048;
    // aapt resource value: 0x7f070048

    public static final int abc_text_cursor_material = 0x7f070049;
    // aapt resource value: 0x7f070049

    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f07004a;
    // aapt resource value: 0x7f07004a

    public static final int abc_text_select_handle_left_mtrl_light = 0x7f07004b;
    // aapt resource value: 0x7f07004b

    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f07004c;
    // aapt resource value: 0x7f07004c

    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07004d;
    // aapt resource value: 0x7f07004d

    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07004e;
    // aapt resource value: 0x7f07004e

    public static final int abc_text_select_handle_right_mtrl_light = 0x7f07004f;
    // aapt resource value: 0x7f07004f

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070050;
    // aapt resource value: 0x7f070050

    public static final int abc_textfield_default_mtrl_alpha = 0x7f070051;
    // aapt resource value: 0x7f070051

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070052;
    // aapt resource value: 0x7f070052

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070053;
    // aapt resource value: 0x7f070053

    public static final int abc_textfield_search_material = 0x7f070054;
    // aapt resource value: 0x7f070054

    public static final int abc_vector_test = 0x7f070055;
    // aapt resource value: 0x7f070055

    public static final int anim_voice_in = 0x7f070056;
    // aapt resource value: 0x7f070056

    public static final int bg_loc_address = 0x7f070057;
    // aapt resource value: 0x7f070057

    public static final int bg_pop_main = 0x7f070058;
    // aapt resource value: 0x7f070058

    public static final int bg_quick_bar = 0x7f070059;
    // aapt resource value: 0x7f070059

    public static final int blue_button_background = 0x7f07005a;
    // aapt resource value: 0x7f07005a

    public static final int btn_checkbox_checked_mtrl = 0x7f07005b;
    // aapt resource value: 0x7f07005b

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07005c;
    // aapt resource value: 0x7f07005c

    public static final int btn_checkbox_unchecked_mtrl = 0x7f07005d;
    // aapt resource value: 0x7f07005d

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07005e;
    // aapt resource value: 0x7f07005e

    public static final int btn_radio_off_mtrl = 0x7f07005f;
    // aapt resource value: 0x7f07005f

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070060;
    // aapt resource value: 0x7f070060

    public static final int btn_radio_on_mtrl = 0x7f070061;
    // aapt resource value: 0x7f070061

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070062;
    // aapt resource value: 0x7f070062

    public static final int common_full_open_on_phone = 0x7f070063;
    // aapt resource value: 0x7f070063

    public static final int common_google_signin_btn_icon_dark = 0x7f070064;
    // aapt resource value: 0x7f070064

    public static final int common_google_signin_btn_icon_dark_focused = 0x7f070065;
    // aapt resource value: 0x7f070065

    public static final int common_google_signin_btn_icon_dark_normal = 0x7f070066;
    // aapt resource value: 0x7f070066

    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070067;
    // aapt resource value: 0x7f070067

    public static final int common_google_signin_btn_icon_disabled = 0x7f070068;
    // aapt resource value: 0x7f070068

    public static final int common_google_signin_btn_icon_light = 0x7f070069;
    // aapt resource value: 0x7f070069

    public static final int common_google_signin_btn_icon_light_focused = 0x7f07006a;
    // aapt resource value: 0x7f07006a

    public static final int common_google_signin_btn_icon_light_normal = 0x7f07006b;
    // aapt resource value: 0x7f07006b

    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f07006c;
    // aapt resource value: 0x7f07006c

    public static final int common_google_signin_btn_text_dark = 0x7f07006d;
    // aapt resource value: 0x7f07006d

    public static final int common_google_signin_btn_text_dark_focused = 0x7f07006e;
    // aapt resource value: 0x7f07006e

    public static final int common_google_signin_btn_text_dark_normal = 0x7f07006f;
    // aapt resource value: 0x7f07006f

    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f070070;
    // aapt resource value: 0x7f070070

    public static final int common_google_signin_btn_text_disabled = 0x7f070071;
    // aapt resource value: 0x7f070071

    public static final int common_google_signin_btn_text_light = 0x7f070072;
    // aapt resource value: 0x7f070072

    public static final int common_google_signin_btn_text_light_focused = 0x7f070073;
    // aapt resource value: 0x7f070073

    public static final int common_google_signin_btn_text_light_normal = 0x7f070074;
    // aapt resource value: 0x7f070074

    public static final int common_google_signin_btn_text_light_normal_background = 0x7f070075;
    // aapt resource value: 0x7f070075

    public static final int dialog_background = 0x7f070076;
    // aapt resource value: 0x7f070076

    public static final int error_center_x = 0x7f070077;
    // aapt resource value: 0x7f070077

    public static final int error_circle = 0x7f070078;
    // aapt resource value: 0x7f070078

    public static final int googleg_disabled_color_18 = 0x7f070079;
    // aapt resource value: 0x7f070079

    public static final int googleg_standard_color_18 = 0x7f07007a;
    // aapt resource value: 0x7f07007a

    public static final int gray_button_background = 0x7f07007b;
    // aapt resource value: 0x7f07007b

    public static final int ic_audiotrack_dark = 0x7f07007c;
    // aapt resource value: 0x7f07007c

    public static final int ic_audiotrack_light = 0x7f07007d;
    // aapt resource value: 0x7f07007d

    public static final int ic_checked_checkbox = 0x7f07007e;
    // aapt resource value: 0x7f07007e

    public static final int ic_dialog_close_dark = 0x7f07007f;
    // aapt resource value: 0x7f07007f

    public static final int ic_dialog_close_light = 0x7f070080;
    // aapt resource value: 0x7f070080

    public static final int ic_group_collapse_00 = 0x7f070081;
    // aapt resource value: 0x7f070081

    public static final int ic_group_collapse_01 = 0x7f070082;
    // aapt resource value: 0x7f070082

    public static final int ic_group_collapse_02 = 0x7f070083;
    // aapt resource value: 0x7f070083

    public static final int ic_group_collapse_03 = 0x7f070084;
    // aapt resource value: 0x7f070084

    public static final int ic_group_collapse_04 = 0x7f070085;
    // aapt resource value: 0x7f070085

    public static final int ic_group_collapse_05 = 0x7f070086;
    // aapt resource value: 0x7f070086

    public static final int ic_group_collapse_06 = 0x7f070087;
    // aapt resource value: 0x7f070087

    public static final int ic_group_collapse_07 = 0x7f070088;
    // aapt resource value: 0x7f070088

    public static final int ic_group_collapse_08 = 0x7f070089;
    // aapt resource value: 0x7f070089

    public static final int ic_group_collapse_09 = 0x7f07008a;
    // aapt resource value: 0x7f07008a

    public static final int ic_group_collapse_10 = 0x7f07008b;
    // aapt resource value: 0x7f07008b

    public static final int ic_group_collapse_11 = 0x7f07008c;
    // aapt resource value: 0x7f07008c

    public static final int ic_group_collapse_12 = 0x7f07008d;
    // aapt resource value: 0x7f07008d

    public static final int ic_group_collapse_13 = 0x7f07008e;
    // aapt resource value: 0x7f07008e

    public static final int ic_group_collapse_14 = 0x7f07008f;
    // aapt resource value: 0x7f07008f

    public static final int ic_group_collapse_15 = 0x7f070090;
    // aapt resource value: 0x7f070090

    public static final int ic_group_expand_00 = 0x7f070091;
    // aapt resource value: 0x7f070091

    public static final int ic_group_expand_01 = 0x7f070092;
    // aapt resource value: 0x7f070092

    public static final int ic_group_expand_02 = 0x7f070093;
    // aapt resource value: 0x7f070093

    public static final int ic_group_expand_03 = 0x7f070094;
    // aapt resource value: 0x7f070094

    public static final int ic_group_expand_04 = 0x7f070095;
    // aapt resource value: 0x7f070095

    public static final int ic_group_expand_05 = 0x7f070096;
    // aapt resource value: 0x7f070096

    public static final int ic_group_expand_06 = 0x7f070097;
    // aapt resource value: 0x7f070097

    public static final int ic_group_expand_07 = 0x7f070098;
    // aapt resource value: 0x7f070098

    public static final int ic_group_expand_08 = 0x7f070099;
    // aapt resource value: 0x7f070099

    public static final int ic_group_expand_09 = 0x7f07009a;
    // aapt resource value: 0x7f07009a

    public static final int ic_group_expand_10 = 0x7f07009b;
    // aapt resource value: 0x7f07009b

    public static final int ic_group_expand_11 = 0x7f07009c;
    // aapt resource value: 0x7f07009c

    public static final int ic_group_expand_12 = 0x7f07009d;
    // aapt resource value: 0x7f07009d

    public static final int ic_group_expand_13 = 0x7f07009e;
    // aapt resource value: 0x7f07009e

    public static final int ic_group_expand_14 = 0x7f07009f;
    // aapt resource value: 0x7f07009f

    public static final int ic_group_expand_15 = 0x7f0700a0;
    // aapt resource value: 0x7f0700a0

    public static final int ic_media_pause_dark = 0x7f0700a1;
    // aapt resource value: 0x7f0700a1

    public static final int ic_media_pause_light = 0x7f0700a2;
    // aapt resource value: 0x7f0700a2

    public static final int ic_media_play_dark = 0x7f0700a3;
    // aapt resource value: 0x7f0700a3

    public static final int ic_media_play_light = 0x7f0700a4;
    // aapt resource value: 0x7f0700a4

    public static final int ic_media_stop_dark = 0x7f0700a5;
    // aapt resource value: 0x7f0700a5

    public static final int ic_media_stop_light = 0x7f0700a6;
    // aapt resource value: 0x7f0700a6

    public static final int ic_mr_button_connected_00_dark = 0x7f0700a7;
    // aapt resource value: 0x7f0700a7

    public static final int ic_mr_button_connected_00_light = 0x7f0700a8;
    // aapt resource value: 0x7f0700a8

    public static final int ic_mr_button_connected_01_dark = 0x7f0700a9;
    // aapt resource value: 0x7f0700a9

    public static final int ic_mr_button_connected_01_light = 0x7f0700aa;
    // aapt resource value: 0x7f0700aa

    public static final int ic_mr_button_connected_02_dark = 0x7f0700ab;
    // aapt resource value: 0x7f0700ab

    public static final int ic_mr_button_connected_02_light = 0x7f0700ac;
    // aapt resource value: 0x7f0700ac

    public static final int ic_mr_button_connected_03_dark = 0x7f0700ad;
    // aapt resource value: 0x7f0700ad

    public static final int ic_mr_button_connected_03_light = 0x7f0700ae;
    // aapt resource value: 0x7f0700ae

    public static final int ic_mr_button_connected_04_dark = 0x7f0700af;
    // aapt resource value: 0x7f0700af

    public static final int ic_mr_button_connected_04_light = 0x7f0700b0;
    // aapt resource value: 0x7f0700b0

    public static final int ic_mr_button_connected_05_dark = 0x7f0700b1;
    // aapt resource value: 0x7f0700b1

    public static final int ic_mr_button_connected_05_light = 0x7f0700b2;
    // aapt resource value: 0x7f0700b2

    public static final int ic_mr_button_connected_06_dark = 0x7f0700b3;
    // aapt resource value: 0x7f0700b3

    public static final int ic_mr_button_connected_06_light = 0x7f0700b4;
    // aapt resource value: 0x7f0700b4

    public static final int ic_mr_button_connected_07_dark = 0x7f0700b5;
    // aapt resource value: 0x7f0700b5

    public static final int ic_mr_button_connected_07_light = 0x7f0700b6;
    // aapt resource value: 0x7f0700b6

    public static final int ic_mr_button_connected_08_dark = 0x7f0700b7;
    // aapt resource value: 0x7f0700b7

    public static final int ic_mr_button_connected_08_light = 0x7f0700b8;
    // aapt resource value: 0x7f0700b8

    public static final int ic_mr_button_connected_09_dark = 0x7f0700b9;
    // aapt resource value: 0x7f0700b9

    public static final int ic_mr_button_connected_09_light = 0x7f0700ba;
    // aapt resource value: 0x7f0700ba

    public static final int ic_mr_button_connected_10_dark = 0x7f0700bb;
    // aapt resource value: 0x7f0700bb

    public static final int ic_mr_button_connected_10_light = 0x7f0700bc;
    // aapt resource value: 0x7f0700bc

    public static final int ic_mr_button_connected_11_dark = 0x7f0700bd;
    // aapt resource value: 0x7f0700bd

    public static final int ic_mr_button_connected_11_light = 0x7f0700be;
    // aapt resource value: 0x7f0700be

    public static final int ic_mr_button_connected_12_dark = 0x7f0700bf;
    // aapt resource value: 0x7f0700bf

    public static final int ic_mr_button_connected_12_light = 0x7f0700c0;
    // aapt resource value: 0x7f0700c0

    public static final int ic_mr_button_connected_13_dark = 0x7f0700c1;
    // aapt resource value: 0x7f0700c1

    public static final int ic_mr_button_connected_13_light = 0x7f0700c2;
    // aapt resource value: 0x7f0700c2

    public static final int ic_mr_button_connected_14_dark = 0x7f0700c3;
    // aapt resource value: 0x7f0700c3

    public static final int ic_mr_button_connected_14_light = 0x7f0700c4;
    // aapt resource value: 0x7f0700c4

    public static final int ic_mr_button_connected_15_dark = 0x7f0700c5;
    // aapt resource value: 0x7f0700c5

    public static final int ic_mr_button_connected_15_light = 0x7f0700c6;
    // aapt resource value: 0x7f0700c6

    public static final int ic_mr_button_connected_16_dark = 0x7f0700c7;
    // aapt resource value: 0x7f0700c7

    public static final int ic_mr_button_connected_16_light = 0x7f0700c8;
    // aapt resource value: 0x7f0700c8

    public static final int ic_mr_button_connected_17_dark = 0x7f0700c9;
    // aapt resource value: 0x7f0700c9

    public static final int ic_mr_button_connected_17_light = 0x7f0700ca;
    // aapt resource value: 0x7f0700ca

    public static final int ic_mr_button_connected_18_dark = 0x7f0700cb;
    // aapt resource value: 0x7f0700cb

    public static final int ic_mr_button_connected_18_light = 0x7f0700cc;
    // aapt resource value: 0x7f0700cc

    public static final int ic_mr_button_connected_19_dark = 0x7f0700cd;
    // aapt resource value: 0x7f0700cd

    public static final int ic_mr_button_connected_19_light = 0x7f0700ce;
    // aapt resource value: 0x7f0700ce

    public static final int ic_mr_button_connected_20_dark = 0x7f0700cf;
    // aapt resource value: 0x7f0700cf

    public static final int ic_mr_button_connected_20_light = 0x7f0700d0;
    // aapt resource value: 0x7f0700d0

    public static final int ic_mr_button_connected_21_dark = 0x7f0700d1;
    // aapt resource value: 0x7f0700d1

    public static final int ic_mr_button_connected_21_light = 0x7f0700d2;
    // aapt resource value: 0x7f0700d2

    public static final int ic_mr_button_connected_22_dark = 0x7f0700d3;
    // aapt resource value: 0x7f0700d3

    public static final int ic_mr_button_connected_22_light = 0x7f0700d4;
    // aapt resource value: 0x7f0700d4

    public static final int ic_mr_button_connected_23_dark = 0x7f0700d5;
    // aapt resource value: 0x7f0700d5

    public static final int ic_mr_button_connected_23_light = 0x7f0700d6;
    // aapt resource value: 0x7f0700d6

    public static final int ic_mr_button_connected_24_dark = 0x7f0700d7;
    // aapt resource value: 0x7f0700d7

    public static final int ic_mr_button_connected_24_light = 0x7f0700d8;
    // aapt resource value: 0x7f0700d8

    public static final int ic_mr_button_connected_25_dark = 0x7f0700d9;
    // aapt resource value: 0x7f0700d9

    public static final int ic_mr_button_connected_25_light = 0x7f0700da;
    // aapt resource value: 0x7f0700da

    public static final int ic_mr_button_connected_26_dark = 0x7f0700db;
    // aapt resource value: 0x7f0700db

    public static final int ic_mr_button_connected_26_light = 0x7f0700dc;
    // aapt resource value: 0x7f0700dc

    public static final int ic_mr_button_connected_27_dark = 0x7f0700dd;
    // aapt resource value: 0x7f0700dd

    public static final int ic_mr_button_connected_27_light = 0x7f0700de;
    // aapt resource value: 0x7f0700de

    public static final int ic_mr_button_connected_28_dark = 0x7f0700df;
    // aapt resource value: 0x7f0700df

    public static final int ic_mr_button_connected_28_light = 0x7f0700e0;
    // aapt resource value: 0x7f0700e0

    public static final int ic_mr_button_connected_29_dark = 0x7f0700e1;
    // aapt resource value: 0x7f0700e1

    public static final int ic_mr_button_connected_29_light = 0x7f0700e2;
    // aapt resource value: 0x7f0700e2

    public static final int ic_mr_button_connected_30_dark = 0x7f0700e3;
    // aapt resource value: 0x7f0700e3

    public static final int ic_mr_button_connected_30_light = 0x7f0700e4;
    // aapt resource value: 0x7f0700e4

    public static final int ic_mr_button_connecting_00_dark = 0x7f0700e5;
    // aapt resource value: 0x7f0700e5

    public static final int ic_mr_button_connecting_00_light = 0x7f0700e6;
    // aapt resource value: 0x7f0700e6

    public static final int ic_mr_button_connecting_01_dark = 0x7f0700e7;
    // aapt resource value: 0x7f0700e7

    public static final int ic_mr_button_connecting_01_light = 0x7f0700e8;
    // aapt resource value: 0x7f0700e8

    public static final int ic_mr_button_connecting_02_dark = 0x7f0700e9;
    // aapt resource value: 0x7f0700e9

    public static final int ic_mr_button_connecting_02_light = 0x7f0700ea;
    // aapt resource value: 0x7f0700ea

    public static final int ic_mr_button_connecting_03_dark = 0x7f0700eb;
    // aapt resource value: 0x7f0700eb

    public static final int ic_mr_button_connecting_03_light = 0x7f0700ec;
    // aapt resource value: 0x7f0700ec

    public static final int ic_mr_button_connecting_04_dark = 0x7f0700ed;
    // aapt resource value: 0x7f0700ed

    public static final int ic_mr_button_connecting_04_light = 0x7f0700ee;
    // aapt resource value: 0x7f0700ee

    public static final int ic_mr_button_connecting_05_dark = 0x7f0700ef;
    // aapt resource value: 0x7f0700ef

    public static final int ic_mr_button_connecting_05_light = 0x7f0700f0;
    // aapt resource value: 0x7f0700f0

    public static final int ic_mr_button_connecting_06_dark = 0x7f0700f1;
    // aapt resource value: 0x7f0700f1

    public static final int ic_mr_button_connecting_06_light = 0x7f0700f2;
    // aapt resource value: 0x7f0700f2

    public static final int ic_mr_button_connecting_07_dark = 0x7f0700f3;
    // aapt resource value: 0x7f0700f3

    public static final int ic_mr_button_connecting_07_light = 0x7f0700f4;
    // aapt resource value: 0x7f0700f4

    public static final int ic_mr_button_connecting_08_dark = 0x7f0700f5;
    // aapt resource value: 0x7f0700f5

    public static final int ic_mr_button_connecting_08_light = 0x7f0700f6;
    // aapt resource value: 0x7f0700f6

    public static final int ic_mr_button_connecting_09_dark = 0x7f0700f7;
    // aapt resource value: 0x7f0700f7

    public static final int ic_mr_button_connecting_09_light = 0x7f0700f8;
    // aapt resource value: 0x7f0700f8

    public static final int ic_mr_button_connecting_10_dark = 0x7f0700f9;
    // aapt resource value: 0x7f0700f9

    public static final int ic_mr_button_connecting_10_light = 0x7f0700fa;
    // aapt resource value: 0x7f0700fa

    public static final int ic_mr_button_connecting_11_dark = 0x7f0700fb;
    // aapt resource value: 0x7f0700fb

    public static final int ic_mr_button_connecting_11_light = 0x7f0700fc;
    // aapt resource value: 0x7f0700fc

    public static final int ic_mr_button_connecting_12_dark = 0x7f0700fd;
    // aapt resource value: 0x7f0700fd

    public static final int ic_mr_button_connecting_12_light = 0x7f0700fe;
    // aapt resource value: 0x7f0700fe

    public static final int ic_mr_button_connecting_13_dark = 0x7f0700ff;
    // aapt resource value: 0x7f0700ff

    public static final int ic_mr_button_connecting_13_light = 0x7f070100;
    // aapt resource value: 0x7f070100

    public static final int ic_mr_button_connecting_14_dark = 0x7f070101;
    // aapt resource value: 0x7f070101

    public static final int ic_mr_button_connecting_14_light = 0x7f070102;
    // aapt resource value: 0x7f070102

    public static final int ic_mr_button_connecting_15_dark = 0x7f070103;
    // aapt resource value: 0x7f070103

    public static final int ic_mr_button_connecting_15_light = 0x7f070104;
    // aapt resource value: 0x7f070104

    public static final int ic_mr_button_connecting_16_dark = 0x7f070105;
    // aapt resource value: 0x7f070105

    public static final int ic_mr_button_connecting_16_light = 0x7f070106;
    // aapt resource value: 0x7f070106

    public static final int ic_mr_button_connecting_17_dark = 0x7f070107;
    // aapt resource value: 0x7f070107

    public static final int ic_mr_button_connecting_17_light = 0x7f070108;
    // aapt resource value: 0x7f070108

    public static final int ic_mr_button_connecting_18_dark = 0x7f070109;
    // aapt resource value: 0x7f070109

    public static final int ic_mr_button_connecting_18_light = 0x7f07010a;
    // aapt resource value: 0x7f07010a

    public static final int ic_mr_button_connecting_19_dark = 0x7f07010b;
    // aapt resource value: 0x7f07010b

    public static final int ic_mr_button_connecting_19_light = 0x7f07010c;
    // aapt resource value: 0x7f07010c

    public static final int ic_mr_button_connecting_20_dark = 0x7f07010d;
    // aapt resource value: 0x7f07010d

    public static final int ic_mr_button_connecting_20_light = 0x7f07010e;
    // aapt resource value: 0x7f07010e

    public static final int ic_mr_button_connecting_21_dark = 0x7f07010f;
    // aapt resource value: 0x7f07010f

    public static final int ic_mr_button_connecting_21_light = 0x7f070110;
    // aapt resource value: 0x7f070110

    public static final int ic_mr_button_connecting_22_dark = 0x7f070111;
    // aapt resource value: 0x7f070111

    public static final int ic_mr_button_connecting_22_light = 0x7f070112;
    // aapt resource value: 0x7f070112

    public static final int ic_mr_button_connecting_23_dark = 0x7f070113;
    // aapt resource value: 0x7f070113

    public static final int ic_mr_button_connecting_23_light = 0x7f070114;
    // aapt resource value: 0x7f070114

    public static final int ic_mr_button_connecting_24_dark = 0x7f070115;
    // aapt resource value: 0x7f070115

    public static final int ic_mr_button_connecting_24_light = 0x7f070116;
    // aapt resource value: 0x7f070116

    public static final int ic_mr_button_connecting_25_dark = 0x7f070117;
    // aapt resource value: 0x7f070117

    public static final int ic_mr_button_connecting_25_light = 0x7f070118;
    // aapt resource value: 0x7f070118

    public static final int ic_mr_button_connecting_26_dark = 0x7f070119;
    // aapt resource value: 0x7f070119

    public static final int ic_mr_button_connecting_26_light = 0x7f07011a;
    // aapt resource value: 0x7f07011a

    public static final int ic_mr_button_connecting_27_dark = 0x7f07011b;
    // aapt resource value: 0x7f07011b

    public static final int ic_mr_button_connecting_27_light = 0x7f07011c;
    // aapt resource value: 0x7f07011c

    public static final int ic_mr_button_connecting_28_dark = 0x7f07011d;
    // aapt resource value: 0x7f07011d

    public static final int ic_mr_button_connecting_28_light = 0x7f07011e;
    // aapt resource value: 0x7f07011e

    public static final int ic_mr_button_connecting_29_dark = 0x7f07011f;
    // aapt resource value: 0x7f07011f

    public static final int ic_mr_button_connecting_29_light = 0x7f070120;
    // aapt resource value: 0x7f070120

    public static final int ic_mr_button_connecting_30_dark = 0x7f070121;
    // aapt resource value: 0x7f070121

    public static final int ic_mr_button_connecting_30_light = 0x7f070122;
    // aapt resource value: 0x7f070122

    public static final int ic_mr_button_disabled_dark = 0x7f070123;
    // aapt resource value: 0x7f070123

    public static final int ic_mr_button_disabled_light = 0x7f070124;
    // aapt resource value: 0x7f070124

    public static final int ic_mr_button_disconnected_dark = 0x7f070125;
    // aapt resource value: 0x7f070125

    public static final int ic_mr_button_disconnected_light = 0x7f070126;
    // aapt resource value: 0x7f070126

    public static final int ic_mr_button_grey = 0x7f070127;
    // aapt resource value: 0x7f070127

    public static final int ic_unchecked_checkbox = 0x7f070128;
    // aapt resource value: 0x7f070128

    public static final int ic_vol_mute = 0x7f070129;
    // aapt resource value: 0x7f070129

    public static final int ic_vol_type_speaker_dark = 0x7f07012a;
    // aapt resource value: 0x7f07012a

    public static final int ic_vol_type_speaker_group_dark = 0x7f07012b;
    // aapt resource value: 0x7f07012b

    public static final int ic_vol_type_speaker_group_light = 0x7f07012c;
    // aapt resource value: 0x7f07012c

    public static final int ic_vol_type_speaker_light = 0x7f07012d;
    // aapt resource value: 0x7f07012d

    public static final int ic_vol_type_tv_dark = 0x7f07012e;
    // aapt resource value: 0x7f07012e

    public static final int ic_vol_type_tv_light = 0x7f07012f;
    // aapt resource value: 0x7f07012f

    public static final int ic_vol_unmute = 0x7f070130;
    // aapt resource value: 0x7f070130

    public static final int mr_button_connected_dark = 0x7f070131;
    // aapt resource value: 0x7f070131

    public static final int mr_button_connected_light = 0x7f070132;
    // aapt resource value: 0x7f070132

    public static final int mr_button_connecting_dark = 0x7f070133;
    // aapt resource value: 0x7f070133

    public static final int mr_button_connecting_light = 0x7f070134;
    // aapt resource value: 0x7f070134

    public static final int mr_button_dark = 0x7f070135;
    // aapt resource value: 0x7f070135

    public static final int mr_button_dark_static = 0x7f070136;
    // aapt resource value: 0x7f070136

    public static final int mr_button_light = 0x7f070137;
    // aapt resource value: 0x7f070137

    public static final int mr_button_light_static = 0x7f070138;
    // aapt resource value: 0x7f070138

    public static final int mr_cast_checkbox = 0x7f070139;
    // aapt resource value: 0x7f070139

    public static final int mr_cast_group_seekbar_track = 0x7f07013a;
    // aapt resource value: 0x7f07013a

    public static final int mr_cast_mute_button = 0x7f07013b;
    // aapt resource value: 0x7f07013b

    public static final int mr_cast_route_seekbar_track = 0x7f07013c;
    // aapt resource value: 0x7f07013c

    public static final int mr_cast_stop = 0x7f07013d;
    // aapt resource value: 0x7f07013d

    public static final int mr_cast_thumb = 0x7f07013e;
    // aapt resource value: 0x7f07013e

    public static final int mr_dialog_close_dark = 0x7f07013f;
    // aapt resource value: 0x7f07013f

    public static final int mr_dialog_close_light = 0x7f070140;
    // aapt resource value: 0x7f070140

    public static final int mr_dialog_material_background_dark = 0x7f070141;
    // aapt resource value: 0x7f070141

    public static final int mr_dialog_material_background_light = 0x7f070142;
    // aapt resource value: 0x7f070142

    public static final int mr_group_collapse = 0x7f070143;
    // aapt resource value: 0x7f070143

    public static final int mr_group_expand = 0x7f070144;
    // aapt resource value: 0x7f070144

    public static final int mr_media_pause_dark = 0x7f070145;
    // aapt resource value: 0x7f070145

    public static final int mr_media_pause_light = 0x7f070146;
    // aapt resource value: 0x7f070146

    public static final int mr_media_play_dark = 0x7f070147;
    // aapt resource value: 0x7f070147

    public static final int mr_media_play_light = 0x7f070148;
    // aapt resource value: 0x7f070148

    public static final int mr_media_stop_dark = 0x7f070149;
    // aapt resource value: 0x7f070149

    public static final int mr_media_stop_light = 0x7f07014a;
    // aapt resource value: 0x7f07014a

    public static final int mr_vol_type_audiotrack_dark = 0x7f07014b;
    // aapt resource value: 0x7f07014b

    public static final int mr_vol_type_audiotrack_light = 0x7f07014c;
    // aapt resource value: 0x7f07014c

    public static final int notification_action_background = 0x7f07014d;
    // aapt resource value: 0x7f07014d

    public static final int notification_bg = 0x7f07014e;
    // aapt resource value: 0x7f07014e

    public static final int notification_bg_low = 0x7f07014f;
    // aapt resource value: 0x7f07014f

    public static final int notification_bg_low_normal = 0x7f070150;
    // aapt resource value: 0x7f070150

    public static final int notification_bg_low_pressed = 0x7f070151;
    // aapt resource value: 0x7f070151

    public static final int notification_bg_normal = 0x7f070152;
    // aapt resource value: 0x7f070152

    public static final int notification_bg_normal_pressed = 0x7f070153;
    // aapt resource value: 0x7f070153

    public static final int notification_icon_background = 0x7f070154;
    // aapt resource value: 0x7f070154

    public static final int notification_template_icon_bg = 0x7f070155;
    // aapt resource value: 0x7f070155

    public static final int notification_template_icon_low_bg = 0x7f070156;
    // aapt resource value: 0x7f070156

    public static final int notification_tile_bg = 0x7f070157;
    // aapt resource value: 0x7f070157

    public static final int notify_panel_notification_icon_bg = 0x7f070158;
    // aapt resource value: 0x7f070158

    public static final int places_autocomplete_toolbar_shadow = 0x7f070159;
    // aapt resource value: 0x7f070159

    public static final int places_powered_by_google_dark = 0x7f07015a;
    // aapt resource value: 0x7f07015a

    public static final int places_powered_by_google_light = 0x7f07015b;
    // aapt resource value: 0x7f07015b

    public static final int progress_bar_states = 0x7f07015c;
    // aapt resource value: 0x7f07015c

    public static final int quantum_ic_arrow_back_grey600_24 = 0x7f07015d;
    // aapt resource value: 0x7f07015d

    public static final int quantum_ic_clear_grey600_24 = 0x7f07015e;
    // aapt resource value: 0x7f07015e

    public static final int quantum_ic_cloud_off_vd_theme_24 = 0x7f07015f;
    // aapt resource value: 0x7f07015f

    public static final int quantum_ic_search_grey600_24 = 0x7f070160;
    // aapt resource value: 0x7f070160

    public static final int red_button_background = 0x7f070161;
    // aapt resource value: 0x7f070161

    public static final int seekbar_style = 0x7f070162;
    // aapt resource value: 0x7f070162

    public static final int selector_bar_chat = 0x7f070163;
    // aapt resource value: 0x7f070163

    public static final int selector_bar_home = 0x7f070164;
    // aapt resource value: 0x7f070164

    public static final int selector_bar_user = 0x7f070165;
    // aapt resource value: 0x7f070165

    public static final int selector_btn_go_app = 0x7f070166;
    // aapt resource value: 0x7f070166

    public static final int selector_ffffff_efeff4 = 0x7f070167;
    // aapt resource value: 0x7f070167

    public static final int selector_img_add = 0x7f070168;
    // aapt resource value: 0x7f070168

    public static final int selector_img_heart = 0x7f070169;
    // aapt resource value: 0x7f070169

    public static final int selector_img_loc = 0x7f07016a;
    // aapt resource value: 0x7f07016a

    public static final int selector_img_phonebook = 0x7f07016b;
    // aapt resource value: 0x7f07016b

    public static final int selector_img_rail = 0x7f07016c;
    // aapt resource value: 0x7f07016c

    public static final int selector_img_remind = 0x7f07016d;
    // aapt resource value: 0x7f07016d

    public static final int selector_img_scan = 0x7f07016e;
    // aapt resource value: 0x7f07016e

    public static final int selector_img_setting = 0x7f07016f;
    // aapt resource value: 0x7f07016f

    public static final int selector_music = 0x7f070170;
    // aapt resource value: 0x7f070170

    public static final int selector_oval_green = 0x7f070171;
    // aapt resource value: 0x7f070171

    public static final int selector_radiobutton = 0x7f070172;
    // aapt resource value: 0x7f070172

    public static final int selector_remind_text = 0x7f070173;
    // aapt resource value: 0x7f070173

    public static final int selector_remind_voice = 0x7f070174;
    // aapt resource value: 0x7f070174

    public static final int selector_round30_c4c4c4 = 0x7f070175;
    // aapt resource value: 0x7f070175

    public static final int selector_round50_0000_stroke_50ad62 = 0x7f070176;
    // aapt resource value: 0x7f070176

    public static final int selector_round50_green = 0x7f070177;
    // aapt resource value: 0x7f070177

    public static final int selector_round50_white = 0x7f070178;
    // aapt resource value: 0x7f070178

    public static final int selector_round_green = 0x7f070179;
    // aapt resource value: 0x7f070179

    public static final int selector_round_rb_95c11f = 0x7f07017a;
    // aapt resource value: 0x7f07017a

    public static final int selector_round_white = 0x7f07017b;
    // aapt resource value: 0x7f07017b

    public static final int selector_switch = 0x7f07017c;
    // aapt resource value: 0x7f07017c

    public static final int selector_white = 0x7f07017d;
    // aapt resource value: 0x7f07017d

    public static final int selector_yellow_f3a45b = 0x7f07017e;
    // aapt resource value: 0x7f07017e

    public static final int selector_yellow_f3c959 = 0x7f07017f;
    // aapt resource value: 0x7f07017f

    public static final int shape_divider = 0x7f070180;
    // aapt resource value: 0x7f070180

    public static final int shape_divider10 = 0x7f070181;
    // aapt resource value: 0x7f070181

    public static final int shape_oval_c4c4c4 = 0x7f070182;
    // aapt resource value: 0x7f070182

    public static final int shape_oval_e62129 = 0x7f070183;
    // aapt resource value: 0x7f070183

    public static final int shape_oval_stroke_c4c4c4 = 0x7f070184;
    // aapt resource value: 0x7f070184

    public static final int shape_round50_ffffff = 0x7f070185;
    // aapt resource value: 0x7f070185

    public static final int shape_round_30_50ad62 = 0x7f070186;
    // aapt resource value: 0x7f070186

    public static final int shape_round_30_efeff4 = 0x7f070187;
    // aapt resource value: 0x7f070187

    public static final int shape_round_30_white19 = 0x7f070188;
    // aapt resource value: 0x7f070188

    public static final int shape_round_50_50ad62 = 0x7f070189;
    // aapt resource value: 0x7f070189

    public static final int shape_round_50ad62 = 0x7f07018a;
    // aapt resource value: 0x7f07018a

    public static final int shape_round_aecc53 = 0x7f07018b;
    // aapt resource value: 0x7f07018b

    public static final int shape_round_black20 = 0x7f07018c;
    // aapt resource value: 0x7f07018c

    public static final int shape_round_blue_gradient = 0x7f07018d;
    // aapt resource value: 0x7f07018d

    public static final int shape_round_e7f4bd = 0x7f07018e;
    // aapt resource value: 0x7f07018e

    public static final int shape_round_eb5757 = 0x7f07018f;
    // aapt resource value: 0x7f07018f

    public static final int shape_round_efeff4 = 0x7f070190;
    // aapt resource value: 0x7f070190

    public static final int shape_round_f4d90f = 0x7f070191;
    // aapt resource value: 0x7f070191

    public static final int shape_round_ffffff = 0x7f070192;
    // aapt resource value: 0x7f070192

    public static final int shape_round_lb_666666 = 0x7f070193;
    // aapt resource value: 0x7f070193

    public static final int shape_round_lt_80666666 = 0x7f070194;
    // aapt resource value: 0x7f070194

    public static final int shape_round_lt_8095c11f = 0x7f070195;
    // aapt resource value: 0x7f070195

    public static final int shape_round_lt_80e5e5e5 = 0x7f070196;
    // aapt resource value: 0x7f070196

    public static final int shape_round_lt_80eb5757 = 0x7f070197;
    // aapt resource value: 0x7f070197

    public static final int shape_round_lt_80f4d90f = 0x7f070198;
    // aapt resource value: 0x7f070198

    public static final int shape_round_lt_eb5757 = 0x7f070199;
    // aapt resource value: 0x7f070199

    public static final int shape_round_lt_white_stroke_95c11f = 0x7f07019a;
    // aapt resource value: 0x7f07019a

    public static final int shape_round_r_c4c4c4 = 0x7f07019b;
    // aapt resource value: 0x7f07019b

    public static final int shape_round_rb_807f7f7f = 0x7f07019c;
    // aapt resource value: 0x7f07019c

    public static final int shape_round_rb_f4d90f = 0x7f07019d;
    // aapt resource value: 0x7f07019d

    public static final int shape_round_rb_white = 0x7f07019e;
    // aapt resource value: 0x7f07019e

    public static final int shape_round_stroke_8e8e8e = 0x7f07019f;
    // aapt resource value: 0x7f07019f

    public static final int shape_round_stroke_e62129 = 0x7f0701a0;
    // aapt resource value: 0x7f0701a0

    public static final int shape_round_t_50ad62 = 0x7f0701a1;
    // aapt resource value: 0x7f0701a1

    public static final int success_bow = 0x7f0701a2;
    // aapt resource value: 0x7f0701a2

    public static final int success_circle = 0x7f0701a3;
    // aapt resource value: 0x7f0701a3

    public static final int tooltip_frame_dark = 0x7f0701a4;
    // aapt resource value: 0x7f0701a4

    public static final int tooltip_frame_light = 0x7f0701a5;
    // aapt resource value: 0x7f0701a5

    public static final int warning_circle = 0x7f0701a6;
    // aapt resource value: 0x7f0701a6

    public static final int warning_sigh = 0x7f0701a7;
    // aapt resource value: 0x7f0701a7

    public static final int wheel_bg = 0x7f0701a8;
    // aapt resource value: 0x7f0701a8

    public static final int wheel_bg_while = 0x7f0701a9;
    // aapt resource value: 0x7f0701a9

    private R$drawable() {}
}
