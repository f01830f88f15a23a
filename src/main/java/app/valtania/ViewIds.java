/*
 * Holds view id ints as public, non-final static fields that are set in a static initializer when
 * the class is initialized.
 */
package app.valtania;

public abstract class ViewIds {
	public static int action_cancel;
	public static int action_select_all;
	public static int actionbar_edit;
	public static int button_divider;
	public static int button_parent;
	public static int content;
	public static int coordinator_layout;
	public static int decompress_button;
	public static int divider_line;
	public static int file_list_item_icon;
	public static int file_list_item_title;
	public static int jump_mark;
	public static int listview_scrollchoice_checkbox;
	public static int mark_file_list_item_detail;
	public static int navigation_tool;
	public static int over_msg_tv;
	public static int recycler_view;
	public static int scrollview_over_error;
	public static int zip_name_tv;
	public static int zip_type_iv;
	static {
		// Because the fields are not final, the compiler does not copy these values into calling
		// code; every reader fetches the field at run time, and any code can still reassign a
		// field after this block runs.
		zip_type_iv = 2131297946;
		mark_file_list_item_detail = 2131297111;
		file_list_item_title = 2131296831;
		action_cancel = 2131296330;
		recycler_view = 2131297499;
		jump_mark = 2131297017;
		actionbar_edit = 2131296369;
		zip_name_tv = 2131297945;
		decompress_button = 2131296685;
		action_select_all = 2131296356;
		button_parent = 2131296508;
		divider_line = 2131296734;
		content = 2131296611;
		button_divider = 2131296502;
		file_list_item_icon = 2131296822;
		over_msg_tv = 2131297292;
		scrollview_over_error = 2131297573;
		listview_scrollchoice_checkbox = 2131297067;
		coordinator_layout = 2131296619;
		navigation_tool = 2131297222;
	}
}
