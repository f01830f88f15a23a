/*
 * Named int identifiers, one public static int field each, in an abstract holder that cannot be
 * instantiated directly. The names run alphabetically and the values strictly increase with them,
 * so no two fields share a value.
 */
package com.oplus.selectdir;

/**
 * The fields are not final, so any code can reassign one. None of them is a compile-time constant,
 * so they cannot appear as switch case labels, and each read fetches the field's current value at
 * run time.
 */
public abstract class ViewIds {
   public static int action_close = 2131296332;
   public static int action_new_folder = 2131296351;
   public static int add_flag_tv = 2131296397;
   public static int another_name_view = 2131296429;
   public static int appbar = 2131296435;
   public static int bottom_area = 2131296475;
   public static int button_divider = 2131296502;
   public static int button_layout = 2131296505;
   public static int checkbox_custom = 2131296544;
   public static int checkbox_layout = 2131296545;
   public static int checkbox_password = 2131296547;
   public static int common_permission_empty = 2131296597;
   public static int coordinator_layout = 2131296619;
   public static int coui_card_input_view = 2131296629;
   public static int divider_line = 2131296734;
   public static int edittext_container = 2131296769;
   public static int ext_image = 2131296802;
   /**
    * The only camelCase name in this holder, so any reference must use this exact spelling.
    */
   public static int fastScroller = 2131296806;
   public static int file_list_item_icon = 2131296822;
   public static int file_list_item_title = 2131296831;
   public static int icon_layout = 2131296941;
   public static int input_count = 2131296959;
   public static int input_delete = 2131296960;
   public static int jump_mark = 2131297017;
   public static int listview_scrollchoice_checkbox = 2131297067;
   public static int mark_file_list_item_detail = 2131297111;
   public static int name_ext = 2131297194;
   public static int name_ext_frame = 2131297195;
   public static int path_bar = 2131297318;
   public static int recycler_view = 2131297499;
   public static int rename_fragment_toolbar = 2131297514;
   public static int select_button = 2131297613;
   public static int select_button_parent = 2131297614;
   public static int single_card = 2131297661;
   public static int text_input_error = 2131297784;
   public static int title = 2131297801;
   public static int title_layout = 2131297804;
   public static int toolbar = 2131297811;
   public static int vertical_line = 2131297908;

}
