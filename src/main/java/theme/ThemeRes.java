package theme;

/**
 * The dialog themes and window animations that dialogs are built with, read from R at class
 * initialization.
 */
public abstract class ThemeRes {
    public static int Animation_COUI_Dialog = R.style.Animation_COUI_Dialog;
    public static int Animation_COUI_Dialog_Alpha = R.style.Animation_COUI_Dialog_Alpha;
    public static int Animation_COUI_Dialog_AutoShowKeyboard = R.style.Animation_COUI_Dialog_AutoShowKeyboard;
    public static int COUIAlertDialog_Bottom = R.style.COUIAlertDialog_Bottom;
    public static int COUIAlertDialog_BottomAssignment = R.style.COUIAlertDialog_BottomAssignment;
    public static int COUIAlertDialog_Center = R.style.COUIAlertDialog_Center;
    public static int COUIAlertDialog_Progress = R.style.COUIAlertDialog_Progress;
    public static int COUIAlertDialog_Progress_Cancelable = R.style.COUIAlertDialog_Progress_Cancelable;
}
