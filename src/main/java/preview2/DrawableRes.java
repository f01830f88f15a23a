/*
 * Drawable resource ids for preview and selection views, copied from R when the class initializes.
 */
package preview2;

public abstract class DrawableRes {
    /**
     * These are ids, not Drawable objects; an image needs a lookup through Resources or a view
     * setter that takes an id. Being non-final, they cannot be switch case labels.
     */
    public static int ic_file_audio_bg = R.drawable.ic_file_audio_bg;
    public static int preview_archive_header_background = R.drawable.preview_archive_header_background;
    public static int preview_icon_hover_bg = R.drawable.preview_icon_hover_bg;
    public static int preview_icon_media_pause = R.drawable.preview_icon_media_pause;
    public static int preview_icon_media_play = R.drawable.preview_icon_media_play;
    public static int preview_icon_media_volume_mute = R.drawable.preview_icon_media_volume_mute;
    public static int preview_icon_media_volume_voice = R.drawable.preview_icon_media_volume_voice;
    public static int preview_item_cover_background = R.drawable.preview_item_cover_background;
    public static int preview_operation_icon_bg = R.drawable.preview_operation_icon_bg;
    public static int preview_widget_card_background = R.drawable.preview_widget_card_background;
    public static int selection_icon_cover_background = R.drawable.selection_icon_cover_background;
    public static int selection_item_cover_background = R.drawable.selection_item_cover_background;
    public static int video_type_background = R.drawable.video_type_background;
}
