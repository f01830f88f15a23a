package copywindow;

/** The copy pop-up's button. Taken from R at class initialization, like the other resource holders. */
public abstract class CopyWindowIds {
    public static int popup_window_copy_body = R.id.popup_window_copy_body;
}
