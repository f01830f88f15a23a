package copywindow;

/** The copy pop-up's size and gap above its anchor. Taken from R at class initialization. */
public abstract class CopyWindowDimens {
    public static int coui_component_copy_window_width = R.dimen.coui_component_copy_window_width;
    public static int coui_component_copy_window_height = R.dimen.coui_component_copy_window_height;
    public static int coui_component_copy_window_margin_bottom = R.dimen.coui_component_copy_window_margin_bottom;
}
