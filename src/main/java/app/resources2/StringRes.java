/*
 * Copies R.string ids for card titles, empty and deleted-label tips, permission prompts, widget
 * store text and size names into public static int fields read through this class. Values are
 * taken at class initialization, so reassigning one leaves R.string unchanged.
 */
package app.resources2;

public abstract class StringRes {

    public static int card_label_title = R.string.card_label_title;
    public static int no_recent_files = R.string.no_recent_files;
    public static int card_select_label = R.string.card_select_label;
    public static int card_no_label_title = R.string.card_no_label_title;
    public static int card_no_label_tips = R.string.card_no_label_tips;
    public static int card_label_no_file_tips = R.string.card_label_no_file_tips;
    /**
     * Tip shown when the card lacks all-files permission.
     */
    public static int card_no_all_file_permission_tips = R.string.card_no_all_file_permission_tips;
    /**
     * Title and tips shown for a deleted label.
     */
    public static int card_deleted_label_title = R.string.card_deleted_label_title;
    public static int card_deleted_label_tips = R.string.card_deleted_label_tips;
    public static int card_widget_store_title = R.string.card_widget_store_title;
    public static int card_widget_store_summary = R.string.card_widget_store_summary;
    public static int card_label_setting_or_delete_tips = R.string.card_label_setting_or_delete_tips;
    /**
     * Names of the 2x4, 4x4 and 2x2 card sizes.
     */
    public static int type_2_to_4 = R.string.type_2_to_4;
    public static int type_4_to_4 = R.string.type_4_to_4;
    public static int type_2_to_2 = R.string.type_2_to_2;
    /**
     * General text shown when permission is missing.
     */
    public static int no_permission_tip_text = R.string.no_permission_tip_text;
}
