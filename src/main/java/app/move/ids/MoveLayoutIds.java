/*
 * Holds eight layout identifiers as public static int fields, each set once by the static
 * initializer when the class first loads.
 */
package app.move.ids;

public  abstract class MoveLayoutIds {
    public static int a_key_to_move_child_item;
    public static int key_move_activity;
    public static int key_move_choice;
    public static int key_move_gallery;
    public static int key_move_gallery_item;
    public static int key_move_guide;
    public static int key_move_moving_group_item;
    public static int key_move_primary_item;

    /**
     * Public, but since the class is abstract only a subclass can call it; the fields are static
     * and need no instance.
     */
    public MoveLayoutIds() {
    }

    static {
        a_key_to_move_child_item = 2131492864;
        key_move_activity = 2131493229;
        key_move_choice = 2131493230;
        key_move_gallery = 2131493231;
        key_move_gallery_item = 2131493232;
        key_move_guide = 2131493233;
        key_move_moving_group_item = 2131493234;
        key_move_primary_item = 2131493235;
    }
}
