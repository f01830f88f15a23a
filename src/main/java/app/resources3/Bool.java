/*
 * Integer resource ids kept in public static fields that are not final.
 */
package app.resources3;

public abstract class Bool {
    public static int is_dialog_preference_immersive = 2131034128;
    public static int list_status_white_enabled = 2131034137;
}
