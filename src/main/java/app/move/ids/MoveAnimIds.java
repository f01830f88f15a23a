/*
 * Holds four identifiers as public static int fields, assigned by the static initializer when the
 * class is first used.
 */
package app.move.ids;

public  abstract class MoveAnimIds {
    public static int akey_move_guide;
    public static int akey_move_screenfold_guide;
    public static int akey_move_tablet_guide;
    public static int key_move_heytap_check_state;

    public MoveAnimIds() {
    }

    static {
        akey_move_guide = 2131231367;
        akey_move_screenfold_guide = 2131231368;
        akey_move_tablet_guide = 2131231369;
        key_move_heytap_check_state = 2131231989;
    }
}
