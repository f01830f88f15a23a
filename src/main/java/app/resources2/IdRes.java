/*
 * Copies view ids from R.id into public static int fields so card code reads every id through this
 * one class. Each value is taken once when the class initializes, so reassigning a field here
 * leaves R.id unchanged and changes only what later readers of this class get. Names match their
 * R.id entries one for one.
 */
package app.resources2;

public abstract class IdRes {

    /**
     * Containers for the empty and no-label states.
     */
    public static int empty_view_layout = R.id.empty_view_layout;
    public static int no_label_layout = R.id.no_label_layout;
    public static int top_space = R.id.top_space;
    public static int horizontal_line = R.id.horizontal_line;
    /**
     * Lists for labels and for all files.
     */
    public static int label_recycler = R.id.label_recycler;
    public static int all_recycler_view = R.id.all_recycler_view;
    public static int recent_setting_container = R.id.recent_setting_container;
    public static int tips = R.id.tips;
    public static int container = R.id.container;
    /**
     * Label and range choices in card settings.
     */
    public static int chooseLabel = R.id.chooseLabel;
    public static int chooseRange = R.id.chooseRange;
    public static int action = R.id.action;
    public static int label_name_icon = R.id.label_name_icon;
    public static int label_name = R.id.label_name;
    public static int label_radio = R.id.label_radio;
    public static int divider_line = R.id.divider_line;
    public static int empty_layout = R.id.empty_layout;
    public static int vertical_line = R.id.vertical_line;
    public static int empty_data_container = R.id.empty_data_container;
    public static int mid_item_container = R.id.mid_item_container;
    public static int more_arrow = R.id.more_arrow;
    public static int label_files_more_icon = R.id.label_files_more_icon;
    public static int label_files_more = R.id.label_files_more;
    /**
     * Four numbered slots, each with icon, duration and name views, for up to four file entries in
     * one card.
     */
    public static int item_file_icon_1 = R.id.item_file_icon_1;
    public static int item_file_duration_1 = R.id.item_file_duration_1;
    public static int item_file_name_1 = R.id.item_file_name_1;
    public static int item_file_icon_2 = R.id.item_file_icon_2;
    public static int item_file_duration_2 = R.id.item_file_duration_2;
    public static int item_file_name_2 = R.id.item_file_name_2;
    public static int item_file_icon_3 = R.id.item_file_icon_3;
    public static int item_file_duration_3 = R.id.item_file_duration_3;
    public static int item_file_name_3 = R.id.item_file_name_3;
    public static int item_file_icon_4 = R.id.item_file_icon_4;
    public static int item_file_duration_4 = R.id.item_file_duration_4;
    public static int item_file_name_4 = R.id.item_file_name_4;
    /**
     * Title plus cancel and save actions of the label dialog.
     */
    public static int label_title = R.id.label_title;
    public static int cancel = R.id.cancel;
    public static int save = R.id.save;

    /**
     * Views of a single file item: image, name, bottom area and duration text.
     */
    public static int file_img = R.id.file_img;
    public static int file_name = R.id.file_name;
    public static int bottom = R.id.bottom;
    public static int emptybottle = R.id.emptybottle;
    public static int file_duration_tv = R.id.file_duration_tv;
    /**
     * Label card icon and label setting views, including its empty state.
     */
    public static int label_card_icon = R.id.label_card_icon;
    public static int label_setting_container = R.id.label_setting_container;
    public static int label_setting_empty_layout = R.id.label_setting_empty_layout;
    public static int empty_iv = R.id.empty_iv;
    /**
     * Root layout and list for the file view.
     */
    public static int files_root_layout = R.id.files_root_layout;
    public static int files_recycler = R.id.files_recycler;
    /**
     * Tip layout for a single-item preview.
     */
    public static int previewSingleTipsLayout = R.id.previewSingleTipsLayout;
    /**
     * Side and top ids.
     */
    public static int left = R.id.left;
    public static int right = R.id.right;
    public static int top = R.id.top;
}
