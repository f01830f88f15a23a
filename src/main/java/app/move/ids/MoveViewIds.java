/*
 * Collects view identifiers as public static int fields and assigns each of them in the static
 * initializer, which runs once when the class is first accessed. Callers read the fields directly.
 * The class has no methods and is abstract, so it is never instantiated on its own.
 */
package app.move.ids;

public  abstract class MoveViewIds {

    /**
     * None of the fields is final, so a later assignment anywhere replaces the value for every
     * reader.
     */
    public static int appbar_layout;
    public static int coordinator_layout;
    /**
     * recycler_view and recyclerview are two separate fields with different values, so using one
     * in place of the other gives a different identifier.
     */
    public static int recycler_view;
    public static int gallery_recycler_checkbox_item;
    public static int gallery_recycler_img_item;
    public static int recyclerview;
    public static int loading_view;
    public static int jump_photo_mark;
    public static int fastScroller;
    public static int result_image;
    public static int child_file_icon;
    public static int child_file_name;
    public static int child_file_size;
    public static int child_file_detail;
    public static int child_file_checkbox;
    public static int child_photo_name;
    public static int child_photo_detail;
    public static int relative_layout;
    public static int unselected_normal;
    public static int selected_normal;
    public static int part_normal;
    public static int move_btn;
    public static int move_title_id;
    public static int move_title_tv;
    public static int move_tip_tv;
    public static int move_guide_img;
    public static int group_title;
    public static int group_indicator_image;
    public static int group_file_name;
    public static int group_file_icon;
    public static int group_file_detail;
    public static int group_file_checkbox;
    public static int guide_center_rl;
    public static int grid_checkbox_bg;
    public static int selected_size_id;
    public static int sdcard_space_id;
    public static int content;
    public static int start_btn;



    /**
     * Left public although the class is abstract, so only subclasses can call it.
     */
    public MoveViewIds() {
    }

    static {
        // Each field is assigned exactly once, from a plain int literal, in the same order in
        // which the fields are declared.
        appbar_layout = 2131296436;
        // Same value as ViewIds.coordinator_layout, so both classes name one identifier.
        coordinator_layout = 2131296619;
        recycler_view = 2131297499;
        gallery_recycler_checkbox_item = 2131296882;
        gallery_recycler_img_item = 2131296883;
        recyclerview = 2131297500;
        loading_view = 2131297081;
        jump_photo_mark = 2131297018;
        fastScroller = 2131296806;
        result_image = 2131297519;
        child_file_icon = 2131296554;
        child_file_name = 2131296555;
        child_file_size = 2131296556;
        child_file_detail = 2131296553;
        child_file_checkbox = 2131296552;
        child_photo_name = 2131296559;
        child_photo_detail = 2131296558;
        relative_layout = 2131297505;
        unselected_normal = 2131297897;
        selected_normal = 2131297623;
        part_normal = 2131297313;
        move_btn = 2131297163;
        move_title_id = 2131297166;
        move_title_tv = 2131297167;
        move_tip_tv = 2131297165;
        move_guide_img = 2131297164;
        group_title = 2131296903;
        group_indicator_image = 2131296902;
        group_file_name = 2131296901;
        group_file_icon = 2131296900;
        group_file_detail = 2131296899;
        group_file_checkbox = 2131296898;
        guide_center_rl = 2131296908;
        grid_checkbox_bg = 2131296894;
        selected_size_id = 2131297625;
        sdcard_space_id = 2131297578;
        content = 2131296611;
        start_btn = 2131297722;
    }

}
