/*
 * Maps drawable names to integer identifiers through public static fields and nothing else, with
 * no methods or instance state; fields appear in name order and values rise strictly with it, from
 * 2131231380 to 2131232150, leaving gaps so no identifier follows from its neighbour by
 * arithmetic.
 */
package app.res;

/**
 * Abstract with no constructor, so only the static fields are used; like the color and dimension
 * lists, the fields are non-final ints that any code may reassign.
 */
public abstract class DrawableResources {

    public static int bg_card_common = 2131231380;
    public static int bg_clear_parent = 2131231382;
    public static int bg_coui_color_card = 2131231383;
    public static int bg_main_card = 2131231384;
    public static int bg_picker_tab_container = 2131231386;
    public static int bg_tab_item_container = 2131231387;
    public static int bg_transparent = 2131231388;
    public static int clean_up_hover_bg = 2131231407;
    public static int color_text_ripple_bg = 2131231413;
    public static int hover_bg = 2131231774;
    public static int ic_all_files = 2131231776;
    public static int ic_category_add = 2131231790;
    public static int ic_clear_side_pressed = 2131231804;
    public static int ic_clear_side_up = 2131231805;
    public static int ic_create_folder = 2131231813;
    public static int ic_download = 2131231819;
    public static int ic_drag_view_small = 2131231820;
    public static int ic_edit_delete = 2131231822;
    public static int ic_encrypt_category = 2131231826;
    public static int ic_external_har_drive = 2131231827;
    public static int ic_launcher_background = 2131231890;
    public static int ic_launcher_foreground = 2131231892;
    /**
     * The ic_main_ fields occupy the contiguous run 2131231897 to 2131231902, with each plain or
     * unselected entry one away from its selected counterpart.
     */
    public static int ic_main_category = 2131231897;
    public static int ic_main_category_selected = 2131231898;
    public static int ic_main_label_selected = 2131231899;
    public static int ic_main_label_unselected = 2131231900;
    public static int ic_main_recent = 2131231901;
    public static int ic_main_recent_selected = 2131231902;
    public static int ic_panel_fold_normal = 2131231925;
    public static int ic_recent_doc_pad = 2131231941;
    public static int ic_recently_deleted_category = 2131231943;
    public static int ic_sd_card = 2131231949;
    public static int ic_search_view = 2131231955;
    public static int ic_security = 2131231956;
    public static int ic_sidebar_sort = 2131231958;
    public static int ic_splash_logo = 2131231961;
    public static int icon_cloud_disk = 2131231976;
    public static int icon_floating_btn_clear = 2131231978;
    public static int icon_private_safe = 2131231982;
    public static int main_category_app_backgroud_local = 2131232012;
    public static int maincategory_listitem_backgroud_oval = 2131232030;
    /**
     * menu_ic_voice and its _disable and _normal variants are three separate fields at 2131232043
     * to 2131232045; the unsuffixed one is a distinct value, not an alias of either variant.
     */
    public static int menu_ic_voice = 2131232043;
    public static int menu_ic_voice_disable = 2131232044;
    public static int menu_ic_voice_normal = 2131232045;
    public static int navi_ic_main_category = 2131232083;
    public static int navi_ic_main_recent = 2131232084;
    public static int remote_card_icon = 2131232134;
    public static int selector_tab_mode = 2131232150;
}
