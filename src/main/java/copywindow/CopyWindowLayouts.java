package copywindow;

/** The copy pop-up's layout. Taken from R at class initialization, like the other resource holders. */
public abstract class CopyWindowLayouts {
    public static int coui_component_popup_window_layout = R.layout.coui_component_popup_window_layout;
}
