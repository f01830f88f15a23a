/*
 * Maps color names to integer identifiers through public static fields only, with no methods or
 * instance state; unlike the dimension and drawable lists, the values here are not in field order,
 * so neighbouring lines give no hint of neighbouring values.
 */
package app.res;

/**
 * Abstract and without a constructor, it is reached only through its static fields; these are
 * non-final, so they are not compile-time constants, cannot label switch cases and can be
 * reassigned by any code.
 */
public abstract class ColorResources {
    public static int main_phone_storage_bg_color = 2131102526;
    public static int parent_storage_progress_bar_bg_color = 2131102760;
    public static int parent_storage_progress_color = 2131102761;
    public static int main_sd_card_bg_color = 2131102528;
    public static int main_otg_bg_color = 2131102524;
    public static int main_cloud_disk_bg_color = 2131102522;
    public static int main_privat_safe_bg_color = 2131102527;
    public static int bg_search_container = 2131099820;
    public static int category_cloud_description_color = 2131099863;
    public static int main_clean_bg_color = 2131102521;
    public static int main_phone_progress_bar_bg_color = 2131102525;
    public static int main_category_item_bg_color = 2131102520;
    public static int main_category_app_background = 2131102517;
    public static int text_black = 2131102869;
    public static int main_category_icon_tine = 2131102519;
    public static int main_line_color = 2131102523;
    public static int night_main_category_app_background = 2131102751;
    public static int night_main_category_app_background_pressed = 2131102752;
    public static int image_color_filter = 2131102077;
    public static int navigation_label_color = 2131102748;
    public static int navigation_label_normal_color = 2131102749;
    public static int navigation_label_normal_color_selected = 2131102750;
    public static int pick_navigation_label_normal_color = 2131102776;
    public static int pick_navigation_label_normal_color_selected = 2131102777;
    public static int toolbar_title_text_color = 2131102882;
    public static int selector_tab_color_mode = 2131102821;
}
