/*
 * View ids for preview and selection layouts, each copied from R once when this abstract holder
 * class initializes.
 */
package preview2;

public abstract class IdRes {
    /**
     * Values are ids for lookups such as findViewById, not views. As non-final statics they are
     * not constant expressions, so code that branches on a view id must compare with if/else
     * rather than switch cases.
     */
    public static int divider_1 = R.id.divider_1;
    public static int divider_2 = R.id.divider_2;
    public static int divider_download = R.id.divider_download;
    public static int loading_layout = R.id.loading_layout;
    public static int loading_progress_bar = R.id.loading_progress_bar;
    /**
     * Archive preview entries; a lookup finds a view only when it runs against a hierarchy
     * inflated from a layout that declares the id.
     */
    public static int preview_apk_info = R.id.preview_apk_info;
    public static int preview_archive_body = R.id.preview_archive_body;
    public static int preview_archive_card = R.id.preview_archive_card;
    public static int preview_archive_def_info = R.id.preview_archive_def_info;
    public static int preview_archive_file_contents = R.id.preview_archive_file_contents;
    public static int preview_archive_file_icon = R.id.preview_archive_file_icon;
    public static int preview_archive_file_info = R.id.preview_archive_file_info;
    public static int preview_archive_file_name = R.id.preview_archive_file_name;
    public static int preview_archive_file_text_layout = R.id.preview_archive_file_text_layout;
    public static int preview_archive_header = R.id.preview_archive_header;
    public static int preview_archive_path_bar = R.id.preview_archive_path_bar;
    public static int preview_archive_preview_layout = R.id.preview_archive_preview_layout;
    /**
     * Audio preview entries, covering the cover, file info, play controls and scroll area.
     */
    public static int preview_audio_artist = R.id.preview_audio_artist;
    public static int preview_audio_cover = R.id.preview_audio_cover;
    public static int preview_audio_cover_def_bg = R.id.preview_audio_cover_def_bg;
    public static int preview_audio_cover_def_ic = R.id.preview_audio_cover_def_ic;
    public static int preview_audio_cover_frame = R.id.preview_audio_cover_frame;
    public static int preview_audio_def_info = R.id.preview_audio_def_info;
    public static int preview_audio_file_info = R.id.preview_audio_file_info;
    public static int preview_audio_file_name = R.id.preview_audio_file_name;
    public static int preview_audio_fill_container = R.id.preview_audio_fill_container;
    public static int preview_audio_play_button = R.id.preview_audio_play_button;
    public static int preview_audio_play_card = R.id.preview_audio_play_card;
    public static int preview_audio_play_duration = R.id.preview_audio_play_duration;
    public static int preview_audio_play_position = R.id.preview_audio_play_position;
    public static int preview_audio_play_progress = R.id.preview_audio_play_progress;
    public static int preview_audio_play_seek = R.id.preview_audio_play_seek;
    public static int preview_audio_root = R.id.preview_audio_root;
    public static int preview_audio_scroll_area = R.id.preview_audio_scroll_area;
    public static int preview_audio_scroll_bottom_space = R.id.preview_audio_scroll_bottom_space;
    public static int preview_audio_scroll_root = R.id.preview_audio_scroll_root;
    /**
     * The default and success container ids are separate fields, each bound to its own R entry.
     */
    public static int preview_container_default = R.id.preview_container_default;
    public static int preview_container_success = R.id.preview_container_success;
    public static int preview_download_button = R.id.preview_download_button;
    public static int preview_file_icon = R.id.preview_file_icon;
    public static int preview_file_info = R.id.preview_file_info;
    public static int preview_file_introduce_view = R.id.preview_file_introduce_view;
    public static int preview_file_msg = R.id.preview_file_msg;
    public static int preview_file_name = R.id.preview_file_name;
    public static int preview_file_path = R.id.preview_file_path;
    public static int preview_file_path_label = R.id.preview_file_path_label;
    public static int preview_file_path_text = R.id.preview_file_path_text;
    public static int preview_image_container = R.id.preview_image_container;
    public static int preview_image_def_info = R.id.preview_image_def_info;
    public static int preview_image_view = R.id.preview_image_view;
    public static int preview_open_button = R.id.preview_open_button;
    /**
     * Operation item ids; a click handler matching against these fields must read them at run
     * time, since they cannot be switch case labels.
     */
    public static int preview_operation_cloud_disk = R.id.preview_operation_cloud_disk;
    public static int preview_operation_copy = R.id.preview_operation_copy;
    public static int preview_operation_delete = R.id.preview_operation_delete;
    public static int preview_operation_detail = R.id.preview_operation_detail;
    public static int preview_operation_encryption = R.id.preview_operation_encryption;
    public static int preview_operation_label = R.id.preview_operation_label;
    public static int preview_operation_more = R.id.preview_operation_more;
    public static int preview_operation_move = R.id.preview_operation_move;
    public static int preview_operation_rename = R.id.preview_operation_rename;
    public static int preview_operation_send = R.id.preview_operation_send;
    public static int preview_operation_shortcut = R.id.preview_operation_shortcut;
    public static int preview_operations_bar = R.id.preview_operations_bar;
    public static int preview_operations_bar_layout = R.id.preview_operations_bar_layout;
    public static int preview_operations_divider = R.id.preview_operations_divider;
    public static int preview_operations_extend_nav_gesture_margin = R.id.preview_operations_extend_nav_gesture_margin;
    public static int preview_operations_group = R.id.preview_operations_group;
    public static int preview_remote_container = R.id.preview_remote_container;
    public static int preview_remote_def_info = R.id.preview_remote_def_info;
    public static int preview_remote_info = R.id.preview_remote_info;
    public static int preview_remote_location = R.id.preview_remote_location;
    public static int preview_remote_location_info = R.id.preview_remote_location_info;
    public static int preview_remote_size = R.id.preview_remote_size;
    public static int preview_remote_size_info = R.id.preview_remote_size_info;
    public static int preview_remote_time = R.id.preview_remote_time;
    public static int preview_remote_time_info = R.id.preview_remote_time_info;
    public static int preview_remote_title = R.id.preview_remote_title;
    public static int preview_remote_view = R.id.preview_remote_view;
    /**
     * Video preview entries, covering the play bar, the surface and the four widget edges.
     */
    public static int preview_video_container = R.id.preview_video_container;
    public static int preview_video_def_info = R.id.preview_video_def_info;
    public static int preview_video_play_bar = R.id.preview_video_play_bar;
    public static int preview_video_play_button = R.id.preview_video_play_button;
    public static int preview_video_play_duration = R.id.preview_video_play_duration;
    public static int preview_video_play_layout = R.id.preview_video_play_layout;
    public static int preview_video_play_position = R.id.preview_video_play_position;
    public static int preview_video_play_seek = R.id.preview_video_play_seek;
    public static int preview_video_play_suite = R.id.preview_video_play_suite;
    public static int preview_video_surface_layout = R.id.preview_video_surface_layout;
    public static int preview_video_surface_view = R.id.preview_video_surface_view;
    public static int preview_video_volume_button = R.id.preview_video_volume_button;
    public static int preview_video_widget_bottom = R.id.preview_video_widget_bottom;
    public static int preview_video_widget_left = R.id.preview_video_widget_left;
    public static int preview_video_widget_right = R.id.preview_video_widget_right;
    public static int preview_video_widget_top = R.id.preview_video_widget_top;
    /**
     * rootView and root_view are separate fields, each copying its own R entry, so using one name
     * in place of the other reads the other entry.
     */
    public static int rootView = R.id.rootView;
    public static int root_view = R.id.root_view;
    /**
     * Any code that assigns one of these public fields changes the id that every later reader
     * sees.
     */
    public static int selection_files_count = R.id.selection_files_count;
    public static int selection_files_heap_up = R.id.selection_files_heap_up;
    public static int selection_files_stat_info = R.id.selection_files_stat_info;
    public static int selection_nav_bar_space = R.id.selection_nav_bar_space;
    public static int selection_root_layout = R.id.selection_root_layout;
    public static int videoType = R.id.videoType;
    public static int view_1 = R.id.view_1;
    public static int view_2 = R.id.view_2;
    public static int view_3 = R.id.view_3;
}
