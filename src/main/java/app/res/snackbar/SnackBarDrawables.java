package app.res.snackbar;

/**
 * The close icon the pages show in place of the back arrow in a flexible window. Taken from R at
 * class initialization, like the other resource holders.
 */
public abstract class SnackBarDrawables {
    public static int coui_menu_ic_cancel = R.drawable.coui_menu_ic_cancel;
}
