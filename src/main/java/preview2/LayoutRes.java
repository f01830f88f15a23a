/*
 * Layout resource ids for preview fragments and widgets, copied from R when the class initializes.
 */
package preview2;

public abstract class LayoutRes {
    /**
     * These ids name layouts to inflate; they are not views. The fragmen_ names stand as written,
     * and each field reads the R entry of exactly the same name, so renaming one side alone breaks
     * that link.
     */
    public static int fragmen_preview_archive = R.layout.fragmen_preview_archive;
    public static int fragmen_preview_video = R.layout.fragmen_preview_video;
    public static int fragment_preview_apk = R.layout.fragment_preview_apk;
    public static int fragment_preview_audio = R.layout.fragment_preview_audio;
    public static int fragment_preview_doc = R.layout.fragment_preview_doc;
    public static int fragment_preview_image = R.layout.fragment_preview_image;
    public static int fragment_preview_normal = R.layout.fragment_preview_normal;
    public static int fragment_preview_remote = R.layout.fragment_preview_remote;
    public static int fragment_selection_heap_up = R.layout.fragment_selection_heap_up;
    public static int layout_preview_file_detail_info = R.layout.layout_preview_file_detail_info;
    /**
     * The widget_ entries are separate fields from the fragment layouts; each is read at run time,
     * and the fields are non-final, so they cannot be switch case labels.
     */
    public static int widget_preview_audio_card = R.layout.widget_preview_audio_card;
    public static int widget_preview_file_info_suite = R.layout.widget_preview_file_info_suite;
    public static int widget_preview_file_introduce_view = R.layout.widget_preview_file_introduce_view;
    public static int widget_preview_file_path_item = R.layout.widget_preview_file_path_item;
    public static int widget_preview_operations_bar = R.layout.widget_preview_operations_bar;
    public static int widget_preview_video_play_bar = R.layout.widget_preview_video_play_bar;
    public static int widget_preview_video_play_suite = R.layout.widget_preview_video_play_suite;
    public static int widget_video_type = R.layout.widget_video_type;
}
