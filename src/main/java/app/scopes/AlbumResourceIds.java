/*
 * Holds the mutable static resource ID named album_set_card_case_path.
 */
package app.scopes;

public abstract class AlbumResourceIds {
	public static int album_set_card_case_path = 0x7f110033;
}
