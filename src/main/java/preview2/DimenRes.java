/*
 * Dimension resource ids for preview and selection layouts, each copied from R once when this
 * abstract holder class initializes.
 */
package preview2;

public abstract class DimenRes {
    /**
     * Each value is an id, not a size; a pixel value needs a Resources lookup such as
     * getDimensionPixelSize. Because the fields are non-final, they are not compile-time constants
     * and cannot be switch case labels.
     */
    public static int preview_archive_item_padding_start = R.dimen.preview_archive_item_padding_start;
    public static int preview_archive_max_height = R.dimen.preview_archive_max_height;
    public static int preview_archive_max_width = R.dimen.preview_archive_max_width;
    /**
     * Width and height come as separate ids, so code sizing one of these boxes reads both fields,
     * and swapping them swaps the axes.
     */
    public static int preview_audio_cover_def_ic_height = R.dimen.preview_audio_cover_def_ic_height;
    public static int preview_audio_cover_def_ic_width = R.dimen.preview_audio_cover_def_ic_width;
    public static int preview_audio_cover_elevation = R.dimen.preview_audio_cover_elevation;
    public static int preview_audio_cover_height = R.dimen.preview_audio_cover_height;
    public static int preview_audio_cover_width = R.dimen.preview_audio_cover_width;
    public static int preview_audio_max_height = R.dimen.preview_audio_max_height;
    public static int preview_audio_max_width = R.dimen.preview_audio_max_width;
    public static int preview_audio_play_seek_bar_height = R.dimen.preview_audio_play_seek_bar_height;
    public static int preview_audio_scroll_layout_min_height = R.dimen.preview_audio_scroll_layout_min_height;
    public static int preview_bottom_file_name_text_size = R.dimen.preview_bottom_file_name_text_size;
    public static int preview_common_horizontal_padding = R.dimen.preview_common_horizontal_padding;
    public static int preview_default_file_icon_height = R.dimen.preview_default_file_icon_height;
    public static int preview_default_file_icon_width = R.dimen.preview_default_file_icon_width;
    public static int preview_default_icon_height = R.dimen.preview_default_icon_height;
    public static int preview_default_icon_width = R.dimen.preview_default_icon_width;
    /**
     * preview_ and selection_ variants of the doc board and paper limits are separate fields, each
     * bound to its own R entry, so editing one set leaves the other unchanged.
     */
    public static int preview_doc_board_max_height = R.dimen.preview_doc_board_max_height;
    public static int preview_doc_board_max_width = R.dimen.preview_doc_board_max_width;
    public static int preview_doc_paper_max_height = R.dimen.preview_doc_paper_max_height;
    public static int preview_doc_paper_max_width = R.dimen.preview_doc_paper_max_width;
    public static int preview_image_margin_vertical = R.dimen.preview_image_margin_vertical;
    public static int preview_image_max_height = R.dimen.preview_image_max_height;
    public static int preview_image_max_width = R.dimen.preview_image_max_width;
    public static int preview_image_round_radius = R.dimen.preview_image_round_radius;
    public static int preview_image_stroke_width = R.dimen.preview_image_stroke_width;
    public static int preview_operation_bar_bottom_margin = R.dimen.preview_operation_bar_bottom_margin;
    public static int preview_operation_icon_margin = R.dimen.preview_operation_icon_margin;
    public static int preview_operation_icon_size = R.dimen.preview_operation_icon_size;
    public static int preview_remote_download_margin_bottom = R.dimen.preview_remote_download_margin_bottom;
    public static int preview_remote_download_margin_bottom_navigation = R.dimen.preview_remote_download_margin_bottom_navigation;
    public static int preview_remote_max_height = R.dimen.preview_remote_max_height;
    public static int preview_remote_max_width = R.dimen.preview_remote_max_width;
    public static int preview_remote_scroll_layout_min_height = R.dimen.preview_remote_scroll_layout_min_height;
    public static int preview_video_min_width = R.dimen.preview_video_min_width;
    public static int preview_video_play_bar_height = R.dimen.preview_video_play_bar_height;
    /**
     * Any code that assigns one of these public fields changes the id that every later reader
     * sees, because the field is shared static state.
     */
    public static int selection_bottom_nav_bar_space_height = R.dimen.selection_bottom_nav_bar_space_height;
    public static int selection_doc_board_max_height = R.dimen.selection_doc_board_max_height;
    public static int selection_doc_board_max_width = R.dimen.selection_doc_board_max_width;
    public static int selection_doc_paper_max_height = R.dimen.selection_doc_paper_max_height;
    public static int selection_doc_paper_max_width = R.dimen.selection_doc_paper_max_width;
    public static int selection_heap_up_icon_background_height = R.dimen.selection_heap_up_icon_background_height;
    public static int selection_heap_up_icon_background_width = R.dimen.selection_heap_up_icon_background_width;
    public static int selection_heap_up_icon_bg_round_radius = R.dimen.selection_heap_up_icon_bg_round_radius;
    public static int selection_heap_up_image_bg_round_radius = R.dimen.selection_heap_up_image_bg_round_radius;
    public static int selection_heap_up_item_elevation = R.dimen.selection_heap_up_item_elevation;
    public static int video_bg_round_radius = R.dimen.video_bg_round_radius;
}
