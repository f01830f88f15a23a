/*
 * Holds layout id ints, assigned in a static initializer rather than as compile-time constants.
 */
package app.valtania;

public abstract class LayoutIds {
	public static int decompress_preview_fragment_new;
	public static int decompress_preview_item;
	public static int file_browser_activity;
	static {
		file_browser_activity = 2131493165;
		decompress_preview_item = 2131493133;
		decompress_preview_fragment_new = 2131493132;
	}
}
