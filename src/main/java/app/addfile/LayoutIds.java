/*
 * Holds five layout identifiers as public static int fields, each assigned once by the static
 * initializer when the class is first used.
 */
package app.addfile;

/**
 * None of the fields is final, so readers see whichever value was stored last.
 */
public  abstract class LayoutIds {
    public static int add_file_panel_dialog;
    public static int add_file_panel_list_fragment;
    public static int add_file_panel_list_item;
    public static int selected_file_list_item;
    public static int selected_file_panel_dialog;

    public LayoutIds() {
    }

    static {
        add_file_panel_dialog = 2131492916;
        add_file_panel_list_fragment = 2131492917;
        add_file_panel_list_item = 2131492918;
        selected_file_list_item = 2131493441;
        selected_file_panel_dialog = 2131493442;
    }
}
