package popupwindow;

/** The pop-up's background. Taken from R at class initialization, like the other resource holders. */
public abstract class PopupWindowDrawables {
    public static int coui_popup_window_bg = R.drawable.coui_popup_window_bg;
}
