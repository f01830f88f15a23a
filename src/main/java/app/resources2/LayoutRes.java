/*
 * Copies R.layout ids for card dialogs, previews, tips, empty states and settings into public
 * static int fields, so card code inflates layouts through this class. Values are taken at class
 * initialization; reassigning a field does not change R.layout.
 */
package app.resources2;

public abstract class LayoutRes {

    public static int card_item_select_label = R.layout.card_item_select_label;
    public static int card_dialog_label_select = R.layout.card_dialog_label_select;
    public static int card_item_select_range = R.layout.card_item_select_range;
    public static int label_with_tips_layout = R.layout.label_with_tips_layout;
    public static int card_preview_item_layout = R.layout.card_preview_item_layout;
    public static int card_preview_single_tips_layout = R.layout.card_preview_single_tips_layout;
    public static int label_card_tips_with_action = R.layout.label_card_tips_with_action;
    /**
     * Only the 2x4 label widget layout has an entry in this class.
     */
    public static int label_card_widget_layout_2_to_4 = R.layout.label_card_widget_layout_2_to_4;
    public static int card_empty_data_layout = R.layout.card_empty_data_layout;
    public static int card_settings_empty_layout = R.layout.card_settings_empty_layout;
    public static int recent_card_setting_layout = R.layout.recent_card_setting_layout;
    public static int card_dialog_label_card_setting = R.layout.card_dialog_label_card_setting;
}
