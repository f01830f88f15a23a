/*
 * Holds int dimension values for card sizing: empty-state icons and margins, label heights, grid
 * gaps, thumbnail corners, and recent-card items in three grid sizes. Fields are public static and
 * not final, so a reassignment here is seen by every later reader.
 */
package app.resources2;

public abstract class DimenRes {

    /**
     * Upper limit on card item height for the tablet layout.
     */
    public static int tablet_card_item_height_max = 2131168455;

    //空界面大图标大小
    public static int card_empty_data_icon_width_big = 2131165385;
    /**
     * Height and tip margin for the big empty-state icon, pairing with the width above.
     */
    public static int card_empty_data_icon_height_big = 2131165383;
    public static int card_empty_data_tips_bottom_margin_big = 2131165387;

    //空界面小图标大小
    public static int card_empty_data_icon_width_small = 2131165386;
    /**
     * Height and tip margin for the small empty-state icon, pairing with the width above.
     */
    public static int card_empty_data_icon_height_small = 2131165384;
    public static int card_empty_data_tips_bottom_margin_small = 2131165388;

    //中间卡片的宽度
    public static int card_middle_card_width = 2131165396;

    //标签的高度
    public static int card_list_label_height = 2131165395;

    //4x4卡片网格的垂直间距
    public static int card_4_to_4_grid_vertical_gap = 2131165382;

    //卡片缩略图的圆角大小
    public static int card_widget_thumbnail_corner_radius = 2131165397;

    /**
     * Icon size on the label card.
     */
    public static int label_card_icon_size = 2131167268;

    /**
     * Corner radius and width and height of one file item in a recent card.
     */
    public static int recent_card_file_item_corner_radius = 2131168153;
    public static int recent_card_file_item_width = 2131168155;
    public static int recent_card_file_item_height = 2131168154;

    /**
     * Each recent card size gets its own width and height pair: 2x2 here, then 2x4 and 4x4.
     */
    public static int recent_card_two_to_two_width = 2131168164;
    public static int recent_card_two_to_two_height = 2131168163;

    public static int recent_card_two_to_four_width = 2131168162;
    public static int recent_card_two_to_four_height = 2131168161;

    public static int recent_card_four_to_four_width = 2131168157;
    public static int recent_card_four_to_four_height = 2131168156;

    //recent卡片的文件图标大小
    public static int recent_card_item_icon_width = 2131168160;
    public static int recent_card_item_icon_height = 2131168159;

    public static int recent_card_item_big_icon_size = 2131168158;

    /**
     * Card image size plus the stroke width of its border.
     */
    public static int card_img_width = 2131165393;
    public static int card_img_height = 2131165392;
    public static int card_img_border_stroke_with = 2131165391;

    /**
     * Size of the empty-state image view.
     */
    public static int card_empty_iv_width = 2131165390;
    public static int card_empty_iv_height = 2131165389;

    /**
     * Height of the label selection dialog.
     */
    public static int card_label_dialog_height = 2131165394;
}
