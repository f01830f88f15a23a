/*
 * Holds two menu identifiers as public static int fields, set by the static initializer when the
 * class is first used.
 */
package app.addfile;

public  abstract class MenuIds {
    public static int add_file_panel_dialog_menu_bar;
    public static int selected_file_panel_dialog_menu_bar;

    public MenuIds() {
    }

    static {
        add_file_panel_dialog_menu_bar = 2131623936;
        selected_file_panel_dialog_menu_bar = 2131624001;
    }
}
