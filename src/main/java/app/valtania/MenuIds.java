/*
 * Holds menu id ints, set once in a static initializer.
 */
package app.valtania;

public abstract class MenuIds {
	public static int compress_preview_menu;
	public static int filebrowser_mark_file_list_option;
	static {
		compress_preview_menu = 2131623946;
		filebrowser_mark_file_list_option = 2131623951;
	}
}
