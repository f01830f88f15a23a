/*
 * Color resource ids for preview screens, copied from R once when the class initializes.
 */
package preview2;

public abstract class ColorRes {
    /**
     * These are resource ids, not ARGB values; a color needs a lookup through Resources. As
     * non-final fields they are not constant expressions, so they cannot be switch case labels,
     * and any reassignment changes what every later reader sees.
     */
    public static int preview_audio_play_seek_progress_bg = R.color.preview_audio_play_seek_progress_bg;
    public static int preview_audio_play_seek_progress_fg = R.color.preview_audio_play_seek_progress_fg;
    public static int preview_data_title_color = R.color.preview_data_title_color;
    public static int preview_image_border_color = R.color.preview_image_border_color;
    public static int preview_selection_heap_up_background_color = R.color.preview_selection_heap_up_background_color;
    public static int preview_video_play_bar_bg = R.color.preview_video_play_bar_bg;
    public static int preview_video_play_seek_progress_bg = R.color.preview_video_play_seek_progress_bg;
    public static int preview_video_play_seek_progress_fg = R.color.preview_video_play_seek_progress_fg;
    public static int preview_video_play_seek_thumb = R.color.preview_video_play_seek_thumb;
    public static int preview_video_play_seek_thumb_shadow = R.color.preview_video_play_seek_thumb_shadow;
    public static int preview_video_play_time_text = R.color.preview_video_play_time_text;
    public static int preview_widget_card_bg_color = R.color.preview_widget_card_bg_color;
}
